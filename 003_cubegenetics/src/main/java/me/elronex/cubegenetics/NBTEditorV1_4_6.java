package me.elronex.cubegenetics;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import net.minecraft.server.v1_4_6.NBTBase;
import net.minecraft.server.v1_4_6.NBTTagByte;
import net.minecraft.server.v1_4_6.NBTTagByteArray;
import net.minecraft.server.v1_4_6.NBTTagCompound;
import net.minecraft.server.v1_4_6.NBTTagDouble;
import net.minecraft.server.v1_4_6.NBTTagFloat;
import net.minecraft.server.v1_4_6.NBTTagInt;
import net.minecraft.server.v1_4_6.NBTTagIntArray;
import net.minecraft.server.v1_4_6.NBTTagList;
import net.minecraft.server.v1_4_6.NBTTagLong;
import net.minecraft.server.v1_4_6.NBTTagShort;
import net.minecraft.server.v1_4_6.NBTTagString;

import org.bukkit.ChatColor;
import org.bukkit.craftbukkit.v1_4_6.entity.CraftPlayer;
import org.bukkit.entity.Player;
import org.bukkit.util.ChatPaginator;

/**
 * Subclass of NBTEditor, provides functionality for Minecraft 1.4.6
 */
public class NBTEditorV1_4_6 extends NBTEditor {
	// VERSION SPECIFIC SESSION-MANAGER VARIABLES
	// -------------------------------------------------------------------------------------------------
	/**
	 * Structure to hold currently active sessions, identified by playerName
	 */
	protected static Map<String, NBTEditorV1_4_6> playerSessions;
	// -------------------------------------------------------------------------------------------------
	
	// VERSION AND PLATFORM SPECIFIC SESSION VARIABLES 
	// -------------------------------------------------------------------------------------------------
	/**
	 * Reference directory to identify the root directory compound tag
	 */
	private NBTTagCompound rootCompound;
	/**
	 * Current working directory in C.N.T structure (Compound/list)
	 */
	private NBTBase workingDirectory;
	/**
	 * Clipboard to hold tags during copy/paste navigation
	 */
	private NBTBase clipboard;
	/**
	 * Array of pages of the currently displayed directory contents
	 */
	private ChatPaginator.ChatPage[] directoryPages;
	/**
	 * Index of the page of the current directory contents being displayed
	 */
	private int currentPage;
	/**
	 * Obj reference for in-game source of this session's compound tag (Used by saveTag(Player))
	 */
	private Object source;
	/**
	 * ArrayList that holds the path position (Directory) of the current session
	 */
	private ArrayList<String> pathList;
	// -------------------------------------------------------------------------------------------------
	

	/**
	 * Creates a new NBTEditor provision instance in the static playerSessions map
	 * @param player Player who opened the session and who's command will be acted on
	 */
	public static void newSession(Player player) {
		// Any existing session for this player name is replaced here, so its clipboard, path and
		// loaded tags are discarded.
		NBTEditorV1_4_6 instance = new NBTEditorV1_4_6();
		// The shared session map is created lazily, by the first session opened.
		if(playerSessions == null) {playerSessions = new HashMap<String, NBTEditorV1_4_6>();}
		playerSessions.put(player.getName(), instance);
	}
	
	/**
	 * Ends the player's current session and removes their NBTEditor instance from the static playerSessions map
	 * @param player Player who's session will be ended
	 */
	public static void endSession(Player player) {
		// Sessions are keyed by player name, so this ends the session of whoever currently holds
		// that name.
		playerSessions.remove(player.getName());
	}
	
	/**
	 * Retrieves specified player's current session NBTEditor instance
	 * @param player Player who's session will be retrieved
	 * @return Retrieved NBTEditor instance
	 */
	protected static NBTEditorV1_4_6 getSession(Player player) {
		// A player without a session gets a fresh one here, so callers always receive an instance.
		// Its workingDirectory stays null until objectLoad runs, which is why every command checks
		// for that first.
		if(!playerSessions.containsKey(player.getName())) {newSession(player);}
		NBTEditorV1_4_6 session = playerSessions.get(player.getName());
		return session;
	}
	
	/**
	 * Notifies the session that the provided object has loaded and it can begin its duties of navigating the compound tag associated with the object
	 * @param object NMS Object of an entity, offline player or a TileEntity of a world
	 * @param player Player who opened the session (From whom all other commands will be from)
	 */
	public static void objectLoad(Object object, Player player) {
		NBTEditorV1_4_6 session = getSession(player);
		// The root is a snapshot written by getTag, not the object's live data. Edits change only
		// this copy until saveTag hands it back to the source object.
		session.rootCompound = getTag(object);
		// Loading always starts at the root with an empty path, so navigation from a previously
		// loaded object does not carry over.
		session.workingDirectory = session.rootCompound;
		session.source = object;
		session.pathList = new ArrayList<String>();
		
		session.loadDirectory(player);
	}
	
	public static void playerHandle(Player player, String playerName) {
		// An online player is edited through its live server entity. Otherwise an offline wrapper
		// is used, and only players who have played before are loaded.
		if(CubeGenetics.getInstance().getServer().getPlayer(playerName) != null) {
			CraftPlayer craftPlayer = (CraftPlayer) CubeGenetics.getInstance().getServer().getPlayer(playerName);
			net.minecraft.server.v1_4_6.EntityPlayer rawPlayer = craftPlayer.getHandle();
			objectLoad(rawPlayer, player);
		}else{
			OfflinePlayerWrapperV1_4_6 offlinePlayer = new OfflinePlayerWrapperV1_4_6(playerName);
			if(offlinePlayer.hasPlayed()) {
				objectLoad(offlinePlayer, player);
			}else{
				player.sendRawMessage(ChatColor.RED + "Could not find offline player: " + playerName);
			}
		}
	}
	
	public static void entityHandle(Player player, org.bukkit.entity.Entity bukkitEntity) {
		// The cast holds only for entities backed by the CraftBukkit implementation of this server
		// version.
		org.bukkit.craftbukkit.v1_4_6.entity.CraftEntity craftEntity = (org.bukkit.craftbukkit.v1_4_6.entity.CraftEntity) bukkitEntity;
		net.minecraft.server.v1_4_6.Entity rawEntity = craftEntity.getHandle();
		objectLoad(rawEntity, player);
	}
	
	public static void blockHandle(Player player, org.bukkit.block.Block block) {
		net.minecraft.server.v1_4_6.TileEntity tileEntity = null;
		// Lookup failures are swallowed. A block without a tile entity leaves the session
		// unchanged and sends no message.
		try{
			tileEntity = ((org.bukkit.craftbukkit.v1_4_6.CraftWorld) player.getWorld()).getHandle().getTileEntity(block.getX(), block.getY(), block.getZ());
		}catch(Exception e) {}
		if(tileEntity != null) {
			player.sendRawMessage(ChatColor.LIGHT_PURPLE + "TileEntity interact detected!");
			objectLoad(tileEntity, player);
		}
	}
	
	/**
	 * Loads all the tags of the session's working directory and assigns them to an array of chat pages for easy display
	 * @param player Player who's screen will display the tags
	 */
	@Override
	protected void loadDirectory(Player player) {
		// A working directory that is neither a compound nor a list renders as empty contents.
		String tagContents = "";
			if(workingDirectory instanceof NBTTagCompound) {
				tagContents = processTag((NBTTagCompound) workingDirectory, player, 0, null);
			}else if(workingDirectory instanceof NBTTagList) {
				tagContents = processTagList((NBTTagList) workingDirectory, player, 0, null);
			}
		
		// DISPLAY TAGS ON PAGES WITH BOOK-NAVIGATION METHODOLOGY!
		ChatPaginator.ChatPage firstPage = ChatPaginator.paginate(tagContents, 1, 65, 95); // Find out how many pages there are by paginating the tag contents to page 1
		directoryPages = new ChatPaginator.ChatPage[firstPage.getTotalPages()]; // Create an array of pages with the length of the total pages
		directoryPages[0] = firstPage; // Add the first page (1) to the array spot 0
		for(int i=1; i<directoryPages.length; i++) { // Add the other pages to the condensed array (excluding the first page we already got) 
			directoryPages[i] = ChatPaginator.paginate(tagContents, i+1, 65, 95); // Paginate to page i+1 (2, 3, 4...; page 1 is the 0 spot in the array)
		}
		
		// Every reload, including the one after each edit, returns to the first page.
		currentPage = 0; // Reset the current page
		
		displayPage(player); // Display the current page
	}

	/**
	 * Displays a page of tag contents navigation
	 * @param player Player who's screen will have the page displayed to
	 */
	@Override
	protected void displayPage(Player player) {
		// Display the page
			for(String line : directoryPages[currentPage].getLines()) { // Displays each line of the page
				// Requires directoryPages to have been built and currentPage to lie within it.
				player.sendRawMessage(line);
			}
			
			player.sendRawMessage(ChatColor.DARK_GRAY + "[Page: " + ChatColor.GRAY + (currentPage + 1) + "/" + directoryPages[currentPage].getTotalPages() + ChatColor.DARK_GRAY + "]"); // Displays page navigation bar
	}
	
	/**
	 * Navigates to the next page in the current playerSession (Needs an active playerSession to execute)
	 * @param player Player whos next page will be printed to
	 */
	protected static void nextPage(Player player) {
		NBTEditorV1_4_6 session = getSession(player);
		// Display the next page
		int totalPages = session.directoryPages == null ? 0 : session.directoryPages[0].getTotalPages(); // The total number of pages, as the first page counts them
		
		if((session.currentPage + 1) < totalPages) {
			session.currentPage++; // increment currentPage and display it!
			session.displayPage(player);
		}else{
			player.sendRawMessage(ChatColor.RED + "You are already at the last page.");
		}
		
	}
	
	/**
	 * Navigates to the previous page in the current playerSession (Needs an active playerSession to execute)
	 * @param player Player who's previous page will be printed to
	 */
	protected static void previousPage(Player player) {
		NBTEditorV1_4_6 session = getSession(player);
		// Display the previous page
		
		if(session.currentPage > 0) {
			session.currentPage--; // decrement currentPage and display it!
			session.displayPage(player);
		}else{
			player.sendRawMessage(ChatColor.RED + "You are already at the first page.");
		}
	}
	
	/**
	 * Changes directory down a tree by executing multiple directoryChanges at once (Needs an active playerSession to execute)
	 * @param player Player who's directory will be changed
	 * @param directoryTree Contiguous directories which will be delved into with a single command
	 */
	protected static void changeDirectory(Player player, String[] directoryTree) {
		NBTEditorV1_4_6 session = getSession(player);
		if(session.workingDirectory == null) {
			player.sendRawMessage(ChatColor.RED + "No tag structure loaded. Click an object to load its tags.");
			return;
		}
		
		// Steps are applied in order. When a step leaves the working directory unchanged (an
		// unknown name or a bad index), the rest are skipped and the directory reached so far is
		// shown.
		for(int i=0; i<directoryTree.length; i++) {
			NBTBase directory = session.workingDirectory;
			session.directoryChange(player, directoryTree[i]);
			// Compared by identity: only a step that moved to a different tag object counts as
			// progress.
			if(session.workingDirectory == directory) {break;}
		}
		
		session.loadDirectory(player);
	}
	
	/**
	 * Changes directory down one level (Needs an active playerSession to execute)
	 * @param player Player who's directory will be changed
	 * @param directoryName Name of directory (Compound tag) to navigate into (Or index number in case of list tag)
	 */
	protected static void changeDirectory(Player player, String directoryName) {
		NBTEditorV1_4_6 session = getSession(player);
		if(session.workingDirectory == null) {
			player.sendRawMessage(ChatColor.RED + "No tag structure loaded. Click an object to load its tags.");
			return;
		}
		
		// A failed change leaves the directory as it was, and the current directory is still
		// redisplayed.
		session.directoryChange(player, directoryName);
		
		session.loadDirectory(player);
	}
	
	/**
	 * Changes the directory to the specified directory (Version-specific implementation)
	 * @param player Player who's directory will be changed
	 * @param directoryName Name of the directory compound to enter (Or index number of list tag)
	 */
	@Override
	protected void directoryChange(Player player, String directoryName) {
		// Compound keys are matched case-insensitively, and the first match in the map's iteration
		// order wins. The path records the name as typed, and up() replays it through this same
		// matching.
		if(workingDirectory instanceof NBTTagCompound) {
			NBTTagCompound compoundTag = (NBTTagCompound) workingDirectory;
			Map<String, NBTBase> map = null;
			try{
				// Reads the compound's private backing map directly, so lookups see its real keys.
				Field field = compoundTag.getClass().getDeclaredField("map");
				field.setAccessible(true);
				map = (Map<String, NBTBase>) field.get(compoundTag);
			}catch(Exception e){e.printStackTrace();} 
			
			if(map != null) {
				Iterator<String> iterator = map.keySet().iterator(); // Identifies the keys of the map
				NBTBase newDirectory = null; // Holds the value of the keys (new directory)
				while(iterator.hasNext()) {
					String key = iterator.next();
					if(key.equalsIgnoreCase(directoryName)) {
						newDirectory = map.get(key);
						break;
					}
				}
				if(newDirectory == null) {
					player.sendRawMessage("Directory: " + directoryName + " not found.");
					return;
				}
				
				workingDirectory = newDirectory;
			}
		}else if(workingDirectory instanceof NBTTagList) {
			// For lists the name must parse as an element index. An exception from parsing or
			// lookup reports the failure and returns before the path is extended.
			NBTTagList listTag = (NBTTagList) workingDirectory;
			NBTBase newDirectory = null; // Holds the value of the keys (new directory)
			try{
				newDirectory = listTag.get(Integer.parseInt(directoryName));
			}catch(Exception e) {player.sendRawMessage("Directory not found."); return;}
			
			// Entering a non-container element such as an int or string is allowed. The directory
			// then renders with no contents.
			workingDirectory = newDirectory;
		}
		
		// up() nulls pathList before replaying, so the path is rebuilt here as each step is
		// reapplied.
		if(pathList == null) {
			pathList = new ArrayList<String>();
		}
		pathList.add(directoryName);
	}
	
	/**
	 * Moves the current directory out one level
	 * @param player Player who's directory will be moved up
	 */
	public static void up(Player player) {
		up(player, 1);
	}
	
	/**
	 * Moves the directory out a specified number of levels
	 * @param player Player who's directory will be moved up
	 * @param levels Number of levels to traverse out
	 */
	public static void up(Player player, int levels) {
		NBTEditorV1_4_6 session = getSession(player);
		if(session.workingDirectory == null) {
			player.sendRawMessage(ChatColor.RED + "No tag structure loaded. Click an object to load its tags.");
			return;
		}
		// The root is detected by identity with the loaded root compound.
		if(session.workingDirectory == session.rootCompound) {
			player.sendRawMessage(ChatColor.RED + "This is the root directory.");
			return;
		}
		
		// Moving up replays the path from the root, keeping all but the last levels entries. For
		// example, path [Inventory, 0, tag] with levels 1 replays Inventory then 0. A levels value
		// at or above the path length ends at the root.
		ArrayList<String> pathBackup = new ArrayList<String>(session.pathList);
		session.pathList = null;
		
		session.workingDirectory = session.rootCompound;
		for(int i=0; i<pathBackup.size() - levels; i++) {
			session.directoryChange(player, pathBackup.get(i));
		}
		
		session.loadDirectory(player);
	}
	
	/**
	 * Copies the current directory to clipboard (For restore and overwrite edits)
	 * @param player Player who needs to have the contents of their current directory be copied
	 */
	public static void copy(Player player) {
		NBTEditorV1_4_6 session = getSession(player);
		if(session.workingDirectory == null) {
			player.sendRawMessage(ChatColor.RED + "You must select something to be edited first.");
			return;
		}
		// The clipboard holds a clone, so later edits to this directory do not change what was
		// copied.
		session.clipboard = session.workingDirectory.clone();
		player.sendRawMessage(session.clipboard.toString() + " copied.");
	}
	
	/**
	 * Copies the specified tag within the specified player's current playerSession to clipboard
	 * @param player Player who has the tag that needs to be copied
	 * @param tagName Name of the tag that is being copied
	 */
	public static void copy(Player player, String tagName) {
		NBTEditorV1_4_6 session = getSession(player);
		if(session.workingDirectory == null) {
			player.sendRawMessage(ChatColor.RED + "You must select something to be edited first.");
			return;
		}
		
		NBTBase workingDirectory = session.workingDirectory;
		NBTBase tag = null;
		
		// Compound keys must match exactly here, unlike directory changes. List entries are
		// addressed by numeric index.
		if(workingDirectory instanceof NBTTagCompound) {
			Map<String, NBTBase> map = null;
			try{
				Field field = workingDirectory.getClass().getDeclaredField("map");
				field.setAccessible(true);
				map = (Map<String, NBTBase>) field.get(workingDirectory);
			}catch(Exception e){e.printStackTrace();} 
			
			if(map != null) {
				if(!map.containsKey(tagName)) {
					player.sendRawMessage("Tag \"" + tagName + "\" not found.");
					return;
				}else {
					tag = map.get(tagName);
				}
			}
			
		}else if(workingDirectory instanceof NBTTagList) {
			ArrayList<NBTBase> list = null;
			try{
				Field field = workingDirectory.getClass().getDeclaredField("list");
				field.setAccessible(true);
				list = (ArrayList<NBTBase>) field.get(workingDirectory);
				
			}catch(Exception e){e.printStackTrace();}
			if(list != null) {
				if(Integer.parseInt(tagName) >= list.size()) {
					player.sendRawMessage("List index out of bounds.");
					return;
				}else {
					tag = list.get(Integer.parseInt(tagName));
				}
			}
		}
		
		if(tag != null) {
			// Cloned so that later edits to the source tag leave the clipboard as copied.
			session.clipboard = tag.clone();
			player.sendRawMessage(session.clipboard.toString() + " copied.");
		}
	}
	
	/**
	 * Pastes tag from clipboard into current directory (For add and modify edits)
	 * @param player Player who needs to have the contents of clipboard pasted to their current directory
	 */
	public static void paste(Player player) {
		NBTEditorV1_4_6 session = getSession(player);
		if(session.workingDirectory == null) {
			player.sendRawMessage(ChatColor.RED + "You must select something to be edited first.");
			return;
		}
		
		NBTBase tag = null;
		if(session.clipboard != null) {
			// Each paste inserts a fresh clone, so the same clipboard can be pasted repeatedly
			// without the pasted tags sharing state.
			tag = session.clipboard.clone();
		}else{
			player.sendRawMessage("Nothing to paste.");
			return;
		}
		
		// In a compound the tag goes under its own stored name, replacing any entry with that key.
		// In a list it is appended. This variant does not redisplay the directory.
		if(session.workingDirectory instanceof NBTTagCompound) {
			((NBTTagCompound) session.workingDirectory).set(tag.getName(), tag);
		}else if(session.workingDirectory instanceof NBTTagList) {
			((NBTTagList) session.workingDirectory).add(tag);
		}
	}
	
	
	/**
	 * Pastes a copy of the clipboard into the current directory, optionally under a new name
	 */
	public static void paste(Player player, String name) {
		NBTEditorV1_4_6 session = getSession(player);
		
		if (session.workingDirectory == null) {
			player.sendRawMessage(ChatColor.RED + "You must select something to be edited first.");
			return;
		}
		
		if (session.clipboard == null) {
			player.sendRawMessage(ChatColor.RED + "Nothing to paste.");
			return;
		}
		
		// A fresh clone per paste, as in paste(Player).
		NBTBase tag = session.clipboard.clone();
		
		// A null name falls back to the clipboard tag's stored name. An existing entry under the
		// chosen key is replaced.
		if (session.workingDirectory instanceof NBTTagCompound) {
			((NBTTagCompound) session.workingDirectory).set(name != null ? name : tag.getName(), tag);
		} else if (session.workingDirectory instanceof NBTTagList) {
			((NBTTagList) session.workingDirectory).add(tag);
		}
		
		session.loadDirectory(player);
	}
	
	/**
	 * Merges the entries of the copied compound or list into the current directory
	 */
	public static void merge(Player player) {
		NBTEditorV1_4_6 session = getSession(player);
		
		if (session.workingDirectory == null) {
			player.sendRawMessage(ChatColor.RED + "You must select something to be edited first.");
			return;
		}
		
		if (session.clipboard == null) {
			player.sendRawMessage(ChatColor.RED + "Nothing to merge.");
			return;
		}
		
		// Work on a clone so the merged entries are not shared with the clipboard.
		NBTBase tag = session.clipboard.clone();
		
		if (tag instanceof NBTTagCompound) {
			Map<String, NBTBase> map = null;
			
			try {
				Field field = tag.getClass().getDeclaredField("map");
				field.setAccessible(true);
				map = (Map<String, NBTBase>) field.get(tag);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			if (map != null) {
				// Compound into compound overwrites keys with the same name. Compound into list
				// appends the values in the map's iteration order.
				for (String key : map.keySet()) {
					if (session.workingDirectory instanceof NBTTagCompound) {
						((NBTTagCompound) session.workingDirectory).set(key, map.get(key));
					} else if (session.workingDirectory instanceof NBTTagList) {
						((NBTTagList) session.workingDirectory).add(map.get(key));
					}
				}
			}
		} else if (tag instanceof NBTTagList) {
			NBTTagList list = (NBTTagList) tag;
			
			// List into compound stores the elements under keys "0", "1" and so on, replacing
			// existing keys with those names. List into list appends them in order.
			for (int i = 0; i < list.size(); i++) {
				if (session.workingDirectory instanceof NBTTagCompound) {
					((NBTTagCompound) session.workingDirectory).set(Integer.toString(i), list.get(i));
				} else if (session.workingDirectory instanceof NBTTagList) {
					((NBTTagList) session.workingDirectory).add(list.get(i));
				}
			}
		} else {
			// Any other clipboard type is rejected without changes.
			player.sendRawMessage(ChatColor.RED + "Clipboard is not a compound or list.");
			return;
		}
		
		session.loadDirectory(player);
	}
	
	/**
	 * Renames a tag within the current compound directory
	 */
	public static void renameTag(Player player, String name, String newName) {
		NBTEditorV1_4_6 session = getSession(player);
		
		if (session.workingDirectory == null) {
			player.sendRawMessage(ChatColor.RED + "You must select something to be edited first.");
			return;
		}
		
		if (!(session.workingDirectory instanceof NBTTagCompound)) {
			player.sendRawMessage(ChatColor.RED + "Cannot rename contents of lists.");
			return;
		}
		
		Map<String, NBTBase> map = null;
		
		try {
			Field field = session.workingDirectory.getClass().getDeclaredField("map");
			field.setAccessible(true);
			map = (Map<String, NBTBase>) field.get(session.workingDirectory);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		if (map != null) {
			// Exact key match. The entry is moved rather than copied, and an existing entry named
			// newName is replaced.
			if (!map.containsKey(name)) {
				player.sendRawMessage(ChatColor.RED + "\n Tag \"" + name + "\" not found.");
				return;
			}
			
			NBTBase tag = map.remove(name);
			map.put(newName, tag);
			
			// The tag's stored name is updated too, so the key and the name agree for later copies
			// and pastes.
			tag.setName(newName);
			
			session.loadDirectory(player);
		}
	}
	
	/**
	 * Displays the saved macros on pages
	 */
	protected static void displayMacros(Player player, String macros) {
		getSession(player).formatMacros(player, macros);
	}
	
	protected void formatMacros(Player player, String macros) {
		// Macros are paginated into the same page array as directory listings. Next and previous
		// page then move through the macros until a directory is reloaded.
		ChatPaginator.ChatPage firstPage = ChatPaginator.paginate(macros, 1, 65, 95);
		directoryPages = new ChatPaginator.ChatPage[firstPage.getTotalPages()];
		directoryPages[0] = firstPage;
		
		for (int i = 1; i < directoryPages.length; i++) {
			directoryPages[i] = ChatPaginator.paginate(macros, i + 1, 65, 95);
		}
		
		currentPage = 0;
		displayPage(player);
	}
	
	/**
	 * Writes the NBT data of the provided in-game object into a new compound tag (Version-specific implementation)
	 * @param object NMS object whose public 'b(NBTTagCompound)' method is invoked to store its data
	 * @return The NBTTagCompound that holds all of the object's specified data
	 */
	protected static <T> NBTTagCompound getTag(T object) {
		// If no method matches, or every invocation fails, this empty compound is returned and the
		// session shows an empty root.
		NBTTagCompound compound = new NBTTagCompound(); // Creates Compound
		Class<? extends Object> objClass = object.getClass(); // Get the object's class
		Method[] methods = objClass.getMethods(); // Retrieve all of the object's public Methods
		for(Method m : methods) { // Run through method list
			// The name is compared with the literal by identity, not with equals, so a match
			// depends on the reflected name being the same String instance.
			if(m.getName() == "b") { // If method is named 'b' (The NBT Storing Method)
				if(m.getParameterTypes().length == 1) { // If method has single parameter (Save NBT Method)
					if(m.getParameterTypes()[0] == NBTTagCompound.class) { // If parameter is NBT Compound (Save NBT Method)
						
						try{
							m.setAccessible(true);
							
							// A failed invocation keeps the search going, reusing this same
							// compound with whatever the failed call had already written.
							m.invoke(object, compound); // Set the object's NBT tags to our storage compound
							return compound;
						}catch(Exception e) {e.printStackTrace();}
					}
				}
			}
		}
		return compound;
	}
	
	/**
	 * This method loads compound tags contents in a chat page-friendly format
	 * @param tagCompound Compound tag to be displayed on page
	 * @param player Player who is going to have the text processed for and sent to
	 * @param indents Number of indents away from root directory the current compound is
	 * @param contents String holding the contents collected so far (null to start a new listing)
	 * @return Contents of the input TagCompound (Formatted for Chat-Book display)
	 */
	protected static String processTag(NBTTagCompound tagCompound, Player player, int indents, String contents) {
		String tagContents;
			// A null contents marks the top-level call, which adds the header. Recursive calls
			// pass the text gathered so far and only append to it. The loaded root is recognised
			// by identity and labelled as the root directory instead of by its name.
			if(contents == null) {
				tagContents = "\n" + ChatColor.GOLD + "====================================" + "\n\n" +
							  "Contents of: " + 
							  ((tagCompound == getSession(player).rootCompound)? 
							  "root directory" : tagCompound.getName()) + ChatColor.GRAY +
							  " (" + 
							  tagCompound.toString() + ") " + 
							  ChatColor.RESET +"\n\n";
			}else{
				tagContents = contents;
			}
		
		Map<String, NBTBase> map = null;
		
		try{
			Field mapF = tagCompound.getClass().getDeclaredField("map");
			mapF.setAccessible(true);
			map = (Map<String, NBTBase>) mapF.get(tagCompound);
		}catch(Exception e){e.printStackTrace();} 
		
		if(map != null) {
			Iterator<String> subtags = map.keySet().iterator(); // Inits an iterator across the tag's subtags
			
			// The prefix for depth n is n-1 blocks of six spaces followed by an arrow. For
			// example, depth 3 gives 12 spaces then "--> ", and depth 0 gives no indent.
			String tagPrefix = "" + ChatColor.GRAY;
			for(int j=0; j<indents; j++) {
				if(j < (indents - 1)) {
					tagPrefix = tagPrefix.concat("      ");
				}else{
					tagPrefix = tagPrefix.concat(ChatColor.GRAY + "--> ");
				}
			}
			
			// Nested compounds and lists are expanded depth-first, directly below their own line,
			// so the whole subtree is listed and not just one level.
			while(subtags.hasNext()) { // Iterate through the subtags if more exist
				String subtagName = subtags.next(); // Name of the subtag
				NBTBase subtag = map.get(subtagName); // The subtag to process whether it be a tag, list or primitive
				
				// Display the value
				tagContents = tagContents.concat(tagPrefix.concat(ChatColor.DARK_AQUA + subtagName + ": " + ChatColor.RESET + subtag.toString() + ChatColor.GRAY + "    (" + NBTBase.getTagName(subtag.getTypeId()) + ") " + "\n"));
				
				// Process the subtag if it is a Compound or Tag List to display the subtags
				if(subtag instanceof NBTTagCompound) {
					tagContents = processTag((NBTTagCompound) subtag, player, (indents + 1), tagContents);
				}else if (subtag instanceof NBTTagList) {
					tagContents = processTagList((NBTTagList) subtag, player, (indents + 1), tagContents);
				}
			}
		}
		
		return tagContents;
	}
	
	/**
	 * This method loads TagLists in a chat page-friendly format
	 * @param list TagList tag to be displayed on page
	 * @param indents Number of indents away from root directory the current list is
	 * @param contents String holding the contents collected so far (null to start a new listing)
	 * @return Contents of the input TagList (Formatted for Chat-Book display)
	 */
	protected static String processTagList(NBTTagList list, Player player, int indents, String contents) {
		String tagContents;
		if(contents == null) {
			tagContents = "\n" + ChatColor.GOLD + "====================================" + "\n\n" +
						  "Contents of: " + list.getName() + ChatColor.GRAY +
						  " (" + list.toString() + ")" + ChatColor.RESET + "\n\n";
		}else{
			tagContents = contents;
		}
		
		
		// Same indent rule as processTag, so list and compound children line up at equal depth.
		String tagPrefix = "" + ChatColor.GRAY;
			for(int j=0; j<indents; j++) {
				if(j < (indents - 1)) {
					tagPrefix = tagPrefix.concat("      ");
				}else{
					tagPrefix = tagPrefix.concat(ChatColor.GRAY + "--> ");
				}
			}
		
		// Roll through the list
		for(int i=0; i<list.size(); i++) { 
		// Elements are labelled by index, which is the number directoryChange and the list edit
		// commands expect.
		NBTBase subtag =  list.get(i); // The subtag to process whether it be a tag, list or primitive
		
			// Display the value
			tagContents = tagContents.concat(tagPrefix.concat(ChatColor.DARK_AQUA + "" + i + ": " + ChatColor.RESET + subtag.toString() + ChatColor.GRAY + "    (" + NBTBase.getTagName(subtag.getTypeId()) + ") " + "\n"));
			
			// Process the subtag if it is a Compound or Tag List to display the subtags
			if(subtag instanceof NBTTagCompound) {
				tagContents = processTag((NBTTagCompound) subtag, player, (indents + 1), tagContents);
			}else if (subtag instanceof NBTTagList) {
				tagContents = processTagList((NBTTagList) subtag, player, (indents + 1), tagContents);
			}
		}	
		
		return tagContents;
	} 
	
	/**
	 * In a compound, tagName is the required key and newTagName the new compound's stored name. In
	 * a list, tagName is an optional index whose element is replaced; without it the compound is
	 * appended.
	 */
	public static void newCompound(Player player, String tagName, String newTagName) {
		NBTEditorV1_4_6 session = getSession(player);
		if(session.workingDirectory == null) {
			player.sendRawMessage(ChatColor.RED + "You must select something to be edited first.");
			return;
		}
		
		NBTBase workingDirectory = session.workingDirectory;
		
		if(workingDirectory instanceof NBTTagCompound) {
			if(tagName == null) {player.sendRawMessage("You must specify a name when creating a tag within a compound tag."); return;}
			NBTTagCompound newTag;
			if(newTagName == null) {
				newTag = new NBTTagCompound();
			}else{
				newTag = new NBTTagCompound(newTagName);
			}
			
			((NBTTagCompound) workingDirectory).setCompound(tagName, newTag);
		}else if(workingDirectory instanceof NBTTagList) {
			NBTTagCompound newTag = new NBTTagCompound();
			if(tagName == null) {
				((NBTTagList) workingDirectory).add(newTag);
			}else{
				// Validate that the argument is a list index
				try{
					Integer.parseInt(tagName);
				}catch(Exception e) {
					player.sendRawMessage("Argument must be a list index number."); return;
				}
				
				ArrayList<NBTBase> list = null;
				
				try{
					Field field = workingDirectory.getClass().getDeclaredField("list");
					field.setAccessible(true);
					list = (ArrayList<NBTBase>) field.get(workingDirectory);
				}catch(Exception e){e.printStackTrace();}
			
				if(list != null) {
					// An index overwrites an existing element. It never inserts into or extends
					// the list.
					if(Integer.parseInt(tagName) < list.size()) {
						list.set(Integer.parseInt(tagName), newTag);
					}else{
						player.sendRawMessage("List index out of bounds. Try without an index to add compound to the end of the list.");
					}
				}else{
					player.sendRawMessage("Error setting new compound at" + tagName);
				}	
			}
		}
		
		session.loadDirectory(player);
	}
	
	public static void newList(Player player, String tagName) {
		NBTEditorV1_4_6 session = getSession(player);
		if(session.workingDirectory == null) {
			player.sendRawMessage(ChatColor.RED + "You must select something to be edited first.");
			return;
		}
		
		NBTBase workingDirectory = session.workingDirectory;
		NBTTagList newTag;
		// tagName serves as the new list's stored name and, in a compound, also as its key. In a
		// list the new list is always appended.
		if(tagName == null) {
			newTag = new NBTTagList();
		}else{
			newTag = new NBTTagList(tagName);
		}
		
		if(workingDirectory instanceof NBTTagCompound) {
			if(tagName == null) {player.sendRawMessage("You must specify a name when creating a tag within a compound tag."); return;}
			((NBTTagCompound) workingDirectory).set(tagName, newTag);
		}else if(workingDirectory instanceof NBTTagList) {
			((NBTTagList) workingDirectory).add(newTag);
		}
		
		session.loadDirectory(player);
	}
	
	/**
	 * Pattern shared by the typed creators: the value is parsed first, so a bad value changes
	 * nothing. In a compound tagName is the required key. In a list, a null tagName appends an
	 * unnamed element and a number replaces the element at that index.
	 */
	public static void newInt(Player player, String tagName, String value) {
		NBTEditorV1_4_6 session = getSession(player);
		if(session.workingDirectory == null) {
			player.sendRawMessage(ChatColor.RED + "You must select something to be edited first.");
			return;
		}
		
		NBTBase workingDirectory = session.workingDirectory;
		int intValue;
		try{
			// Accepts a sign, as in "-5", but rejects "5.0" and values outside the int range.
			intValue = Integer.parseInt(value);
		}catch(Exception e) {
			player.sendRawMessage("Value: \"" + value + "\" is not the correct format. Int expected.");
			return;
		}
			
			if(session.workingDirectory instanceof NBTTagCompound) {
				if(tagName == null) {player.sendRawMessage("You must specify a name when creating a tag within a compound tag."); return;}
				((NBTTagCompound) workingDirectory).setInt(tagName, intValue);
			}else if(session.workingDirectory instanceof NBTTagList) {
				if(tagName == null){
					((NBTTagList) workingDirectory).add(new NBTTagInt(null, intValue));
				}else{
					ArrayList<NBTBase> list = null;	
					try{
						Field field = workingDirectory.getClass().getDeclaredField("list");
						field.setAccessible(true);
						list = (ArrayList<NBTBase>) field.get(workingDirectory);
					}catch(Exception e){e.printStackTrace();}
				
					if(list != null) {
						if(Integer.parseInt(tagName) < list.size()) {
							list.set(Integer.parseInt(tagName), new NBTTagInt(null, intValue));
						}else{
							player.sendRawMessage("List index out of bounds. Try without an index to add int tag to the end of the list.");
						}
					}else{
						player.sendRawMessage("Error setting new int at" + tagName);
					}	
				}
			}	
		
		session.loadDirectory(player);
	}
	
	public static void newByte(Player player, String tagName, String value) {
		NBTEditorV1_4_6 session = getSession(player);
		if(session.workingDirectory == null) {
			player.sendRawMessage(ChatColor.RED + "You must select something to be edited first.");
			return;
		}
		
		NBTBase workingDirectory = session.workingDirectory;
		byte byteValue;
		try{
			// Must fit a byte, -128 to 127, so "200" is rejected.
			byteValue = Byte.parseByte(value);
		}catch(Exception e) {
			player.sendRawMessage("Value: \"" + value + "\" is not the correct format. Byte expected.");
			return;
		}
			
			if(session.workingDirectory instanceof NBTTagCompound) {
				if(tagName == null) {player.sendRawMessage("You must specify a name when creating a tag within a compound tag."); return;}
				((NBTTagCompound) workingDirectory).setByte(tagName, byteValue);
			}else if(session.workingDirectory instanceof NBTTagList) {
				if(tagName == null){
					((NBTTagList) workingDirectory).add(new NBTTagByte(null, byteValue));
				}else{
					ArrayList<NBTBase> list = null;	
					try{
						Field field = workingDirectory.getClass().getDeclaredField("list");
						field.setAccessible(true);
						list = (ArrayList<NBTBase>) field.get(workingDirectory);
					}catch(Exception e){e.printStackTrace();}
				
					if(list != null) {
						if(Integer.parseInt(tagName) < list.size()) {
							list.set(Integer.parseInt(tagName), new NBTTagByte(null, byteValue));
						}else{
							player.sendRawMessage("List index out of bounds. Try without an index to add byte tag to the end of the list.");
						}
					}else{
						player.sendRawMessage("Error setting new byte at" + tagName);
					}	
				}
			}	
		
		session.loadDirectory(player);
	}
	
	public static void newShort(Player player, String tagName, String value) {
		NBTEditorV1_4_6 session = getSession(player);
		if(session.workingDirectory == null) {
			player.sendRawMessage(ChatColor.RED + "You must select something to be edited first.");
			return;
		}
		
		NBTBase workingDirectory = session.workingDirectory;
		short shortValue;
		try{
			// Must fit a short, -32768 to 32767.
			shortValue = Short.parseShort(value);
		}catch(Exception e) {
			player.sendRawMessage("Value: \"" + value + "\" is not the correct format. Short expected.");
			return;
		}
			
			if(session.workingDirectory instanceof NBTTagCompound) {
				if(tagName == null) {player.sendRawMessage("You must specify a name when creating a tag within a compound tag."); return;}
				((NBTTagCompound) workingDirectory).setShort(tagName, shortValue);
			}else if(session.workingDirectory instanceof NBTTagList) {
				if(tagName == null){
					((NBTTagList) workingDirectory).add(new NBTTagShort(null, shortValue));
				}else{
					ArrayList<NBTBase> list = null;	
					try{
						Field field = workingDirectory.getClass().getDeclaredField("list");
						field.setAccessible(true);
						list = (ArrayList<NBTBase>) field.get(workingDirectory);
					}catch(Exception e){e.printStackTrace();}
				
					if(list != null) {
						if(Integer.parseInt(tagName) < list.size()) {
							list.set(Integer.parseInt(tagName), new NBTTagShort(null, shortValue));
						}else{
							player.sendRawMessage("List index out of bounds. Try without an index to add short tag to the end of the list.");
						}
					}else{
						player.sendRawMessage("Error setting new short at" + tagName);
					}	
				}
			}	
		
		session.loadDirectory(player);
	}
	
	public static void newDouble(Player player, String tagName, String value) {
		NBTEditorV1_4_6 session = getSession(player);
		if(session.workingDirectory == null) {
			player.sendRawMessage(ChatColor.RED + "You must select something to be edited first.");
			return;
		}
		
		NBTBase workingDirectory = session.workingDirectory;
		double doubleValue;
		try{
			// Double.parseDouble also accepts forms like "1e3" and "NaN".
			doubleValue = Double.parseDouble(value);
		}catch(Exception e) {
			player.sendRawMessage("Value: \"" + value + "\" is not the correct format. Double expected.");
			return;
		}
			
			if(session.workingDirectory instanceof NBTTagCompound) {
				if(tagName == null) {player.sendRawMessage("You must specify a name when creating a tag within a compound tag."); return;}
				((NBTTagCompound) workingDirectory).setDouble(tagName, doubleValue);
			}else if(session.workingDirectory instanceof NBTTagList) {
				if(tagName == null){
					((NBTTagList) workingDirectory).add(new NBTTagDouble(null, doubleValue));
				}else{
					ArrayList<NBTBase> list = null;	
					try{
						Field field = workingDirectory.getClass().getDeclaredField("list");
						field.setAccessible(true);
						list = (ArrayList<NBTBase>) field.get(workingDirectory);
					}catch(Exception e){e.printStackTrace();}
				
					if(list != null) {
						if(Integer.parseInt(tagName) < list.size()) {
							list.set(Integer.parseInt(tagName), new NBTTagDouble(null, doubleValue));
						}else{
							player.sendRawMessage("List index out of bounds. Try without an index to add double tag to the end of the list.");
						}
					}else{
						player.sendRawMessage("Error setting new double at" + tagName);
					}	
				}
			}	
		
		session.loadDirectory(player);
	}
	
	public static void newLong(Player player, String tagName, String value) {
		NBTEditorV1_4_6 session = getSession(player);
		if(session.workingDirectory == null) {
			player.sendRawMessage(ChatColor.RED + "You must select something to be edited first.");
			return;
		}
		
		NBTBase workingDirectory = session.workingDirectory;
		long longValue;
		try{
			// Must fit a long. No "L" suffix is accepted.
			longValue = Long.parseLong(value);
		}catch(Exception e) {
			player.sendRawMessage("Value: \"" + value + "\" is not the correct format. Long expected.");
			return;
		}
			
			if(session.workingDirectory instanceof NBTTagCompound) {
				if(tagName == null) {player.sendRawMessage("You must specify a name when creating a tag within a compound tag."); return;}
				((NBTTagCompound) workingDirectory).setLong(tagName, longValue);
			}else if(session.workingDirectory instanceof NBTTagList) {
				if(tagName == null){
					((NBTTagList) workingDirectory).add(new NBTTagLong(null, longValue));
				}else{
					ArrayList<NBTBase> list = null;	
					try{
						Field field = workingDirectory.getClass().getDeclaredField("list");
						field.setAccessible(true);
						list = (ArrayList<NBTBase>) field.get(workingDirectory);
					}catch(Exception e){e.printStackTrace();}
				
					if(list != null) {
						if(Integer.parseInt(tagName) < list.size()) {
							list.set(Integer.parseInt(tagName), new NBTTagLong(null, longValue));
						}else{
							player.sendRawMessage("List index out of bounds. Try without an index to add long tag to the end of the list.");
						}
					}else{
						player.sendRawMessage("Error setting new long at" + tagName);
					}	
				}
			}	
		
		session.loadDirectory(player);
	}
	
	public static void newFloat(Player player, String tagName, String value) {
		NBTEditorV1_4_6 session = getSession(player);
		if(session.workingDirectory == null) {
			player.sendRawMessage(ChatColor.RED + "You must select something to be edited first.");
			return;
		}
		
		NBTBase workingDirectory = session.workingDirectory;
		float floatValue;
		try{
			// Float.parseFloat also accepts forms like "1e3" and "NaN".
			floatValue = Float.parseFloat(value);
		}catch(Exception e) {
			player.sendRawMessage("Value: \"" + value + "\" is not the correct format. Float expected.");
			return;
		}
			
			if(session.workingDirectory instanceof NBTTagCompound) {
				if(tagName == null) {player.sendRawMessage("You must specify a name when creating a tag within a compound tag."); return;}
				((NBTTagCompound) workingDirectory).setFloat(tagName, floatValue);
			}else if(session.workingDirectory instanceof NBTTagList) {
				if(tagName == null){
					((NBTTagList) workingDirectory).add(new NBTTagFloat(null, floatValue));
				}else{
					ArrayList<NBTBase> list = null;	
					try{
						Field field = workingDirectory.getClass().getDeclaredField("list");
						field.setAccessible(true);
						list = (ArrayList<NBTBase>) field.get(workingDirectory);
					}catch(Exception e){e.printStackTrace();}
				
					if(list != null) {
						if(Integer.parseInt(tagName) < list.size()) {
							list.set(Integer.parseInt(tagName), new NBTTagFloat(null, floatValue));
						}else{
							player.sendRawMessage("List index out of bounds. Try without an index to add float tag to the end of the list.");
						}
					}else{
						player.sendRawMessage("Error setting new float at" + tagName);
					}	
				}
			}	
		
		session.loadDirectory(player);
	}
	
	public static void newString(Player player, String tagName, String value) {
		NBTEditorV1_4_6 session = getSession(player);
		if(session.workingDirectory == null) {
			player.sendRawMessage(ChatColor.RED + "You must select something to be edited first.");
			return;
		}
		
		NBTBase workingDirectory = session.workingDirectory;
		
		// Format value (Replace & codes with section mark color codes)
		String formattedValue = value.replaceAll("&0", ChatColor.BLACK + "");
		// Only lowercase codes are translated, so "&A" stays literal. Each pass is independent, so
		// codes can be combined: "&l&cHi" becomes the bold code, then the red code, then "Hi".
		formattedValue = formattedValue.replaceAll("&1", ChatColor.DARK_BLUE + "");
		formattedValue = formattedValue.replaceAll("&2", ChatColor.DARK_GREEN + "");
		formattedValue = formattedValue.replaceAll("&3", ChatColor.DARK_AQUA + "");
		formattedValue = formattedValue.replaceAll("&4", ChatColor.DARK_RED + "");
		formattedValue = formattedValue.replaceAll("&5", ChatColor.DARK_PURPLE + "");
		formattedValue = formattedValue.replaceAll("&6", ChatColor.GOLD + "");
		formattedValue = formattedValue.replaceAll("&7", ChatColor.GRAY + "");
		formattedValue = formattedValue.replaceAll("&8", ChatColor.DARK_GRAY + "");
		formattedValue = formattedValue.replaceAll("&9", ChatColor.BLUE + "");
		formattedValue = formattedValue.replaceAll("&a", ChatColor.GREEN + "");
		formattedValue = formattedValue.replaceAll("&b", ChatColor.AQUA + "");
		formattedValue = formattedValue.replaceAll("&c", ChatColor.RED + "");
		formattedValue = formattedValue.replaceAll("&d", ChatColor.LIGHT_PURPLE + "");
		formattedValue = formattedValue.replaceAll("&e", ChatColor.YELLOW + "");
		formattedValue = formattedValue.replaceAll("&f", ChatColor.WHITE + "");
		formattedValue = formattedValue.replaceAll("&k", ChatColor.MAGIC + "");
		formattedValue = formattedValue.replaceAll("&l", ChatColor.BOLD + "");
		formattedValue = formattedValue.replaceAll("&m", ChatColor.STRIKETHROUGH + "");
		formattedValue = formattedValue.replaceAll("&n", ChatColor.UNDERLINE + "");
		formattedValue = formattedValue.replaceAll("&o", ChatColor.ITALIC + "");
		formattedValue = formattedValue.replaceAll("&r", ChatColor.RESET + "");
		
		// Set the tag
			if(session.workingDirectory instanceof NBTTagCompound) {
				if(tagName == null) {player.sendRawMessage("You must specify a name when creating a tag within a compound tag."); return;}
				((NBTTagCompound) workingDirectory).setString(tagName, formattedValue); // Use formattedValue for the string
			}else if(session.workingDirectory instanceof NBTTagList) {
				if(tagName == null){
					((NBTTagList) workingDirectory).add(new NBTTagString(null, formattedValue));
				}else{
					ArrayList<NBTBase> list = null;	
					try{
						Field field = workingDirectory.getClass().getDeclaredField("list");
						field.setAccessible(true);
						list = (ArrayList<NBTBase>) field.get(workingDirectory);
					}catch(Exception e){e.printStackTrace();}
				
					if(list != null) {
						if(Integer.parseInt(tagName) < list.size()) {
							list.set(Integer.parseInt(tagName), new NBTTagString(null, formattedValue));
						}else{
							player.sendRawMessage("List index out of bounds. Try without an index to add string tag to the end of the list.");
						}
					}else{
						player.sendRawMessage("Error setting new string at" + tagName);
					}	
				}
			}	
		
		session.loadDirectory(player);
	}
	
	public static void newIntArray(Player player, String tagName, String value) {
		NBTEditorV1_4_6 session = getSession(player);
		if(session.workingDirectory == null) {
			player.sendRawMessage(ChatColor.RED + "You must select something to be edited first.");
			return;
		}
		
		NBTBase workingDirectory = session.workingDirectory;
		
		
		// Format
		int[] arrayValue;
		try{
			// Values are comma separated with no spaces: "1,2,3" gives {1,2,3}. "1, 2" fails
			// because parseInt does not trim, and an empty value fails as well.
			String[] tempArray = value.split(",");	
			arrayValue = new int[tempArray.length];
			for(int i=0; i<tempArray.length; i++) {
				arrayValue[i] = Integer.parseInt(tempArray[i]);
			}
		}catch(NumberFormatException e) {
			player.sendRawMessage("Value: \"" + value + "\" is not the correct format. Int array expected.");
			return;
		}
			
			if(session.workingDirectory instanceof NBTTagCompound) {
				if(tagName == null) {player.sendRawMessage("You must specify a name when creating a tag within a compound tag."); return;}
				((NBTTagCompound) workingDirectory).setIntArray(tagName, arrayValue);
			}else if(session.workingDirectory instanceof NBTTagList) {
				if(tagName == null){
					((NBTTagList) workingDirectory).add(new NBTTagIntArray(null, arrayValue));
				}else{
					ArrayList<NBTBase> list = null;	
					try{
						Field field = workingDirectory.getClass().getDeclaredField("list");
						field.setAccessible(true);
						list = (ArrayList<NBTBase>) field.get(workingDirectory);
					}catch(Exception e){e.printStackTrace();}
				
					if(list != null) {
						if(Integer.parseInt(tagName) < list.size()) {
							list.set(Integer.parseInt(tagName), new NBTTagIntArray(null, arrayValue));
						}else{
							player.sendRawMessage("List index out of bounds. Try without an index to add int array tag to the end of the list.");
						}
					}else{
						player.sendRawMessage("Error setting new int array at" + tagName);
					}	
				}
			}	
		
		session.loadDirectory(player);
	}
	
	public static void newByteArray(Player player, String tagName, String value) {
		NBTEditorV1_4_6 session = getSession(player);
		if(session.workingDirectory == null) {
			player.sendRawMessage(ChatColor.RED + "You must select something to be edited first.");
			return;
		}
		
		NBTBase workingDirectory = session.workingDirectory;
		
		
		// Format
		byte[] arrayValue;
		try{
			// Same format as the int array, but each element must fit a byte, so "1,300" is
			// rejected.
			String[] tempArray = value.split(",");	
			arrayValue = new byte[tempArray.length];
			for(int i=0; i<tempArray.length; i++) {
				arrayValue[i] = Byte.parseByte(tempArray[i]);
			}
		}catch(NumberFormatException e) {
			player.sendRawMessage("Value: \"" + value + "\" is not the correct format. Byte array expected.");
			return;
		}
			
			if(session.workingDirectory instanceof NBTTagCompound) {
				if(tagName == null) {player.sendRawMessage("You must specify a name when creating a tag within a compound tag."); return;}
				((NBTTagCompound) workingDirectory).setByteArray(tagName, arrayValue);
			}else if(session.workingDirectory instanceof NBTTagList) {
				if(tagName == null){
					((NBTTagList) workingDirectory).add(new NBTTagByteArray(null, arrayValue));
				}else{
					ArrayList<NBTBase> list = null;	
					try{
						Field field = workingDirectory.getClass().getDeclaredField("list");
						field.setAccessible(true);
						list = (ArrayList<NBTBase>) field.get(workingDirectory);
					}catch(Exception e){e.printStackTrace();}
				
					if(list != null) {
						if(Integer.parseInt(tagName) < list.size()) {
							list.set(Integer.parseInt(tagName), new NBTTagByteArray(null, arrayValue));
						}else{
							player.sendRawMessage("List index out of bounds. Try without an index to add byte array tag to the end of the list.");
						}
					}else{
						player.sendRawMessage("Error setting new byte array at" + tagName);
					}	
				}
			}	
		
		session.loadDirectory(player);
	}
	
	public static void removeTag(Player player, String tagName) {
		NBTEditorV1_4_6 session = getSession(player);
		
		if(session.workingDirectory == null) {
			player.sendRawMessage(ChatColor.RED + "You must select something to be edited first.");
			return;
		}
		
		NBTBase workingDirectory = session.workingDirectory;

		// Compound keys must match exactly.
		if(workingDirectory instanceof NBTTagCompound) {
			Map<String, NBTBase> map = null;
			try{
				Field field = workingDirectory.getClass().getDeclaredField("map");
				field.setAccessible(true);
				map = (Map<String, NBTBase>) field.get(workingDirectory);
				
			}catch(Exception e){e.printStackTrace();}
			
			if(map != null) {
				if(!map.containsKey(tagName)) {
					player.sendRawMessage("Tag \"" + tagName + "\" not found.");
					return;
				}else{
					map.remove(tagName);
				}
			}
			
		}else if(workingDirectory instanceof NBTTagList) {
			ArrayList<NBTBase> list = null;
			try{
				Field field = workingDirectory.getClass().getDeclaredField("list");
				field.setAccessible(true);
				list = (ArrayList<NBTBase>) field.get(workingDirectory);
				
			}catch(Exception e){e.printStackTrace();}
			if(list != null) {
				if(Integer.parseInt(tagName) >= list.size()) {
					player.sendRawMessage("List index out of bounds.");
					return;
				}else{
					// The int argument selects the remove-by-index overload, so every later
					// element shifts down one index.
					list.remove(Integer.parseInt(tagName));
				}
			}
		}
		
		session.loadDirectory(player);
	}
	
	public static void editTag(Player player, String tagName, String value) {
		NBTEditorV1_4_6 session = getSession(player);
		
		if(session.workingDirectory == null) {
			player.sendRawMessage(ChatColor.RED + "You must select something to be edited first.");
			return;
		}
		
		// Format value (Replace & codes with section mark color codes)
		value = value.replaceAll("&0", ChatColor.BLACK + "");
		// Colour codes are applied before any parse, so they take effect only in string edits. A
		// numeric value containing a code fails to parse.
		value = value.replaceAll("&1", ChatColor.DARK_BLUE + "");
		value = value.replaceAll("&2", ChatColor.DARK_GREEN + "");
		value = value.replaceAll("&3", ChatColor.DARK_AQUA + "");
		value = value.replaceAll("&4", ChatColor.DARK_RED + "");
		value = value.replaceAll("&5", ChatColor.DARK_PURPLE + "");
		value = value.replaceAll("&6", ChatColor.GOLD + "");
		value = value.replaceAll("&7", ChatColor.GRAY + "");
		value = value.replaceAll("&8", ChatColor.DARK_GRAY + "");
		value = value.replaceAll("&9", ChatColor.BLUE + "");
		value = value.replaceAll("&a", ChatColor.GREEN + "");
		value = value.replaceAll("&b", ChatColor.AQUA + "");
		value = value.replaceAll("&c", ChatColor.RED + "");
		value = value.replaceAll("&d", ChatColor.LIGHT_PURPLE + "");
		value = value.replaceAll("&e", ChatColor.YELLOW + "");
		value = value.replaceAll("&f", ChatColor.WHITE + "");
		value = value.replaceAll("&k", ChatColor.MAGIC + "");
		value = value.replaceAll("&l", ChatColor.BOLD + "");
		value = value.replaceAll("&m", ChatColor.STRIKETHROUGH + "");
		value = value.replaceAll("&n", ChatColor.UNDERLINE + "");
		value = value.replaceAll("&o", ChatColor.ITALIC + "");
		value = value.replaceAll("&r", ChatColor.RESET + "");
		
		// The existing tag is changed in place, so its type is kept and the value must parse as
		// that type.
		NBTBase workingDirectory = session.workingDirectory;
		NBTBase tag = null;

		if(workingDirectory instanceof NBTTagCompound) {
			Map<String, NBTBase> map = null;
			try{
				Field field = workingDirectory.getClass().getDeclaredField("map");
				field.setAccessible(true);
				map = (Map<String, NBTBase>) field.get(workingDirectory);
				
			}catch(Exception e){e.printStackTrace();}
			
			if(map != null) {
				if(!map.containsKey(tagName)) {
					player.sendRawMessage("Tag \"" + tagName + "\" not found.");
					return;
				}else{
					tag = map.get(tagName);
				}
			}
			
		}else if(workingDirectory instanceof NBTTagList) {
			ArrayList<NBTBase> list = null;
			try{
				Field field = workingDirectory.getClass().getDeclaredField("list");
				field.setAccessible(true);
				list = (ArrayList<NBTBase>) field.get(workingDirectory);
				
			}catch(Exception e){e.printStackTrace();}
			if(list != null) {
				if(Integer.parseInt(tagName) >= list.size()) {
					player.sendRawMessage("List index out of bounds.");
					return;
				}else{
					tag = list.get(Integer.parseInt(tagName));
				}
			}
		}
		
		// Modify the tag
		if(tag instanceof NBTTagInt) {
			try{
				((NBTTagInt) tag).data = Integer.parseInt(value);
			}catch(NumberFormatException e) {
				player.sendRawMessage("Value: \"" + value + "\" is not the correct format. Int expected.");
				return;
			}
		}else if(tag instanceof NBTTagByte) {
			try{
				((NBTTagByte) tag).data = Byte.parseByte(value);
			}catch(NumberFormatException e) {
				player.sendRawMessage("Value: \"" + value + "\" is not the correct format. Byte expected.");
				return;
			}
		}else if(tag instanceof NBTTagLong) {
			try{
				((NBTTagLong) tag).data = Long.parseLong(value);
			}catch(NumberFormatException e) {
				player.sendRawMessage("Value: \"" + value + "\" is not the correct format. Long expected.");
				return;
			}
		}else if(tag instanceof NBTTagShort) {
			try{
				((NBTTagShort) tag).data = Short.parseShort(value);
			}catch(NumberFormatException e) {
				player.sendRawMessage("Value: \"" + value + "\" is not the correct format. Short expected.");
				return;
			}
		}else if(tag instanceof NBTTagDouble) {
			try{
				((NBTTagDouble) tag).data = Double.parseDouble(value);
			}catch(NumberFormatException e) {
				player.sendRawMessage("Value: \"" + value + "\" is not the correct format. Double expected.");
				return;
			}
		}else if(tag instanceof NBTTagFloat) {
			try{
				((NBTTagFloat) tag).data = Float.parseFloat(value);
			}catch(NumberFormatException e) {
				player.sendRawMessage("Value: \"" + value + "\" is not the correct format. Float expected.");
				return;
			}
		}else if(tag instanceof NBTTagString) {
			((NBTTagString) tag).data = value;
		}else if(tag instanceof NBTTagIntArray) {
			int[] arrayValue;
			try{
				String[] tempArray = value.split(",");	
				arrayValue = new int[tempArray.length];
				for(int i=0; i<tempArray.length; i++) {
					arrayValue[i] = Integer.parseInt(tempArray[i]);
				}
			}catch(NumberFormatException e) {
				player.sendRawMessage("Value: \"" + value + "\" is not the correct format. Int array expected.");
				return;
			}
			((NBTTagIntArray) tag).data = arrayValue;
		}else if(tag instanceof NBTTagByteArray) {
			byte[] arrayValue;
			try{
				String[] tempArray = value.split(",");	
				arrayValue = new byte[tempArray.length];
				for(int i=0; i<tempArray.length; i++) {
					arrayValue[i] = Byte.parseByte(tempArray[i]);
				}
			}catch(NumberFormatException e) {
				player.sendRawMessage("Value: \"" + value + "\" is not the correct format. Byte array expected.");
				return;
			}
			((NBTTagByteArray) tag).data = arrayValue;
		}
		
		// A compound or list target matches none of the branches above and is left unchanged. The
		// directory is still redisplayed.
		session.loadDirectory(player);
	}
	
	public static void saveTag(Player player) {
		NBTEditorV1_4_6 session = getSession(player);
		if(session.workingDirectory == null) {
			player.sendRawMessage(ChatColor.RED + "You must select something to be edited first.");
			return;
		}
		
		// The whole root snapshot is written back, not just the working directory. This goes
		// through the source's public single-argument method 'a' that takes a compound, matched by
		// identity as in getTag. The first successful call ends the search.
		Object object = session.source;
		NBTTagCompound compound = session.rootCompound;
		
		Class<? extends Object> objClass = object.getClass(); // Get the object's class
		Method[] methods = objClass.getMethods(); // Retrieve all of the object's public Methods
		for(Method m : methods) { // Run through method list
			if(m.getName() == "a") { // If method is named 'a' (The NBT Loading Method)
				if(m.getParameterTypes().length == 1) { // If method has single parameter
					if(m.getParameterTypes()[0] == NBTTagCompound.class) { // If parameter is NBT Compound
						
						try{
							m.setAccessible(true);
							m.invoke(object, compound); // Load our compound into the object
							break;
						}catch(Exception e) {e.printStackTrace(); player.sendRawMessage(ChatColor.RED + "Error saving compound tag to object."); return;}
					}
				}
			}
		}
		
		player.sendRawMessage(ChatColor.GREEN + "==================");
		player.sendRawMessage(ChatColor.GREEN + "Tag saved to object!");
		player.sendRawMessage(ChatColor.GREEN + "==================");
	}
}
