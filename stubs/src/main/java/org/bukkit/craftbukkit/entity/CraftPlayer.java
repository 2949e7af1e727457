// Stand-in for CraftBukkit: only what CubeGenetics calls. Template: the build copies it into each versioned package.
package org.bukkit.craftbukkit.entity;

import java.io.DataOutput;
import java.io.IOException;
import java.io.PrintStream;

import net.minecraft.server.EntityPlayer;
import org.bukkit.World;

import standin.StandInPlayer;

public class CraftPlayer extends StandInPlayer {
	private final EntityPlayer handle;

	public CraftPlayer(World world, String name, PrintStream out, EntityPlayer handle) {
		super(world, name, out);
		this.handle = handle;
	}

	public EntityPlayer getHandle() {
		return handle;
	}

	@Override
	protected void writeData(DataOutput out) throws IOException {
		handle.save(out);
	}
}
