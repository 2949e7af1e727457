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

import net.minecraft.server.NBTTagCompound;

import org.bukkit.Bukkit;
import org.bukkit.World;

// Bukkit lacks a class which allows for direct saving of offline players, therefore
// we have to hook into the server itself
public class OfflinePlayerWrapper {

	/* Player we are saving to */
	private String playerName;
	/* Location of player.dat */
	private File file;
	
	/* Whether or not we can load/save these details */
	private boolean hasPlayed = false;
	
	/**
	 * Only the first world holding name.dat counts. If none does, file keeps the last world's
	 * candidate and hasPlayed stays false.
	 */
	public OfflinePlayerWrapper(String name) {
		this.playerName = name;
		
		try {
			// Go through all worlds looking for the player
			for (World world : Bukkit.getWorlds()) {
				File playersFolder = new File(world.getWorldFolder(), "players");
				file = new File(playersFolder, name + ".dat");
				// A name like "../x" resolves outside the folder, so file is cleared and the
				// search stops.
				if (!isInsideFolder(playersFolder, file)) {
					file = null;
					return;
				}
				if (file.exists()) { 
					hasPlayed = true;
					return;
				}
			}			

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public boolean hasPlayed() {
		return hasPlayed;
	}
	
	private static boolean isInsideFolder(File folder, File target) throws IOException {
		// The trailing separator keeps a sibling such as "players2" from matching the "players"
		// prefix.
		String folderPath = folder.getCanonicalPath() + File.separator;
		return target.getCanonicalPath().startsWith(folderPath);
	}
	
	public void a(NBTTagCompound compound) {
		// Wrapping makes the file start with a full named tag (type, name, payload), the layout b
		// skips into.
		NBTTagCompound wrapperCompound = new NBTTagCompound();
    	wrapperCompound.setCompound(compound.getName(), compound);
    	
    	try {
    		// Replaces the whole file; the close writes the gzip trailer.
    		DataOutputStream stream = new DataOutputStream(new BufferedOutputStream(new GZIPOutputStream(new FileOutputStream(file))));
    		try {
    			// write is not accessible, therefore reflection
    			Method m = NBTTagCompound.class.getDeclaredMethod("write", DataOutput.class);
    			m.setAccessible(true);
    			m.invoke(wrapperCompound, stream);
    		} finally {
	    	    stream.close();
    		}		
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
    	
    	
	}
	
    public void b(NBTTagCompound compound) {
    	if (!hasPlayed) return;
    	    	
    	try {
    		DataInputStream stream = new DataInputStream(new BufferedInputStream(new GZIPInputStream(new FileInputStream(file))));
    		try {
    			stream.readByte(); // Skip the root tag's type and name
    			stream.readUTF();
    			// load is not accessible, so we use reflection again
    			Method method = NBTTagCompound.class.getDeclaredMethod("load", DataInput.class);
    			method.setAccessible(true);
    			// Fills the caller's compound; errors are printed, not thrown.
    			method.invoke(compound, stream);
	    	} finally {
	    	    stream.close();
    		}		
    	} catch (Exception e) {
    		e.printStackTrace();
    	}

    }
    
	public String toString() {
		return playerName;
	}
}
