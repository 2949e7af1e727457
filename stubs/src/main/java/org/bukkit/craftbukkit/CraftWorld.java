// Stand-in for CraftBukkit: only what CubeGenetics calls. Template: the build copies it into each versioned package.
package org.bukkit.craftbukkit;

import java.io.File;
import java.io.PrintStream;

import net.minecraft.server.Entity;
import net.minecraft.server.EntityPlayer;
import net.minecraft.server.NBTBase;
import net.minecraft.server.NBTTagCompound;
import net.minecraft.server.NBTTagDouble;
import net.minecraft.server.NBTTagList;
import net.minecraft.server.TileEntity;
import net.minecraft.server.WorldServer;
import org.bukkit.craftbukkit.entity.CraftEntity;
import org.bukkit.craftbukkit.entity.CraftPlayer;

import standin.StandInWorld;

public class CraftWorld extends StandInWorld {
	/**
	 * Unlike CraftBukkit's world, which wraps the server's loaded world, this makes its own
	 * WorldServer, and only the constructor's chest is put into it.
	 */
	private final WorldServer handle = new WorldServer();

	/** The stand-in's world: Steve (his messages go to out) and Alex online, a pig, a chest at 0 64 0. */
	public CraftWorld(File folder, PrintStream out) {
		super(folder);
		NBTTagCompound pig = new NBTTagCompound();
		pig.setShort("Health", (short) 10);
		pig.setByte("Saddle", (byte) 1);
		pig.set("Pos", list(new NBTTagDouble(null, 3.5), new NBTTagDouble(null, 64), new NBTTagDouble(null, -2.5)));
		this.pig = new CraftEntity(new Entity(pig));

		NBTTagCompound gem = item(1, 264, 3, 0);
		NBTTagCompound display = new NBTTagCompound();
		display.setString("Name", "Lucky Gem");
		NBTTagCompound tag = new NBTTagCompound();
		tag.setCompound("display", display);
		gem.setCompound("tag", tag);
		NBTTagCompound chest = new NBTTagCompound();
		chest.set("Items", list(item(0, 276, 1, 12), gem, item(2, 4, 64, 0)));
		handle.setTileEntity(0, 64, 0, new TileEntity(chest));

		players.add(new CraftPlayer(this, "Steve", out, new EntityPlayer(player(20, 5, item(0, 267, 1, 3), item(1, 364, 16, 0)))));
		players.add(new CraftPlayer(this, "Alex", null, new EntityPlayer(player(18, 12, item(0, 261, 1, 0), item(1, 262, 32, 0), item(8, 297, 2, 0)))));
	}

	public WorldServer getHandle() {
		return handle;
	}

	private static NBTTagList list(NBTBase... tags) {
		NBTTagList list = new NBTTagList();
		for (NBTBase tag : tags)
			list.add(tag);
		return list;
	}

	private static NBTTagCompound item(int slot, int id, int count, int damage) {
		NBTTagCompound item = new NBTTagCompound();
		item.setShort("id", (short) id);
		item.setByte("Count", (byte) count);
		item.setByte("Slot", (byte) slot);
		item.setShort("Damage", (short) damage);
		return item;
	}

	private static NBTTagCompound player(int health, int xpLevel, NBTBase... inventory) {
		NBTTagCompound player = new NBTTagCompound();
		player.setShort("Health", (short) health);
		player.setInt("XpLevel", xpLevel);
		player.set("Inventory", list(inventory));
		return player;
	}
}
