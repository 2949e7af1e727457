// Stand-in for Minecraft's server classes: only what CubeGenetics calls. Template: the build copies it into each versioned package.
package net.minecraft.server;

import java.io.DataOutput;
import java.io.IOException;

public class EntityPlayer extends Entity {
	public EntityPlayer(NBTTagCompound data) {
		super(data);
	}

	/** Writes the state as a compound payload (for the player's .dat file). */
	public void save(DataOutput out) throws IOException {
		data.write(out);
	}
}
