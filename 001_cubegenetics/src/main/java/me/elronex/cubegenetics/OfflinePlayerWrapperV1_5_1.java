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
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import net.minecraft.server.v1_5_R2.NBTTagCompound;

import org.bukkit.Bukkit;
import org.bukkit.World;

public class OfflinePlayerWrapperV1_5_1 {

	private String playerName;
	private boolean hasPlayed = false;
	private File file;
		
	/**
	 * Wraps an offline player to gain access to their save file
	 * @see OfflinePlayer
	 * */
	public OfflinePlayerWrapperV1_5_1(String player) {
		playerName = player;
		
		 try {
			 for (World w : Bukkit.getWorlds()) {
		            // The first world holding the file wins.
		            File candidate = new File(w.getWorldFolder(), "players" + File.separator + player + ".dat");
		            // Skips names that resolve outside the players folder, such as "../level".
		            if (!isWithin(new File(w.getWorldFolder(), "players"), candidate))
		                continue;
		            // Kept even if missing: when no world has the file, file ends at the last
		            // accepted world's path, where a() creates it.
		            file = candidate;
		            if (file.exists()) {
		                hasPlayed = true;
		                break;
		            }
			 }
		        } catch (Exception e) {
		        e.printStackTrace();
		    }
	}
	
	/**
	 * @return True if the player has played before, false otherwise 
	 * */
	public boolean hasPlayed() {
		return hasPlayed;
	}
	
	/**
	 * Saves the player's  file data
	 * @param compound The NBTTagCompound to export as a compound tag
	 * */
	public void a(NBTTagCompound compound) {
		if (file == null) return;
		NBTTagCompound tag = new NBTTagCompound();
		// Nests the compound under a fresh root, keyed by its own name.
		tag.setCompound(compound.getName(), compound);
		try {
			DataOutputStream output = new DataOutputStream(new BufferedOutputStream(new GZIPOutputStream(new FileOutputStream(file))));
			try {
				try {
					Method m = NBTTagCompound.class.getDeclaredMethod("write", DataOutput.class);
					m.setAccessible(true);
					m.invoke(tag, output);

				} catch (Exception e) {
					//Fall back to the obfuscated method name
					Method m = NBTTagCompound.class.getDeclaredMethod("a", DataOutput.class);
					m.setAccessible(true);
					m.invoke(tag, output);
				} 
			} finally {
				output.close();
			}
		} catch (Exception e) {
			// Errors are only printed; callers get no failure signal.
			e.printStackTrace();
		}
	}

	/**
	 * Loads player's file data into target compound
	 * @param compound The NBTTagCompound the target of loaded data
	 * */
	public void b(NBTTagCompound compound) {
		// With no existing file, the compound is left unchanged.
		if (!hasPlayed) return;
		
		try {
			DataInputStream input = new DataInputStream(new BufferedInputStream(new GZIPInputStream(new FileInputStream(file))));
			try {
				// Skips the root tag's type byte and name; the load method reads only the compound
				// body.
				input.readByte();
				input.readUTF();
				try {
					Method m = NBTTagCompound.class.getDeclaredMethod("load", DataInput.class);
					m.setAccessible(true);
					m.invoke(compound, input);
				} catch (Exception e) {
					//Fall back to the obfuscated method name
					Method m = NBTTagCompound.class.getMethod("b", DataInput.class);
					m.setAccessible(true);
					m.invoke(compound, input);
				} 
			} finally {
				input.close();
			} 
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public String toString() {
		return playerName;
	}
	
	private static boolean isWithin(File base, File candidate) throws IOException {
		// The trailing separator keeps a sibling like "players2" from matching; canonical paths
		// resolve ".." first.
		String basePath = base.getCanonicalPath() + File.separator;
		return candidate.getCanonicalPath().startsWith(basePath);
	}
}
