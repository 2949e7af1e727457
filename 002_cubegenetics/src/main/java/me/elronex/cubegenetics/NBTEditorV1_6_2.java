package me.elronex.cubegenetics;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import net.minecraft.server.v1_6_R2.EntityPlayer;
import net.minecraft.server.v1_6_R2.NBTBase;
import net.minecraft.server.v1_6_R2.NBTTagByte;
import net.minecraft.server.v1_6_R2.NBTTagByteArray;
import net.minecraft.server.v1_6_R2.NBTTagCompound;
import net.minecraft.server.v1_6_R2.NBTTagDouble;
import net.minecraft.server.v1_6_R2.NBTTagFloat;
import net.minecraft.server.v1_6_R2.NBTTagInt;
import net.minecraft.server.v1_6_R2.NBTTagIntArray;
import net.minecraft.server.v1_6_R2.NBTTagList;
import net.minecraft.server.v1_6_R2.NBTTagLong;
import net.minecraft.server.v1_6_R2.NBTTagShort;
import net.minecraft.server.v1_6_R2.NBTTagString;
import net.minecraft.server.v1_6_R2.TileEntity;

import org.bukkit.ChatColor;
import org.bukkit.block.Block;
import org.bukkit.craftbukkit.v1_6_R2.CraftWorld;
import org.bukkit.craftbukkit.v1_6_R2.entity.CraftEntity;
import org.bukkit.craftbukkit.v1_6_R2.entity.CraftPlayer;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.util.ChatPaginator;
import org.bukkit.util.ChatPaginator.ChatPage;

/**
 * A chat-driven NBT browser and editor for one player. Static entry points find that player's
 * session by name and work on a tag tree read from a server-side object, which is written back
 * only by saveTag.
 */
public class NBTEditorV1_6_2 extends NBTEditor {
	

	
	/**
	 * Keyed by player name and created lazily by newSession.
	 */
	protected static Map<String, NBTEditorV1_6_2> playerSessions;
	
	/**
	 * Built by getTag at load time. It is also the identity checked to recognise the root in up
	 * and in processTag.
	 */
	private NBTTagCompound rootCompound;
	/**
	 * Always points into the rootCompound tree; edits made through it change that tree directly.
	 */
	private NBTBase workingDirectory;
	private NBTBase clipboard;
	private ChatPage[] directoryPages;
	private int currentPage;
	private Object source;
	/**
	 * Holds the segments used to descend from the root, in order. up replays them to move back.
	 */
	private ArrayList<String> pathList;
	
	public static void newSession(Player player) {
		NBTEditorV1_6_2 instance = new NBTEditorV1_6_2();
		if (playerSessions == null) {
			playerSessions = new HashMap<String, NBTEditorV1_6_2>();
		}
		playerSessions.put(player.getName(), instance);
	}
	
	public static void endSession(Player player) {
		playerSessions.remove(player.getName());
	}
	
	/**
	 * Creates a session when none exists, so the result is never null. A new session has no
	 * working directory until objectLoad runs.
	 */
	protected static NBTEditorV1_6_2 getSession(Player player) {
		
		if (!playerSessions.containsKey(player.getName())) {
			newSession(player);
		}
		
		NBTEditorV1_6_2 session = playerSessions.get(player.getName());
		return session;
		
	}
	
	/**
	 * Resets the view to the root and clears the path. up depends on workingDirectory starting as
	 * the same object as rootCompound.
	 */
	public static void objectLoad(Object object, Player player) {
		
		NBTEditorV1_6_2 session = NBTEditorV1_6_2.getSession(player);
		
		session.rootCompound = NBTEditorV1_6_2.getTag(object);
		session.workingDirectory = session.rootCompound;
		session.source = object;
		session.pathList = new ArrayList<String>();
		
		
		session.loadDirectory(player);
	}

	/**
	 * Loads a named player's properties for editing
	 * @param player
	 * the player editing the nbt (not to be confused with the targets name)
	 * @param playerName
	 * the name of the player to load
	 */
	public static void playerHandle(Player player, String playerName) {
		
		// An online player is edited through the live server entity. Otherwise the offline wrapper
		// is used, but only if the player has played before.
		if (CubeGenetics.getInstance().getServer().getPlayer(playerName) != null) {  //Get the online player out of minecraft
			
			CraftPlayer craftPlayer = (CraftPlayer) CubeGenetics.getInstance().getServer().getPlayer(playerName);
			EntityPlayer rawPlayer = craftPlayer.getHandle();
			objectLoad(rawPlayer, player);
			
		} else {  //Load an OfflinePlayerWrapper for the named player.
			
			OfflinePlayerWrapperV1_6_2 offlinePlayer = new OfflinePlayerWrapperV1_6_2(playerName);
			if (offlinePlayer.hasPlayed()) {
				objectLoad(offlinePlayer, player);
			} else {
				player.sendRawMessage(ChatColor.RED + "Could not find offline player: " + playerName);
			}
			
		}
	}
	
	/**
	 * Loads a Bukkit entity's properties for editing.
	 * @param player
	 * the player editing the nbt 
	 * @param entity
	 * the entity to load
	 */
	public static void entityHandle(Player player, Entity entity) {
		
		// The entity must be a CraftBukkit entity for this cast and getHandle to apply.
		CraftEntity craftEntity = (CraftEntity) entity;
		net.minecraft.server.v1_6_R2.Entity rawEntity = craftEntity.getHandle();
		objectLoad(rawEntity, player);
		
	}
	
	/**
	 * Loads a block's properties for editing.
	 * @param block
	 */
	public static void blockHandle(Player player, Block block) {
		
		// Any lookup failure leaves tileEntity null. Nothing is loaded then, and no message is
		// sent to the player.
		TileEntity tileEntity = null;
		try {
			tileEntity = ((CraftWorld) player.getWorld()).getHandle().getTileEntity(block.getX(), block.getY(), block.getZ());
		} catch (Exception e) {
			//no tile entity or not a valid tile entity to load data from
		}
		
		if (tileEntity != null) {
			objectLoad(tileEntity, player);
		}

	}
	
	/**
	 * Prints the first page of the directory
	 */
	@Override
	protected void loadDirectory(Player player) {

		String tagContents = "";
		if (workingDirectory instanceof NBTTagCompound)
			tagContents = processTag((NBTTagCompound) workingDirectory, player, 0, null);
		else if (workingDirectory instanceof NBTTagList)
			tagContents = processTagList((NBTTagList) workingDirectory, player, 0, null);
		
		// Pages hold 65-character lines, 95 lines per page. Each page is cut from the full text by
		// a separate paginate call, and the first call supplies the total. Example: 200 wrapped
		// lines give 3 pages of 95, 95 and 10.
		ChatPage firstPage = ChatPaginator.paginate(tagContents, 1, 65, 95);
		directoryPages = new ChatPage[firstPage.getTotalPages()];
		directoryPages[0] = firstPage;
		for (int i = 1; i < directoryPages.length; i++) {
			directoryPages[i] = ChatPaginator.paginate(tagContents, i+1, 65, 95);
		}
		
		currentPage = 0;
		displayPage(player);
	}
	
	@Override
	protected void displayPage(Player player) {
		
		// Relies on directoryPages having been built and on currentPage being in range. Both are
		// set together in loadDirectory and formatMacros.
		String[] lines = directoryPages[currentPage].getLines();
		for (String line : lines) {
			player.sendRawMessage(line);
		}
		// Shown as one-based, so the first page reads "1/N".
		player.sendRawMessage(ChatColor.DARK_GRAY + "[Page: " + ChatColor.GRAY + (currentPage + 1) + "/" + directoryPages[currentPage].getTotalPages() + ChatColor.DARK_GRAY + "]");
	}
	
	protected static void displayMacros(Player player, String macros) {
		
		NBTEditorV1_6_2.getSession(player).formatMacros(player, macros);
		
	}
	
	/**
	 * Shares directoryPages with the tag view, so next and previous page move through the macro
	 * text until the next loadDirectory replaces it.
	 */
	protected void formatMacros(Player player, String macros) {
		
		ChatPage firstPage = ChatPaginator.paginate(macros, 1, 65, 95);
		directoryPages = new ChatPage[firstPage.getTotalPages()];
		directoryPages[0] = firstPage;
		for (int i = 1; i < directoryPages.length; i++) {
			directoryPages[i] = ChatPaginator.paginate(macros, i+1, 65, 95);
		}
		currentPage = 0;
		displayPage(player);
		
	}
	
	protected static void nextPage(Player player) {
		
		NBTEditorV1_6_2 session = NBTEditorV1_6_2.getSession(player);		
		// A session with no pages yet counts as zero pages, so the request falls into the "last
		// page" message instead of indexing into null.
		int totalPages = session.directoryPages == null ? 0 : session.directoryPages[0].getTotalPages();
		
		if (session.currentPage + 1 < totalPages) {
			session.currentPage++;
			session.displayPage(player);
		} else {
			player.sendRawMessage(ChatColor.RED + "You are already at the last page.");
		}
		
	}
	
	protected static void previousPage(Player player) {
		
		NBTEditorV1_6_2 session = NBTEditorV1_6_2.getSession(player);
		
		if (session.currentPage > 0) {
			session.currentPage--;
			session.displayPage(player);
		} else {
			player.sendRawMessage(ChatColor.RED + "You are already at the first page.");
		}
		
	}
	
	/**
	 * Changes the currently selected compound directory
	 * @param directoryPath
	 * the names of the directories to change through in order (for a list tag, enter the index you want to change to).
	 */
	protected static void changeDirectory(Player player, String[] directoryPath) {	
		
		NBTEditorV1_6_2 session = NBTEditorV1_6_2.getSession(player);
		
		if (session.workingDirectory == null) {
			player.sendRawMessage(ChatColor.RED + "No tag structure loaded. Click an object to load its tags.");
		} else {
			
			for (int i = 0; i < directoryPath.length; i++) {
				NBTBase directory = session.workingDirectory;
				session.directoryChange(player, directoryPath[i]);
				// Stops at the first segment that did not move the working directory, compared by
				// identity. A failed step returns early from directoryChange and adds nothing to
				// pathList, so the remaining segments are not attempted.
				if (session.workingDirectory == directory) break;
			}
			
			session.loadDirectory(player);
		}
	}
	
	/**
	 * Changes the currently selected compound directory
	 * @param directory
	 * the name of the directory to change to (for a list tag, enter the index you want to change to).
	 */
	protected static void changeDirectory(Player player, String directory) {	

		NBTEditorV1_6_2 session = NBTEditorV1_6_2.getSession(player);
		
		if (session.workingDirectory == null) {
			player.sendRawMessage(ChatColor.RED + "No tag structure loaded. Click an object to load its tags.");
		} else {
			session.directoryChange(player, directory);
			session.loadDirectory(player);
		}
	}
	
	/**
	 * Changes the currently selected compound directory
	 * @param directory
	 * the name of the directory to change to (for a list tag, enter the index you want to change to).
	 */
	@Override
	protected void directoryChange(Player player, String directory) {

		if (workingDirectory instanceof NBTTagCompound) {
			NBTTagCompound compound = (NBTTagCompound) workingDirectory;
			Map<String, NBTBase> map = null;
			try {
				Field mapField = compound.getClass().getDeclaredField("map");
				mapField.setAccessible(true);
				map = (Map<String, NBTBase>) mapField.get(compound);
			} catch (Exception e) {
				e.printStackTrace();	
			}
			
			
			if (map != null) {
				Set<String> keys = map.keySet();
				Iterator<String> iterator = keys.iterator();
				NBTBase newDirectory = null;
				while (iterator.hasNext()) {
					String key = iterator.next();
					// Compound keys are matched case-insensitively, and the first match in the
					// map's iteration order wins. The typed text, not the stored key, is what goes
					// into pathList, so up can replay it with the same lookup.
					if (key.equalsIgnoreCase(directory)) {
						newDirectory = map.get(key);
						break;
					}
				}
				
				if (newDirectory == null) {
					player.sendRawMessage(ChatColor.RED + "\nDirectory: " + directory + " not found.");
					return;
				} else workingDirectory = newDirectory;
			}
			
		} else if (workingDirectory instanceof NBTTagList) {
			NBTTagList list = (NBTTagList) workingDirectory;
			NBTBase newDirectory = null;
			try {
				// Any failure is reported the same way, whether the text is not a number or the
				// index is outside the list.
				newDirectory = list.get(Integer.parseInt(directory));
			} catch (Exception e) {
				player.sendRawMessage(ChatColor.RED + "\nDirectory not found.");
				return;
			}
			workingDirectory = newDirectory;
		}
		
		// The path is only appended after the branches above. A working directory that is neither
		// a compound nor a list still records the segment without moving.
		if (pathList == null) pathList = new ArrayList<String>();
		pathList.add(directory);
		
	}

	/**
	 * Moves up one directory.
	 */
	public static void up(Player player) {
		up(player, 1);
	}
	
	/**
	 * Moves up the given number of directories, stopping at the root directory.
	 */
	public static void up(Player player, int levels) {
		
		NBTEditorV1_6_2 session = NBTEditorV1_6_2.getSession(player);
		
		if (session.workingDirectory == null) {
			player.sendRawMessage(ChatColor.RED + "No tag structure loaded. Click an object to load its tags.");
		} else if (session.workingDirectory == session.rootCompound) {
			player.sendRawMessage(ChatColor.RED + "This is the root directory.");
		} else {
			// Moving up rebuilds the path from the root instead of keeping parent links. The
			// recorded path is copied, cleared, and all but the last "levels" segments are
			// replayed through directoryChange, which refills pathList. Example: path [Inventory,
			// 0, tag] with levels 1 replays Inventory and 0. If levels is at least the path
			// length, nothing is replayed and the root is shown.
			@SuppressWarnings("unchecked")
			ArrayList<String> pathBackup = (ArrayList<String>) session.pathList.clone();
			session.pathList = null;
			session.workingDirectory = session.rootCompound;
			
			// Segments are replayed by the text the player typed. A segment that no longer
			// resolves is skipped with a message, and the following segments are tried from
			// wherever the walk stopped.
			for (int i = 0; i < pathBackup.size() - levels; i++) {
				session.directoryChange(player, pathBackup.get(i));
			}
			
			session.loadDirectory(player);
		}
	}
	
	public static void copy(Player player) {
		
		NBTEditorV1_6_2 session = NBTEditorV1_6_2.getSession(player);
		if (session.workingDirectory == null) {
			player.sendRawMessage(ChatColor.RED + "You must select something to be edited first.");
			return;
		} else {
			// Copies by clone, so later edits to the working directory do not change the
			// clipboard.
			session.clipboard = session.workingDirectory.clone();
			player.sendRawMessage(session.clipboard.toString() + " copied.");
		}
		
	}
	
	public static void copy(Player player, String name) {
		
		NBTEditorV1_6_2 session = NBTEditorV1_6_2.getSession(player);
		
		if (session.workingDirectory == null) {
			player.sendRawMessage(ChatColor.RED + "You must select something to be edited first.");
			return;	
		}
		
		NBTBase workingDirectory = session.workingDirectory;
		NBTBase tag = null;
		if (workingDirectory instanceof NBTTagCompound) {

			Map<String, NBTBase> map = null;
			try {
				Field field = workingDirectory.getClass().getDeclaredField("map");
				field.setAccessible(true);
				map = (Map<String, NBTBase>) field.get(workingDirectory);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			if (map != null) {
				// Unlike directory changes, tag lookup by name is case-sensitive.
				if (!map.containsKey(name)) { //Check if the tag exists
					player.sendRawMessage(ChatColor.RED + "\n Tag \"" + name + "\" not found.");
					return;
				}
				tag = map.get(name);
			}
			
		} else if (workingDirectory instanceof NBTTagList) {
			
			ArrayList<NBTBase> list = null;
			try {
				Field field = workingDirectory.getClass().getDeclaredField("list");
				field.setAccessible(true);
				list = (ArrayList<NBTBase>) field.get(workingDirectory);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			if (list != null) {
				if (Integer.parseInt(name) < list.size()) {
					tag = list.get(Integer.parseInt(name));
				} else {
					player.sendRawMessage(ChatColor.RED + "\nList index out of bounds.");
					return;
				}
			}
			
		}
		
		if (tag != null) {
			session.clipboard = tag.clone();
			player.sendRawMessage(ChatColor.GREEN + session.clipboard.toString() + " copied.");
		}
		
	}
	
	/**
	 * Adds the copied nbt data to the current directory as a new tag.
	 * @param name
	 * Can be null if the clipboarded data is being added to a list tag.
	 */
	public static void paste(Player player, String name) {
		NBTEditorV1_6_2 session = NBTEditorV1_6_2.getSession(player);
		
		
		if (session.workingDirectory == null) {
			player.sendRawMessage(ChatColor.RED + "You must select something to be edited first.");
			return;
		}
		
		NBTBase tag = null;
		if (session.clipboard != null) {
			// Each paste clones the clipboard again, so pasting twice gives two independent tags.
			// Without a name, the tag's own name becomes the compound key.
			tag = session.clipboard.clone();

			
			//Now add the new tag to the working directory - can be a compound tag or a list tag
			if (session.workingDirectory instanceof NBTTagCompound) {
				
				
				if (name != null) {
					((NBTTagCompound) session.workingDirectory).set(name, tag);
				} else {
					((NBTTagCompound) session.workingDirectory).set(tag.getName(), tag);
				}
				
				
			} else if (session.workingDirectory instanceof NBTTagList) {
				
				
				((NBTTagList) session.workingDirectory).add(tag);
				
			}
			
			session.loadDirectory(player);
		} else player.sendRawMessage(ChatColor.RED + "Nothing to paste.");
		

		
	}
	
	/**
	 * Copies all the top level tags from the copied compound or list and pastes them to the current directory.
	 */
	public static void merge(Player player) {
		
		NBTEditorV1_6_2 session = NBTEditorV1_6_2.getSession(player);
		
		if (session.workingDirectory == null) {
			player.sendRawMessage(ChatColor.RED + "You must select something to be edited first.");
			return;
		}
		
		
		NBTBase tag = null;
		if (session.clipboard != null) {
			// Works on a fresh clone, so the clipboard can be merged again and later edits to the
			// directory do not reach it.
			tag = session.clipboard.clone();
		} else {
			player.sendRawMessage(ChatColor.RED + "Nothing to merge.");
			return;
		}
		
		if (tag instanceof NBTTagCompound) {
			//Compound - obtain a reference to its Map through reflection
			
			Map<String, NBTBase> map = null;
			try {
				Field mapField = tag.getClass().getDeclaredField("map");
				mapField.setAccessible(true);
				map = (Map<String, NBTBase>) mapField.get(tag);
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (map != null) {
				Set<String> keys = map.keySet();
				Iterator<String> iterator = keys.iterator();
				while (iterator.hasNext()) {
					String key = iterator.next();
					NBTBase value = map.get(key);
					if (session.workingDirectory instanceof NBTTagCompound) {
						
						((NBTTagCompound) session.workingDirectory).set(key, value);
						
					} else if (session.workingDirectory instanceof NBTTagList) {

						((NBTTagList) session.workingDirectory).add(value);

					}
				}
			}
		} else if (tag instanceof NBTTagList) {
			
			//Walk the list entries by index
			NBTTagList list = (NBTTagList) tag;
			for (int i = 0; i < list.size(); i++) {
				NBTBase entry = list.get(i);
				if (session.workingDirectory instanceof NBTTagCompound) {
					
					

					((NBTTagCompound) session.workingDirectory).set(Integer.toString(i), entry);
										
				} else if (session.workingDirectory instanceof NBTTagList) {
					
					
					
					((NBTTagList) session.workingDirectory).add(entry);
					
				}
			}
		} else {
			player.sendRawMessage(ChatColor.RED + "Clipboard is not a compound or list.");
			return;
		}
		
		
		session.loadDirectory(player);
	}
	
	/**
	 * Renames a tag.
	 */
	public static void renameTag(Player player, String name, String newName) {
		
		NBTEditorV1_6_2 session = NBTEditorV1_6_2.getSession(player);
		
		if (session.workingDirectory == null) {
			player.sendRawMessage(ChatColor.RED + "You must select something to be edited first.");
			return;	
		}
		
		NBTBase workingDirectory = session.workingDirectory;
		NBTBase tag = null;
		if (workingDirectory instanceof NBTTagCompound) {//Compound
					
			Map<String, NBTBase> map = null;
			try {
				Field field = workingDirectory.getClass().getDeclaredField("map");
				field.setAccessible(true);
				map = (Map<String, NBTBase>) field.get(workingDirectory);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			if (map != null) {
				
				if (!map.containsKey(name)) { //Check if the tag exists
					player.sendRawMessage(ChatColor.RED + "\n Tag \"" + name + "\" not found.");
					return;
				}
				// Renaming removes the tag and reinserts it under the new key, replacing any tag
				// already stored there. It also updates the tag's own name so both stay in step.
				tag = map.get(name);
				map.remove(name);
				map.put(newName, tag);
				tag.setName(newName);
				session.loadDirectory(player);
			}
			
		} else {//List 
			
			player.sendRawMessage(ChatColor.RED + "Cannot rename contents of lists.");
			
		}
	}
	
	/**
	 * Gets the NBTTagCompound representation of the given object
	 * @param object
	 * The object to be exposed
	 * @return
	 * The NBTTagCompound
	 */
	protected static <T> NBTTagCompound getTag(T object) {
				
		NBTTagCompound compound = new NBTTagCompound();
		
		//Find and call the save method (c/b)
		Class<? extends Object> clazz = object.getClass();
		Method[] methods = clazz.getMethods();
		for (Method method : methods) {
			// The compound starts empty and is filled by the first public one-argument method
			// named "c" or "b" that takes an NBTTagCompound. The loop breaks only after a
			// successful invoke, so a candidate that throws is logged and the next one is tried.
			// If nothing is invoked, the empty compound is returned.
			if ((method.getName() == "c" || method.getName() == "b") && method.getParameterTypes().length == 1 && method.getParameterTypes()[0] == NBTTagCompound.class) {
				try {
					method.setAccessible(true);
					method.invoke(object, compound);
					break;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		
		return compound;
	}

	/**
	 * Iterates nbt hierarchy and constructs a string representation of it.
	 * Used as a recursive function to add tag content when method is called for sub-compounds.
	 * @param compound - The compound whose contents will be processed
	 * @param player - The player viewing the contents
	 * @param indents - The amount of indents in relation to the original compound
	 * @param existingContents - Any existing content that needs to be built upon
	 * @return contents - The string representation of the tag contents
	 */
	protected static String processTag(NBTTagCompound compound, Player player, int indents, String existingContents) {

		Map<String, NBTBase> map = null;
		String tagContents;
		if (existingContents == null) {
			// The header labels the tree root by identity with the session's rootCompound, and any
			// other compound by its own name.
			tagContents = ("\n" + ChatColor.GOLD + "[====================================]" + "\n\n" + "Contents of: " + ((compound == getSession(player).rootCompound) ? ("root directory") : compound.getName()) + ChatColor.RESET + "\n\n");
		} else tagContents = existingContents;
		
		//Get compound map using reflection
		try {
			Field mapField = compound.getClass().getDeclaredField("map");
			mapField.setAccessible(true);
			map = (Map<String, NBTBase>) mapField.get(compound);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		if (map != null) {
			
			Set<String> keys = map.keySet();
			Iterator<String> iterator = keys.iterator();
			String result = "" + ChatColor.GRAY;
			// Builds the prefix for this depth. Every level but the last adds six spaces, and the
			// last adds an arrow. Example: indents 2 gives six spaces followed by "--> ", and
			// indents 0 gives no prefix, which is how the top level is printed.
			for (int i = 0; i < indents; i++) {
				if (i < indents - 1) result = result.concat("      ");
				else result = result.concat(ChatColor.GRAY + "--> ");
			}
			
			
			while (iterator.hasNext()) { //Iterate through the loaded tags
				
				String key = iterator.next();
				NBTBase value = map.get(key);
				// Type ids 10 and 9 are the NBT compound and list types. Their value text is left
				// blank because their children are printed on the lines below by the recursive
				// calls.
				tagContents = tagContents.concat(result.concat(ChatColor.DARK_AQUA + key + ": " + ChatColor.RESET + ((value.getTypeId() != 10 && value.getTypeId() != 9) ? value.toString() : "") + ChatColor.GRAY + "    (" + NBTBase.getTagName(value.getTypeId()) +  ") " + '\n'));
				if (value instanceof NBTTagCompound) {
					// The accumulated text is passed down and the extended text is returned, so
					// children appear directly under their parent line. Recursion depth equals the
					// tag nesting depth.
					tagContents = processTag((NBTTagCompound) value, player, indents + 1, tagContents);
				} else if (value instanceof NBTTagList) {
					tagContents = processTagList((NBTTagList) value, player, indents + 1, tagContents);
				}
				
			}
			
		}
		
		return tagContents;
		
	}
	
	/**
	 * Iterates nbt hierarchy and constructs a string representation of it.
	 * Used as a recursive function to add tag content when method is called for sub-lists and sub-compounds.
	 * @param list - The list whose contents will be processed
	 * @param player - The player viewing the contents
	 * @param indents - The amount of indents in relation to the original compound
	 * @param existingContents - Any existing content that needs to be built upon
	 * @return contents - The string representation of the tag contents
	 */
	protected static String processTagList(NBTTagList list, Player player, int indents, String existingContents) {
		
		String tagContents;
		if (existingContents == null) {
			tagContents = ("\n" + ChatColor.GOLD + "[====================================]" + "\n\n" + "Contents of: " + list.getName() + ChatColor.RESET + "\n\n");
		} else tagContents = existingContents;
		
		String result = "" + ChatColor.GRAY;
		for (int j = 0; j < indents; j++) {
			if (j < indents - 1) result = result.concat("      ");
			else result = result.concat(ChatColor.GRAY + "--> ");
		}
				
		//Walk the list entries by index
		for (int i = 0; i < list.size(); i++) {
			NBTBase entry = list.get(i);
			tagContents = tagContents.concat(result.concat(ChatColor.DARK_AQUA + "" + i + ": " + ChatColor.RESET + ((entry.getTypeId() != 10 && entry.getTypeId() != 9) ? entry.toString() : "") + ChatColor.GRAY + "    (" + NBTBase.getTagName(entry.getTypeId()) + ") \n"));
			if (entry instanceof NBTTagCompound) {
				tagContents = processTag((NBTTagCompound) entry, player, indents + 1, tagContents);
			} else if (entry instanceof NBTTagList) {
				tagContents = processTagList((NBTTagList) entry, player, indents + 1, tagContents);
			}
		}
		return tagContents;
	}
	
	/**
	 * Constructs a new compound tag and adds it to the current directory
	 * @param key
	 * String key - the key of the new compound, or the index at which it is to be set (lists only)
	 * @param name
	 * String name - the name given to the new compound
	 */
	public static void newCompound(Player player, String key, String name) {
		
		NBTEditorV1_6_2 session = NBTEditorV1_6_2.getSession(player);
		
		if (session.workingDirectory == null) {
			player.sendRawMessage(ChatColor.RED + "You must select something to be edited first.");
			return;			
		} else {
			
			NBTBase workingDirectory = session.workingDirectory;
			NBTTagCompound newCompound;
			if (workingDirectory instanceof NBTTagCompound) {//Compound
				
				if (key == null) {
					player.sendRawMessage(ChatColor.RED + "You must specify a name when creating a tag within a compound tag.");
					return;
				}
				
				if (name == null) {
					newCompound = new NBTTagCompound();
				} else {
					// Within a compound, the name is the new compound's own name, separate from
					// the key it is stored under.
					newCompound = new NBTTagCompound(name);
				}
				
				((NBTTagCompound) workingDirectory).setCompound(key, newCompound);
				
			} else if (workingDirectory instanceof NBTTagList) {//List
				
				// Inside a list the new compound is always unnamed; a given key is used only as an
				// index.
				newCompound = new NBTTagCompound();
				
				if (key == null) {//No index/key specified - adding tag to end of list
					
					((NBTTagList) workingDirectory).add(newCompound);
					
				} else {//Index was specified - adding NBT to specified index
		
					@SuppressWarnings("unchecked")
					ArrayList<NBTBase> list = null;
					try {
						// The index text is parsed here only to reject non-numbers early; it is
						// parsed again when the slot is set.
						Integer.parseInt(key);
					} catch (Exception e) {
						player.sendRawMessage(ChatColor.RED + "Argument must be a list index number.");
						return;
					}
					try {
						Field field = workingDirectory.getClass().getDeclaredField("list");
						field.setAccessible(true);
						list = (ArrayList<NBTBase>) field.get(workingDirectory);
					} catch (Exception e) {
						e.printStackTrace();
					}
					
					if (list != null) {
						// An index replaces an existing element instead of inserting, so it must
						// be below the current size. Appending is done by leaving the index out.
						if (Integer.parseInt(key) < list.size()) list.set(Integer.parseInt(key), newCompound);
						else player.sendRawMessage(ChatColor.RED + "List index out of bounds. Try without an index to add compound to the end of the list.");
					} else player.sendRawMessage(ChatColor.RED + "Error setting new compound at" + key);
					
				}
				
			}
			
			session.loadDirectory(player);
		}
	}
	
	/**
	 * Constructs a new list tag and adds it to the current directory
	 * @param name
	 * String name - the name given to the new list tag
	 */
	public static void newList(Player player, String name) {
		
		NBTEditorV1_6_2 session = NBTEditorV1_6_2.getSession(player);
		
		if (session.workingDirectory == null) {
			player.sendRawMessage(ChatColor.RED + "You must select something to be edited first.");
			return;			
		} else {
			
			NBTBase workingDirectory = session.workingDirectory;
			NBTTagList newList;
			
			if (name == null) {
				newList = new NBTTagList();
			} else {
				newList = new NBTTagList(name);
			}
			
			// The list is built before the parent type is checked. In a compound the name is
			// required as the key; in a list it only becomes the new list's own name, and the list
			// is always appended.
			if (workingDirectory instanceof NBTTagCompound) {

				if (name == null) {
					player.sendRawMessage(ChatColor.RED + "You must specify a name when creating a tag within a compound tag.");
					return;
				}
				
				((NBTTagCompound) workingDirectory).set(name, newList);
				
			} else if (workingDirectory instanceof NBTTagList) {
				
				((NBTTagList) workingDirectory).add(newList);
				
			}
			
			session.loadDirectory(player);
		}
		
	}
	
	/**
	 * Constructs a new integer tag and adds it to the current directory
	 * @param name
	 * String name - the name given to the new integer tag, or the index at which it is to be set (lists only)
	 * @param value
	 * the value of the new tag to be created
	 */
	public static void newInt(Player player, String name, String value) {
		
		NBTEditorV1_6_2 session = NBTEditorV1_6_2.getSession(player);
		
		if (session.workingDirectory == null) {
			player.sendRawMessage(ChatColor.RED + "You must select something to be edited first.");
			return;			
		} else {
			
			NBTBase workingDirectory = session.workingDirectory;
			int parseInt;
			try {
				parseInt = Integer.parseInt(value);
			} catch (Exception e) {
				player.sendRawMessage(ChatColor.RED + "Value: \"" + value + "\" is not the correct format. Int expected.");
				return;
			}
			
			if (session.workingDirectory instanceof NBTTagCompound) {
				
				if (name == null) {
					player.sendRawMessage(ChatColor.RED + "You must specify a name when creating a tag within a compound tag.");
					return;
				}
				
				((NBTTagCompound) workingDirectory).setInt(name, parseInt);
				
			} else if (session.workingDirectory instanceof NBTTagList) {
				// Inside a list, a missing name appends. A given name is read as an index and
				// replaces the element already at that position.
				if (name == null) {
					
					((NBTTagList) workingDirectory).add(new NBTTagInt(null, parseInt));
					
				} else {
		
					ArrayList<NBTBase> list = null;
					try {
						Field field = workingDirectory.getClass().getDeclaredField("list");
						field.setAccessible(true);
						list = (ArrayList<NBTBase>) field.get(workingDirectory);
					} catch (Exception e) {
						e.printStackTrace();
					}
					
					if (list != null) {
						if (Integer.parseInt(name) < list.size()) list.set(Integer.parseInt(name), new NBTTagInt(null, parseInt));
						else player.sendRawMessage(ChatColor.RED + "List index out of bounds. Try without an index to add int tag to the end of the list.");
					} else player.sendRawMessage(ChatColor.RED + "Error setting new int at" + name);
					
				}

			}
			
			session.loadDirectory(player);
		}
	}

	/**
	 * Constructs a new byte tag and adds it to the current directory
	 * @param name
	 * String name - the name given to the new byte tag, or the index at which it is to be set (lists only)
	 * @param value
	 * the value of the new tag to be created
	 */
	public static void newByte(Player player, String name, String value) {
		
		NBTEditorV1_6_2 session = NBTEditorV1_6_2.getSession(player);
		
		if (session.workingDirectory == null) {
			player.sendRawMessage(ChatColor.RED + "You must select something to be edited first.");
			return;			
		} else {
			
			NBTBase workingDirectory = session.workingDirectory;
			byte parseByte;
			try {
				parseByte = Byte.parseByte(value);
			} catch (Exception e) {
				player.sendRawMessage(ChatColor.RED + "Value: \"" + value + "\" is not the correct format. Byte expected.");
				return;
			}
			
			if (session.workingDirectory instanceof NBTTagCompound) {

				if (name == null) {
					player.sendRawMessage(ChatColor.RED + "You must specify a name when creating a tag within a compound tag.");
					return;
				}
				
				((NBTTagCompound) workingDirectory).setByte(name, parseByte);
				
			} else if (session.workingDirectory instanceof NBTTagList) {
				
				if (name == null) {
					
					((NBTTagList) workingDirectory).add(new NBTTagByte(null, parseByte));
					
				} else {
		
					ArrayList<NBTBase> list = null;
					try {
						Field field = workingDirectory.getClass().getDeclaredField("list");
						field.setAccessible(true);
						list = (ArrayList<NBTBase>) field.get(workingDirectory);
					} catch (Exception e) {
						e.printStackTrace();
					}
					
					if (list != null) {
						if (Integer.parseInt(name) < list.size()) list.set(Integer.parseInt(name), new NBTTagByte(null, parseByte));
						else player.sendRawMessage(ChatColor.RED + "List index out of bounds. Try without an index to add byte tag to the end of the list.");
					} else player.sendRawMessage(ChatColor.RED + "Error setting new byte at" + name);
					
				}
				
			}
			
			session.loadDirectory(player);
		}
		
	}

	/**
	 * Constructs a new short tag and adds it to the current directory
	 * @param name
	 * String name - the name given to the new short tag, or the index at which it is to be set (lists only)
	 * @param value
	 * the value of the new tag to be created
	 */
	public static void newShort(Player player, String name, String value) {
		
		NBTEditorV1_6_2 session = NBTEditorV1_6_2.getSession(player);
		
		if (session.workingDirectory == null) {
			player.sendRawMessage(ChatColor.RED + "You must select something to be edited first.");
			return;			
		} else {
			
			NBTBase workingDirectory = session.workingDirectory;
			short parseShort;
			try {
				parseShort = Short.parseShort(value);
			} catch (Exception e) {
				player.sendRawMessage(ChatColor.RED + "Value: \"" + value + "\" is not the correct format. Short expected.");
				return;
			}
			
			if (session.workingDirectory instanceof NBTTagCompound) {
				
				if (name == null) {
					player.sendRawMessage(ChatColor.RED + "You must specify a name when creating a tag within a compound tag.");
					return;
				}
				
				((NBTTagCompound) workingDirectory).setShort(name, parseShort);
				
			} else if (session.workingDirectory instanceof NBTTagList) {
				
				if (name == null) {
					
					((NBTTagList) workingDirectory).add(new NBTTagShort(null, parseShort));
					
				} else {
		
					ArrayList<NBTBase> list = null;
					try {
						Field field = workingDirectory.getClass().getDeclaredField("list");
						field.setAccessible(true);
						list = (ArrayList<NBTBase>) field.get(workingDirectory);
					} catch (Exception e) {
						e.printStackTrace();
					}
					
					if (list != null) {
						if (Integer.parseInt(name) < list.size()) list.set(Integer.parseInt(name), new NBTTagShort(null, parseShort));
						else player.sendRawMessage(ChatColor.RED + "List index out of bounds. Try without an index to add short tag to the end of the list.");
					} else player.sendRawMessage(ChatColor.RED + "Error setting new short at" + name);
					
				}

			}
			
			session.loadDirectory(player);
		}
		
	}

	/**
	 * Constructs a new double tag and adds it to the current directory
	 * @param name
	 * String name - the name given to the new double tag, or the index at which it is to be set (lists only)
	 * @param value
	 * the value of the new tag to be created
	 */
	public static void newDouble(Player player, String name, String value) {
		
		NBTEditorV1_6_2 session = NBTEditorV1_6_2.getSession(player);
		
		if (session.workingDirectory == null) {
			player.sendRawMessage(ChatColor.RED + "You must select something to be edited first.");
			return;			
		} else {
			
			NBTBase workingDirectory = session.workingDirectory;
			double parseDouble;
			try {
				parseDouble = Double.parseDouble(value);
			} catch (Exception e) {
				player.sendRawMessage(ChatColor.RED + "Value: \"" + value + "\" is not the correct format. Double expected.");
				return;
			}
			
			if (session.workingDirectory instanceof NBTTagCompound) {
				
				if (name == null) {
					player.sendRawMessage(ChatColor.RED + "You must specify a name when creating a tag within a compound tag.");
					return;
				}
				
				((NBTTagCompound) workingDirectory).setDouble(name, parseDouble);
				
			} else if (session.workingDirectory instanceof NBTTagList) {
				
				if (name == null) {
					
					((NBTTagList) workingDirectory).add(new NBTTagDouble(null, parseDouble));
					
				} else {
		
					ArrayList<NBTBase> list = null;
					try {
						Field field = workingDirectory.getClass().getDeclaredField("list");
						field.setAccessible(true);
						list = (ArrayList<NBTBase>) field.get(workingDirectory);
					} catch (Exception e) {
						e.printStackTrace();
					}
					
					if (list != null) {
						if (Integer.parseInt(name) < list.size()) list.set(Integer.parseInt(name), new NBTTagDouble(null, parseDouble));
						else player.sendRawMessage(ChatColor.RED + "List index out of bounds. Try without an index to add double tag to the end of the list.");
					} else player.sendRawMessage(ChatColor.RED + "Error setting new double at" + name);
					
				}

			}
			
			session.loadDirectory(player);
		}
		
	}

	/**
	 * Constructs a new long tag and adds it to the current directory
	 * @param name
	 * String name - the name given to the new long tag, or the index at which it is to be set (lists only)
	 * @param value
	 * the value of the new tag to be created
	 */
	public static void newLong(Player player, String name, String value) {
		
		NBTEditorV1_6_2 session = NBTEditorV1_6_2.getSession(player);
		
		if (session.workingDirectory == null) {
			player.sendRawMessage(ChatColor.RED + "You must select something to be edited first.");
			return;			
		} else {
			
			NBTBase workingDirectory = session.workingDirectory;
			long parseLong;
			try {
				parseLong = Long.parseLong(value);
			} catch (Exception e) {
				player.sendRawMessage(ChatColor.RED + "Value: \"" + value + "\" is not the correct format. Long expected.");
				return;
			}
			
			if (session.workingDirectory instanceof NBTTagCompound) {
				
				if (name == null) {
					player.sendRawMessage(ChatColor.RED + "You must specify a name when creating a tag within a compound tag.");
					return;
				}
				
				((NBTTagCompound) workingDirectory).setLong(name, parseLong);
				
			} else if (session.workingDirectory instanceof NBTTagList) {
				
				if (name == null) {
					
					((NBTTagList) workingDirectory).add(new NBTTagLong(null, parseLong));
					
				} else {
		
					ArrayList<NBTBase> list = null;
					try {
						Field field = workingDirectory.getClass().getDeclaredField("list");
						field.setAccessible(true);
						list = (ArrayList<NBTBase>) field.get(workingDirectory);
					} catch (Exception e) {
						e.printStackTrace();
					}
					
					if (list != null) {
						if (Integer.parseInt(name) < list.size()) list.set(Integer.parseInt(name), new NBTTagLong(null, parseLong));
						else player.sendRawMessage(ChatColor.RED + "List index out of bounds. Try without an index to add long tag to the end of the list.");
					} else player.sendRawMessage(ChatColor.RED + "Error setting new long at" + name);
					
				}

			}
			
			session.loadDirectory(player);
		}
		
	}

	/**
	 * Constructs a new float tag and adds it to the current directory
	 * @param name
	 * String name - the name given to the new float tag, or the index at which it is to be set (lists only)
	 * @param value
	 * the value of the new tag to be created
	 */
	public static void newFloat(Player player, String name, String value) {
		
		NBTEditorV1_6_2 session = NBTEditorV1_6_2.getSession(player);
		
		if (session.workingDirectory == null) {
			player.sendRawMessage(ChatColor.RED + "You must select something to be edited first.");
			return;			
		} else {
			
			NBTBase workingDirectory = session.workingDirectory;
			float parseFloat;
			try {
				parseFloat = Float.parseFloat(value);
			} catch (Exception e) {
				player.sendRawMessage(ChatColor.RED + "Value: \"" + value + "\" is not the correct format. Float expected.");
				return;
			}
			
			if (session.workingDirectory instanceof NBTTagCompound) {
				
				if (name == null) {
					player.sendRawMessage(ChatColor.RED + "You must specify a name when creating a tag within a compound tag.");
					return;
				}
				
				((NBTTagCompound) workingDirectory).setFloat(name, parseFloat);
				
			} else if (session.workingDirectory instanceof NBTTagList) {
				
				if (name == null) {
					
					((NBTTagList) workingDirectory).add(new NBTTagFloat(null, parseFloat));
					
				} else {
		
					ArrayList<NBTBase> list = null;
					try {
						Field field = workingDirectory.getClass().getDeclaredField("list");
						field.setAccessible(true);
						list = (ArrayList<NBTBase>) field.get(workingDirectory);
					} catch (Exception e) {
						e.printStackTrace();
					}
					
					if (list != null) {
						if (Integer.parseInt(name) < list.size()) list.set(Integer.parseInt(name), new NBTTagFloat(null, parseFloat));
						else player.sendRawMessage(ChatColor.RED + "List index out of bounds. Try without an index to add float tag to the end of the list.");
					} else player.sendRawMessage(ChatColor.RED + "Error setting new float at" + name);
					
				}

			}
			
			session.loadDirectory(player);
		}
		
	}

	/**
	 * Constructs a new string tag and adds it to the current directory
	 * @param name
	 * String name - the name given to the new string tag, or the index at which it is to be set (lists only)
	 * @param value
	 * the value of the new tag to be created
	 */
	public static void newString(Player player, String name, String value) {
		
		NBTEditorV1_6_2 session = NBTEditorV1_6_2.getSession(player);
		
		if (session.workingDirectory == null) {
			player.sendRawMessage(ChatColor.RED + "You must select something to be edited first.");
			return;			
		} else {
			
			NBTBase workingDirectory = session.workingDirectory;
			
			//Translate enhanced macros into proper color codes
			String formatted = value.replaceAll("&0", ChatColor.BLACK.toString());
			formatted = formatted.replaceAll("&1", ChatColor.DARK_BLUE.toString());
			formatted = formatted.replaceAll("&2", ChatColor.DARK_GREEN.toString());
			formatted = formatted.replaceAll("&3", ChatColor.DARK_AQUA.toString());
			formatted = formatted.replaceAll("&4", ChatColor.DARK_RED.toString());
			formatted = formatted.replaceAll("&5", ChatColor.DARK_PURPLE.toString());
			formatted = formatted.replaceAll("&6", ChatColor.GOLD.toString());
			formatted = formatted.replaceAll("&7", ChatColor.GRAY.toString());
			formatted = formatted.replaceAll("&8", ChatColor.DARK_GRAY.toString());
			formatted = formatted.replaceAll("&9", ChatColor.BLUE.toString());
			formatted = formatted.replaceAll("&a", ChatColor.GREEN.toString());
			formatted = formatted.replaceAll("&b", ChatColor.AQUA.toString());
			formatted = formatted.replaceAll("&c", ChatColor.RED.toString());
			formatted = formatted.replaceAll("&d", ChatColor.LIGHT_PURPLE.toString());
			formatted = formatted.replaceAll("&e", ChatColor.YELLOW.toString());
			formatted = formatted.replaceAll("&f", ChatColor.WHITE.toString());
			formatted = formatted.replaceAll("&k", ChatColor.MAGIC.toString());
			formatted = formatted.replaceAll("&l", ChatColor.BOLD.toString());
			formatted = formatted.replaceAll("&m", ChatColor.STRIKETHROUGH.toString());
			formatted = formatted.replaceAll("&n", ChatColor.UNDERLINE.toString());
			formatted = formatted.replaceAll("&o", ChatColor.ITALIC.toString());
			formatted = formatted.replaceAll("&r", ChatColor.RESET.toString());
			
			if (session.workingDirectory instanceof NBTTagCompound) {
				
				
				if (name == null) {
					player.sendRawMessage(ChatColor.RED + "You must specify a name when creating a tag within a compound tag.");
					return;
				}
				
				((NBTTagCompound) workingDirectory).setString(name, formatted);
				
			} else if (session.workingDirectory instanceof NBTTagList) {
				if (name == null) {
					
					((NBTTagList) workingDirectory).add(new NBTTagString(null, formatted));
					
				} else {
		
					ArrayList<NBTBase> list = null;
					try {
						Field field = workingDirectory.getClass().getDeclaredField("list");
						field.setAccessible(true);
						list = (ArrayList<NBTBase>) field.get(workingDirectory);
					} catch (Exception e) {
						e.printStackTrace();
					}
					
					if (list != null) {
						if (Integer.parseInt(name) < list.size()) list.set(Integer.parseInt(name), new NBTTagString(null, formatted));
						else player.sendRawMessage(ChatColor.RED + "List index out of bounds. Try without an index to add string tag to the end of the list.");
					} else player.sendRawMessage(ChatColor.RED + "Error setting new string at" + name);
					
				}
			}
			
			session.loadDirectory(player);
		}
	}

	/**
	 * Constructs a new int array tag and adds it to the current directory
	 * @param name
	 * String name - the name given to the new int array tag, or the index at which it is to be set (lists only)
	 * @param value
	 * the comma separated integer values of the new array tag to be created
	 */
	public static void newIntArray(Player player, String name, String value) {
		
		NBTEditorV1_6_2 session = NBTEditorV1_6_2.getSession(player);
		
		if (session.workingDirectory == null) {
			player.sendRawMessage(ChatColor.RED + "You must select something to be edited first.");
			return;			
		} else {
			
			NBTBase workingDirectory = session.workingDirectory;
			int[] array;
			try {
				// Values are comma separated with no trimming. "1,2,3" gives {1, 2, 3}, but "1, 2"
				// fails because of the space. An empty value splits to one empty string and fails
				// the parse instead of producing an empty array.
				String[] tempArray = value.split(",");
				array = new int[tempArray.length];
				for (int i = 0; i < tempArray.length; i++) {
					array[i] = Integer.parseInt(tempArray[i]);
				}
			} catch (NumberFormatException e) {
				player.sendRawMessage(ChatColor.RED + "Value: \"" + value + "\" is not the correct format. Int array expected.");
				return;
			}
			
			if (session.workingDirectory instanceof NBTTagCompound) {

				if (name == null) {
					player.sendRawMessage(ChatColor.RED + "You must specify a name when creating a tag within a compound tag.");
					return;
				}
				((NBTTagCompound) workingDirectory).setIntArray(name, array);
				
			} else if (session.workingDirectory instanceof NBTTagList) {
				if (name == null) {
					
					((NBTTagList) workingDirectory).add(new NBTTagIntArray(null, array));
					
				} else {
		
					ArrayList<NBTBase> list = null;
					try {
						Field field = workingDirectory.getClass().getDeclaredField("list");
						field.setAccessible(true);
						list = (ArrayList<NBTBase>) field.get(workingDirectory);
					} catch (Exception e) {
						e.printStackTrace();
					}
					
					if (list != null) {
						if (Integer.parseInt(name) < list.size()) list.set(Integer.parseInt(name), new NBTTagIntArray(null, array));
						else player.sendRawMessage(ChatColor.RED + "List index out of bounds. Try without an index to add int array tag to the end of the list.");
					} else player.sendRawMessage(ChatColor.RED + "Error setting new int array at" + name);
					
				}

			}
			
			session.loadDirectory(player);
		}
		
	}

	/**
	 * Constructs a new byte array tag and adds it to the current directory
	 * @param name
	 * String name - the name given to the new byte array tag, or the index at which it is to be set (lists only)
	 * @param value
	 * the comma separated byte values of the new array tag to be created
	 */
	public static void newByteArray(Player player, String name, String value) {
		
		NBTEditorV1_6_2 session = NBTEditorV1_6_2.getSession(player);
		
		if (session.workingDirectory == null) {
			player.sendRawMessage(ChatColor.RED + "You must select something to be edited first.");
			return;			
		} else {
			
			NBTBase workingDirectory = session.workingDirectory;
			byte[] array;
			try {
				String[] tempArray = value.split(",");
				array = new byte[tempArray.length];
				for (int i = 0; i < tempArray.length; i++) {
					// Each element must fit a byte, -128 to 127; "200" is rejected with the format
					// message.
					array[i] = Byte.parseByte(tempArray[i]);
				}
			} catch (NumberFormatException e) {
				player.sendRawMessage(ChatColor.RED + "Value: \"" + value + "\" is not the correct format. Byte array expected.");
				return;
			}
			
			if (session.workingDirectory instanceof NBTTagCompound) {

				if (name == null) {
					player.sendRawMessage(ChatColor.RED + "You must specify a name when creating a tag within a compound tag.");
					return;
				}
				((NBTTagCompound) workingDirectory).setByteArray(name, array);
				
			} else if (session.workingDirectory instanceof NBTTagList) {
				if (name == null) {
					
					((NBTTagList) workingDirectory).add(new NBTTagByteArray(null, array));
					
				} else {
		
					ArrayList<NBTBase> list = null;
					try {
						Field field = workingDirectory.getClass().getDeclaredField("list");
						field.setAccessible(true);
						list = (ArrayList<NBTBase>) field.get(workingDirectory);
					} catch (Exception e) {
						e.printStackTrace();
					}
					
					if (list != null) {
						if (Integer.parseInt(name) < list.size()) list.set(Integer.parseInt(name), new NBTTagByteArray(null, array));
						else player.sendRawMessage(ChatColor.RED + "List index out of bounds. Try without an index to add byte array tag to the end of the list.");
					} else player.sendRawMessage(ChatColor.RED + "Error setting new byte array at" + name);
					
				}

			}
			
			session.loadDirectory(player);
		}
		
	}

	/**
	 * Removes the specified tag from the current directory
	 * @param name
	 * The String key of the tag in a compound tag, or the index of the tag in a list tag
	 */
	public static void removeTag(Player player, String name) {
		
		NBTEditorV1_6_2 session = NBTEditorV1_6_2.getSession(player);
		
		if (session.workingDirectory == null) {
			player.sendRawMessage(ChatColor.RED + "You must select something to be edited first.");
			return;	
		}
		
		NBTBase workingDirectory = session.workingDirectory;
		if (workingDirectory instanceof NBTTagCompound) {

			Map<String, NBTBase> map = null;
			try {
				Field field = workingDirectory.getClass().getDeclaredField("map");
				field.setAccessible(true);
				map = (Map<String, NBTBase>) field.get(workingDirectory);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			if (map != null) {
				// Tag lookup by name is case-sensitive here too.
				if (!map.containsKey(name)) { //Check if the tag exists
					player.sendRawMessage(ChatColor.RED + "Tag \"" + name + "\" not found.");
					return;
				} else {
					
					map.remove(name);
					
				}
			}
			
		} else if (workingDirectory instanceof NBTTagList) {
			
			ArrayList<NBTBase> list = null;
			try {
				Field field = workingDirectory.getClass().getDeclaredField("list");
				field.setAccessible(true);
				list = (ArrayList<NBTBase>) field.get(workingDirectory);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			if (list != null) {
				if (Integer.parseInt(name) < list.size()) {
					// Integer.parseInt yields an int, so this is the index overload of
					// ArrayList.remove and removes by position, not by value.
					list.remove(Integer.parseInt(name));
				} else {
					player.sendRawMessage(ChatColor.RED + "List index out of bounds.");
					return;
				}
			}
			
		}
		
		session.loadDirectory(player);
		
	}

	/**
	 * Edits the value of the tag to the new value in the current directory.
	 * @param name
	 * The String key of the tag in a compound tag, or the index of the tag in a list tag
	 * @param value
	 * The new String value of the data to be edited
	 */
	public static void editTag(Player player, String name, String value) {

		NBTEditorV1_6_2 session = NBTEditorV1_6_2.getSession(player);
		
		if (session.workingDirectory == null) {
			player.sendRawMessage(ChatColor.RED + "You must select something to be edited first.");
			return;			
		}
		
		//Translate the enhanced colour codes
		
		value = value.replaceAll("&0", ChatColor.BLACK.toString());
		value = value.replaceAll("&1", ChatColor.DARK_BLUE.toString());
		value = value.replaceAll("&2", ChatColor.DARK_GREEN.toString());
		value = value.replaceAll("&3", ChatColor.DARK_AQUA.toString());
		value = value.replaceAll("&4", ChatColor.DARK_RED.toString());
		value = value.replaceAll("&5", ChatColor.DARK_PURPLE.toString());
		value = value.replaceAll("&6", ChatColor.GOLD.toString());
		value = value.replaceAll("&7", ChatColor.GRAY.toString());
		value = value.replaceAll("&8", ChatColor.DARK_GRAY.toString());
		value = value.replaceAll("&9", ChatColor.BLUE.toString());
		value = value.replaceAll("&a", ChatColor.GREEN.toString());
		value = value.replaceAll("&b", ChatColor.AQUA.toString());
		value = value.replaceAll("&c", ChatColor.RED.toString());
		value = value.replaceAll("&d", ChatColor.LIGHT_PURPLE.toString());
		value = value.replaceAll("&e", ChatColor.YELLOW.toString());
		value = value.replaceAll("&f", ChatColor.WHITE.toString());
		value = value.replaceAll("&k", ChatColor.MAGIC.toString());
		value = value.replaceAll("&l", ChatColor.BOLD.toString());
		value = value.replaceAll("&m", ChatColor.STRIKETHROUGH.toString());
		value = value.replaceAll("&n", ChatColor.UNDERLINE.toString());
		value = value.replaceAll("&o", ChatColor.ITALIC.toString());
		value = value.replaceAll("&r", ChatColor.RESET.toString());
		
		

		
		NBTBase workingDirectory = session.workingDirectory;
		NBTBase tag = null;
		if (workingDirectory instanceof NBTTagCompound) {

			Map<String, NBTBase> map = null;
			try {
				Field field = workingDirectory.getClass().getDeclaredField("map");
				field.setAccessible(true);
				map = (Map<String, NBTBase>) field.get(workingDirectory);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			if (map != null) {
				if (!map.containsKey(name)) { //Check if the tag exists
					player.sendRawMessage(ChatColor.RED + "Tag \"" + name + "\" not found.");
					return;
				}
				
				tag = map.get(name);
				
			} 
			
		} else if (workingDirectory instanceof NBTTagList) {
			
			ArrayList<NBTBase> list = null;
			try {
				Field field = workingDirectory.getClass().getDeclaredField("list");
				field.setAccessible(true);
				list = (ArrayList<NBTBase>) field.get(workingDirectory);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			if (list != null) {
				if (Integer.parseInt(name) < list.size()) {
					tag = list.get(Integer.parseInt(name));
				} else {
					player.sendRawMessage(ChatColor.RED + "List index out of bounds.");
					return;
				}
			}
			
		}
		
		
		// The existing tag's type decides how the text is parsed. The data is replaced in place,
		// so the tag keeps its name and position. A compound or list tag matches none of the
		// branches and is left unchanged, but the view is still refreshed.
		if (tag instanceof NBTTagInt) {
			try {
				((NBTTagInt) tag).data = Integer.parseInt(value);
			} catch (NumberFormatException e) {
				player.sendRawMessage(ChatColor.RED + "Value: \"" + value + "\" is not the correct format. Int expected.");
				return;
			}
		} else if (tag instanceof NBTTagByte) {
			try {
				((NBTTagByte) tag).data = Byte.parseByte(value);
			} catch (NumberFormatException e) {
				player.sendRawMessage(ChatColor.RED + "Value: \"" + value + "\" is not the correct format. Byte expected.");
				return;
			}
		} else if (tag instanceof NBTTagLong) {
			try {
				((NBTTagLong) tag).data = Long.parseLong(value);
			} catch (NumberFormatException e) {
				player.sendRawMessage(ChatColor.RED + "Value: \"" + value + "\" is not the correct format. Long expected.");
				return;
			}
		} else if (tag instanceof NBTTagShort) {
			try {
				((NBTTagShort) tag).data = Short.parseShort(value);
			} catch (NumberFormatException e) {
				player.sendRawMessage(ChatColor.RED + "Value: \"" + value + "\" is not the correct format. Short expected.");
				return;
			}
		} else if (tag instanceof NBTTagDouble) {
			try {
				((NBTTagDouble) tag).data = Double.parseDouble(value);
			} catch (NumberFormatException e) {
				player.sendRawMessage(ChatColor.RED + "Value: \"" + value + "\" is not the correct format. Double expected.");
				return;
			}
		} else if (tag instanceof NBTTagFloat) {
			try {
				((NBTTagFloat) tag).data = Float.parseFloat(value);
			} catch (NumberFormatException e) {
				player.sendRawMessage(ChatColor.RED + "Value: \"" + value + "\" is not the correct format. Float expected.");
				return;
			}
		} else if (tag instanceof NBTTagString) {
			((NBTTagString) tag).data = value;
		} else if (tag instanceof NBTTagIntArray) {
			int[] array;
			try {
				String[] tempArray = value.split(",");
				array = new int[tempArray.length];
				for (int i = 0; i < tempArray.length; i++) {
					array[i] = Integer.parseInt(tempArray[i]);
				}
			} catch (NumberFormatException e) {
				player.sendRawMessage(ChatColor.RED + "Value: \"" + value + "\" is not the correct format. Int array expected.");
				return;
			}
			((NBTTagIntArray) tag).data = array;
		} else if (tag instanceof NBTTagByteArray) {
			byte[] array;
			try {
				String[] tempArray = value.split(",");
				array = new byte[tempArray.length];
				for (int i = 0; i < tempArray.length; i++) {
					array[i] = Byte.parseByte(tempArray[i]);
				}
			} catch (NumberFormatException e) {
				player.sendRawMessage(ChatColor.RED + "Value: \"" + value + "\" is not the correct format. Byte array expected.");
				return;
			}
			((NBTTagByteArray) tag).data = array;
		}
		
		//Refresh the displayed directory
		session.loadDirectory(player);
	}
	
	/**
	 * Passes the current compound tag as the source to be saved into the original object
	 * through reflection
	 */
	public static void saveTag(Player player) {
			
		
		NBTEditorV1_6_2 session = NBTEditorV1_6_2.getSession(player);
		
		// Checks that something is loaded before using source and rootCompound, which objectLoad
		// sets together with the working directory.
		if (session.workingDirectory == null) {
			player.sendRawMessage(ChatColor.RED + "You must select something to be edited first.");
			return;
		}
		Object object = session.source;
		NBTTagCompound compound = session.rootCompound;
		
		//Find and call the load method (f/a)
		Class<? extends Object> clazz = object.getClass();
		Method[] methods = clazz.getMethods();

		for (Method method : methods) {
			// Looks for the first public one-argument method named "f" or "a" that takes an
			// NBTTagCompound and passes it the whole root compound, not the working directory.
			// Edits made anywhere in the tree reach the source only through this call; until then
			// they live only in the session's copy.
			if ((method.getName() != "f" && method.getName() != "a") || method.getParameterTypes().length != 1 || method.getParameterTypes()[0] != NBTTagCompound.class) continue;
			try {
				method.setAccessible(true);
				method.invoke(object, compound);
			} catch (Exception e) {
				e.printStackTrace();
				player.sendRawMessage(ChatColor.RED + "Error saving compound tag to object.");
				return;
			}
			break;
		}		
		player.sendRawMessage(ChatColor.GREEN + "==================");
		player.sendRawMessage(ChatColor.GREEN + "Tag saved to object!");
		player.sendRawMessage(ChatColor.GREEN + "==================");

	}
}
