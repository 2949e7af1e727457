/*
 * Lets a player browse and edit the NBT tag tree of an online player, offline player, entity or
 * tile entity through chat commands, keeping one editor session per player name in a static map.
 * Loading fills a root compound by reflectively calling the source object's public one-argument
 * method named b, points the working directory at that root and renders it as paginated chat text.
 * Navigation moves the working-directory reference into nested compounds and lists and records the
 * typed path, and the up commands rebuild a position by replaying that path from the root. The
 * create, edit, remove, rename, paste and merge commands change the in-memory tree through the
 * working directory, and most of them re-render it afterwards. Nothing reaches the source object
 * until saveTag reflectively calls its public one-argument method named a with the root compound.
 */
package me.elronex.cubegenetics;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import net.minecraft.server.v1_4_5.EntityPlayer;
import net.minecraft.server.v1_4_5.NBTBase;
import net.minecraft.server.v1_4_5.NBTTagByte;
import net.minecraft.server.v1_4_5.NBTTagByteArray;
import net.minecraft.server.v1_4_5.NBTTagCompound;
import net.minecraft.server.v1_4_5.NBTTagDouble;
import net.minecraft.server.v1_4_5.NBTTagFloat;
import net.minecraft.server.v1_4_5.NBTTagInt;
import net.minecraft.server.v1_4_5.NBTTagIntArray;
import net.minecraft.server.v1_4_5.NBTTagList;
import net.minecraft.server.v1_4_5.NBTTagLong;
import net.minecraft.server.v1_4_5.NBTTagShort;
import net.minecraft.server.v1_4_5.NBTTagString;
import net.minecraft.server.v1_4_5.TileEntity;

import org.bukkit.ChatColor;
import org.bukkit.block.Block;
import org.bukkit.craftbukkit.v1_4_5.CraftWorld;
import org.bukkit.craftbukkit.v1_4_5.entity.CraftEntity;
import org.bukkit.craftbukkit.v1_4_5.entity.CraftPlayer;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.util.ChatPaginator;
import org.bukkit.util.ChatPaginator.ChatPage;

/**
 * Each instance holds one player's session state. The static command methods look the instance up
 * by player and act on its fields, while loadDirectory, displayPage and directoryChange are the
 * per-instance steps those commands share.
 */
public class NBTEditorV1_4_5 extends NBTEditor {

	
	//Main data handling class.
	//This object caches players currently using the NBT editor.
	protected static Map<String, NBTEditorV1_4_5> playerSessions;
	
	//NBT Data objects.
	private NBTTagCompound rootCompound;
	/**
	 * Node currently shown and edited. It is a reference into the rootCompound tree, so changes
	 * made through it change rootCompound itself. It is normally a compound or list, but
	 * directoryChange assigns whatever tag the key or index names, and null means nothing has been
	 * loaded in this session yet.
	 */
	private NBTBase workingDirectory;
	/**
	 * Holds the value of clone taken by copy; paste and merge clone it again before inserting, so
	 * the clipboard object itself is never placed in a tree. objectLoad does not clear it, so a
	 * tag copied from one object can be pasted into another.
	 */
	private NBTBase clipboard;
	
	//Page data.
	private ChatPage[] directoryPages;
	/**
	 * Zero-based index into directoryPages. loadDirectory and formatMacros reset it to 0, and
	 * nextPage and previousPage keep it between 0 and the page count minus one. Because both of
	 * those methods refill directoryPages, tag listings and macro lists share the same paging
	 * state.
	 */
	private int currentPage;
	
	//Source object and its directory pathway.
	private Object source;
	/**
	 * Keys or list indexes as the player typed them, in order from the root. up replays a prefix
	 * of this list from rootCompound to reach an ancestor, because the session keeps no parent
	 * references. Compound steps match case-insensitively, so a stored entry may differ in case
	 * from the real key and still resolve to the same child on replay.
	 */
	private ArrayList<String> pathList;
	
	
	
	//Static session functions.
	public static void newSession(Player player) {
		// A fresh instance has every field null or zero, so the commands that check
		// workingDirectory report that nothing is loaded until objectLoad runs.
		NBTEditorV1_4_5 instance = new NBTEditorV1_4_5();
		// The map is created lazily when the first session is made.
		if (playerSessions == null) {
			playerSessions = new HashMap<String, NBTEditorV1_4_5>();
		}
		// Keyed by name, so calling this again for the same player replaces the old session and
		// drops its loaded tree, clipboard and path.
		playerSessions.put(player.getName(), instance);
	}
	
	public static void endSession(Player player) {
		// Removes all state for the name; a later command through getSession starts again from an
		// empty session.
		playerSessions.remove(player.getName());
	}
	
	protected static NBTEditorV1_4_5 getSession(Player player) {
		// All static commands enter through here, so a command from a player without a session
		// creates an empty one instead of failing, and the workingDirectory null checks then send
		// the nothing-loaded messages.
		if (!playerSessions.containsKey(player.getName())) {
			newSession(player);
		}
		NBTEditorV1_4_5 session = playerSessions.get(player.getName());
		return session;
	}
	//End static session functions.
	
	
	//Static function to load tag directory of an object passed as the param.
	public static void objectLoad(Object object, Player player) {
		
		// Reuses or creates the caller's session, so loading a new object replaces the previous
		// tree, source and path but keeps the clipboard.
		NBTEditorV1_4_5 session = NBTEditorV1_4_5.getSession(player);
		//get NBTTagCompound from base
		session.rootCompound = getTag(object);
    	// Starting at the root object itself, not a copy, is what lets up() recognise the root
    	// with a reference comparison.
    	session.workingDirectory = session.rootCompound;
    	//Remembering source object.
    	session.source = object;
    	// An empty path matches the working directory now being the root.
    	session.pathList = new ArrayList<String>(); //Directory path array initiation.
    	//Load directory and process NBT data.
    	session.loadDirectory(player);
    }
	
	//Static function to handle player objects.
	public static void playerHandle(Player player, String playerName) {
		
		//playerName is a String because if the player is not online, only the name is known.
		if (CubeGenetics.getInstance().getServer().getPlayer(playerName) != null) { //If player is online
			
			// The online player is fetched again and cast to CraftPlayer to reach the server-side
			// EntityPlayer, which getTag reads and saveTag writes back to.
			CraftPlayer craftPlayer = (CraftPlayer) CubeGenetics.getInstance().getServer().getPlayer(playerName);
			EntityPlayer rawPlayer = craftPlayer.getHandle();
			//Passing EntityPlayer object to objectLoad.
			NBTEditorV1_4_5.objectLoad(rawPlayer, player);
			
		} else { //Player is offline - passing OfflinePlayerWrapper object to objectLoad.
			// With no online player of that name, a wrapper is built from the name alone. It is
			// loaded only when hasPlayed reports true; otherwise the requester gets an error and
			// the session is left untouched.
			OfflinePlayerWrapperV1_4_5 offlinePlayer = new OfflinePlayerWrapperV1_4_5(playerName);
			if (offlinePlayer.hasPlayed()) {
				NBTEditorV1_4_5.objectLoad(offlinePlayer, player);
			} else {
				player.sendRawMessage(ChatColor.RED + "Could not find offline player: " + playerName);
			}
		}
	}
	
	//Static function to handle entity objects.
	public static void entityHandle(Player player, Entity entity) {
		
		// Assumes the Bukkit entity is a CraftBukkit CraftEntity; getHandle yields the server-side
		// entity on which getTag and saveTag look up methods.
		CraftEntity craftEntity = (CraftEntity) entity; //Grabbing CraftEntity that was clicked entity.
		net.minecraft.server.v1_4_5.Entity rawEntity = craftEntity.getHandle(); //Converting CraftEntity to Entity.
		//Call to objectLoad() to process tags found within Entity.
		objectLoad(rawEntity, player);
	}

	//Static function to handle tile entity objects.
	public static void blockHandle(Player player, Block block) {
		//Casting Bukkit interfaces down into server implementation (CraftBukkit in this case).
		TileEntity tileEntity = null;
		// Coordinates come from the block and the world from the player. Any exception from the
		// lookup is swallowed, so an error and a block without a tile entity both leave tileEntity
		// null.
		try {
			 tileEntity = ((CraftWorld) player.getWorld()).getHandle().getTileEntity(block.getX(), block.getY(), block.getZ());
		} catch (Exception e) {
			//Ignored; tileEntity stays null.
		}
		// When tileEntity is null the method ends with no message and no change to the session.
		if (tileEntity != null) {
			player.sendRawMessage(ChatColor.LIGHT_PURPLE + "TileEntity interact detected!");
			//Call to objectLoad() to process tags found within TileEntity.
			NBTEditorV1_4_5.objectLoad(tileEntity, player);
		}
	}
	
	//Loads NBT Tag structure for current working directory and paginates.
    @Override
    protected void loadDirectory(Player player) {
    	//Start the processing, depending on the type of NBTBase passed to workingDirectory.
    	String tagContents = "";
    	// Only compounds and lists are rendered; for any other working-directory type tagContents
    	// stays empty. Passing 0 indents and null previous contents makes the processor write the
    	// header and start a new string.
    	if (workingDirectory instanceof NBTTagCompound) {
        	tagContents = NBTEditorV1_4_5.processTag((NBTTagCompound) workingDirectory, player, 0, null);
        } else if (workingDirectory instanceof NBTTagList) {
        	tagContents = NBTEditorV1_4_5.processTagList((NBTTagList) workingDirectory, player, 0, null);
        }
    	//Paginate contents using line length (65) and lines per page (95).
    	ChatPage firstPage = ChatPaginator.paginate(tagContents, 1, 65, 95);
    	// Paginating page 1 first also yields the total page count that sizes the array. With 65
    	// characters per line and 95 lines per page, a listing that wraps to 200 lines gives
    	// ceil(200 / 95) = 3 pages.
    	directoryPages = new ChatPage[firstPage.getTotalPages()];
    	directoryPages[0] = firstPage;
    	// Each further page is produced by paginating the same full text again with its 1-based
    	// page number, so array index i holds page i + 1.
    	for (int i=1; i<directoryPages.length; i++) {
    		directoryPages[i] = ChatPaginator.paginate(tagContents, i+1, 65, 95);
    	}
    	// Each reload returns to the first page, so after an edit the player sees page 1 even if
    	// they were further on.
    	currentPage = 0;
    	//Passing player to displayPage to display first page (page 0).
    	displayPage(player);
    }
    
    //Displays current page to player.
    @Override
    protected void displayPage(Player player) {
    	//Displaying contents of current page.
    	for (String line : directoryPages[currentPage].getLines()) {
    		// Relies on directoryPages being filled and currentPage in range; loadDirectory and
    		// formatMacros set both before calling here, and the page footer shows currentPage + 1
    		// over the total.
    		player.sendRawMessage(line);
    	}
    	//Displaying directory page information to player (eg. "Page: 1/2").
    	player.sendRawMessage(ChatColor.DARK_GRAY + "[Page: " + ChatColor.GRAY + (currentPage+1) + "/" + directoryPages[currentPage].getTotalPages() + ChatColor.DARK_GRAY + "]");
    }
    
    //Go to next page.
    protected static void nextPage(Player player) {
    	NBTEditorV1_4_5 session = NBTEditorV1_4_5.getSession(player);
    	// A session that has never loaded anything has no pages, which counts as zero pages so the
    	// last-page message is sent.
    	int totalPages = session.directoryPages == null ? 0 : session.directoryPages[0].getTotalPages();
    	// currentPage is zero-based: with 3 pages, moving forward is allowed from 0 and 1 and
    	// refused at 2.
    	if (session.currentPage + 1 < totalPages) {
    		session.currentPage += 1;
    		session.displayPage(player);
    	} else {
    		player.sendRawMessage(ChatColor.RED + "You are already at the last page.");
    	}
    }
    
    //Go to previous page.
    protected static void previousPage(Player player) {
    	NBTEditorV1_4_5 session = NBTEditorV1_4_5.getSession(player);
    	
    	// Refuses at index 0; a session without any pages also has currentPage 0 and gets the
    	// first-page message.
    	if (session.currentPage > 0) {
    		session.currentPage -= 1;
    		session.displayPage(player);
    	} else {
    		player.sendRawMessage(ChatColor.RED + "You are already at the first page.");
    	}
    }
    
    //Change working directory using command. Passed an array of directory names.
    protected static void changeDirectory(Player player, String[] directoryPath) {
    	// Takes the whole path in one command, such as Inventory 0 tag, and applies it one level
    	// at a time from the current directory.
    	NBTEditorV1_4_5 session = NBTEditorV1_4_5.getSession(player);
    	
    	if (session.workingDirectory == null) {
    		player.sendRawMessage(ChatColor.RED + "No tag structure loaded. Click an object to load its tags.");
    		return;
    	}
    	//Changing directory.
    	for (int i=0; i<directoryPath.length; i++) {
    		// The node before each step is kept so that a failed lookup, which leaves
    		// workingDirectory unchanged, can be detected by identity.
    		NBTBase directory = session.workingDirectory;
    		session.directoryChange(player, directoryPath[i]);
    		// Stops at the first step that did not move; steps already applied stay. Example:
    		// Inventory 5 tag on an Inventory list of three entries moves into Inventory, fails at
    		// 5, and the listing reloads showing Inventory.
    		if (session.workingDirectory == directory) {
    			break;
    		}
    	}
    	//Passing player to loadDirectory to reload display pages.
    	session.loadDirectory(player);
    }
    //Overloaded changeDirectory for a single directory change.
    protected static void changeDirectory(Player player, String directory) {
    	// Same as one step of the array form: on a miss directoryChange reports it and leaves the
    	// directory unchanged, and the reload below runs either way.
    	NBTEditorV1_4_5 session = NBTEditorV1_4_5.getSession(player);
    	
    	if (session.workingDirectory == null) {
    		player.sendRawMessage(ChatColor.RED + "No tag structure loaded. Click an object to load its tags.");
    		return;
    	}
    	//Changing directory.
    	session.directoryChange(player, directory);
    	//Passing player to loadDirectory to reload display pages.
    	session.loadDirectory(player);
    }
    
    //Changes the working directory to the directory name in the param (directory).
    @Override
    protected void directoryChange(Player player, String directory) {
    	// Moves down one level only. A compound is searched by key and a list by numeric index,
    	// and the chosen child becomes workingDirectory by reference, so later edits land inside
    	// rootCompound.
    	if (this.workingDirectory instanceof NBTTagCompound) {
    		NBTTagCompound compound = (NBTTagCompound) workingDirectory; //casting workingDirectory (defined as type NBTBase) as NBTTagCompound.
    		Map<String, NBTBase> map = null; //defining the map object (private object within NBTTagCompound (extends NBTBase) class).
    		try {  //using reflection to get private map object.
    			// NBTTagCompound keeps its entries in a private field named map, read here by
    			// reflection; if that fails the stack trace is printed and map stays null.
    			Field mapField = compound.getClass().getDeclaredField("map");
    			mapField.setAccessible(true);
    			@SuppressWarnings("unchecked")
				Map<String, NBTBase> temp = (Map<String, NBTBase>) mapField.get(compound);
    			map = temp;
    		} catch (Exception e) {
    			e.printStackTrace();
    		}
    		// With map null this block is skipped and control goes on to the path update at the
    		// end of the method.
    		if (map != null) { //if reflection was a success:
    			Iterator<String> iterator = map.keySet().iterator(); //grabbing the key/value iterator from map.
    			NBTBase newDirectory = null; //preparing new directory reference.
    			while (iterator.hasNext()) {
    				String key = iterator.next();
    				// Keys are compared ignoring case and the first match in the map's iteration
    				// order wins, so two keys that differ only in case make the result depend on
    				// that order.
    				if (key.equalsIgnoreCase(directory)) { //if a matching tag key is found.
    					newDirectory = map.get(key); //grabbing the value associated with key (NBTBase object).
    					break;
    				}
    			}
    			// A miss returns before the path is touched, so pathList only gains entries for
    			// moves that found their target here.
    			if (newDirectory == null) {
    				player.sendRawMessage("Directory: " + directory + " not found."); //tag key not found.
    				return;
    			}
    			this.workingDirectory = newDirectory; //successfully found new directory reference, assigning it to workingDirectory.
    		}
    	} else if (this.workingDirectory instanceof NBTTagList) { //contents of a list do not have any key@value so it's ultimately simpler.
    		NBTTagList list = (NBTTagList) workingDirectory; //casting workingDirectory (defined as type NBTBase) as NBTTagList.
    		NBTBase newDirectory = null; //preparing new directory reference.
    		try {
    			// The argument must parse as an int. Any exception from parsing or from get is
    			// caught and reported, leaving workingDirectory and pathList as they were.
    			// Example: 2 on a list of three entries selects the third.
    			newDirectory = list.get(Integer.parseInt(directory));  //finding NBTBase reference associated with index passed in directory arg.
    		} catch (Exception e) {
    			player.sendRawMessage("Directory not found."); //Directory not found, or argument exceeded list index bounds.
    			return;
    		}
    		this.workingDirectory = newDirectory;
    	}
    	// pathList is null right after up() clears it for a replay, so the first replayed step
    	// recreates it.
    	if (this.pathList == null) {
			this.pathList = new ArrayList<String>();
		}
    	// The name is stored as typed, not as the matched key, so a replay by up() goes through
    	// the same case-insensitive match and reaches the same child.
    	this.pathList.add(directory);
    }
    
    //Move up directory with cmd.
    public static void up(Player player) {
    	// Climbing one level is the levels = 1 case of the replay below.
    	NBTEditorV1_4_5.up(player, 1);
    }
    public static void up(Player player, int levels) {
    	NBTEditorV1_4_5 session = NBTEditorV1_4_5.getSession(player);
    	
    	if (session.workingDirectory == null) {
    		player.sendRawMessage(ChatColor.RED + "No tag structure loaded. Click an object to load its tags.");
    		return;
    	}
    	// The root is recognised by reference identity with rootCompound; at the root nothing is
    	// climbed and the display is not reloaded.
    	if (session.workingDirectory == session.rootCompound) {
    		player.sendRawMessage(ChatColor.RED + "This is the root directory.");
    		return;
    	} else {
    		// The path is copied before being cleared because each replayed directoryChange
    		// appends to a new pathList; reading from the copy keeps the replay from seeing its
    		// own additions.
    		ArrayList<String> pathBackup = new ArrayList<String>(session.pathList);
    		session.pathList = null;
    		session.workingDirectory = session.rootCompound;
    		// From the root, only the first size minus levels steps are replayed. Example: path
    		// Inventory, 0, tag with levels 1 replays Inventory and 0; with levels 3 or more the
    		// loop runs zero times, leaving the root and a null pathList.
    		for (int i=0; i<pathBackup.size()-levels; i++) {
    			session.directoryChange(player, pathBackup.get(i));
    		}
    		session.loadDirectory(player);
    		return;
    	}
    }
    
    //Makes copy (NBTBase object) of current working directory.
    public static void copy(Player player) {
    	// Copies the working directory itself, which may be the whole root compound.
    	NBTEditorV1_4_5 session = NBTEditorV1_4_5.getSession(player);
    	
    	if (session.workingDirectory == null) {
    		player.sendRawMessage(ChatColor.RED + "You must select something to be edited first.");
    		return;
    	}
    	// The clipboard holds the value returned by clone, not the node in the tree.
    	session.clipboard = session.workingDirectory.clone();
    	player.sendRawMessage(session.clipboard.toString() + " copied.");
    }
    //Makes copy (NBTBase object) of tag (within a compound tag) or item (within a list tag).
    public static void copy(Player player, String name) {
    	NBTEditorV1_4_5 session = NBTEditorV1_4_5.getSession(player);
    	
    	if (session.workingDirectory == null) {
    		player.sendRawMessage(ChatColor.RED + "You must select something to be edited first.");
    		return;
    	}
    	// Copies one child of the working directory without moving into it. Compound entries are
    	// looked up by exact key here, unlike the case-insensitive match of directoryChange.
    	NBTBase workingDirectory = session.workingDirectory;
    	NBTBase tag = null;
    	if (workingDirectory instanceof NBTTagCompound) { //compound tag.
    		Map<String, NBTBase> map = null;
    		try {
    			Field field = workingDirectory.getClass().getDeclaredField("map");
    			field.setAccessible(true);
    			@SuppressWarnings("unchecked")
				Map<String, NBTBase> temp = (Map<String, NBTBase>) field.get(workingDirectory);
    			map = temp;
    		} catch (Exception e) {
    			e.printStackTrace();
    		}
    		if (map != null) {
    			if (! map.containsKey(name)) {
    				player.sendRawMessage("Tag \"" + name + "\" not found.");
    				return;
    			}
    			tag = map.get(name);
    		}
    	} else if (workingDirectory instanceof NBTTagList) { //list tag.
    		ArrayList<NBTBase> list = null;
    		try {
    			Field field = workingDirectory.getClass().getDeclaredField("list");
    			field.setAccessible(true);
    			@SuppressWarnings("unchecked")
				ArrayList<NBTBase> temp = (ArrayList<NBTBase>) field.get(workingDirectory);
    			list = temp;
    		} catch (Exception e) {
    			e.printStackTrace();
    		}
    		if (list != null) {
    			// name is read as a list index. Example: on a two-entry list, 1 copies the second
    			// entry and 2 is refused.
    			if (Integer.parseInt(name) >= list.size()) {
    				player.sendRawMessage("List index out of bounds.");
    				return;
    			}
    			tag = list.get(Integer.parseInt(name));
    		}
    	}
    	// tag stays null when the working directory is neither compound nor list or when
    	// reflection failed; then nothing is copied and no message is sent.
    	if (tag != null) {
	    	session.clipboard = tag.clone();
	    	player.sendRawMessage(session.clipboard.toString() + " copied.");
    	}
    }
    
    //Paste copied NBTBase object to workingDirectory.
    public static void paste(Player player) {
    	NBTEditorV1_4_5 session = NBTEditorV1_4_5.getSession(player);
    	
    	if (session.workingDirectory == null) {
    		player.sendRawMessage(ChatColor.RED + "You must select something to be edited first.");
    		return;
    	}
    	NBTBase tag = null;
    	if (session.clipboard != null) {
    		// A clone of the clipboard is inserted and the clipboard itself is kept for later
    		// pastes.
    		tag = session.clipboard.clone();
    	} else {
    		player.sendRawMessage("Nothing to paste.");
    		return;
    	}
    	// In a compound the tag's own name is used as its key; in a list the tag is appended at
    	// the end. No reload follows in this form, so the listing on screen is not refreshed here.
    	if (session.workingDirectory instanceof NBTTagCompound) { //compound tag.
    		((NBTTagCompound) session.workingDirectory).set(tag.getName(), tag);
    	} else if (session.workingDirectory instanceof NBTTagList){ //list tag.
    		((NBTTagList) session.workingDirectory).add(tag);
    	}
    }
    
    //Paste a copy of the clipboard to workingDirectory, optionally under a new name.
    public static void paste(Player player, String name) {
    	NBTEditorV1_4_5 session = getSession(player);
    	
    	if (session.workingDirectory == null) {
    		player.sendRawMessage(ChatColor.RED + "You must select something to be edited first.");
    		return;
    	}
    	
    	if (session.clipboard == null) {
    		player.sendRawMessage(ChatColor.RED + "Nothing to paste.");
    		return;
    	}
    	
    	// A clone is inserted, so the clipboard stays available for further pastes.
    	NBTBase tag = session.clipboard.clone();
    	
    	// A null name falls back to the tag's own name as the key; in a list the name plays no
    	// part and the tag is appended.
    	if (session.workingDirectory instanceof NBTTagCompound) {
    		((NBTTagCompound) session.workingDirectory).set(name != null ? name : tag.getName(), tag);
    	} else if (session.workingDirectory instanceof NBTTagList) {
    		((NBTTagList) session.workingDirectory).add(tag);
    	}
    	
    	session.loadDirectory(player);
    }
    
    //Merge the entries of the copied compound or list into workingDirectory.
    public static void merge(Player player) {
    	NBTEditorV1_4_5 session = getSession(player);
    	
    	if (session.workingDirectory == null) {
    		player.sendRawMessage(ChatColor.RED + "You must select something to be edited first.");
    		return;
    	}
    	
    	if (session.clipboard == null) {
    		player.sendRawMessage(ChatColor.RED + "Nothing to merge.");
    		return;
    	}
    	
    	// Children are taken from a clone of the clipboard, never from the clipboard object
    	// itself.
    	NBTBase tag = session.clipboard.clone();
    	
    	// Compound clipboard: each entry goes under its own key into a compound working directory,
    	// or its value is appended to a list working directory, in the map's iteration order.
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
    			for (String key : map.keySet()) {
    				if (session.workingDirectory instanceof NBTTagCompound) {
    					((NBTTagCompound) session.workingDirectory).set(key, map.get(key));
    				} else if (session.workingDirectory instanceof NBTTagList) {
    					((NBTTagList) session.workingDirectory).add(map.get(key));
    				}
    			}
    		}
    	} else if (tag instanceof NBTTagList) {
    		// List clipboard: into a compound, entries get their indexes as string keys, so a
    		// two-entry list becomes keys 0 and 1; into a list, entries are appended in order.
    		NBTTagList list = (NBTTagList) tag;
    		
    		for (int i = 0; i < list.size(); i++) {
    			if (session.workingDirectory instanceof NBTTagCompound) {
    				((NBTTagCompound) session.workingDirectory).set(Integer.toString(i), list.get(i));
    			} else if (session.workingDirectory instanceof NBTTagList) {
    				((NBTTagList) session.workingDirectory).add(list.get(i));
    			}
    		}
    	} else {
    		// Any other clipboard type, such as a single int tag, is refused without changing the
    		// tree; paste inserts those.
    		player.sendRawMessage(ChatColor.RED + "Clipboard is not a compound or list.");
    		return;
    	}
    	
    	session.loadDirectory(player);
    }
    
    //Rename a tag within a compound tag.
    public static void renameTag(Player player, String name, String newName) {
    	NBTEditorV1_4_5 session = getSession(player);
    	
    	if (session.workingDirectory == null) {
    		player.sendRawMessage(ChatColor.RED + "You must select something to be edited first.");
    		return;
    	}
    	
    	// Lists are indexed rather than keyed, so only compound entries can be renamed.
    	if (!(session.workingDirectory instanceof NBTTagCompound)) {
    		player.sendRawMessage(ChatColor.RED + "Cannot rename contents of lists.");
    		return;
    	}
    	
    	Map<String, NBTBase> map = null;
    	
    	try {
    		// Reads the private map of the compound by reflection, as directoryChange does.
    		Field field = session.workingDirectory.getClass().getDeclaredField("map");
    		field.setAccessible(true);
    		map = (Map<String, NBTBase>) field.get(session.workingDirectory);
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
    	
    	if (map != null) {
    		// Exact key match, so the name must have the same case as stored.
    		if (!map.containsKey(name)) {
    			player.sendRawMessage(ChatColor.RED + "\n Tag \"" + name + "\" not found.");
    			return;
    		}
    		
    		// The entry is removed and re-added under newName directly in the backing map; if
    		// newName already exists, put replaces that entry.
    		NBTBase tag = map.remove(name);
    		map.put(newName, tag);
    		
    		// The tag's own name is updated as well so its key and its name agree; a later paste
    		// of a copy of it uses that name as the key.
    		tag.setName(newName);
    		
    		session.loadDirectory(player);
    	}
    }
    
    //Display the saved macros on pages.
    protected static void displayMacros(Player player, String macros) {
    	// Routes macro text through the same paging as tag listings, so nextPage and previousPage
    	// then page through the macros until the next loadDirectory.
    	getSession(player).formatMacros(player, macros);
    }
    
    protected void formatMacros(Player player, String macros) {
    	// Same pagination as loadDirectory: 65-character lines, 95 lines per page, with page 1
    	// fetched first to learn the total.
    	ChatPage firstPage = ChatPaginator.paginate(macros, 1, 65, 95);
    	directoryPages = new ChatPage[firstPage.getTotalPages()];
    	directoryPages[0] = firstPage;
    	
    	for (int i = 1; i < directoryPages.length; i++) {
    		directoryPages[i] = ChatPaginator.paginate(macros, i + 1, 65, 95);
    	}
    	
    	currentPage = 0;
    	displayPage(player);
    }
    
    //Retrieves NBTTagCompound tag from the param object using reflection.
    //NBTTagCompound is used in NBTEditor as the root compound in a tag heirarchy.
    protected static <T> NBTTagCompound getTag(T object) { //in this case, T = object (any type of object, everything comes from object, it's java).
    	// Starts from an empty compound, which is what is returned when no method qualifies or
    	// every qualifying call throws.
    	NBTTagCompound compound = new NBTTagCompound();
    	//getting the class of the object and listing the its methods.
    	Class<? extends Object> clazz = object.getClass();
    	// getMethods lists public methods, inherited ones included, in no fixed order, so when
    	// several qualify the first one that runs without throwing fills the compound.
    	Method[] methods = clazz.getMethods();
    	for (Method method : methods) {
    		// Qualifies only a method named b with exactly one parameter whose type is
    		// NBTTagCompound; the parameter type is checked next.
    		if (method.getName() == "b" && method.getParameterTypes().length == 1) { //If a method b taking a single NBTTagCompound is found.
    			if (method.getParameterTypes()[0] == NBTTagCompound.class) {
	    			try {
	    				method.setAccessible(true);
						method.invoke(object, compound); //invoking method b, which writes the object's tags into compound. This NBTTagCompound is the rootCompound.
						return compound;
					} catch (Exception e) {
						// A failed call is printed and the search goes on to the next method with
						// the same compound, which keeps anything the failed call had already
						// written.
						e.printStackTrace();
					}
    			}
    		}
    	}
		return compound;
    }
    
    //Processes NBTTagCompound tags and returns a formatted String object.
    protected static String processTag(NBTTagCompound compound, Player player, int indents, String previousContents) {
     	String tagContents;
    	Map<String, NBTBase> map = null;
    	// A non-null previousContents marks a nested call: the text so far is extended instead of
    	// starting with a header, and the result goes back to the caller to continue.
    	if (previousContents != null) { //if there are previous contents (this is a recursive call).
    		tagContents = previousContents;
    	} else {
    		// The header says root directory when this compound is the session's rootCompound by
    		// identity, otherwise the compound's own name, followed by its toString in gray.
    		tagContents = "\n" +                        //making new line.
    				      ChatColor.GOLD +
    					  "====================================" + "\n\n" +
    					  "Contents of: " +
    				      (compound == NBTEditorV1_4_5.getSession(player).rootCompound ? "root directory" : compound.getName()) +
    				      ChatColor.GRAY + " " +
    					  "(" + compound.toString() + ") " +
    					  ChatColor.RESET + "\n\n";
    	}
    	try {
			// Entries are read from the compound's private map by reflection; on failure no entry
			// lines are added and the text so far is returned.
			Field field = compound.getClass().getDeclaredField("map");
			field.setAccessible(true);
			@SuppressWarnings("unchecked")
			Map<String, NBTBase> temp = (Map<String, NBTBase>) field.get(compound);
			map = temp;
		} catch (Exception e) {
			e.printStackTrace();
		}
    	if (map != null) {
    		Iterator<String> iterator = map.keySet().iterator();
    		String result = ChatColor.GRAY + "";
    		// The indent prefix is built once for all entries at this depth: indents - 1 blocks of
    		// six spaces and then an arrow. Example: indents 2 gives six spaces and then the
    		// arrow; indents 0 gives only the gray color code, so top-level entries have no arrow.
    		for (int i=0; i<indents; i++) {
    			if (i<indents-1) {   //figuring out correct indents by counting indents.
    				result = result.concat("      ");
    			} else {
    				result = result.concat(ChatColor.GRAY + "--> ");
    			}
    		}
    		while (iterator.hasNext()) {
	    		// Each entry line shows key, value via toString and the type name from its type
	    		// id. A compound or list value is expanded right below its own line at one more
	    		// indent, so the output is depth-first.
	    		String key = iterator.next();
	    		NBTBase value = map.get(key);
	    		tagContents = tagContents.concat(result.concat(ChatColor.DARK_AQUA + key + ": " + ChatColor.RESET + value.toString() + ChatColor.GRAY + "    (" + NBTBase.getTagName(value.getTypeId()) + ") " + "\n"));
	    		if (value instanceof NBTTagCompound) {
	    			tagContents = processTag((NBTTagCompound) value, player, indents + 1, tagContents);
	    		} else if (value instanceof NBTTagList) {
	    			tagContents = processTagList((NBTTagList) value, player, indents + 1, tagContents);
	    		}
    		}
    	}
    	// At the top level this is the full listing that loadDirectory paginates; in a nested call
    	// it is the caller's text with this subtree added.
    	return tagContents;
    }
    
    //Processes NBTTagList tags and returns a formatted String object.
    protected static String processTagList(NBTTagList list, Player player, int indents, String previousContents) {
    	
    	String tagContents;
    	// As in processTag, previous contents mark a nested call that continues the caller's text.
    	if (previousContents != null) {
    		tagContents = previousContents;
    	} else {
    		// The header always uses the list's own name, since the root is always a compound and
    		// processTag covers it.
    		tagContents = "\n" +                        //making new line.
    					  ChatColor.GOLD +
	    				  "====================================" + "\n\n" +
	    				  "Contents of: " +
    					  list.getName() +
    					  ChatColor.GRAY + " " + 
	    				  "(" + list.toString() + ")" +
	    				  ChatColor.RESET + "\n\n";
    	}
    	String result = ChatColor.GRAY + "";
    	// Same indent rule as processTag: indents - 1 six-space blocks, then an arrow.
    	for (int j=0; j<indents; j++) {
    		if (j<indents-1) {
    			result = result.concat("      ");
    		} else {
    			result = result.concat(ChatColor.GRAY + "--> ");
    		}
    	}
		for (int i=0; i<list.size(); i++) {
			NBTBase entry = list.get(i);
			// Entries are labelled by zero-based index, the same number that directoryChange,
			// copy, removeTag and editTag accept for this list.
			tagContents = tagContents.concat(result.concat(ChatColor.DARK_AQUA + "" + i + ": " + ChatColor.RESET + entry.toString() + ChatColor.GRAY + "    (" + NBTBase.getTagName(entry.getTypeId()) + ") " + "\n"));
			if (entry instanceof NBTTagCompound) {
				tagContents = processTag((NBTTagCompound) entry, player, indents + 1, tagContents);
			} else if (entry instanceof NBTTagList) {
				tagContents = processTagList((NBTTagList) entry, player, indents + 1, tagContents);
			}
		}
		return tagContents;
    }
    
    //Creates a new compound tag in workingDirectory.
    //ability to set the compound's tag name
    public static void newCompound(Player player, String key, String name) {
    	NBTEditorV1_4_5 session = NBTEditorV1_4_5.getSession(player);
    	
    	if (session.workingDirectory == null) {
    		player.sendRawMessage(ChatColor.RED + "You must select something to be edited first.");
    		return;
    	}
    	// key is the map key in a compound and the index to replace in a list; name only sets the
    	// new compound's own tag name and is not used in the list branch.
    	NBTBase workingDirectory = session.workingDirectory;
    	if (workingDirectory instanceof NBTTagCompound) { //compound tag.
    		if (key == null) {
    			player.sendRawMessage("You must specify a name when creating a tag within a compound tag.");
    			return;
    		}
    		NBTTagCompound compound;
    		if (name == null) {
    			compound = new NBTTagCompound();
    		} else {
    			compound = new NBTTagCompound(name);
    		}
    		((NBTTagCompound) workingDirectory).setCompound(key, compound);
    	} else if (workingDirectory instanceof NBTTagList) { //list tag.
    		ArrayList<NBTBase> list = null;
    		NBTTagCompound compound = new NBTTagCompound();
    		// With no key the empty compound is appended; with a key it replaces the entry at that
    		// index rather than inserting a new one.
    		if (key == null) {
    			((NBTTagList) workingDirectory).add(compound);
    		} else {
    			//checking if key argument is a number.
    			try {
    				// Parsed only to check the format; the result is not kept and key is parsed
    				// again below.
    				Integer.parseInt(key);
    			} catch (Exception e) {
    				player.sendRawMessage("Argument must be a list index number.");
        			return;
    			}
    			//getting list object.
    			try {
    				Field field = workingDirectory.getClass().getDeclaredField("list");
        			field.setAccessible(true);
        			@SuppressWarnings("unchecked")
    				ArrayList<NBTBase> temp = (ArrayList<NBTBase>) field.get(workingDirectory);
        			list = temp;
    			} catch (Exception e) {
    				e.printStackTrace();
    			}
    			if (list != null) {
    				// Only indexes below the current size are accepted because set replaces an
    				// existing slot. Example: size 3 accepts 0 to 2 and refuses 3.
    				if (Integer.parseInt(key) < list.size()) {
    					list.set(Integer.parseInt(key), compound);
    				} else {
    					player.sendRawMessage("List index out of bounds. Try without an index to add " +
    										  "compound to the end of the list.");
    				}
    			} else {
    				player.sendRawMessage("Error setting new compound at" + key);
    			}
    		}
    	}
    	// The listing reloads even after an out-of-bounds message, showing the unchanged
    	// directory.
    	session.loadDirectory(player);
    }
    
    //Creates a new list tag in workingDirectory.
    public static void newList(Player player, String name) {
    	NBTEditorV1_4_5 session = NBTEditorV1_4_5.getSession(player);
    	
    	if (session.workingDirectory == null) {
    		player.sendRawMessage(ChatColor.RED + "You must select something to be edited first.");
    		return;
    	}
    	NBTBase workingDirectory = session.workingDirectory;
    	NBTTagList list;
    	// name does two jobs in a compound: it is the list's own tag name and its key. In a list
    	// it only names the new list, which is always appended at the end.
    	if (name == null) {
    		list = new NBTTagList();
    	} else {
    		list = new NBTTagList(name);
    	}
    	if (workingDirectory instanceof NBTTagCompound) { //compound tag.
    		// The list was built before this check, so a refusal just discards it.
    		if (name == null) {
    			player.sendRawMessage("You must specify a name when creating a tag within a compound tag.");
    			return;
    		}
    		((NBTTagCompound) workingDirectory).set(name, list);
    	} else if (workingDirectory instanceof NBTTagList) { //list tag.
    		((NBTTagList) workingDirectory).add(list);
    	}
    	session.loadDirectory(player);
    }
    
    //Creates an int tag in workingDirectory.
    public static void newInt(Player player, String name, String value) {
    	NBTEditorV1_4_5 session = NBTEditorV1_4_5.getSession(player);
    	
    	if (session.workingDirectory == null) {
    		player.sendRawMessage(ChatColor.RED + "You must select something to be edited first.");
    		return;
    	}
    	int parseInt;
    	NBTBase workingDirectory = session.workingDirectory;
    	try {
    		// The value is parsed before the name is checked, so a bad value is reported even when
    		// the name is also missing.
    		parseInt = Integer.parseInt(value);
    	} catch (Exception e) {
    		player.sendRawMessage("Value: " + "\"" + value + "\"" + " is not the correct format. Int expected.");
			return;
    	}
    	if (session.workingDirectory instanceof NBTTagCompound) { //compound tag.
    		if (name == null) {
    			player.sendRawMessage("You must specify a name when creating a tag within a compound tag.");
    			return;
    		}
    		((NBTTagCompound) workingDirectory).setInt(name, parseInt);
    	} else if (session.workingDirectory instanceof NBTTagList) { //list tag.
    		// In a list a null name appends; otherwise the name is read as the index of an
    		// existing entry to replace, always with an unnamed int tag. Example: name 1 and value
    		// 42 on a three-entry list replace the second entry with 42.
    		if (name == null) {
    			((NBTTagList) workingDirectory).add(new NBTTagInt(null, parseInt));
    		} else {
    			ArrayList<NBTBase> list = null;
    			try {
        			// NBTTagList keeps its entries in a private field named list, read by
        			// reflection so an entry can be replaced in place.
        			Field field = workingDirectory.getClass().getDeclaredField("list");
        			field.setAccessible(true);
        			@SuppressWarnings("unchecked")
    				ArrayList<NBTBase> temp = (ArrayList<NBTBase>) field.get(workingDirectory);
        			list = temp;
        		} catch (Exception e) {
        			e.printStackTrace();
        		}
        		if (list != null) {
        			// Only an existing index can be replaced; an index equal to the size is
        			// refused, and appending needs a null name.
        			if (Integer.parseInt(name) < list.size()) {
        				list.set(Integer.parseInt(name), new NBTTagInt(null, parseInt));
        			} else {
        				player.sendRawMessage("List index out of bounds. Try without an index to add " +
										   	  "int tag to the end of the list.");
        			}
        		} else {
        			player.sendRawMessage("Error setting new int at" + name);
        		}
    		}
    	}
    	// Reloads in every path that reaches here, including after a refusal message.
    	session.loadDirectory(player);
    }
    
    //Creates a byte tag in workingDirectory.
    public static void newByte(Player player, String name, String value) {
    	NBTEditorV1_4_5 session = NBTEditorV1_4_5.getSession(player);
    	
    	if (session.workingDirectory == null) {
    		player.sendRawMessage(ChatColor.RED + "You must select something to be edited first.");
    		return;
    	}
    	byte parseByte;
    	NBTBase workingDirectory = session.workingDirectory;
    	try {
    		// Same flow as newInt. Byte.parseByte accepts only -128 to 127, so a value such as 200
    		// gets the format message.
    		parseByte = Byte.parseByte(value);
    	} catch (Exception e) {
    		player.sendRawMessage("Value: " + "\"" + value + "\"" + " is not the correct format. Byte expected.");
			return;
    	}
    	if (session.workingDirectory instanceof NBTTagCompound) { //compound tag.
    		if (name == null) {
    			player.sendRawMessage("You must specify a name when creating a tag within a compound tag.");
    			return;
    		}
    		((NBTTagCompound) workingDirectory).setByte(name, parseByte);
    	} else if (session.workingDirectory instanceof NBTTagList) { //list tag.
    		// Null name appends; otherwise the name is the index of an existing entry to replace
    		// with an unnamed byte tag.
    		if (name == null) {
    			((NBTTagList) workingDirectory).add(new NBTTagByte(null, parseByte));
    		} else {
    			ArrayList<NBTBase> list = null;
    			try {
        			Field field = workingDirectory.getClass().getDeclaredField("list");
        			field.setAccessible(true);
        			@SuppressWarnings("unchecked")
    				ArrayList<NBTBase> temp = (ArrayList<NBTBase>) field.get(workingDirectory);
        			list = temp;
        		} catch (Exception e) {
        			e.printStackTrace();
        		}
        		if (list != null) {
        			// Index must be below the current size; replacing never grows the list.
        			if (Integer.parseInt(name) < list.size()) {
        				list.set(Integer.parseInt(name), new NBTTagByte(null, parseByte));
        			} else {
        				player.sendRawMessage("List index out of bounds. Try without an index to add " +
										   	  "byte tag to the end of the list.");
        			}
        		} else {
        			player.sendRawMessage("Error setting new byte at" + name);
        		}
    		}
    	}
    	session.loadDirectory(player);
    }
    
    //Creates a short tag in workingDirectory.
    public static void newShort(Player player, String name, String value) {
    	NBTEditorV1_4_5 session = NBTEditorV1_4_5.getSession(player);
    	
    	if (session.workingDirectory == null) {
    		player.sendRawMessage(ChatColor.RED + "You must select something to be edited first.");
    		return;
    	}
    	short parseShort;
    	NBTBase workingDirectory = session.workingDirectory;
    	try {
    		// Same flow as newInt. Short.parseShort accepts only -32768 to 32767, so 40000 gets
    		// the format message.
    		parseShort = Short.parseShort(value);
    	} catch (Exception e) {
    		player.sendRawMessage("Value: " + "\"" + value + "\"" + " is not the correct format. Short expected.");
			return;
    	}
    	if (session.workingDirectory instanceof NBTTagCompound) { //compound tag.
    		if (name == null) {
    			player.sendRawMessage("You must specify a name when creating a tag within a compound tag.");
    			return;
    		}
    		((NBTTagCompound) workingDirectory).setShort(name, parseShort);
    	} else if (session.workingDirectory instanceof NBTTagList) { //list tag.
    		// Null name appends; otherwise the name is the index of an existing entry to replace
    		// with an unnamed short tag.
    		if (name == null) {
    			((NBTTagList) workingDirectory).add(new NBTTagShort(null, parseShort));
    		} else {
    			ArrayList<NBTBase> list = null;
    			try {
        			Field field = workingDirectory.getClass().getDeclaredField("list");
        			field.setAccessible(true);
        			@SuppressWarnings("unchecked")
    				ArrayList<NBTBase> temp = (ArrayList<NBTBase>) field.get(workingDirectory);
        			list = temp;
        		} catch (Exception e) {
        			e.printStackTrace();
        		}
        		if (list != null) {
        			if (Integer.parseInt(name) < list.size()) {
        				list.set(Integer.parseInt(name), new NBTTagShort(null, parseShort));
        			} else {
        				player.sendRawMessage("List index out of bounds. Try without an index to add " +
										   	  "short tag to the end of the list.");
        			}
        		} else {
        			player.sendRawMessage("Error setting new short at" + name);
        		}
    		}
    	}
    	session.loadDirectory(player);
    }
    
    //Creates a double tag in workingDirectory.
    public static void newDouble(Player player, String name, String value) {
    	NBTEditorV1_4_5 session = NBTEditorV1_4_5.getSession(player);
    	
    	if (session.workingDirectory == null) {
    		player.sendRawMessage(ChatColor.RED + "You must select something to be edited first.");
    		return;
    	}
    	double parseDouble;
    	NBTBase workingDirectory = session.workingDirectory;
    	try {
    		// Same flow as newInt. Double.parseDouble also accepts forms such as 1e3 or -0.5.
    		parseDouble = Double.parseDouble(value);
    	} catch (Exception e) {
    		player.sendRawMessage("Value: " + "\"" + value + "\"" + " is not the correct format. Double expected.");
			return;
    	}
    	if (session.workingDirectory instanceof NBTTagCompound) { //compound tag.
    		if (name == null) {
    			player.sendRawMessage("You must specify a name when creating a tag within a compound tag.");
    			return;
    		}
    		((NBTTagCompound) workingDirectory).setDouble(name, parseDouble);
    	} else if (session.workingDirectory instanceof NBTTagList) { //list tag.
    		// Null name appends; otherwise the name is the index of an existing entry to replace
    		// with an unnamed double tag.
    		if (name == null) {
    			((NBTTagList) workingDirectory).add(new NBTTagDouble(null, parseDouble));
    		} else {
    			ArrayList<NBTBase> list = null;
    			try {
        			Field field = workingDirectory.getClass().getDeclaredField("list");
        			field.setAccessible(true);
        			@SuppressWarnings("unchecked")
    				ArrayList<NBTBase> temp = (ArrayList<NBTBase>) field.get(workingDirectory);
        			list = temp;
        		} catch (Exception e) {
        			e.printStackTrace();
        		}
        		if (list != null) {
        			if (Integer.parseInt(name) < list.size()) {
        				list.set(Integer.parseInt(name), new NBTTagDouble(null, parseDouble));
        			} else {
        				player.sendRawMessage("List index out of bounds. Try without an index to add " +
										   	  "double tag to the end of the list.");
        			}
        		} else {
        			player.sendRawMessage("Error setting new double at" + name);
        		}
    		}
    	}
    	session.loadDirectory(player);
    }
    
    //Creates a long tag in workingDirectory.
    public static void newLong(Player player, String name, String value) {
    	NBTEditorV1_4_5 session = NBTEditorV1_4_5.getSession(player);
    	
    	if (session.workingDirectory == null) {
    		player.sendRawMessage(ChatColor.RED + "You must select something to be edited first.");
    		return;
    	}
    	long parseLong;
    	NBTBase workingDirectory = session.workingDirectory;
    	try {
    		// Same flow as newInt. Long.parseLong takes the full 64-bit range but no decimal
    		// point, so 1.5 gets the format message.
    		parseLong = Long.parseLong(value);
    	} catch (Exception e) {
    		player.sendRawMessage("Value: " + "\"" + value + "\"" + " is not the correct format. Long expected.");
			return;
    	}
    	if (session.workingDirectory instanceof NBTTagCompound) { //compound tag.
    		if (name == null) {
    			player.sendRawMessage("You must specify a name when creating a tag within a compound tag.");
    			return;
    		}
    		((NBTTagCompound) workingDirectory).setLong(name, parseLong);
    	} else if (session.workingDirectory instanceof NBTTagList) { //list tag.
    		// Null name appends; otherwise the name is the index of an existing entry to replace
    		// with an unnamed long tag.
    		if (name == null) {
    			((NBTTagList) workingDirectory).add(new NBTTagLong(null, parseLong));
    		} else {
    			ArrayList<NBTBase> list = null;
    			try {
        			Field field = workingDirectory.getClass().getDeclaredField("list");
        			field.setAccessible(true);
        			@SuppressWarnings("unchecked")
    				ArrayList<NBTBase> temp = (ArrayList<NBTBase>) field.get(workingDirectory);
        			list = temp;
        		} catch (Exception e) {
        			e.printStackTrace();
        		}
        		if (list != null) {
        			if (Integer.parseInt(name) < list.size()) {
        				list.set(Integer.parseInt(name), new NBTTagLong(null, parseLong));
        			} else {
        				player.sendRawMessage("List index out of bounds. Try without an index to add " +
										   	  "long tag to the end of the list.");
        			}
        		} else {
        			player.sendRawMessage("Error setting new long at" + name);
        		}
    		}
    	}
    	session.loadDirectory(player);
    }
    
    //Creates a float tag in workingDirectory.
    public static void newFloat(Player player, String name, String value) {
    	NBTEditorV1_4_5 session = NBTEditorV1_4_5.getSession(player);
    	
    	if (session.workingDirectory == null) {
    		player.sendRawMessage(ChatColor.RED + "You must select something to be edited first.");
    		return;
    	}
    	float parseFloat;
    	NBTBase workingDirectory = session.workingDirectory;
    	try {
    		// Same flow as newInt. Float.parseFloat accepts decimals and exponents, such as 0.25
    		// or 2e-3.
    		parseFloat = Float.parseFloat(value);
    	} catch (Exception e) {
    		player.sendRawMessage("Value: " + "\"" + value + "\"" + " is not the correct format. Float expected.");
			return;
    	}
    	if (session.workingDirectory instanceof NBTTagCompound) { //compound tag.
    		if (name == null) {
    			player.sendRawMessage("You must specify a name when creating a tag within a compound tag.");
    			return;
    		}
    		((NBTTagCompound) workingDirectory).setFloat(name, parseFloat);
    	} else if (session.workingDirectory instanceof NBTTagList) { //list tag.
    		// Null name appends; otherwise the name is the index of an existing entry to replace
    		// with an unnamed float tag.
    		if (name == null) {
    			((NBTTagList) workingDirectory).add(new NBTTagFloat(null, parseFloat));
    		} else {
    			ArrayList<NBTBase> list = null;
    			try {
        			Field field = workingDirectory.getClass().getDeclaredField("list");
        			field.setAccessible(true);
        			@SuppressWarnings("unchecked")
    				ArrayList<NBTBase> temp = (ArrayList<NBTBase>) field.get(workingDirectory);
        			list = temp;
        		} catch (Exception e) {
        			e.printStackTrace();
        		}
        		if (list != null) {
        			if (Integer.parseInt(name) < list.size()) {
        				list.set(Integer.parseInt(name), new NBTTagFloat(null, parseFloat));
        			} else {
        				player.sendRawMessage("List index out of bounds. Try without an index to add " +
										   	  "float tag to the end of the list.");
        			}
        		} else {
        			player.sendRawMessage("Error setting new float at" + name);
        		}
    		}
    	}
    	session.loadDirectory(player);
    }
    
    //Creates a string tag in workingDirectory.
    public static void newString(Player player, String name, String value) {
    	NBTEditorV1_4_5 session = NBTEditorV1_4_5.getSession(player);
    	
    	if (session.workingDirectory == null) {
    		player.sendRawMessage(ChatColor.RED + "You must select something to be edited first.");
    		return;
    	}
    	// Each &-code from 0 to 9, a to f, k to o and r is replaced by the section-sign form used
    	// for Minecraft chat formatting, so &cHi is stored as §cHi; only lowercase letters are
    	// converted, so &C stays as typed.
    	NBTBase workingDirectory = session.workingDirectory;
    	//Replacing color formatting characters.
    	String converted = value.replaceAll("&0", "\u00A70");
    	converted = converted.replaceAll("&1", "\u00A71");
    	converted = converted.replaceAll("&2", "\u00A72");
    	converted = converted.replaceAll("&3", "\u00A73");
    	converted = converted.replaceAll("&4", "\u00A74");
    	converted = converted.replaceAll("&5", "\u00A75");
    	converted = converted.replaceAll("&6", "\u00A76");
    	converted = converted.replaceAll("&7", "\u00A77");
    	converted = converted.replaceAll("&8", "\u00A78");
    	converted = converted.replaceAll("&9", "\u00A79");
    	converted = converted.replaceAll("&a", "\u00A7a");
    	converted = converted.replaceAll("&b", "\u00A7b");
    	converted = converted.replaceAll("&c", "\u00A7c");
    	converted = converted.replaceAll("&d", "\u00A7d");
    	converted = converted.replaceAll("&e", "\u00A7e");
    	converted = converted.replaceAll("&f", "\u00A7f");
    	converted = converted.replaceAll("&k", "\u00A7k");
    	converted = converted.replaceAll("&l", "\u00A7l");
    	converted = converted.replaceAll("&m", "\u00A7m");
    	converted = converted.replaceAll("&n", "\u00A7n");
    	converted = converted.replaceAll("&o", "\u00A7o");
    	converted = converted.replaceAll("&r", "\u00A7r");
    	
    	// A string needs no parsing, so any text, the empty string included, is accepted; only a
    	// missing name in a compound is refused.
    	if (session.workingDirectory instanceof NBTTagCompound) { //compound tag.
    		if (name == null) {
    			player.sendRawMessage("You must specify a name when creating a tag within a compound tag.");
    			return;
    		}
    		((NBTTagCompound) workingDirectory).setString(name, converted);
    	} else if (session.workingDirectory instanceof NBTTagList) { //list tag.
    		// Null name appends; otherwise the name is the index of an existing entry to replace
    		// with an unnamed string tag.
    		if (name == null) {
    			((NBTTagList) workingDirectory).add(new NBTTagString(null, converted));
    		} else {
    			ArrayList<NBTBase> list = null;
    			try {
        			Field field = workingDirectory.getClass().getDeclaredField("list");
        			field.setAccessible(true);
        			@SuppressWarnings("unchecked")
    				ArrayList<NBTBase> temp = (ArrayList<NBTBase>) field.get(workingDirectory);
        			list = temp;
        		} catch (Exception e) {
        			e.printStackTrace();
        		}
        		if (list != null) {
        			if (Integer.parseInt(name) < list.size()) {
        				list.set(Integer.parseInt(name), new NBTTagString(null, converted));
        			} else {
        				player.sendRawMessage("List index out of bounds. Try without an index to add " +
										   	  "string tag to the end of the list.");
        			}
        		} else {
        			player.sendRawMessage("Error setting new string at" + name);
        		}
    		}
    	}
    	session.loadDirectory(player);
    }
    
    //Creates an int array tag in workingDirectory.
    public static void newIntArray(Player player, String name, String value) {
    	NBTEditorV1_4_5 session = NBTEditorV1_4_5.getSession(player);
    	
    	if (session.workingDirectory == null) {
    		player.sendRawMessage(ChatColor.RED + "You must select something to be edited first.");
    		return;
    	}
    	int[] array;
    	NBTBase workingDirectory = session.workingDirectory;
    	try {
    		// Comma-separated with no trimming: 1,2,3 gives three ints, but 1, 2 fails on the
    		// piece with a leading space, and an empty value fails on its single empty piece; both
    		// are reported as a format error.
    		String[] tempArray = value.split(",");
    		array = new int[tempArray.length];
    		for (int i=0; i<tempArray.length; i++) {
    			array[i] = Integer.parseInt(tempArray[i]);
    		}
    	} catch (NumberFormatException e) {
    		player.sendRawMessage("Value: " + "\"" + value + "\"" + " is not the correct format. Int array expected.");
			return;
    	}
    	if (session.workingDirectory instanceof NBTTagCompound) { //compound tag.
    		if (name == null) {
    			player.sendRawMessage("You must specify a name when creating a tag within a compound tag.");
    			return;
    		}
    		((NBTTagCompound) workingDirectory).setIntArray(name, array);
    	} else if (session.workingDirectory instanceof NBTTagList) { //list tag.
    		// Null name appends; otherwise the name is the index of an existing entry to replace
    		// with an unnamed int array tag.
    		if (name == null) {
    			((NBTTagList) workingDirectory).add(new NBTTagIntArray(null, array));
    		} else {
    			ArrayList<NBTBase> list = null;
    			try {
        			Field field = workingDirectory.getClass().getDeclaredField("list");
        			field.setAccessible(true);
        			@SuppressWarnings("unchecked")
    				ArrayList<NBTBase> temp = (ArrayList<NBTBase>) field.get(workingDirectory);
        			list = temp;
        		} catch (Exception e) {
        			e.printStackTrace();
        		}
        		if (list != null) {
        			if (Integer.parseInt(name) < list.size()) {
        				list.set(Integer.parseInt(name), new NBTTagIntArray(null, array));
        			} else {
        				player.sendRawMessage("List index out of bounds. Try without an index to add " +
										   	  "int array tag to the end of the list.");
        			}
        		} else {
        			player.sendRawMessage("Error setting new int array at" + name);
        		}
    		}
    	}
    	session.loadDirectory(player);
    }
    
    //Creates a byte array tag in workingDirectory.
    public static void newByteArray(Player player, String name, String value) {
    	NBTEditorV1_4_5 session = NBTEditorV1_4_5.getSession(player);
    	
    	if (session.workingDirectory == null) {
    		player.sendRawMessage(ChatColor.RED + "You must select something to be edited first.");
    		return;
    	}
    	byte[] array;
    	NBTBase workingDirectory = session.workingDirectory;
    	try {
    		// Same splitting as newIntArray, and each piece must lie in -128 to 127, so 1,300 is
    		// refused.
    		String[] tempArray = value.split(",");
    		array = new byte[tempArray.length];
    		for (int i=0; i<tempArray.length; i++) {
    			array[i] = Byte.parseByte(tempArray[i]);
    		}
    	} catch (NumberFormatException e) {
    		player.sendRawMessage("Value: " + "\"" + value + "\"" + " is not the correct format. Byte array expected.");
			return;
    	}
    	if (session.workingDirectory instanceof NBTTagCompound) { //compound tag.
    		if (name == null) {
    			player.sendRawMessage("You must specify a name when creating a tag within a compound tag.");
    			return;
    		}
    		((NBTTagCompound) workingDirectory).setByteArray(name, array);
    	} else if (session.workingDirectory instanceof NBTTagList) { //list tag.
    		// Null name appends; otherwise the name is the index of an existing entry to replace
    		// with an unnamed byte array tag.
    		if (name == null) {
    			((NBTTagList) workingDirectory).add(new NBTTagByteArray(null, array));
    		} else {
    			ArrayList<NBTBase> list = null;
    			try {
        			Field field = workingDirectory.getClass().getDeclaredField("list");
        			field.setAccessible(true);
        			@SuppressWarnings("unchecked")
    				ArrayList<NBTBase> temp = (ArrayList<NBTBase>) field.get(workingDirectory);
        			list = temp;
        		} catch (Exception e) {
        			e.printStackTrace();
        		}
        		if (list != null) {
        			if (Integer.parseInt(name) < list.size()) {
        				list.set(Integer.parseInt(name), new NBTTagByteArray(null, array));
        			} else {
        				player.sendRawMessage("List index out of bounds. Try without an index to add " +
										   	  "byte array tag to the end of the list.");
        			}
        		} else {
        			player.sendRawMessage("Error setting new byte array at" + name);
        		}
    		}
    	}
    	session.loadDirectory(player);
    }
    
    //Removes selected tag from workingDirectory.
    public static void removeTag(Player player, String name) {
    	NBTEditorV1_4_5 session = NBTEditorV1_4_5.getSession(player);
    	
    	if (session.workingDirectory == null) {
    		player.sendRawMessage(ChatColor.RED + "You must select something to be edited first.");
    		return;
    	}
    	NBTBase workingDirectory = session.workingDirectory;
    	// Compound entries are removed by exact key; list entries by index.
    	if (workingDirectory instanceof NBTTagCompound) { //compound tag.
    		Map<String, NBTBase> map = null;
    		try {
    			Field field = workingDirectory.getClass().getDeclaredField("map");
    			field.setAccessible(true);
    			@SuppressWarnings("unchecked")
				Map<String, NBTBase> temp = (Map<String, NBTBase>) field.get(workingDirectory);
    			map = temp;
    		} catch (Exception e) {
    			e.printStackTrace();
    		}
    		if (map != null) {
    			if (! map.containsKey(name)) {
    				player.sendRawMessage("Tag \"" + name + "\" not found.");
    				return;
    			}
    			// Removing from the backing map drops the entry from the compound in rootCompound,
    			// since the working directory is part of that tree.
    			map.remove(name);
    		}
    	} else if (workingDirectory instanceof NBTTagList) { //list tag.
    		ArrayList<NBTBase> list = null;
    		try {
    			Field field = workingDirectory.getClass().getDeclaredField("list");
    			field.setAccessible(true);
    			@SuppressWarnings("unchecked")
				ArrayList<NBTBase> temp = (ArrayList<NBTBase>) field.get(workingDirectory);
    			list = temp;
    		} catch (Exception e) {
    			e.printStackTrace();
    		}
    		if (list != null) {
    			// list.remove with an int removes by position and shifts later entries down:
    			// removing 1 from a, b, c leaves a, c, so the index labels change on the reload.
    			if (Integer.parseInt(name) >= list.size()) {
    				player.sendRawMessage("List index out of bounds.");
    				return;
    			}
    			list.remove(Integer.parseInt(name));
    		}
    	}
    	session.loadDirectory(player);
    }
    
    //Changes value of a tag in workingDirectory.
    public static void editTag(Player player, String name, String value) {
    	NBTEditorV1_4_5 session = NBTEditorV1_4_5.getSession(player);
    	
    	if (session.workingDirectory == null) {
    		player.sendRawMessage(ChatColor.RED + "You must select something to be edited first.");
    		return;
    	}
    	// Color codes are converted before the target tag's type is known, so every value passes
    	// through this, numeric ones included; a numeric value containing one of these codes then
    	// fails to parse.
    	value = value.replaceAll("&0", "\u00A70");
    	value = value.replaceAll("&1", "\u00A71");
    	value = value.replaceAll("&2", "\u00A72");
    	value = value.replaceAll("&3", "\u00A73");
    	value = value.replaceAll("&4", "\u00A74");
    	value = value.replaceAll("&5", "\u00A75");
    	value = value.replaceAll("&6", "\u00A76");
    	value = value.replaceAll("&7", "\u00A77");
    	value = value.replaceAll("&8", "\u00A78");
    	value = value.replaceAll("&9", "\u00A79");
    	value = value.replaceAll("&a", "\u00A7a");
    	value = value.replaceAll("&b", "\u00A7b");
    	value = value.replaceAll("&c", "\u00A7c");
    	value = value.replaceAll("&d", "\u00A7d");
    	value = value.replaceAll("&e", "\u00A7e");
    	value = value.replaceAll("&f", "\u00A7f");
    	value = value.replaceAll("&k", "\u00A7k");
    	value = value.replaceAll("&l", "\u00A7l");
    	value = value.replaceAll("&m", "\u00A7m");
    	value = value.replaceAll("&n", "\u00A7n");
    	value = value.replaceAll("&o", "\u00A7o");
    	value = value.replaceAll("&r", "\u00A7r");
    	NBTBase workingDirectory = session.workingDirectory;
    	// tag is found the same way as in copy: exact key in a compound, index in a list, with
    	// out-of-range indexes refused.
    	NBTBase tag = null;
    	if (workingDirectory instanceof NBTTagCompound) { //compound tag.
    		Map<String, NBTBase> map = null;
    		try {
    			Field field = workingDirectory.getClass().getDeclaredField("map");
    			field.setAccessible(true);
    			@SuppressWarnings("unchecked")
				Map<String, NBTBase> temp = (Map<String, NBTBase>) field.get(workingDirectory);
    			map = temp;
    		} catch (Exception e) {
    			e.printStackTrace();
    		}
    		if (map != null) {
    			if (! map.containsKey(name)) {
    				player.sendRawMessage("Tag \"" + name + "\" not found.");
    				return;
    			}
    			tag = map.get(name);
    		}
    	} else if (workingDirectory instanceof NBTTagList) { //list tag.
    		ArrayList<NBTBase> list = null;
    		try {
    			Field field = workingDirectory.getClass().getDeclaredField("list");
    			field.setAccessible(true);
    			@SuppressWarnings("unchecked")
				ArrayList<NBTBase> temp = (ArrayList<NBTBase>) field.get(workingDirectory);
    			list = temp;
    		} catch (Exception e) {
    			e.printStackTrace();
    		}
    		if (list != null) {
    			if (Integer.parseInt(name) >= list.size()) {
    				player.sendRawMessage("List index out of bounds.");
    				return;
    			}
    			tag = list.get(Integer.parseInt(name));
    		}
    	}
    	// The existing tag object is changed in place through its data field, so its key, list
    	// position and name stay the same; a value that fails to parse returns before the
    	// assignment, leaving the old value.
    	if (tag instanceof NBTTagInt) {
    		try {
    			((NBTTagInt) tag).data = Integer.parseInt(value);
    		} catch (NumberFormatException e) {
    			player.sendRawMessage("Value: " + "\"" + value + "\"" + " is not the correct format. Int expected.");
    			return;
    		}
    	} else if (tag instanceof NBTTagByte) {
    		try {
    			((NBTTagByte) tag).data = Byte.parseByte(value);
    		} catch (NumberFormatException e) {
    			player.sendRawMessage("Value: " + "\"" + value + "\"" + " is not the correct format. Byte expected.");
    			return;
    		}
    	} else if (tag instanceof NBTTagLong) {
    		try {
    			((NBTTagLong) tag).data = Long.parseLong(value);
    		} catch (NumberFormatException e) {
    			player.sendRawMessage("Value: " + "\"" + value + "\"" + " is not the correct format. Long expected.");
    			return;
    		}
    	} else if (tag instanceof NBTTagShort) {
    		try {
    			((NBTTagShort) tag).data = Short.parseShort(value);
    		} catch (NumberFormatException e) {
    			player.sendRawMessage("Value: " + "\"" + value + "\"" + " is not the correct format. Short expected.");
    			return;
    		}
    	} else if (tag instanceof NBTTagDouble) {
    		try {
    			((NBTTagDouble) tag).data = Double.parseDouble(value);
    		} catch (NumberFormatException e) {
    			player.sendRawMessage("Value: " + "\"" + value + "\"" + " is not the correct format. Double expected.");
    			return;
    		}
    	} else if (tag instanceof NBTTagFloat) {
    		try {
    			((NBTTagFloat) tag).data = Float.parseFloat(value);
    		} catch (NumberFormatException e) {
    			player.sendRawMessage("Value: " + "\"" + value + "\"" + " is not the correct format. Float expected.");
    			return;
    		}
    	} else if (tag instanceof NBTTagString) {
    		((NBTTagString) tag).data = value;
    	} else if (tag instanceof NBTTagIntArray) {
    		// Same comma rule as newIntArray; the whole array is replaced, so its length can
    		// change.
    		int[] array;
        	try {
        		String[] tempArray = value.split(",");
        		array = new int[tempArray.length];
        		for (int i=0; i<tempArray.length; i++) {
        			array[i] = Integer.parseInt(tempArray[i]);
        		}
        	} catch (NumberFormatException e) {
        		player.sendRawMessage("Value: " + "\"" + value + "\"" + " is not the correct format. Int array expected.");
    			return;
        	}
    		((NBTTagIntArray) tag).data = array;
    	} else if (tag instanceof NBTTagByteArray) {
    		// Same comma rule as newByteArray; each piece must lie in -128 to 127.
    		byte[] array;
        	try {
        		String[] tempArray = value.split(",");
        		array = new byte[tempArray.length];
        		for (int i=0; i<tempArray.length; i++) {
        			array[i] = Byte.parseByte(tempArray[i]);
        		}
        	} catch (NumberFormatException e) {
        		player.sendRawMessage("Value: " + "\"" + value + "\"" + " is not the correct format. Byte array expected.");
    			return;
        	}
    		((NBTTagByteArray) tag).data = array;
    	}
    	// Compound and list tags match none of the branches and are left unchanged, as is a null
    	// tag; the listing still reloads.
    	session.loadDirectory(player);
    }
    
    //Saves rootCompound back to the source object by invoking its method a(NBTTagCompound).
    public static void saveTag(Player player) {
    	NBTEditorV1_4_5 session = NBTEditorV1_4_5.getSession(player);
    	
    	if (session.workingDirectory == null) {
    		player.sendRawMessage(ChatColor.RED + "You must select something to be edited first.");
    		return;
    	}
    	// Writes the whole root compound, not just the working directory, back to the object
    	// objectLoad stored, so all edits in the tree take effect together.
    	Object object = session.source;
    	NBTTagCompound compound = session.rootCompound;
    	Class<? extends Object> clazz = object.getClass();
    	Method[] methods = clazz.getMethods();
    	for (Method method : methods) {
			// Mirrors getTag's search for b: the first public method named a with one
			// NBTTagCompound parameter is invoked, then the loop ends.
			if (method.getName() == "a" && method.getParameterTypes().length == 1) {
				if (method.getParameterTypes()[0] == NBTTagCompound.class) {
					try {
						method.setAccessible(true);
						method.invoke(object, compound);
					} catch (Exception e) {
						// A failed call is printed and reported, and the success banner below is
						// skipped.
						e.printStackTrace();
						player.sendRawMessage(ChatColor.RED + "Error saving compound tag to object.");
						return;
					}
					break;
				}
			}
    	}
    	// Reached after the loop finishes.
    	player.sendRawMessage(ChatColor.GREEN + "==================");
    	player.sendRawMessage(ChatColor.GREEN + "Tag saved to " + "object!");
    	player.sendRawMessage(ChatColor.GREEN + "==================");
    	
    }
}
