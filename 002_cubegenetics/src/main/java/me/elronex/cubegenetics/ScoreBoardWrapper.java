/*
 * Reads and writes a world's data/scoreboard.dat as gzip-compressed NBT using reflected write and
 * load methods of the v1_6_R1 NBTTagCompound. It uses the same nested layout as the offline player
 * wrappers.
 */
package me.elronex.cubegenetics;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import net.minecraft.server.v1_6_R1.NBTTagCompound;

import org.bukkit.World;

public class ScoreBoardWrapper {

	private File file;
	World world;
	private boolean exists = false;
	
	public ScoreBoardWrapper(World world) {
		this.world = world;
		try {
			file = new File(world.getWorldFolder(), "data" + File.separator + "scoreboard.dat");
			// exists is fixed here, and save() never updates it, so load() on the same wrapper
			// stays a no-op even after save() creates the file.
			if (file.exists())
				exists = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}	
	
	public boolean exists() {
		return exists;
	}
	
	/**
	 * Unlike load(), save() does not check exists and creates or overwrites the file.
	 */
	public void save(NBTTagCompound compound) {
		NBTTagCompound tag = new NBTTagCompound();
		// Nesting puts the compound's type byte and name at the start of the file, matching the
		// two reads that load() skips.
		tag.setCompound(compound.getName(), compound);
		try {
			DataOutputStream output = new DataOutputStream(new BufferedOutputStream(new GZIPOutputStream(new FileOutputStream(file))));
			try {
				Method m = NBTTagCompound.class.getDeclaredMethod("write", DataOutput.class);
				m.setAccessible(true);
				m.invoke(tag, output);
			} finally {
				output.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	
	public void load(NBTTagCompound compound) {
		if (!exists) return;
		
		try {
			DataInputStream input = new DataInputStream(new BufferedInputStream(new GZIPInputStream(new FileInputStream(file))));
			try {
				// Discards the root type byte and name before loading the body into the caller's
				// compound.
				input.readByte();
				input.readUTF();
				Method m = NBTTagCompound.class.getDeclaredMethod("load", DataInput.class);
				m.setAccessible(true);
				m.invoke(compound, input);
			} finally {
				input.close();
			} 
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public String toString() {
		return "Scoreboard: " + world.getName();
	}
}
