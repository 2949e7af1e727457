/*
 * Gives each player a chat-driven editor for the NBT tag tree of a clicked entity, tile entity or
 * named player on a v1_5_R3 server. A handler resolves the native server object, and objectLoad
 * reads that object's tags by reflection into a new root compound, which becomes the working
 * directory. Navigation commands move workingDirectory through nested compounds and lists and
 * record each step in pathList, which up() replays from the root. Every edit changes the loaded
 * tree in place and then re-renders and paginates it to chat. The object itself changes only when
 * saveTag writes the root compound back, and sessions live in a static map keyed by player name.
 */
package me.elronex.cubegenetics;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import net.minecraft.server.v1_5_R3.EntityPlayer;
import net.minecraft.server.v1_5_R3.NBTBase;
import net.minecraft.server.v1_5_R3.NBTTagByte;
import net.minecraft.server.v1_5_R3.NBTTagByteArray;
import net.minecraft.server.v1_5_R3.NBTTagCompound;
import net.minecraft.server.v1_5_R3.NBTTagDouble;
import net.minecraft.server.v1_5_R3.NBTTagFloat;
import net.minecraft.server.v1_5_R3.NBTTagInt;
import net.minecraft.server.v1_5_R3.NBTTagIntArray;
import net.minecraft.server.v1_5_R3.NBTTagList;
import net.minecraft.server.v1_5_R3.NBTTagLong;
import net.minecraft.server.v1_5_R3.NBTTagShort;
import net.minecraft.server.v1_5_R3.NBTTagString;
import net.minecraft.server.v1_5_R3.TileEntity;

import org.bukkit.ChatColor;
import org.bukkit.block.Block;
import org.bukkit.craftbukkit.v1_5_R3.CraftWorld;
import org.bukkit.craftbukkit.v1_5_R3.entity.CraftEntity;
import org.bukkit.craftbukkit.v1_5_R3.entity.CraftPlayer;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.util.ChatPaginator;

public class NBTEditorV1_5_R3 extends NBTEditor{
	/**
	 * Sessions keyed by player name. The map is created lazily in newSession, and getSession
	 * creates a session on first use, so callers of getSession always get an instance.
	 */
	protected static Map<String, NBTEditorV1_5_R3> playerSessions;
	
	/**
	 * Compound read from source by getTag; saveTag writes this same object back, so in-place edits
	 * anywhere below it are what get saved.
	 */
	private NBTTagCompound rootCompound;
	/**
	 * Node currently shown and edited. It stays null until an object is loaded, which is why every
	 * command checks it first; directoryChange can point it at any child tag, not only compounds
	 * and lists.
	 */
	private NBTBase workingDirectory;
	/**
	 * Detached copy made by copy(); paste and merge clone it again before inserting, so it can be
	 * reused.
	 */
	private NBTBase clipboard;
	/**
	 * Pages from the last loadDirectory or formatMacros call; nextPage, previousPage and
	 * displayPage read them.
	 */
	private ChatPaginator.ChatPage[] directoryPages;
	/**
	 * Zero-based index into directoryPages, reset to 0 whenever new pages are built.
	 */
	private int currentPage;
	/**
	 * Native object the tags came from; saveTag invokes its write method with rootCompound.
	 */
	private Object source;
	/**
	 * Keys or list indices entered since the root, in order; up() rebuilds the working directory
	 * by replaying a prefix of this list.
	 */
	private ArrayList<String> pathList;
	
	/* begin statics */
	
	/* SESSION HANDLERS */
	
	/**
	 * Creates a new instance of NBTEditor associated with the player
	 * @param player
	 */
	public static void newSession(Player player){
		// A new instance replaces any earlier session for this player, dropping its loaded tree,
		// clipboard and pages.
		NBTEditorV1_5_R3 instance = new NBTEditorV1_5_R3();
		if(playerSessions == null)
			playerSessions = new HashMap<String, NBTEditorV1_5_R3>();
		// Keyed by name rather than the Player object, so a session is found again for the same
		// name.
		playerSessions.put(player.getName(), instance);
	}
	
	/**
	 * Ends the player's NBTEditor session
	 * @param player
	 */
	public static void endSession(Player player){
		// Removes only the map entry; the tag tree is not saved here, so unsaved edits are
		// discarded.
		playerSessions.remove(player.getName());
	}
	
	/**
	 * Returns the instance of NBTEditor associated with the player
	 * @param player
	 * @return
	 */
	protected static NBTEditorV1_5_R3 getSession(Player player){
		// Missing sessions are created on demand, so every static command can dereference the
		// result without a null check.
		if(!playerSessions.containsKey(player.getName())){
			newSession(player);
		}
		// Looked up again after the possible creation so both paths return the stored instance.
		NBTEditorV1_5_R3 session = playerSessions.get(player.getName());
		return session;
	}
	
	/**
	 * Handler for all selected objects. 
	 * @param object
	 * @param player
	 */
	public static void objectLoad(Object object, Player player){
		// Loading resets the whole navigation state, but the clipboard is kept, so a tag copied
		// from one object can be pasted into another.
		NBTEditorV1_5_R3 session = getSession(player);
		// Reads a fresh compound from the object; edits act on this copy until saveTag.
		session.rootCompound = getTag(object);
		session.workingDirectory = session.rootCompound;
		session.source = object;
		// A new empty path, so up() after loading starts from this object's root.
		session.pathList = new ArrayList<String>();
		
		// Renders the root right away so the player sees what was loaded.
		session.loadDirectory(player);
	}
	
	public static void playerHandle(Player player, String playerName){
		// Online players are edited through their live server entity, offline ones through a
		// wrapper built from the name.
		if(CubeGenetics.getInstance().getServer().getPlayer(playerName) != null){
			// The server lookup is repeated for the cast; the first call only decided the branch.
			CraftPlayer craftPlayer = (CraftPlayer) CubeGenetics.getInstance().getServer().getPlayer(playerName);
			EntityPlayer rawPlayer = craftPlayer.getHandle();
			
			objectLoad(rawPlayer, player);
		}
		else{
			// The wrapper stands in as source, so getTag and saveTag call its reflective read and
			// write methods instead of an entity's.
			OfflinePlayerWrapperV1_5_R3 offlinePlayer = new OfflinePlayerWrapperV1_5_R3(playerName);
			// Only names that have played before are loaded; otherwise the player gets an error
			// and the session is left unchanged.
			if(offlinePlayer.hasPlayed()){
				objectLoad(offlinePlayer, player);
			}
			else{
				player.sendRawMessage(ChatColor.RED+"Could not find offline player: "+playerName);
			}
		}
		return;
	}
	
	/**
	 * Handler for all Entity selections. 
	 * @param player
	 * @param entity
	 */
	public static void entityHandle(Player player, Entity entity){
		// The cast assumes a CraftBukkit entity so its native handle can be reached.
		CraftEntity craftEntity = (CraftEntity) entity;
		net.minecraft.server.v1_5_R3.Entity rawEntity = craftEntity.getHandle();

		objectLoad(rawEntity, player);
	}
	
	/**
	 * Handler for all Block selections. 
	 * @param player
	 * @param block
	 */
	public static void blockHandle(Player player, Block block){
		// Stays null if the lookup throws or the block has no tile entity, and then nothing is
		// loaded and no message is sent.
		TileEntity tileEntity = null;
		try{
			CraftWorld world = (CraftWorld) player.getWorld();
			// Looks up the tile entity in the clicking player's world at the block's coordinates.
			tileEntity = world.getHandle().getTileEntity(block.getX(), block.getY(), block.getZ());
		}
		catch(Exception e){}
		if(tileEntity != null){
			objectLoad(tileEntity, player);
		}
	}
	
	//Display the working directory
	@Override
	protected void loadDirectory(Player player){
		// Stays empty when the working directory is neither a compound nor a list, for example
		// after moving into a plain value tag.
		String tagContents = "";
		
		if(workingDirectory instanceof NBTTagCompound){
			// Null existingContents makes processTag add the header; indentation starts at 0.
			tagContents = processTag((NBTTagCompound) workingDirectory, player, 0, null);
		}
		else if(workingDirectory instanceof NBTTagList){
			tagContents = processTagList((NBTTagList) workingDirectory, player, 0, null);
		}
		
		// Bukkit's paginator is called with page number, line width 65 and page height 95; the
		// first call also reports the total page count used to size the array.
		ChatPaginator.ChatPage firstPage = ChatPaginator.paginate(tagContents, 1, 65, 95);
		directoryPages = new ChatPaginator.ChatPage[firstPage.getTotalPages()];
		directoryPages[0] = firstPage;
		for(int i=1; i<directoryPages.length; i++){
			// Each page is built by paginating the whole text again with the next page number, so
			// page i+1 lands in slot i.
			directoryPages[i] = ChatPaginator.paginate(tagContents, (i+1), 65, 95);
		}
		currentPage = 0;
		// Always shows page 1 after a rebuild, so any edit sends the view back to the top.
		displayPage(player);
	}
	
	@Override
	protected void displayPage(Player player){
		for(String line : directoryPages[currentPage].getLines()){
			player.sendRawMessage(line);
		}
		// Footer shows a 1-based page number, e.g. currentPage 0 of 3 pages prints 1/3.
		player.sendRawMessage(ChatColor.DARK_GRAY+"[Page: "+ChatColor.GRAY+(currentPage+1)+"/"+directoryPages[currentPage].getTotalPages()+ChatColor.DARK_GRAY+"]");
	}
	
	protected static void displayMacros(Player player, String macros){
		NBTEditorV1_5_R3 session = getSession(player);
		// Macro text reuses the directory pager, so nextPage and previousPage then page through
		// the macros until the next directory load.
		session.formatMacros(player, macros);
	}
	
	protected void formatMacros(Player player, String macros){
		// Same paging as loadDirectory: width 65, height 95, one paginate call per page.
		ChatPaginator.ChatPage firstPage = ChatPaginator.paginate(macros, 1, 65, 95);
		directoryPages = new ChatPaginator.ChatPage[firstPage.getTotalPages()];
		directoryPages[0] = firstPage;
		for(int i=1; i<directoryPages.length; i++){
			directoryPages[i] = ChatPaginator.paginate(macros, (i+1), 65, 95);
		}
		currentPage = 0;
		displayPage(player);
	}
	
	protected static void nextPage(Player player){
		NBTEditorV1_5_R3 session = getSession(player);
		// With no pages yet, totalPages is 0, so the check below fails and the player is told they
		// are on the last page.
		int totalPages = session.directoryPages == null ? 0 : session.directoryPages[0].getTotalPages();
		// For example, with 3 pages, moving forward works from index 0 or 1 and stops at index 2.
		if(session.currentPage+1 < totalPages){
			session.currentPage++;
			session.displayPage(player);
		}
		else{
			player.sendRawMessage(ChatColor.RED+"You are already at the last page.");
		}
	}
	
	protected static void previousPage(Player player){
		NBTEditorV1_5_R3 session = getSession(player);
		// Index 0 is the first page; with no pages loaded currentPage is still 0, so this also
		// covers the empty case.
		if(session.currentPage > 0){
			session.currentPage--;
			session.displayPage(player);
		}
		else{
			player.sendRawMessage(ChatColor.RED+"You are already at the first page.");
		}
	}
	
	/**
	 * Takes a path such as Inventory, 0, tag and applies one step at a time.
	 */
	protected static void changeDirectory(Player player, String[] directoryPath){
		NBTEditorV1_5_R3 session = getSession(player);
		
		if(session.workingDirectory == null){
			player.sendRawMessage(ChatColor.RED+"No tag structure loaded. Click an object to load its tags.");
			return;
		}
		
		// Walks down a step per element, stopping early once a step fails.
		for(int i=0; i<directoryPath.length; i++){
			NBTBase directory = session.workingDirectory;
			session.directoryChange(player, directoryPath[i]);
			// Compares references: a failed step leaves workingDirectory unchanged, so the rest of
			// the path is skipped, while the steps already taken are kept.
			if(session.workingDirectory == directory) break;
		}
		// Rendered once after the whole path, not after each step.
		session.loadDirectory(player);
	}
	
	protected static void changeDirectory(Player player, String directory){
		NBTEditorV1_5_R3 session = getSession(player);
		
		if(session.workingDirectory == null){
			player.sendRawMessage(ChatColor.RED+"No tag structure loaded. Click an object to load its tags.");
			return;
		}
		
		// Single-step variant; on failure directoryChange has already told the player, and the
		// unchanged directory is shown again.
		session.directoryChange(player, directory);
		session.loadDirectory(player);
	}
	
	//Generic directory change
	@Override
	protected void directoryChange(Player player, String directory){
		// Compound children are found through NBTTagCompound's private map field by reflection.
		if(workingDirectory instanceof NBTTagCompound){
			NBTTagCompound compound = (NBTTagCompound) workingDirectory;
			Map<String, NBTBase> map = null;
			try{
				Field mapField = compound.getClass().getDeclaredField("map");
				mapField.setAccessible(true);
				map = (Map<String, NBTBase>) mapField.get(compound);
			}catch(Exception e){
				e.printStackTrace();
			}
			if(map != null){
				// Keys are matched case-insensitively, so "inventory" finds "Inventory"; if two
				// keys differ only in case, the first in map iteration order wins.
				Iterator<String> iterator = map.keySet().iterator();
				NBTBase newDirectory = null;
				while(iterator.hasNext()){
					String key = iterator.next();
					if(key.equalsIgnoreCase(directory)){
						newDirectory = map.get(key);
						break;
					}
				}
				// Returns before touching pathList, so a missing key leaves both the directory and
				// the path unchanged.
				if(newDirectory == null){
					player.sendRawMessage(ChatColor.RED+"\nDirectory: "+directory+ " not found.");
					return;
				}
				// The child may be a plain value tag, not only a container; loadDirectory then
				// renders nothing for it.
				workingDirectory = newDirectory;
			}
		}
		else if(workingDirectory instanceof NBTTagList){
			NBTTagList list = (NBTTagList) workingDirectory;
			NBTBase newDirectory = null;
			try{
				// The name is read as a list index; any exception from parsing or lookup is
				// reported as not found and returns early.
				newDirectory = list.get(Integer.parseInt(directory));
			}catch(Exception e){
				player.sendRawMessage(ChatColor.RED+"\nDirectory not found.");
				return;
			}
			workingDirectory = newDirectory;
		}
		
		// up() sets pathList to null before replaying, so it is recreated here on the first
		// replayed step.
		if(pathList == null){
			pathList = new ArrayList<String>();
		}
		// Stores the text the player typed, not the matched key, so replaying it later goes
		// through the same case-insensitive match.
		pathList.add(directory);
	}
	
	public static void up(Player player){
		// Default of one level.
		up(player, 1);
	}
	
	public static void up(Player player, int levels){
		NBTEditorV1_5_R3 session = getSession(player);
		if(session.workingDirectory == null){
			player.sendRawMessage(ChatColor.RED+"No tag structure loaded. Click an object to load its tags.");
			return;
		}
		else if(session.workingDirectory == session.rootCompound){
			player.sendRawMessage(ChatColor.RED+"This is the root directory.");
			return;
		}
		
		// Copied because the replay below rebuilds pathList through directoryChange.
		ArrayList<String> pathBackup = new ArrayList<String>(session.pathList);
		session.pathList = null;
		session.workingDirectory = session.rootCompound;
		// Replays all but the last levels steps from the root: with path Inventory, 0, tag and
		// levels 1, it replays Inventory then 0; when levels is at least the path length, nothing
		// is replayed and the root is shown.
		for(int i=0; i<pathBackup.size()-levels; i++){
			session.directoryChange(player, pathBackup.get(i));
		}
		session.loadDirectory(player);
	}

	public static void copy(Player player){
		NBTEditorV1_5_R3 session = getSession(player);
		if(session.workingDirectory == null){
			player.sendRawMessage(ChatColor.RED+"You must select something to be edited first.");
			return;
		}
		
		// Copies the whole working directory, so a later paste inserts it as a new child wherever
		// the player is.
		session.clipboard = session.workingDirectory.clone();
		player.sendRawMessage(session.clipboard.toString()+" copied.");
	}
	
	public static void copy(Player player, String name){
		NBTEditorV1_5_R3 session = getSession(player);
		if(session.workingDirectory == null){
			player.sendRawMessage(ChatColor.RED+"You must select something to be edited first.");
			return;
		}
		
		NBTBase workingDirectory = session.workingDirectory;
		NBTBase tag = null;
		if(workingDirectory instanceof NBTTagCompound){
			Map<String, NBTBase> map = null;
			try{
				// Named copy reads the private map directly, and the lookup is case-sensitive,
				// unlike directory changes.
				Field field = workingDirectory.getClass().getDeclaredField("map");
				field.setAccessible(true);
				map = (Map<String, NBTBase>) field.get(workingDirectory);
			}catch(Exception e){
				e.printStackTrace();
			}
			if(map != null){
				if(map.containsKey(name)){
					tag = map.get(name);
				}
				else{
					player.sendRawMessage(ChatColor.RED+"\n Tag \""+name+"\" not found.");
					return;
				}
			}
		}
		else if(workingDirectory instanceof NBTTagList){
			ArrayList<NBTBase> list = null;
			try{
				// Lists are read through NBTTagList's private list field to check the index
				// against its size.
				Field field = workingDirectory.getClass().getDeclaredField("list");
				field.setAccessible(true);
				list = (ArrayList<NBTBase>) field.get(workingDirectory);
			}catch(Exception e){
				e.printStackTrace();
			}
			if(list != null){
				// The name must parse as an integer here; it is compared with the size before the
				// get.
				if(Integer.parseInt(name) < list.size()){
					tag = list.get(Integer.parseInt(name));
				}
				else{
					player.sendRawMessage(ChatColor.RED+"\nList index out of bounds.");
					return;
				}
			}
		}
		
		if(tag != null){
			// Cloned so later edits to the tree do not change what was copied.
			session.clipboard = tag.clone();
			player.sendRawMessage(ChatColor.GREEN+session.clipboard.toString()+" copied.");
		}
	}
	
	public static void paste(Player player, String name){
		NBTEditorV1_5_R3 session = getSession(player);
		if(session.workingDirectory == null){
			player.sendRawMessage(ChatColor.RED+"You must select something to be edited first.");
			return;
		}
		
		NBTBase tag = null;
		if(session.clipboard != null){
			// Cloned per paste, so pasting the same clipboard twice gives two separate tags rather
			// than one shared object.
			tag = session.clipboard.clone();
			if(session.workingDirectory instanceof NBTTagCompound){
				// With no name given, the tag's own stored name is used as the key.
				if(name != null){
					((NBTTagCompound) session.workingDirectory).set(name, tag);
				}
				else{
					((NBTTagCompound) session.workingDirectory).set(tag.getName(), tag);
				}
			}
			else if(session.workingDirectory instanceof NBTTagList){
				((NBTTagList) session.workingDirectory).add(tag);
			}
			// Shown again only when something was pasted; an empty clipboard just prints a
			// message.
			session.loadDirectory(player);
		}
		else{
			player.sendRawMessage(ChatColor.RED+"Nothing to paste.");
		}
	}
	
	public static void merge(Player player){
		NBTEditorV1_5_R3 session = getSession(player);
		if(session.workingDirectory == null){
			player.sendRawMessage(ChatColor.RED+"You must select something to be edited first.");
			return;
		}
		
		NBTBase tag = null;
		if(session.clipboard != null){
			// Works on a clone, so the merged entries are not shared with the clipboard.
			tag = session.clipboard.clone();
		}
		else{
			player.sendRawMessage(ChatColor.RED+"Nothing to merge.");
			return;
		}
		// A compound clipboard merges its entries, not itself: each key overwrites or adds a key
		// in a compound target, or is appended to a list target.
		if(tag instanceof NBTTagCompound){
			Map<String, NBTBase> map = null;
			try{
				Field mapField = tag.getClass().getDeclaredField("map");
				mapField.setAccessible(true);
				// Reads the clone's private map to iterate its entries.
				map = (Map<String, NBTBase>) mapField.get(tag);
			}catch(Exception e){
				e.printStackTrace();
			}
			if(map != null){
				Iterator<String> iterator = map.keySet().iterator();
				while(iterator.hasNext()){
					String key = iterator.next();
					NBTBase value = map.get(key);
					if(session.workingDirectory instanceof NBTTagCompound){
						((NBTTagCompound) session.workingDirectory).set(key, value);
					}
					else if(session.workingDirectory instanceof NBTTagList){
						((NBTTagList) session.workingDirectory).add(value);
					}
				}
			}
		}
		else if(tag instanceof NBTTagList){
			NBTTagList list = (NBTTagList) tag;
			// A list clipboard is spread by index: into a compound, entries go under keys "0", "1"
			// and so on, overwriting keys of the same name; into a list they are appended in
			// order.
			for(int i=0; i<list.size(); i++){
				NBTBase entry = list.get(i);
				if(session.workingDirectory instanceof NBTTagCompound){
					((NBTTagCompound) session.workingDirectory).set(Integer.toString(i), entry);
				}
				else if(session.workingDirectory instanceof NBTTagList){
					((NBTTagList) session.workingDirectory).add(entry);
				}
			}
		}
		else{
			// Plain value tags cannot be merged, so they are refused and nothing changes.
			player.sendRawMessage(ChatColor.RED+"Clipboard is not a compound or list.");
			return;
		}
		
		session.loadDirectory(player);
	}
	
	public static void renameTag(Player player, String name, String newName){
		NBTEditorV1_5_R3 session = getSession(player);
		if(session.workingDirectory == null){
			player.sendRawMessage(ChatColor.RED+"You must select something to be edited first.");
			return;
		}
		
		NBTBase workingDirectory = session.workingDirectory;
		NBTBase tag = null;
		// Renaming only works in compounds; list elements are addressed by position and have no
		// key to change.
		if(workingDirectory instanceof NBTTagCompound){
			Map<String, NBTBase> map = null;
			try{
				Field field = workingDirectory.getClass().getDeclaredField("map");
				field.setAccessible(true);
				// Done through the private map so the existing tag object keeps its identity,
				// along with any children under it.
				map = (Map<String, NBTBase>) field.get(workingDirectory);
			}catch(Exception e){
				e.printStackTrace();
			}
			if(map != null){
				if(map.containsKey(name)){
					tag = map.get(name);
					// Removed before the put, so renaming to the same name still leaves exactly
					// one entry.
					map.remove(name);					
					map.put(newName, tag);
					// Keeps the tag's own name equal to its new key, which paste uses when no name
					// is given.
					tag.setName(newName);
					session.loadDirectory(player);
				}
				
				else{
					player.sendRawMessage(ChatColor.RED+"\n Tag \""+name+"\" not found.");
					return;
				}
			}
		}
		else{
			player.sendRawMessage(ChatColor.RED+"Cannot rename contents of lists.");
		}
	}
	
	/**
	 * Retrieves the NBTTagComound from any Object into which it can be retrieved.
	 * @param <T>
	 * @param object
	 * @return
	 */
	protected static <T> NBTTagCompound getTag(T object){
		// Filled by the object's own method when one is found; if none matches or all calls fail,
		// this empty compound is returned.
		NBTTagCompound compound = new NBTTagCompound();
		Class<?> clazz = object.getClass();//Get all the method for this entity class
		// getMethods lists only public methods, including inherited ones.
		Method[] methods = clazz.getMethods();
		for(Method method : methods){
			//We know that the method must be called c (or b), and its argument must be an NBTTagCompound
			if((method.getName() == "c" || method.getName() == "b") && method.getParameterTypes().length == 1 && method.getParameterTypes()[0] == NBTTagCompound.class){
				try{
					method.setAccessible(true);
					method.invoke(object, compound);
					// Returns after the first successful call; a call that throws is printed and
					// the search goes on to the next candidate.
					return compound;
				}
				catch(Exception e){
					e.printStackTrace();
				}
			}
		}
		return compound;
	}
	
	
	
	/**
	 * Renders a compound as indented text and recurses into child compounds and lists, threading
	 * one growing string through the calls.
	 */
	protected static String processTag(NBTTagCompound compound, Player player, int indents, String existingContents){
		Map<String, NBTBase> map = null;
		String tagContents = "";
		// Only the top-level call passes null, so the header is written once per render.
		if(existingContents == null){
			tagContents += "\n";
			tagContents += ChatColor.GOLD+"[====================================]";
			tagContents += "\n\n";
			// Calls getSession, which creates a session if none exists; the root is recognised by
			// reference.
			tagContents += "Contents of: "+((compound == getSession(player).rootCompound) ? "root directory" : compound.getName());
			tagContents += ChatColor.RESET;
			tagContents += "\n\n";
		}
		else{
			tagContents = existingContents;
		}
		
		//Gets internal map from NBTTagCompound
		try{
			// Entries are read from the private map field; if that fails, only the header (or the
			// text passed in) is returned.
			Field mapField = compound.getClass().getDeclaredField("map");
			mapField.setAccessible(true);
			map = (Map<String, NBTBase>) mapField.get(compound);
		}catch(Exception e){
			e.printStackTrace();
		}
		if(map != null){
			Iterator<String> iterator = map.keySet().iterator();
			
			// Builds the indent prefix: indents minus one blocks of six spaces, then an arrow. For
			// indents 2 the prefix is six spaces followed by "--> "; for 0 it is just the gray
			// color code.
			String result = ""+ChatColor.GRAY;
			for(int i=0; i<indents; i++){
				if(i<indents-1){
					result = result.concat("      ");
				}
				else{
					result = result.concat(ChatColor.GRAY+"--> ");
				}
			}
			
			while(iterator.hasNext()){
				String key = iterator.next();
				NBTBase value = map.get(key);
				// Type ids 10 and 9 are the compound and list types checked below; their value is
				// left blank because their children are listed underneath. The type name comes
				// from NBTBase.getTagName.
				tagContents = tagContents.concat(result.concat(ChatColor.DARK_AQUA+key+": "+ChatColor.RESET+((value.getTypeId() == 10 || value.getTypeId() == 9) ? "" : value.toString())+ChatColor.GRAY+"    ("+NBTBase.getTagName(value.getTypeId())+")"+" \n"));
				if(value instanceof NBTTagCompound){
					// Recursion goes one level deeper and returns the extended string, which
					// replaces the accumulated contents.
					tagContents = processTag((NBTTagCompound) value, player, indents+1, tagContents);
				}
				else if(value instanceof NBTTagList){
					tagContents = processTagList((NBTTagList) value, player, indents+1, tagContents);
				}
			}
		}
		return tagContents;
	}
	
	/**
	 * Same rendering as processTag, but children are labelled with their index instead of a key.
	 */
	protected static String processTagList(NBTTagList list, Player player, int indents, String existingContents){
		String tagContents;
		if(existingContents == null){
			tagContents = "\n";
			tagContents += ChatColor.GOLD+"[====================================]";
			tagContents += "\n\n";
			// A list header always uses the list's own name, since only a compound can be the
			// session root.
			tagContents += "Contents of: "+list.getName();
			tagContents += ChatColor.RESET;
			tagContents += "\n\n";
		}
		else{
			tagContents = existingContents;
		}
		
		String result = ""+ChatColor.GRAY;
		// Same indent prefix as processTag: six spaces per extra level, then an arrow.
		for(int i=0; i<indents; i++){
			if(i<indents-1){
				result = result.concat("      ");
			}
			else{
				result = result.concat(ChatColor.GRAY+"--> ");
			}
		}
		for(int i=0; i<list.size(); i++){
			NBTBase entry = list.get(i);
			// Each line shows the index, the value (blank for compounds and lists) and the type
			// name.
			tagContents = tagContents.concat(result.concat(ChatColor.DARK_AQUA+""+i+": "+ChatColor.RESET+((entry.getTypeId() == 10 || entry.getTypeId() == 9) ? "" : entry.toString())+ChatColor.GRAY+"    ("+NBTBase.getTagName(entry.getTypeId())+")"+" \n"));
			if(entry instanceof NBTTagCompound){
				tagContents = processTag((NBTTagCompound) entry, player, indents+1, tagContents);
			}
			else if(entry instanceof NBTTagList){
				tagContents = processTagList((NBTTagList) entry, player, indents+1, tagContents);
			}
		}
		
		return tagContents;
	}
	
	
	
	public static void newCompound(Player player, String key, String name){
		NBTEditorV1_5_R3 session = getSession(player);
		if(session.workingDirectory == null){
			player.sendRawMessage(ChatColor.RED+"You must select something to be edited first.");
			return;
		}
		
		NBTBase workingDirectory = session.workingDirectory;
		// In a compound the key is required, while name sets only the new compound's own stored
		// name.
		if(workingDirectory instanceof NBTTagCompound){
			NBTTagCompound compound;
			if(key == null){
				player.sendRawMessage(ChatColor.RED+"You must specify a name when creating a tag within a compound tag.");
				return;
			}
			if(name == null){
				compound = new NBTTagCompound();
			}
			else{
				compound = new NBTTagCompound(name);
			}
			((NBTTagCompound) workingDirectory).setCompound(key, compound);
		}
		else if(workingDirectory instanceof NBTTagList){
			NBTTagCompound compound = new NBTTagCompound();
			// In a list with no key, the new compound is appended to the end.
			if(key == null){
				((NBTTagList) workingDirectory).add(compound);
			}
			else{
				try{
					// The parse only validates the key; it is parsed again below for the bounds
					// check and the set.
					Integer.parseInt(key);
				}catch(Exception e){
					player.sendRawMessage(ChatColor.RED+"Argument must be a list index number.");
					return;
				}
				ArrayList<NBTBase> list = null;
				try{
					Field field = workingDirectory.getClass().getDeclaredField("list");
					field.setAccessible(true);
					list = (ArrayList<NBTBase>) field.get(workingDirectory);
				}catch(Exception e){
					e.printStackTrace();
				}
				if(list != null){
					if(Integer.parseInt(key) < list.size()){
						// Replaces the element at that index through the private list rather than
						// inserting, so the list size stays the same.
						list.set(Integer.parseInt(key), compound);
					}
					else{
						player.sendRawMessage(ChatColor.RED+"List index out of bounds. Try without an index to add compound to the end of the list.");
					}
				}
				else{
					player.sendRawMessage(ChatColor.RED+"Error setting new compound at"+key);
				}
			}
		}
		
		session.loadDirectory(player);
	}
	
	public static void newList(Player player, String name){
		NBTEditorV1_5_R3 session = getSession(player);
		if(session.workingDirectory == null){
			player.sendRawMessage(ChatColor.RED+"You must select something to be edited first.");
			return;
		}
		
		NBTBase workingDirectory = session.workingDirectory;
		NBTTagList list;
		// The single name argument is both the key in a compound and the list's own stored name.
		if(name == null){
			list = new NBTTagList();
		}
		else{
			list = new NBTTagList(name);
		}
		
		if(workingDirectory instanceof NBTTagCompound){
			if(name == null){
				player.sendRawMessage(ChatColor.RED+"You must specify a name when creating a tag within a compound tag.");
				return;
			}
			((NBTTagCompound) workingDirectory).set(name, list);
		}
		else if(workingDirectory instanceof NBTTagList){
			((NBTTagList) workingDirectory).add(list);
		}
		
		session.loadDirectory(player);
	}
	
	public static void newInt(Player player, String name, String value){
		NBTEditorV1_5_R3 session = getSession(player);
		if(session.workingDirectory == null){
			player.sendRawMessage(ChatColor.RED+"You must select something to be edited first.");
			return;
		}
		
		NBTBase workingDirectory = session.workingDirectory;
		int parseInt;
		try{
			// The value is parsed before the target is checked, so a bad value is reported first
			// and nothing changes.
			parseInt = Integer.parseInt(value);
		}catch(Exception e){
			player.sendRawMessage(ChatColor.RED+"Value: \""+value+"\" is not the correct format. Int expected.");
			return;
		}
		
		if(session.workingDirectory instanceof NBTTagCompound){
			if(name == null){
				player.sendRawMessage(ChatColor.RED+"You must specify a name when creating a tag within a compound tag.");
				return;
			}
			((NBTTagCompound) workingDirectory).setInt(name, parseInt);
		}
		else if(session.workingDirectory instanceof NBTTagList){
			// In a list, no name appends; a name is read as an index into the list and replaces
			// the element there.
			if(name == null){
				((NBTTagList) workingDirectory).add(new NBTTagInt(null, parseInt));
			}
			else{
				ArrayList<NBTBase> list = null;
				try{
					Field field = workingDirectory.getClass().getDeclaredField("list");
					field.setAccessible(true);
					list = (ArrayList<NBTBase>) field.get(workingDirectory);
				}catch(Exception e){
					e.printStackTrace();
				}
				if(list != null){
					// Only indices below the size are accepted, so this can replace an element but
					// not grow the list.
					if(Integer.parseInt(name) < list.size()){
						list.set(Integer.parseInt(name), new NBTTagInt(null, parseInt));
					}
					else{
						player.sendRawMessage(ChatColor.RED+"List index out of bounds. Try without an index to add int tag to the end of the list.");
					}
				}
				else{
					player.sendRawMessage(ChatColor.RED+"Error setting new int at"+name);
				}
			}
		}
		session.loadDirectory(player);
	}
	
	public static void newByte(Player player, String name, String value){
		NBTEditorV1_5_R3 session = getSession(player);
		if(session.workingDirectory == null){
			player.sendRawMessage(ChatColor.RED+"You must select something to be edited first.");
			return;
		}
		
		NBTBase workingDirectory = session.workingDirectory;
		byte parseByte;
		try{
			// Byte.parseByte accepts -128 to 127, so "200" is refused with the format message.
			parseByte = Byte.parseByte(value);
		}catch(Exception e){
			player.sendRawMessage(ChatColor.RED+"Value: \""+value+"\" is not the correct format. Byte expected.");
			return;
		}
		
		if(session.workingDirectory instanceof NBTTagCompound){
			if(name == null){
				player.sendRawMessage(ChatColor.RED+"You must specify a name when creating a tag within a compound tag.");
				return;
			}
			((NBTTagCompound) workingDirectory).setByte(name, parseByte);
		}
		else if(session.workingDirectory instanceof NBTTagList){
			if(name == null){
				((NBTTagList) workingDirectory).add(new NBTTagByte(null, parseByte));
			}
			else{
				ArrayList<NBTBase> list = null;
				try{
					Field field = workingDirectory.getClass().getDeclaredField("list");
					field.setAccessible(true);
					list = (ArrayList<NBTBase>) field.get(workingDirectory);
				}catch(Exception e){
					e.printStackTrace();
				}
				if(list != null){
					if(Integer.parseInt(name) < list.size()){
						list.set(Integer.parseInt(name), new NBTTagByte(null, parseByte));
					}
					else{
						player.sendRawMessage(ChatColor.RED+"List index out of bounds. Try without an index to add byte tag to the end of the list.");
					}
				}
				else{
					player.sendRawMessage(ChatColor.RED+"Error setting new byte at"+name);
				}
			}
		}
		session.loadDirectory(player);
	}
	
	public static void newShort(Player player, String name, String value){
		NBTEditorV1_5_R3 session = getSession(player);
		if(session.workingDirectory == null){
			player.sendRawMessage(ChatColor.RED+"You must select something to be edited first.");
			return;
		}
		
		NBTBase workingDirectory = session.workingDirectory;
		short parseShort;
		try{
			// Short.parseShort accepts -32768 to 32767; anything else gets the format message.
			parseShort = Short.parseShort(value);
		}catch(Exception e){
			player.sendRawMessage(ChatColor.RED+"Value: \""+value+"\" is not the correct format. Short expected.");
			return;
		}
		
		if(session.workingDirectory instanceof NBTTagCompound){
			if(name == null){
				player.sendRawMessage(ChatColor.RED+"You must specify a name when creating a tag within a compound tag.");
				return;
			}
			((NBTTagCompound) workingDirectory).setShort(name, parseShort);
		}
		else if(session.workingDirectory instanceof NBTTagList){
			if(name == null){
				((NBTTagList) workingDirectory).add(new NBTTagShort(null, parseShort));
			}
			else{
				ArrayList<NBTBase> list = null;
				try{
					Field field = workingDirectory.getClass().getDeclaredField("list");
					field.setAccessible(true);
					list = (ArrayList<NBTBase>) field.get(workingDirectory);
				}catch(Exception e){
					e.printStackTrace();
				}
				if(list != null){
					if(Integer.parseInt(name) < list.size()){
						list.set(Integer.parseInt(name), new NBTTagShort(null, parseShort));
					}
					else{
						player.sendRawMessage(ChatColor.RED+"List index out of bounds. Try without an index to add short tag to the end of the list.");
					}
				}
				else{
					player.sendRawMessage(ChatColor.RED+"Error setting new short at"+name);
				}
			}
		}
		session.loadDirectory(player);
	}
	
	public static void newDouble(Player player, String name, String value){
		NBTEditorV1_5_R3 session = getSession(player);
		if(session.workingDirectory == null){
			player.sendRawMessage(ChatColor.RED+"You must select something to be edited first.");
			return;
		}
		
		NBTBase workingDirectory = session.workingDirectory;
		double parseDouble;
		try{
			// Double parsing also accepts forms such as "1e3", stored as 1000.0.
			parseDouble = Double.parseDouble(value);
		}catch(Exception e){
			player.sendRawMessage(ChatColor.RED+"Value: \""+value+"\" is not the correct format. Double expected.");
			return;
		}
		
		if(session.workingDirectory instanceof NBTTagCompound){
			if(name == null){
				player.sendRawMessage(ChatColor.RED+"You must specify a name when creating a tag within a compound tag.");
				return;
			}
			((NBTTagCompound) workingDirectory).setDouble(name, parseDouble);
		}
		else if(session.workingDirectory instanceof NBTTagList){
			if(name == null){
				((NBTTagList) workingDirectory).add(new NBTTagDouble(null, parseDouble));
			}
			else{
				ArrayList<NBTBase> list = null;
				try{
					Field field = workingDirectory.getClass().getDeclaredField("list");
					field.setAccessible(true);
					list = (ArrayList<NBTBase>) field.get(workingDirectory);
				}catch(Exception e){
					e.printStackTrace();
				}
				if(list != null){
					if(Integer.parseInt(name) < list.size()){
						list.set(Integer.parseInt(name), new NBTTagDouble(null, parseDouble));
					}
					else{
						player.sendRawMessage(ChatColor.RED+"List index out of bounds. Try without an index to add double tag to the end of the list.");
					}
				}
				else{
					player.sendRawMessage(ChatColor.RED+"Error setting new double at"+name);
				}
			}
		}
		session.loadDirectory(player);
	}
	
	public static void newLong(Player player, String name, String value){
		NBTEditorV1_5_R3 session = getSession(player);
		if(session.workingDirectory == null){
			player.sendRawMessage(ChatColor.RED+"You must select something to be edited first.");
			return;
		}
		
		NBTBase workingDirectory = session.workingDirectory;
		long parseLong;
		try{
			// Long.parseLong takes plain decimal digits only; a suffix such as "5L" gets the
			// format message.
			parseLong = Long.parseLong(value);
		}catch(Exception e){
			player.sendRawMessage(ChatColor.RED+"Value: \""+value+"\" is not the correct format. Long expected.");
			return;
		}
		
		if(session.workingDirectory instanceof NBTTagCompound){
			if(name == null){
				player.sendRawMessage(ChatColor.RED+"You must specify a name when creating a tag within a compound tag.");
				return;
			}
			((NBTTagCompound) workingDirectory).setLong(name, parseLong);
		}
		else if(session.workingDirectory instanceof NBTTagList){
			if(name == null){
				((NBTTagList) workingDirectory).add(new NBTTagLong(null, parseLong));
			}
			else{
				ArrayList<NBTBase> list = null;
				try{
					Field field = workingDirectory.getClass().getDeclaredField("list");
					field.setAccessible(true);
					list = (ArrayList<NBTBase>) field.get(workingDirectory);
				}catch(Exception e){
					e.printStackTrace();
				}
				if(list != null){
					if(Integer.parseInt(name) < list.size()){
						list.set(Integer.parseInt(name), new NBTTagLong(null, parseLong));
					}
					else{
						player.sendRawMessage(ChatColor.RED+"List index out of bounds. Try without an index to add long tag to the end of the list.");
					}
				}
				else{
					player.sendRawMessage(ChatColor.RED+"Error setting new long at"+name);
				}
			}
		}
		session.loadDirectory(player);
	}
	
	public static void newFloat(Player player, String name, String value){
		NBTEditorV1_5_R3 session = getSession(player);
		if(session.workingDirectory == null){
			player.sendRawMessage(ChatColor.RED+"You must select something to be edited first.");
			return;
		}
		
		NBTBase workingDirectory = session.workingDirectory;
		float parseFloat;
		try{
			// Float parsing also accepts a trailing f, so "2.5f" is stored as 2.5.
			parseFloat = Float.parseFloat(value);
		}catch(Exception e){
			player.sendRawMessage(ChatColor.RED+"Value: \""+value+"\" is not the correct format. Float expected.");
			return;
		}
		
		if(session.workingDirectory instanceof NBTTagCompound){
			if(name == null){
				player.sendRawMessage(ChatColor.RED+"You must specify a name when creating a tag within a compound tag.");
				return;
			}
			((NBTTagCompound) workingDirectory).setFloat(name, parseFloat);
		}
		else if(session.workingDirectory instanceof NBTTagList){
			if(name == null){
				((NBTTagList) workingDirectory).add(new NBTTagFloat(null, parseFloat));
			}
			else{
				ArrayList<NBTBase> list = null;
				try{
					Field field = workingDirectory.getClass().getDeclaredField("list");
					field.setAccessible(true);
					list = (ArrayList<NBTBase>) field.get(workingDirectory);
				}catch(Exception e){
					e.printStackTrace();
				}
				if(list != null){
					if(Integer.parseInt(name) < list.size()){
						list.set(Integer.parseInt(name), new NBTTagFloat(null, parseFloat));
					}
					else{
						player.sendRawMessage(ChatColor.RED+"List index out of bounds. Try without an index to add float tag to the end of the list.");
					}
				}
				else{
					player.sendRawMessage(ChatColor.RED+"Error setting new float at"+name);
				}
			}
		}
		session.loadDirectory(player);
	}
	
	public static void newString(Player player, String name, String value){
		NBTEditorV1_5_R3 session = getSession(player);
		if(session.workingDirectory == null){
			player.sendRawMessage(ChatColor.RED+"You must select something to be edited first.");
			return;
		}
		
		NBTBase workingDirectory = session.workingDirectory;
		// Each ampersand code is turned into Bukkit's chat color character before storing, so
		// "&aHi" is stored as green "Hi"; these patterns contain no regex metacharacters, so
		// replaceAll matches them literally.
		String formatted = value.replaceAll("&0", ""+ChatColor.BLACK);
		formatted = formatted.replaceAll("&1", ""+ChatColor.DARK_BLUE);
		formatted = formatted.replaceAll("&2", ""+ChatColor.DARK_GREEN);
		formatted = formatted.replaceAll("&3", ""+ChatColor.DARK_AQUA);
		formatted = formatted.replaceAll("&4", ""+ChatColor.DARK_RED);
		formatted = formatted.replaceAll("&5", ""+ChatColor.DARK_PURPLE);
		formatted = formatted.replaceAll("&6", ""+ChatColor.GOLD);
		formatted = formatted.replaceAll("&7", ""+ChatColor.GRAY);
		formatted = formatted.replaceAll("&8", ""+ChatColor.DARK_GRAY);
		formatted = formatted.replaceAll("&9", ""+ChatColor.BLUE);
		formatted = formatted.replaceAll("&a", ""+ChatColor.GREEN);
		formatted = formatted.replaceAll("&b", ""+ChatColor.AQUA);
		formatted = formatted.replaceAll("&c", ""+ChatColor.RED);
		formatted = formatted.replaceAll("&d", ""+ChatColor.LIGHT_PURPLE);
		formatted = formatted.replaceAll("&e", ""+ChatColor.YELLOW);
		formatted = formatted.replaceAll("&f", ""+ChatColor.WHITE);
		formatted = formatted.replaceAll("&k", ""+ChatColor.MAGIC);
		formatted = formatted.replaceAll("&l", ""+ChatColor.BOLD);
		formatted = formatted.replaceAll("&m", ""+ChatColor.STRIKETHROUGH);
		formatted = formatted.replaceAll("&n", ""+ChatColor.UNDERLINE);
		formatted = formatted.replaceAll("&o", ""+ChatColor.ITALIC);
		formatted = formatted.replaceAll("&r", ""+ChatColor.RESET);
		
		// Unlike the numeric creators, the value is not checked first; the color-translated string
		// is stored as given.
		if(session.workingDirectory instanceof NBTTagCompound){
			if(name == null){
				player.sendRawMessage(ChatColor.RED+"You must specify a name when creating a tag within a compound tag.");
				return;
			}
			((NBTTagCompound) workingDirectory).setString(name, formatted);
		}
		else if(session.workingDirectory instanceof NBTTagList){
			if(name == null){
				((NBTTagList) workingDirectory).add(new NBTTagString(null, formatted));
			}
			else{
				ArrayList<NBTBase> list = null;
				try{
					Field field = workingDirectory.getClass().getDeclaredField("list");
					field.setAccessible(true);
					list = (ArrayList<NBTBase>) field.get(workingDirectory);
				}catch(Exception e){
					e.printStackTrace();
				}
				if(list != null){
					if(Integer.parseInt(name) < list.size()){
						list.set(Integer.parseInt(name), new NBTTagString(null, formatted));
					}
					else{
						player.sendRawMessage(ChatColor.RED+"List index out of bounds. Try without an index to add string tag to the end of the list.");
					}
				}
				else{
					player.sendRawMessage(ChatColor.RED+"Error setting new string at"+name);
				}
			}
		}
		session.loadDirectory(player);
	}
	
	public static void newIntArray(Player player, String name, String value){
		NBTEditorV1_5_R3 session = getSession(player);
		if(session.workingDirectory == null){
			player.sendRawMessage(ChatColor.RED+"You must select something to be edited first.");
			return;
		}
		
		NBTBase workingDirectory = session.workingDirectory;
		int[] array;
		try{
			// The value is a comma-separated list: "1,2,3" becomes {1, 2, 3}, while "1, 2" is
			// refused because " 2" does not parse.
			String[] tempArray = value.split(",");
			array = new int[tempArray.length];
			for(int i=0; i<tempArray.length; i++){
				array[i] = Integer.parseInt(tempArray[i]);
			}
		}
		catch(NumberFormatException e){
			player.sendRawMessage(ChatColor.RED+"Value: \""+value+"\" is not the correct format. Int array expected.");
			return;
		}
		
		if(session.workingDirectory instanceof NBTTagCompound){
			if(name == null){
				player.sendRawMessage(ChatColor.RED+"You must specify a name when creating a tag within a compound tag.");
				return;
			}
			((NBTTagCompound) workingDirectory).setIntArray(name, array);
		}
		else if(session.workingDirectory instanceof NBTTagList){
			if(name == null){
				((NBTTagList) workingDirectory).add(new NBTTagIntArray(null, array));
			}
			else{
				ArrayList<NBTBase> list = null;
				try{
					Field field = workingDirectory.getClass().getDeclaredField("list");
					field.setAccessible(true);
					list = (ArrayList<NBTBase>) field.get(workingDirectory);
				}catch(Exception e){
					e.printStackTrace();
				}
				if(list != null){
					if(Integer.parseInt(name) < list.size()){
						list.set(Integer.parseInt(name), new NBTTagIntArray(null, array));
					}
					else{
						player.sendRawMessage(ChatColor.RED+"List index out of bounds. Try without an index to add int array tag to the end of the list.");
					}
				}
				else{
					player.sendRawMessage(ChatColor.RED+"Error setting new int array at"+name);
				}
			}
		}
		session.loadDirectory(player);
	}
	
	public static void newByteArray(Player player, String name, String value){
		NBTEditorV1_5_R3 session = getSession(player);
		if(session.workingDirectory == null){
			player.sendRawMessage(ChatColor.RED+"You must select something to be edited first.");
			return;
		}
		NBTBase workingDirectory = session.workingDirectory;
		byte[] array;
		try{
			// Same comma format as int arrays, with each element limited to -128 to 127.
			String[] tempArray = value.split(",");
			array = new byte[tempArray.length];
			for(int i=0; i<tempArray.length; i++){
				array[i] = Byte.parseByte(tempArray[i]);
			}
		}
		catch(NumberFormatException e){
			player.sendRawMessage(ChatColor.RED+"Value: \""+value+"\" is not the correct format. Byte array expected.");
			return;
		}
		if(session.workingDirectory instanceof NBTTagCompound){
			if(name == null){
				player.sendRawMessage(ChatColor.RED+"You must specify a name when creating a tag within a compound tag.");
				return;
			}
			((NBTTagCompound) workingDirectory).setByteArray(name, array);
		}
		else if(session.workingDirectory instanceof NBTTagList){
			if(name == null){
				((NBTTagList) workingDirectory).add(new NBTTagByteArray(null, array));
			}
			else{
				ArrayList<NBTBase> list = null;
				try{
					Field field = workingDirectory.getClass().getDeclaredField("list");
					field.setAccessible(true);
					list = (ArrayList<NBTBase>) field.get(workingDirectory);
				}catch(Exception e){
					e.printStackTrace();
				}
				if(list != null){
					if(Integer.parseInt(name) < list.size()){
						list.set(Integer.parseInt(name), new NBTTagByteArray(null, array));
					}
					else{
						player.sendRawMessage(ChatColor.RED+"List index out of bounds. Try without an index to add byte array tag to the end of the list.");
					}
				}
				else{
					player.sendRawMessage(ChatColor.RED+"Error setting new byte array at"+name);
				}
			}
		}
		session.loadDirectory(player);
	}
	
	
	
	public static void removeTag(Player player, String name){
		NBTEditorV1_5_R3 session = getSession(player);
		if(session.workingDirectory == null){
			player.sendRawMessage(ChatColor.RED+"You must select something to be edited first.");
			return;
		}
		
		NBTBase workingDirectory = session.workingDirectory;
		if(workingDirectory instanceof NBTTagCompound){
			Map<String, NBTBase> map = null;
			try{
				// Removal goes through the private map with an exact, case-sensitive key.
				Field field = workingDirectory.getClass().getDeclaredField("map");
				field.setAccessible(true);
				map = (Map<String, NBTBase>) field.get(workingDirectory);
			}catch(Exception e){
				e.printStackTrace();
			}
			if(map != null){
				if(map.containsKey(name)){
					map.remove(name);
				}
				else{
					player.sendRawMessage(ChatColor.RED+"Tag \""+name+"\" not found.");
					return;
				}
			}
		}
		else if(workingDirectory instanceof NBTTagList){
			ArrayList<NBTBase> list = null;
			try{
				Field field = workingDirectory.getClass().getDeclaredField("list");
				field.setAccessible(true);
				list = (ArrayList<NBTBase>) field.get(workingDirectory);
			}catch(Exception e){
				e.printStackTrace();
			}
			if(list != null){
				if(Integer.parseInt(name) < list.size()){
					// parseInt returns a primitive int, so this calls remove by index, not remove
					// by value; later elements shift down by one.
					list.remove(Integer.parseInt(name));
				}
				else{
					player.sendRawMessage(ChatColor.RED+"List index out of bounds.");
					return;
				}
			}
		}
		
		session.loadDirectory(player);
	}
	
	public static void editTag(Player player, String name, String value){
		NBTEditorV1_5_R3 session = getSession(player);
		if(session.workingDirectory == null){
			player.sendRawMessage(ChatColor.RED+"You must select something to be edited first.");
			return;
		}
		
		// Color codes are translated for every edit, before the tag type is known, so a code
		// inside a numeric value makes it fail to parse.
		value = value.replaceAll("&0", ""+ChatColor.BLACK);
		value = value.replaceAll("&1", ""+ChatColor.DARK_BLUE);
		value = value.replaceAll("&2", ""+ChatColor.DARK_GREEN);
		value = value.replaceAll("&3", ""+ChatColor.DARK_AQUA);
		value = value.replaceAll("&4", ""+ChatColor.DARK_RED);
		value = value.replaceAll("&5", ""+ChatColor.DARK_PURPLE);
		value = value.replaceAll("&6", ""+ChatColor.GOLD);
		value = value.replaceAll("&7", ""+ChatColor.GRAY);
		value = value.replaceAll("&8", ""+ChatColor.DARK_GRAY);
		value = value.replaceAll("&9", ""+ChatColor.BLUE);
		value = value.replaceAll("&a", ""+ChatColor.GREEN);
		value = value.replaceAll("&b", ""+ChatColor.AQUA);
		value = value.replaceAll("&c", ""+ChatColor.RED);
		value = value.replaceAll("&d", ""+ChatColor.LIGHT_PURPLE);
		value = value.replaceAll("&e", ""+ChatColor.YELLOW);
		value = value.replaceAll("&f", ""+ChatColor.WHITE);
		value = value.replaceAll("&k", ""+ChatColor.MAGIC);
		value = value.replaceAll("&l", ""+ChatColor.BOLD);
		value = value.replaceAll("&m", ""+ChatColor.STRIKETHROUGH);
		value = value.replaceAll("&n", ""+ChatColor.UNDERLINE);
		value = value.replaceAll("&o", ""+ChatColor.ITALIC);
		value = value.replaceAll("&r", ""+ChatColor.RESET);
		
		NBTBase workingDirectory = session.workingDirectory;
		NBTBase tag = null;
		// The target is found by exact key in a compound or by index in a list; the tag object is
		// then changed in place.
		if(workingDirectory instanceof NBTTagCompound){
			Map<String, NBTBase> map = null;
			try{
				Field field = workingDirectory.getClass().getDeclaredField("map");
				field.setAccessible(true);
				map = (Map<String, NBTBase>) field.get(workingDirectory);
			}catch(Exception e){
				e.printStackTrace();
			}
			if(map != null){
				if(map.containsKey(name)){
					tag = map.get(name);
				}
				else{
					player.sendRawMessage(ChatColor.RED+"Tag \""+name+"\" not found.");
					return;
				}
			}
		}
		else if(workingDirectory instanceof NBTTagList){
			ArrayList<NBTBase> list = null;
			try{
				Field field = workingDirectory.getClass().getDeclaredField("list");
				field.setAccessible(true);
				list = (ArrayList<NBTBase>) field.get(workingDirectory);
			}catch(Exception e){
				e.printStackTrace();
			}
			if(list != null){
				if(Integer.parseInt(name) < list.size()){
					tag = list.get(Integer.parseInt(name));
				}
				else{
					player.sendRawMessage(ChatColor.RED+"List index out of bounds.");
					return;
				}
			}
		}
		
		// Each branch writes the tag's public data field with the value parsed for that type; a
		// parse failure returns before anything changes.
		if(tag instanceof NBTTagInt){
			try{
				((NBTTagInt) tag).data = Integer.parseInt(value);
			}catch(NumberFormatException e){
				player.sendRawMessage(ChatColor.RED+"Value: \""+value+"\" is not the correct format. Int expected.");
				return;
			}
		}
		else if(tag instanceof NBTTagByte){
			try{
				((NBTTagByte) tag).data = Byte.parseByte(value);
			}catch(NumberFormatException e){
				player.sendRawMessage(ChatColor.RED+"Value: \""+value+"\" is not the correct format. Byte expected.");
				return;
			}
		}
		else if(tag instanceof NBTTagLong){
			try{
				((NBTTagLong) tag).data = Long.parseLong(value);
			}catch(NumberFormatException e){
				player.sendRawMessage(ChatColor.RED+"Value: \""+value+"\" is not the correct format. Long expected.");
				return;
			}
		}
		else if(tag instanceof NBTTagShort){
			try{
				((NBTTagShort) tag).data = Short.parseShort(value);
			}catch(NumberFormatException e){
				player.sendRawMessage(ChatColor.RED+"Value: \""+value+"\" is not the correct format. Short expected.");
				return;
			}
		}
		else if(tag instanceof NBTTagDouble){
			try{
				((NBTTagDouble) tag).data = Double.parseDouble(value);
			}catch(NumberFormatException e){
				player.sendRawMessage(ChatColor.RED+"Value: \""+value+"\" is not the correct format. Double expected.");
				return;
			}
		}
		else if(tag instanceof NBTTagFloat){
			try{
				((NBTTagFloat) tag).data = Float.parseFloat(value);
			}catch(NumberFormatException e){
				player.sendRawMessage(ChatColor.RED+"Value: \""+value+"\" is not the correct format. Float expected.");
				return;
			}
		}
		else if(tag instanceof NBTTagString){
			((NBTTagString) tag).data = value;
		}
		else if(tag instanceof NBTTagIntArray){
			int[] array;
			try{
				String[] tempArray = value.split(",");
				array = new int[tempArray.length];
				for(int i=0; i<tempArray.length; i++){
					array[i] = Integer.parseInt(tempArray[i]);
				}
			}
			catch(NumberFormatException e){
				player.sendRawMessage(ChatColor.RED+"Value: \""+value+"\" is not the correct format. Int array expected.");
				return;
			}
			((NBTTagIntArray) tag).data = array;
		}
		else if(tag instanceof NBTTagByteArray){
			byte[] array;
			try{
				String[] tempArray = value.split(",");
				array = new byte[tempArray.length];
				for(int i=0; i<tempArray.length; i++){
					array[i] = Byte.parseByte(tempArray[i]);
				}
			}
			catch(NumberFormatException e){
				player.sendRawMessage(ChatColor.RED+"Value: \""+value+"\" is not the correct format. Byte array expected.");
				return;
			}
			((NBTTagByteArray) tag).data = array;
		}
		// Compound and list targets match no branch, and neither does a lookup that came back
		// null; the directory is then shown again unchanged.
		session.loadDirectory(player);
	}
	
	public static void saveTag(Player player){
		NBTEditorV1_5_R3 session = getSession(player);
		if(session.workingDirectory == null){
			player.sendRawMessage(ChatColor.RED+"You must select something to be edited first.");
			return;
		}
		// Writes back to the same object read in objectLoad; for an offline player that is the
		// wrapper.
		Object object = session.source;
		NBTTagCompound compound = session.rootCompound;
		Class<?> clazz = object.getClass();//Get all the method for this entity class
		Method[] methods = clazz.getMethods();
		for(Method method : methods){
			//We know that the method must be called f(or a), and its argument must be an NBTTagCompound
			if((method.getName() == "f" || method.getName() == "a") && method.getParameterTypes().length == 1 && method.getParameterTypes()[0] == NBTTagCompound.class){
				try{
					method.setAccessible(true);
					method.invoke(object, compound);
					// Stops after the first successful write, so only one matching method is
					// called.
					break;
				}
				catch(Exception e){
					e.printStackTrace();
					// A failed call stops the save and reports it, without trying other
					// candidates.
					player.sendRawMessage(ChatColor.RED+"Error saving compound tag to object.");
					return;
				}
			}
		}
		// The success message is sent even when no matching method was found and nothing was
		// written.
		player.sendRawMessage(ChatColor.GREEN+"==================");
		player.sendRawMessage(ChatColor.GREEN+"Tag saved to object!");
		player.sendRawMessage(ChatColor.GREEN+"==================");
	}
}
