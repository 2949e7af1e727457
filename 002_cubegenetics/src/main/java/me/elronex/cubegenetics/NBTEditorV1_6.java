/*
 * Lets a player browse and edit the NBT data of an online or offline player, an entity or a
 * block's tile entity from chat, with one editing session per player name. Loading an object
 * copies its data into a root compound through a reflectively found method, and later edits change
 * only that copy. A working directory walks down the tree by path segments, and every edit
 * re-renders the current node as paginated chat text. saveTag hands the root compound back to the
 * source object through another reflectively found method. Compound and list contents are reached
 * through their private "map" and "list" fields by reflection.
 */
package me.elronex.cubegenetics;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import net.minecraft.server.v1_6_R1.EntityPlayer;
import net.minecraft.server.v1_6_R1.NBTBase;
import net.minecraft.server.v1_6_R1.NBTTagByte;
import net.minecraft.server.v1_6_R1.NBTTagByteArray;
import net.minecraft.server.v1_6_R1.NBTTagCompound;
import net.minecraft.server.v1_6_R1.NBTTagDouble;
import net.minecraft.server.v1_6_R1.NBTTagFloat;
import net.minecraft.server.v1_6_R1.NBTTagInt;
import net.minecraft.server.v1_6_R1.NBTTagIntArray;
import net.minecraft.server.v1_6_R1.NBTTagList;
import net.minecraft.server.v1_6_R1.NBTTagLong;
import net.minecraft.server.v1_6_R1.NBTTagShort;
import net.minecraft.server.v1_6_R1.NBTTagString;
import net.minecraft.server.v1_6_R1.TileEntity;

import org.bukkit.ChatColor;
import org.bukkit.block.Block;
import org.bukkit.craftbukkit.v1_6_R1.CraftWorld;
import org.bukkit.craftbukkit.v1_6_R1.entity.CraftEntity;
import org.bukkit.craftbukkit.v1_6_R1.entity.CraftPlayer;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.util.ChatPaginator;
import org.bukkit.util.ChatPaginator.ChatPage;

/**
 * NBT editor based on NMS methods.
 * NMS revision # v1_6_R1.
 */
public class NBTEditorV1_6 extends NBTEditor{
	
	/**
	 * Sessions keyed by player name, created lazily on the first newSession call; a player's
	 * session survives until endSession removes it.
	 */
	protected static Map<String, NBTEditorV1_6> playerSessions;

	/**
	 * Compound produced by getTag when an object is loaded; all edits act on this tree, and
	 * saveTag is the only place it is written back to source.
	 */
	private NBTTagCompound rootCompound;
	/**
	 * Node currently being viewed and edited; it starts as rootCompound, and up() compares it to
	 * rootCompound by identity to detect the root.
	 */
	private NBTBase workingDirectory;
	/**
	 * Detached clone taken by copy; paste and merge clone it again, so it can be pasted any number
	 * of times without sharing nodes with the tree.
	 */
	private NBTBase clipboard;
	/**
	 * Pages of the last rendered text, either a tag listing or macros; nextPage and previousPage
	 * move through whichever was rendered last.
	 */
	private ChatPage[] directoryPages;
	private int currentPage;
	/**
	 * Object whose data was loaded; saveTag invokes its write-back method with rootCompound.
	 */
	private Object source;
	/**
	 * Path segments from the root to workingDirectory, stored as the player typed them; up()
	 * replays a prefix of them to rebuild the position.
	 */
	private ArrayList<String> pathList;
	
	/**
	 * Replaces any existing session for this name, which discards its loaded tree, clipboard and
	 * pages.
	 */
	public static void newSession(Player player){
		NBTEditorV1_6 instance = new NBTEditorV1_6();
		if(playerSessions == null) playerSessions = new HashMap<String, NBTEditorV1_6>();
		playerSessions.put(player.getName(), instance);
	}
	
	/**
	 * Dropping the map entry discards the tree, clipboard and path; a later getSession for the
	 * same name starts an empty session.
	 */
	public static void endSession(Player player){
		playerSessions.remove(player.getName());
	}
	
	/**
	 * Every static command goes through here, so a player without a session silently gets a fresh,
	 * empty one, and the caller's workingDirectory null check then reports that nothing is loaded.
	 */
	protected static NBTEditorV1_6 getSession(Player player){
		if(!playerSessions.containsKey(player.getName())) newSession(player);
		NBTEditorV1_6 session = playerSessions.get(player.getName());
		return session;
	}
	
	/**
	 * Assuming valid workingDirectory set.
	 * @param p
	 */
	@Override
	protected void loadDirectory(Player p){
		// A working directory that is neither a compound nor a list, such as a primitive tag
		// reached by changing directory, leaves this empty, so an empty page is shown.
		String tagContents = "";
		if(workingDirectory instanceof NBTTagCompound) tagContents = processTag((NBTTagCompound)workingDirectory, p, 0, null);
		else if(workingDirectory instanceof NBTTagList) tagContents = processTagList((NBTTagList)workingDirectory, p, 0, null);
		
		// Bukkit's paginator re-splits the whole text on every call at a line width of 65 and a
		// page height of 95, so each page is fetched separately and the first call supplies the
		// page count used to size the array.
		ChatPage firstPage = ChatPaginator.paginate(tagContents, 1, 65, 95);
		directoryPages = new ChatPage[firstPage.getTotalPages()];
		directoryPages[0] = firstPage;
		for(int i=1;i<directoryPages.length;i++){
			directoryPages[i] = ChatPaginator.paginate(tagContents, i+1, 65, 95);
		}
		// Every reload resets to the first page, so any edit or navigation returns the player to
		// page 1.
		currentPage = 0; // Pages start from 0, not 1.
		displayPage(p);
	}
	
	@Override
	protected void displayPage(Player p){
		// currentPage is zero-based, while the footer below prints currentPage+1; with three
		// pages, index 2 shows as "3/3".
		String[] lines = directoryPages[this.currentPage].getLines();
		for(String line : lines) p.sendRawMessage(line);
		p.sendRawMessage(ChatColor.DARK_GRAY+"[Page: "+ChatColor.GRAY+(currentPage+1)+"/"+directoryPages[currentPage].getTotalPages()+ChatColor.DARK_GRAY+"]");
	}
	
	protected static void displayMacros(Player p, String macros){
		// Goes through getSession, so showing macros to a player with no session creates an empty
		// one first.
		getSession(p).formatMacros(p, macros);
	}
	
	protected void formatMacros(Player p, String macros){
		// Uses the same pagination as loadDirectory but overwrites directoryPages, so after this,
		// page commands move through the macro text instead of the tag listing.
		ChatPage firstPage = ChatPaginator.paginate(macros, 1, 65, 95);
		directoryPages = new ChatPage[firstPage.getTotalPages()];
		directoryPages[0] = firstPage;
		for(int i=1;i<directoryPages.length;i++){
			directoryPages[i] = ChatPaginator.paginate(macros, i+1, 65, 95);
		}
		currentPage = 0; // Pages start from 0, not 1.
		displayPage(p);
	}
	
	protected static void nextPage(Player p){
		NBTEditorV1_6 session = NBTEditorV1_6.getSession(p);
		// No pages yet counts as zero pages, so the check below fails and the player is told they
		// are at the last page.
		int totalPages = session.directoryPages == null ? 0 : session.directoryPages[0].getTotalPages();
		// Allows moving only while the next zero-based index is below the page count; with 4
		// pages, currentPage can rise to 3 at most.
		if(session.currentPage+1 < totalPages){
			session.currentPage++;
			session.displayPage(p);
		} else{
			p.sendRawMessage(ChatColor.RED+"You are already at the last page.");
		}
	}
	
	protected static void previousPage(Player p){
		NBTEditorV1_6 session = NBTEditorV1_6.getSession(p);
		if(session.currentPage>0){
			session.currentPage--;
			session.displayPage(p);
		} else{
			p.sendRawMessage(ChatColor.RED+"You are already at the first page.");
		}
	}
	
	/**
	 * Walks a multi-segment path relative to the current node, then renders once at the end.
	 */
	protected static void changeDirectory(Player p, String[] directoryPath){
		NBTEditorV1_6 session = NBTEditorV1_6.getSession(p);
		if(session.workingDirectory == null){
			p.sendRawMessage(ChatColor.RED+"No tag structure loaded. Click an object to load its tags.");
			return;
		}
		// traverse path from current
		for(int i=0;i<directoryPath.length;i++){
			// Keeps the node before the step; an unchanged node means the segment was not found,
			// and the walk stops so later segments are not tried from the wrong place.
			NBTBase directory = session.workingDirectory;
			session.directoryChange(p, directoryPath[i]);
			if(session.workingDirectory == directory) break;
		}
		session.loadDirectory(p);
	}
	
	/**
	 * Moves a single segment and re-renders even when the segment was not found, so the player
	 * sees the unchanged directory after the error.
	 */
	protected static void changeDirectory(Player p, String directory){
		NBTEditorV1_6 session = NBTEditorV1_6.getSession(p);
		if(session.workingDirectory == null){
			p.sendRawMessage(ChatColor.RED+"No tag structure loaded. Click an object to load its tags.");
			return;
		}
		session.directoryChange(p, directory);
		session.loadDirectory(p);
	}
	
	@Override
	protected void directoryChange(Player p, String directory){
		// Result of the lookup; any child may be chosen, including primitive tags, since its type
		// is not checked.
		NBTBase newDirectory = null;
		if(workingDirectory instanceof NBTTagCompound){
			NBTTagCompound compound = (NBTTagCompound)workingDirectory;
			Map<String, NBTBase> map = null;
			try {
				// NBTTagCompound keeps its children in a private field named "map", read by
				// reflection; if that fails, map stays null and the directory does not change.
				Field mapField = compound.getClass().getDeclaredField("map");
				mapField.setAccessible(true);
				map = (Map<String, NBTBase>) mapField.get(compound);
			} catch (Exception e) {
				e.printStackTrace();
			}
			if(map != null){
				Iterator<String> iterator = map.keySet().iterator();
				// Matching ignores case and takes the first hit in iteration order, so "inventory"
				// opens "Inventory"; other commands look keys up with exact case.
				while(iterator.hasNext()){ // case insensitive
					String key = iterator.next();
					if(key.equalsIgnoreCase(directory)){
						newDirectory = map.get(key); // we found the directory we want to change to
						break;
					}
				}
				if(newDirectory == null){
					p.sendRawMessage(ChatColor.RED+"\nDirectory: "+directory+" not found.");
					return;
				}
				workingDirectory = newDirectory;
			}
		} else if(workingDirectory instanceof NBTTagList){
			NBTTagList list = (NBTTagList)workingDirectory;
			try{
				// Segments in a list are read as zero-based indices; a non-number or an index the
				// list cannot return lands in the catch, reports an error and leaves the directory
				// unchanged.
				newDirectory = list.get(Integer.parseInt(directory));
			} catch(Exception e){
				p.sendRawMessage(ChatColor.RED+"\nDirectory not found.");
				return;
			}
			workingDirectory = newDirectory;
		}
		// Appends only after a successful move, or when the current node is neither a compound nor
		// a list, so pathList mirrors how up() can replay the walk.
		if(pathList == null) pathList = new ArrayList<String>();
		pathList.add(directory);
	}
	
	/**
	 * Moves one level toward the root.
	 */
	public static void up(Player p){
		NBTEditorV1_6.up(p, 1);
	}
	
	public static void up(Player p, int levels){
		NBTEditorV1_6 session = NBTEditorV1_6.getSession(p);
		if(session.workingDirectory == null){
			p.sendRawMessage(ChatColor.RED+"No tag structure loaded. Click an object to load its tags.");
			return;
		}
		// Compared by identity with rootCompound, so only the root itself is refused.
		if(session.workingDirectory == session.rootCompound){
			p.sendRawMessage(ChatColor.RED+"This is the root directory.");
			return;
		}
		// Rebuilds the position from the root by replaying the first size-minus-levels segments;
		// for path [Inventory, 0, tag] and levels 1, it replays Inventory and 0. directoryChange
		// re-appends each replayed segment, so pathList is reset first and recreated there.
		ArrayList<String> pathBackup = new ArrayList<String>(session.pathList);
		session.pathList = null;
		session.workingDirectory = session.rootCompound;
		// When levels is at least the path length, no segment is replayed and the player lands on
		// the root.
		for(int i=0;i<pathBackup.size()-levels;i++) session.directoryChange(p, pathBackup.get(i));
		session.loadDirectory(p);
	}
	
	/**
	 * Copy the working directory into clipboard. If no directory is selected, notify the player.
	 * @param p
	 */
	public static void copy(Player p){
		NBTEditorV1_6 session = NBTEditorV1_6.getSession(p);
		if(session.workingDirectory == null){
			p.sendRawMessage(ChatColor.RED+"You must select something to be edited first.");
			return;
		}
		// The clone detaches the clipboard from the tree, so later edits to the working directory
		// do not change what was copied.
		session.clipboard = session.workingDirectory.clone();
		p.sendRawMessage(session.clipboard.toString()+" copied."); // @TODO output a better message
	}
	
	/**
	 * Copy a sub-directory with String name into clipboard.
	 * @param p
	 * @param name
	 */
	public static void copy(Player p, String name){
		// Copies one child of the working directory, looked up by exact key in a compound or by
		// index in a list.
		NBTEditorV1_6 session = NBTEditorV1_6.getSession(p);
		if(session.workingDirectory == null){
			p.sendRawMessage(ChatColor.RED+"You must select something to be edited first.");
			return;
		}
		NBTBase dir = session.workingDirectory;
		NBTBase copy = null;
		if(dir instanceof NBTTagCompound){
			Map<String, NBTBase> map = null;
			try {
				Field field = dir.getClass().getDeclaredField("map");
				field.setAccessible(true);
				map = (Map<String, NBTBase>) field.get(dir);
			} catch (Exception e) {
				e.printStackTrace();
			}
			if(map != null){
				// This lookup is case-sensitive, unlike directoryChange; "inventory" does not
				// match "Inventory" here.
				if(!map.containsKey(name)){
					p.sendRawMessage(ChatColor.RED+"\n Tag \""+name+"\" not found.");
					return;
				}
				copy = map.get(name);
			}
		} else if(dir instanceof NBTTagList){
			ArrayList<NBTBase> list = null;
			try {
				// NBTTagList keeps its elements in a private field named "list", read by
				// reflection.
				Field field = dir.getClass().getDeclaredField("list");
				field.setAccessible(true);
				list = (ArrayList<NBTBase>) field.get(dir);
			} catch (Exception e) {
				e.printStackTrace();
			}
			if(list != null){
				// Only the upper bound is checked here.
				if(Integer.parseInt(name) >= list.size()){
					p.sendRawMessage(ChatColor.RED+"\nList index out of bounds.");
					return;
				}
				copy = list.get(Integer.parseInt(name));
			}
		}
		// copy stays null when the reflective read fails or the working directory is neither a
		// compound nor a list, and then nothing is copied and no message is sent.
		if(copy != null){
			session.clipboard = copy.clone();
			p.sendRawMessage(ChatColor.GREEN+session.clipboard.toString()+" copied."); // @TODO output a better message
		}
	}
	
	/**
	 * If the clipboard contains a NBTBase object, this method will clone the object in clipboard and insert it to the working dir. In a compound, any existing tag with the same name is overwritten; in a list, it is appended. Refreshes screen.
	 * @param p
	 */
	public static void paste(Player p, String name){
		// Needs both a working directory and a clipboard; each paste works on a fresh clone, so
		// pasting twice gives two independent tags.
		NBTEditorV1_6 session = NBTEditorV1_6.getSession(p);
		if(session.workingDirectory == null){
			p.sendRawMessage(ChatColor.RED+"You must select something to be edited first.");
			return;
		}
		NBTBase paste = null;
		if(session.clipboard != null){
			paste = session.clipboard.clone();
			if(session.workingDirectory instanceof NBTTagCompound){
				// With no name, the key is the clipboard tag's own name, so a tag copied as
				// "Health" pastes back under "Health".
				if(name != null) ((NBTTagCompound) session.workingDirectory).set(name, paste);
				else((NBTTagCompound) session.workingDirectory).set(paste.getName(), paste);
			}else if(session.workingDirectory instanceof NBTTagList) ((NBTTagList) session.workingDirectory).add(paste);
		} else {
			p.sendRawMessage(ChatColor.RED+"Nothing to paste.");
			return;
		}
		// Reached only after a paste; the empty-clipboard branch returns without re-rendering.
		session.loadDirectory(p);
	}
	
	/**
	 * Merges items in clipboard into working directory. If working directory is a CompoundTag, existing tags with the same name are overwritten.
	 * @param p
	 */
	public static void merge(Player p){
		// Adds each child of the clipboard to the working directory, unlike paste, which inserts
		// the clipboard tag itself.
		NBTEditorV1_6 session = NBTEditorV1_6.getSession(p);
		if(session.workingDirectory == null){
			p.sendRawMessage(ChatColor.RED+"You must select something to be edited first.");
			return;
		}
		NBTBase paste = null;
		if(session.clipboard == null){
			p.sendRawMessage(ChatColor.RED+"Nothing to merge.");
			return;
		}
		// Cloning once before the loop means the merged children are new nodes, not shared with
		// the clipboard.
		paste = session.clipboard.clone();
		if(paste instanceof NBTTagCompound){
			Map<String, NBTBase> copyMap = null;
			try {
				// Reads the cloned compound's private "map" to iterate its entries; on failure
				// nothing is merged but the directory is still re-rendered.
				Field field = paste.getClass().getDeclaredField("map");
				field.setAccessible(true);
				copyMap = (Map<String, NBTBase>) field.get(paste);
			} catch (Exception e) {
				e.printStackTrace();
			}
			if(copyMap != null){
				Iterator<String> iterator = copyMap.keySet().iterator();
				while(iterator.hasNext()){
					String key = iterator.next();
					NBTBase value = copyMap.get(key);
					// Into a compound, each entry is set under its key, overwriting an existing
					// key; into a list, only the values are appended and the keys are dropped.
					if(session.workingDirectory instanceof NBTTagCompound) ((NBTTagCompound) session.workingDirectory).set(key, value);
					else if(session.workingDirectory instanceof NBTTagList) ((NBTTagList) session.workingDirectory).add(value);
				}
			}
		} else if(paste instanceof NBTTagList){
			NBTTagList copyList = (NBTTagList) paste;
			// A list merged into a compound uses the element index as its key; a clipboard list of
			// three elements becomes keys "0", "1" and "2".
			for(int i=0;i<copyList.size();i++){
				NBTBase value = copyList.get(i);
				if(session.workingDirectory instanceof NBTTagCompound) ((NBTTagCompound) session.workingDirectory).set(Integer.toString(i), value);
				else if(session.workingDirectory instanceof NBTTagList) ((NBTTagList) session.workingDirectory).add(value);
			}
		} else {
			// Clipboard holds a primitive tag, which has no children to merge.
			p.sendRawMessage(ChatColor.RED+"Clipboard is not a compound or list.");
			return;
		}
		session.loadDirectory(p);
	}
	
	/**
	 * Renames a compound child in place by re-keying the private map.
	 */
	public static void renameTag(Player p, String oldName, String newName){
		NBTEditorV1_6 session = NBTEditorV1_6.getSession(p);
		if(session.workingDirectory == null){
			p.sendRawMessage(ChatColor.RED+"You must select something to be edited first.");
			return;
		}
		NBTBase dir = session.workingDirectory;
		NBTBase value = null;
		if(dir instanceof NBTTagCompound){
			Map<String, NBTBase> map = null;
			try {
				Field field = dir.getClass().getDeclaredField("map");
				field.setAccessible(true);
				map = (Map<String, NBTBase>) field.get(dir);
			} catch (Exception e) {
				e.printStackTrace();
			}
			if(map != null){
				// Exact-case lookup of the old key; a missing key stops here before anything
				// changes.
				if(!map.containsKey(oldName)){
					p.sendRawMessage(ChatColor.RED+"\n Tag \""+oldName+"\" not found.");
					return;
				}
				value = map.get(oldName);
				// Removal comes before put, so renaming to the same name keeps the tag; an
				// existing tag under newName is overwritten by put.
				map.remove(oldName);
				map.put(newName, value);
				// The tag also carries its own name, which is updated so it matches its new key.
				value.setName(newName);
				session.loadDirectory(p);
			}
		} else{
			p.sendRawMessage(ChatColor.RED+"Cannot rename contents of lists.");
		}
	}
	
	/**
	 * Initiate the editing process by sending the objects root tag compound to the output.
	 * @param object
	 */
	public static void objectLoad(Object object, Player p){
		// Resets the whole view to the new object; the clipboard is kept, so a tag copied from one
		// object can be pasted into another.
		NBTEditorV1_6 session = NBTEditorV1_6.getSession(p);
		// getTag returns a fresh compound, so the tree is a copy that does not change the object
		// until saveTag.
		session.rootCompound = NBTEditorV1_6.getTag(object);
		session.workingDirectory = session.rootCompound;
		session.source = object;
		session.pathList = new ArrayList<String>();
		session.loadDirectory(p);
	}
	
	/**
	 * Gets tag for player.
	 * @param p interacted player
	 * @param name username of player to load
	 */
	public static void playerHandle(Player p, String name){
		// Online players are loaded through their server-side handle; any other name goes to
		// OfflinePlayerWrapperV1_6.
		if(CubeGenetics.getInstance().getServer().getPlayer(name) != null){
			CraftPlayer craftPlayer = (CraftPlayer) CubeGenetics.getInstance().getServer().getPlayer(name);
			EntityPlayer rawPlayer = craftPlayer.getHandle();
			NBTEditorV1_6.objectLoad(rawPlayer, p);
		}else{ // lookup for offline players
			OfflinePlayerWrapperV1_6 offlinePlayer = new OfflinePlayerWrapperV1_6(name);
			// When hasPlayed is false, nothing is loaded and the previous session state stays as
			// it was.
			if(!offlinePlayer.hasPlayed()) p.sendRawMessage(ChatColor.RED+"Could not find offline player: "+name);
			else NBTEditorV1_6.objectLoad(offlinePlayer, p);
		}
	}
	
	/**
	 * Gets tag for entity.
	 * @param p interacted player
	 * @param entity chosen entity
	 */
	public static void entityHandle(Player p, Entity entity){
		// The cast requires a CraftBukkit entity; its handle is the server-side object passed to
		// objectLoad.
		CraftEntity craftEntity = (CraftEntity) entity;
		net.minecraft.server.v1_6_R1.Entity rawEntity = craftEntity.getHandle();
		NBTEditorV1_6.objectLoad(rawEntity, p);
	}
	
	/**
	 * Gets tag for block.
	 * @param p interacted player
	 * @param block chosen block
	 */
	public static void blockHandle(Player p, Block block){
		TileEntity tileEntity = null;
		try{
			// Looks up the tile entity at the block's coordinates in the player's current world,
			// not the block's world.
			tileEntity = ((CraftWorld) p.getWorld()).getHandle().getTileEntity(block.getX(), block.getY(), block.getZ());
		} catch(Exception e){} // If the block has no tile entity, do nothing.
		// Blocks without a tile entity load nothing and send no message.
		if(tileEntity != null) NBTEditorV1_6.objectLoad(tileEntity, p);
	}
	
	/**
	 * Gets the NBTTagCompound of object supplied. Will only be useful when supplying subclass of TileEntity and Entity.
	 * @param object
	 * @return a compound tag (empty if not found)
	 */
	protected static <T> NBTTagCompound getTag(T object){
		// Starts empty, so an object without a matching method yields an empty compound.
		NBTTagCompound compound = new NBTTagCompound();
		Class<? extends Object> objectClass = object.getClass();
		// getMethods returns only public methods, including inherited ones, in no fixed order, so
		// the first matching candidate found is the one used.
		Method[] methods = objectClass.getMethods();
		for(Method method : methods){
			// Candidates are public methods named "c" or "b"; the next check narrows them to one
			// taking a single NBTTagCompound.
			if((method.getName() == "c" || method.getName() == "b")){ // candidate method for writing an object's data into a compound.
				if(method.getParameterTypes().length == 1 && method.getParameterTypes()[0] == NBTTagCompound.class){ // quick check to make sure this is the correct method.
					try {
						method.setAccessible(true);
						// Returns right after the first successful invoke; a candidate that throws
						// is logged and the search continues with the same compound.
						method.invoke(object, compound);
						return compound;
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
		return compound;
	}
	
	/**
	 * Used to put the contents of compound into a String
	 * @param compound
	 */
	@SuppressWarnings("unchecked")
	protected static String processTag(NBTTagCompound compound, Player p, int indents, String tagContents){
		// Only the top-level call has a null tagContents and writes the header; recursive calls
		// pass the text built so far, so nested tags appear under one header.
		if(tagContents == null) tagContents =  "\n"+ChatColor.GOLD+"[====================================]"
		+"\n\nContents of: "
		+ (compound == NBTEditorV1_6.getSession(p).rootCompound ? "root directory" : compound.getName())
		+ChatColor.RESET+"\n\n"; // Root tag compound will of course be nameless.
		Map<String, NBTBase> map = null;
		try {
			// Reads the private "map" field; if that fails, only the header is returned.
			Field mapField = compound.getClass().getDeclaredField("map");
			mapField.setAccessible(true);
			map = (Map<String, NBTBase>) mapField.get(compound);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if(map != null){
			Iterator<String> iterator = map.keySet().iterator();
			String format = ""+ChatColor.GRAY;
			// For depth n, this builds n-1 six-space blocks followed by an arrow; depth 2 gives
			// six spaces then "--> ", and depth 0 adds nothing after the gray color.
			for(int i=0;i<indents;i++) if(i<indents-1) format = format.concat("      "); else format = format.concat(ChatColor.GRAY+"--> "); // indents
			while(iterator.hasNext()){
				String key = iterator.next();
				NBTBase value = map.get(key);
				// Each line is key, inline value and type name. Tags with type id 10 or 9 print no
				// inline value, and nested compounds and lists are then expanded below at one more
				// indent.
				tagContents = tagContents.concat(format.concat(ChatColor.DARK_AQUA+key+": "+ChatColor.RESET+((value.getTypeId() != 10) && (value.getTypeId() != 9) ? value.toString() : "")+ChatColor.GRAY+"    ("+NBTBase.getTagName(value.getTypeId())+") \n")); // append the compound, and if there is another compound / list recursively call this method
				// The recursive result replaces tagContents because Java strings are immutable and
				// each call returns the extended text.
				if(value instanceof NBTTagCompound) tagContents = processTag((NBTTagCompound) value, p, indents+1, tagContents);
				else if(value instanceof NBTTagList) tagContents = processTagList((NBTTagList) value, p, indents+1, tagContents);
			}
		}
		return tagContents;
	}
	
	/**
	 * Used to put the contents of a list into String
	 * @param list
	 * @param p
	 * @param indents
	 * @param tagContents
	 * @return
	 */
	protected static String processTagList(NBTTagList list, Player p, int indents, String tagContents){
		// Same header rule as processTag; no root check is made here.
		if(tagContents == null) tagContents =  "\n"+ChatColor.GOLD+"[====================================]"
		+"\n\nContents of: "
		+ list.getName()
		+ChatColor.RESET+"\n\n";
		String format = ""+ChatColor.GRAY;
		// Same indent rule as processTag, using j so i stays free for the element index.
		for(int j=0;j<indents;j++) if(j<indents-1) format = format.concat("      "); else format = format.concat(ChatColor.GRAY+"--> ");
		for(int i=0;i<list.size();i++){
			NBTBase value = list.get(i);
			// Elements are labelled by zero-based index instead of a key.
			tagContents = tagContents.concat(format.concat(ChatColor.DARK_AQUA+""+i+": "+ChatColor.RESET+((value.getTypeId() != 10) && (value.getTypeId() != 9) ? value.toString() : "")+ChatColor.GRAY+"    ("+NBTBase.getTagName(value.getTypeId())+") \n")); // append the compound, and if there is another compound / list recursively call this method
			if(value instanceof NBTTagCompound) tagContents = processTag((NBTTagCompound) value, p, indents+1, tagContents);
			else if(value instanceof NBTTagList) tagContents = processTagList((NBTTagList) value, p, indents+1, tagContents);
		}
		return tagContents;
	}
	
	/**
	 * Creates an empty compound; key places it and name sets the new tag's own name.
	 */
	public static void newCompound(Player p, String key, String name){
		NBTEditorV1_6 session = NBTEditorV1_6.getSession(p);
		if(session.workingDirectory == null){
			p.sendRawMessage(ChatColor.RED+"You must select something to be edited first.");
			return;
		}
		NBTBase dir = session.workingDirectory;
		if(dir instanceof NBTTagCompound){
			// In a compound, a null key is refused before any change.
			if(key == null){ // invalid - compound tags cannot be completely blank
				p.sendRawMessage(ChatColor.RED+"You must specify a name when creating a tag within a compound tag.");
				return;
			}
			NBTTagCompound newCompound;
			// name is optional and only sets the tag's own name; the compound key is always key.
			if(name == null) newCompound = new NBTTagCompound();
			else newCompound = new NBTTagCompound(name);
			((NBTTagCompound) dir).setCompound(key, newCompound);
		} else if(dir instanceof NBTTagList){
			NBTTagCompound newCompound = new NBTTagCompound();
			// In a list, no key appends; a key must be an existing index and replaces that element
			// rather than inserting.
			if(key == null) ((NBTTagList) dir).add(newCompound);
			else{
				ArrayList<NBTBase> list = null;
				try{
					// Only validates that key is a number; it is parsed again where it is used
					// below.
					Integer.parseInt(key);
				} catch(Exception e){
					p.sendRawMessage(ChatColor.RED+"Argument must be a list index number.");
					return;
				}
				try {
		            Field field = dir.getClass().getDeclaredField("list");
		            field.setAccessible(true);
		            list = (ArrayList<NBTBase>) field.get(dir);
		        } catch (Exception e) {
		            e.printStackTrace();
		        }
				if(list != null){
					// Only indices below the current size are accepted; 3 on a two-element list is
					// refused, while no key appends.
					if(Integer.parseInt(key) < list.size()) list.set(Integer.parseInt(key), newCompound); // to stop out of bounds
					else p.sendRawMessage(ChatColor.RED+"List index out of bounds. Try without an index to add compound to the end of the list.");
				} else p.sendRawMessage(ChatColor.RED+"Error setting new compound at"+key);
			}
		}
		session.loadDirectory(p);
	}
	
	/**
	 * Unlike the value-creating methods, name is never read as a list index here: in a compound it
	 * is both key and tag name, and in a list it only names the appended list.
	 */
	public static void newList(Player p, String name){
		NBTEditorV1_6 session = NBTEditorV1_6.getSession(p);
		if(session.workingDirectory == null){
			p.sendRawMessage(ChatColor.RED+"You must select something to be edited first.");
			return;
		}
		NBTBase dir = session.workingDirectory;
		NBTTagList newList;
		// The list is built before the compound check, so a null name in a compound is refused
		// only after this allocation.
		if(name == null) newList = new NBTTagList();
		else newList = new NBTTagList(name);
		if(dir instanceof NBTTagCompound){
			if(name == null){ // invalid - compound tags cannot be completely blank
				p.sendRawMessage(ChatColor.RED+"You must specify a name when creating a tag within a compound tag.");
				return;
			}
			((NBTTagCompound) dir).set(name, newList);
		} else if(dir instanceof NBTTagList) ((NBTTagList) dir).add(newList);
		session.loadDirectory(p);
	}
	
	/**
	 * The typed creators share one pattern: parse the value first, then in a compound set it under
	 * name, and in a list append when name is null or replace the element at index name.
	 */
	public static void newInt(Player p, String name, String intValue){
		NBTEditorV1_6 session = NBTEditorV1_6.getSession(p);
		if(session.workingDirectory == null){
			p.sendRawMessage(ChatColor.RED+"You must select something to be edited first.");
			return;
		}
		NBTBase dir = session.workingDirectory;
		int newInt;
		try{
			// Parsing comes first, so a bad value is reported before name is looked at.
			newInt = Integer.parseInt(intValue);
		} catch(Exception e){
			p.sendRawMessage(ChatColor.RED+"Value: \""+intValue+"\" is not the correct format. Int expected.");
			return;
		}
		if(session.workingDirectory instanceof NBTTagCompound){
			// A compound child needs a key, so a null name is refused.
			if(name == null){ // invalid - compound tags cannot be completely blank
				p.sendRawMessage(ChatColor.RED+"You must specify a name when creating a tag within a compound tag.");
				return;
			}
			
			((NBTTagCompound) dir).setInt(name, newInt);
		} else if(session.workingDirectory instanceof NBTTagList){
			// List elements are created with a null tag name; in a list, name is read as an index,
			// not as a tag name.
			if(name == null) ((NBTTagList) dir).add(new NBTTagInt(null, newInt));
			else{
				ArrayList<NBTBase> list = null;
				try {
		            Field field = dir.getClass().getDeclaredField("list");
		            field.setAccessible(true);
		            list = (ArrayList<NBTBase>) field.get(dir);
		        } catch (Exception e) {
		            e.printStackTrace();
		        }
				if(list != null){
					// Only existing indices are replaced; an index equal to the size is refused,
					// and appending is done by giving no name.
					if(Integer.parseInt(name) < list.size()) list.set(Integer.parseInt(name), new NBTTagInt(null, newInt)); // to stop out of bounds
					else p.sendRawMessage(ChatColor.RED+"List index out of bounds. Try without an index to add int tag to the end of the list.");
				} else p.sendRawMessage(ChatColor.RED+"Error setting new int at"+name);
			}
		}
		session.loadDirectory(p);
	}
	
	/**
	 * Same pattern as newInt for a byte value.
	 */
	public static void newByte(Player p, String name, String byteValue){
		NBTEditorV1_6 session = NBTEditorV1_6.getSession(p);
		if(session.workingDirectory == null){
			p.sendRawMessage(ChatColor.RED+"You must select something to be edited first.");
			return;
		}
		NBTBase dir = session.workingDirectory;
		byte newByte;
		try{
			// Byte.parseByte accepts only -128 to 127, so "200" is reported as the wrong format.
			newByte = Byte.parseByte(byteValue);
		} catch(Exception e){
			p.sendRawMessage(ChatColor.RED+"Value: \""+byteValue+"\" is not the correct format. Byte expected.");
			return;
		}
		if(session.workingDirectory instanceof NBTTagCompound){
			if(name == null){ // invalid - compound tags cannot be completely blank
				p.sendRawMessage(ChatColor.RED+"You must specify a name when creating a tag within a compound tag.");
				return;
			}
			((NBTTagCompound) dir).setByte(name, newByte);
		} else if(session.workingDirectory instanceof NBTTagList){
			if(name == null) ((NBTTagList) dir).add(new NBTTagByte(null, newByte));
			else{
				ArrayList<NBTBase> list = null;
				try {
		            Field field = dir.getClass().getDeclaredField("list");
		            field.setAccessible(true);
		            list = (ArrayList<NBTBase>) field.get(dir);
		        } catch (Exception e) {
		            e.printStackTrace();
		        }
				if(list != null){
					if(Integer.parseInt(name) < list.size()) list.set(Integer.parseInt(name), new NBTTagByte(null, newByte)); // to stop out of bounds
					else p.sendRawMessage(ChatColor.RED+"List index out of bounds. Try without an index to add byte tag to the end of the list.");
				} else p.sendRawMessage(ChatColor.RED+"Error setting new byte at"+name);
			}
		}
		session.loadDirectory(p);
	}
	
	/**
	 * Same pattern as newInt for a short value.
	 */
	public static void newShort(Player p, String name, String shortValue){
		NBTEditorV1_6 session = NBTEditorV1_6.getSession(p);
		if(session.workingDirectory == null){
			p.sendRawMessage(ChatColor.RED+"You must select something to be edited first.");
			return;
		}
		NBTBase dir = session.workingDirectory;
		short newShort;
		try{
			// Short.parseShort accepts only -32768 to 32767.
			newShort = Short.parseShort(shortValue);
		} catch(Exception e){
			p.sendRawMessage(ChatColor.RED+"Value: \""+shortValue+"\" is not the correct format. Short expected.");
			return;
		}
		if(session.workingDirectory instanceof NBTTagCompound){
			if(name == null){ // invalid - compound tags cannot be completely blank
				p.sendRawMessage(ChatColor.RED+"You must specify a name when creating a tag within a compound tag.");
				return;
			}
			((NBTTagCompound) dir).setShort(name, newShort);
		} else if(session.workingDirectory instanceof NBTTagList){
			if(name == null) ((NBTTagList) dir).add(new NBTTagShort(null, newShort));
			else{
				ArrayList<NBTBase> list = null;
				try {
		            Field field = dir.getClass().getDeclaredField("list");
		            field.setAccessible(true);
		            list = (ArrayList<NBTBase>) field.get(dir);
		        } catch (Exception e) {
		            e.printStackTrace();
		        }
				if(list != null){
					if(Integer.parseInt(name) < list.size()) list.set(Integer.parseInt(name), new NBTTagShort(null, newShort)); // to stop out of bounds
					else p.sendRawMessage(ChatColor.RED+"List index out of bounds. Try without an index to add short tag to the end of the list.");
				} else p.sendRawMessage(ChatColor.RED+"Error setting new short at"+name);
			}
		}
		session.loadDirectory(p);
	}
	
	/**
	 * Same pattern as newInt for a double value.
	 */
	public static void newDouble(Player p, String name, String doubleValue){
		NBTEditorV1_6 session = NBTEditorV1_6.getSession(p);
		if(session.workingDirectory == null){
			p.sendRawMessage(ChatColor.RED+"You must select something to be edited first.");
			return;
		}
		NBTBase dir = session.workingDirectory;
		double newDouble;
		try{
			newDouble = Double.parseDouble(doubleValue);
		} catch(Exception e){
			p.sendRawMessage(ChatColor.RED+"Value: \""+doubleValue+"\" is not the correct format. Double expected.");
			return;
		}
		if(session.workingDirectory instanceof NBTTagCompound){
			if(name == null){ // invalid - compound tags cannot be completely blank
				p.sendRawMessage(ChatColor.RED+"You must specify a name when creating a tag within a compound tag.");
				return;
			}
			((NBTTagCompound) dir).setDouble(name, newDouble);
		} else if(session.workingDirectory instanceof NBTTagList){
			if(name == null) ((NBTTagList) dir).add(new NBTTagDouble(null, newDouble));
			else{
				ArrayList<NBTBase> list = null;
				try {
		            Field field = dir.getClass().getDeclaredField("list");
		            field.setAccessible(true);
		            list = (ArrayList<NBTBase>) field.get(dir);
		        } catch (Exception e) {
		            e.printStackTrace();
		        }
				if(list != null){
					if(Integer.parseInt(name) < list.size()) list.set(Integer.parseInt(name), new NBTTagDouble(null, newDouble)); // to stop out of bounds
					else p.sendRawMessage(ChatColor.RED+"List index out of bounds. Try without an index to add double tag to the end of the list.");
				} else p.sendRawMessage(ChatColor.RED+"Error setting new double at"+name);
			}
		}
		session.loadDirectory(p);
	}
	
	/**
	 * Same pattern as newInt for a long value.
	 */
	public static void newLong(Player p, String name, String longValue){
		NBTEditorV1_6 session = NBTEditorV1_6.getSession(p);
		if(session.workingDirectory == null){
			p.sendRawMessage(ChatColor.RED+"You must select something to be edited first.");
			return;
		}
		NBTBase dir = session.workingDirectory;
		long newLong;
		try{
			newLong = Long.parseLong(longValue);
		} catch(Exception e){
			p.sendRawMessage(ChatColor.RED+"Value: \""+longValue+"\" is not the correct format. Long expected.");
			return;
		}
		if(session.workingDirectory instanceof NBTTagCompound){
			if(name == null){ // invalid - compound tags cannot be completely blank
				p.sendRawMessage(ChatColor.RED+"You must specify a name when creating a tag within a compound tag.");
				return;
			}
			((NBTTagCompound) dir).setLong(name, newLong);
		} else if(session.workingDirectory instanceof NBTTagList){
			if(name == null) ((NBTTagList) dir).add(new NBTTagLong(null, newLong));
			else{
				ArrayList<NBTBase> list = null;
				try {
		            Field field = dir.getClass().getDeclaredField("list");
		            field.setAccessible(true);
		            list = (ArrayList<NBTBase>) field.get(dir);
		        } catch (Exception e) {
		            e.printStackTrace();
		        }
				if(list != null){
					if(Integer.parseInt(name) < list.size()) list.set(Integer.parseInt(name), new NBTTagLong(null, newLong)); // to stop out of bounds
					else p.sendRawMessage(ChatColor.RED+"List index out of bounds. Try without an index to add long tag to the end of the list.");
				} else p.sendRawMessage(ChatColor.RED+"Error setting new long at"+name);
			}
		}
		session.loadDirectory(p);
	}
	
	/**
	 * Same pattern as newInt for a float value.
	 */
	public static void newFloat(Player p, String name, String floatValue){
		NBTEditorV1_6 session = NBTEditorV1_6.getSession(p);
		if(session.workingDirectory == null){
			p.sendRawMessage(ChatColor.RED+"You must select something to be edited first.");
			return;
		}
		NBTBase dir = session.workingDirectory;
		float newFloat;
		try{
			newFloat = Float.parseFloat(floatValue);
		} catch(Exception e){
			p.sendRawMessage(ChatColor.RED+"Value: \""+floatValue+"\" is not the correct format. Float expected.");
			return;
		}
		if(session.workingDirectory instanceof NBTTagCompound){
			if(name == null){ // invalid - compound tags cannot be completely blank
				p.sendRawMessage(ChatColor.RED+"You must specify a name when creating a tag within a compound tag.");
				return;
			}
			((NBTTagCompound) dir).setFloat(name, newFloat);
		} else if(session.workingDirectory instanceof NBTTagList){
			if(name == null) ((NBTTagList) dir).add(new NBTTagFloat(null, newFloat));
			else{
				ArrayList<NBTBase> list = null;
				try {
		            Field field = dir.getClass().getDeclaredField("list");
		            field.setAccessible(true);
		            list = (ArrayList<NBTBase>) field.get(dir);
		        } catch (Exception e) {
		            e.printStackTrace();
		        }
				if(list != null){
					if(Integer.parseInt(name) < list.size()) list.set(Integer.parseInt(name), new NBTTagFloat(null, newFloat)); // to stop out of bounds
					else p.sendRawMessage(ChatColor.RED+"List index out of bounds. Try without an index to add float tag to the end of the list.");
				} else p.sendRawMessage(ChatColor.RED+"Error setting new float at"+name);
			}
		}
		session.loadDirectory(p);
	}
	
	/**
	 * Same pattern as newInt for a string value, after converting formatting codes.
	 */
	public static void newString(Player p, String name, String stringValue){
		NBTEditorV1_6 session = NBTEditorV1_6.getSession(p);
		if(session.workingDirectory == null){
			p.sendRawMessage(ChatColor.RED+"You must select something to be edited first.");
			return;
		}
		NBTBase dir = session.workingDirectory;
		// Turns each "&" code into the section-sign form used for chat formatting; "&cHi" is
		// stored as "§cHi". Only the lowercase codes listed are converted, so "&C" stays as typed.
		String finalString = stringValue.replaceAll("&0", "§0");
		finalString = finalString.replaceAll("&1", "§1");
		finalString = finalString.replaceAll("&2", "§2");
		finalString = finalString.replaceAll("&3", "§3");
		finalString = finalString.replaceAll("&4", "§4");
		finalString = finalString.replaceAll("&5", "§5");
		finalString = finalString.replaceAll("&6", "§6");
		finalString = finalString.replaceAll("&7", "§7");
		finalString = finalString.replaceAll("&8", "§8");
		finalString = finalString.replaceAll("&9", "§9");
		finalString = finalString.replaceAll("&a", "§a");
		finalString = finalString.replaceAll("&b", "§b");
		finalString = finalString.replaceAll("&c", "§c");
		finalString = finalString.replaceAll("&d", "§d");
		finalString = finalString.replaceAll("&e", "§e");
		finalString = finalString.replaceAll("&f", "§f");
		finalString = finalString.replaceAll("&k", "§k");
		finalString = finalString.replaceAll("&l", "§l");
		finalString = finalString.replaceAll("&m", "§m");
		finalString = finalString.replaceAll("&n", "§n");
		finalString = finalString.replaceAll("&o", "§o");
		finalString = finalString.replaceAll("&r", "§r");
		if(session.workingDirectory instanceof NBTTagCompound){
			if(name == null){ // invalid - compound tags cannot be completely blank
				p.sendRawMessage(ChatColor.RED+"You must specify a name when creating a tag within a compound tag.");
				return;
			}
			((NBTTagCompound) dir).setString(name, finalString);
		} else if(session.workingDirectory instanceof NBTTagList){
			if(name == null) ((NBTTagList) dir).add(new NBTTagString(null, finalString));
			else{
				ArrayList<NBTBase> list = null;
				try {
		            Field field = dir.getClass().getDeclaredField("list");
		            field.setAccessible(true);
		            list = (ArrayList<NBTBase>) field.get(dir);
		        } catch (Exception e) {
		            e.printStackTrace();
		        }
				if(list != null){
					if(Integer.parseInt(name) < list.size()) list.set(Integer.parseInt(name), new NBTTagString(null, finalString)); // to stop out of bounds
					else p.sendRawMessage(ChatColor.RED+"List index out of bounds. Try without an index to add string tag to the end of the list.");
				} else p.sendRawMessage(ChatColor.RED+"Error setting new string at"+name);
			}
		}
		session.loadDirectory(p);
	}
	
	/**
	 * Same pattern as newInt for an int array given as comma-separated numbers.
	 */
	public static void newIntArray(Player p, String name, String intArrayValue){
		NBTEditorV1_6 session = NBTEditorV1_6.getSession(p);
		if(session.workingDirectory == null){
			p.sendRawMessage(ChatColor.RED+"You must select something to be edited first.");
			return;
		}
		NBTBase dir = session.workingDirectory;
		int[] newArray;
		try {
			// Splitting on commas alone means "1,2,3" gives {1,2,3}, while "1, 2" fails because "
			// 2" is not trimmed and is reported as the wrong format.
			String[] temp = intArrayValue.split(",");
			newArray = new int[temp.length];
			// A parse failure on any element discards the whole array.
			for(int i=0;i<temp.length;i++) newArray[i] = Integer.parseInt(temp[i]);
		} catch (NumberFormatException e) {
			p.sendRawMessage(ChatColor.RED+"Value: \""+intArrayValue+"\" is not the correct format. Int array expected.");
			return;
		}
		if(session.workingDirectory instanceof NBTTagCompound){
			if(name == null){ // invalid - compound tags cannot be completely blank
				p.sendRawMessage(ChatColor.RED+"You must specify a name when creating a tag within a compound tag.");
				return;
			}
			((NBTTagCompound) dir).setIntArray(name, newArray);
		} else if(session.workingDirectory instanceof NBTTagList){
			if(name == null) ((NBTTagList) dir).add(new NBTTagIntArray(null, newArray));
			else{
				ArrayList<NBTBase> list = null;
				try {
		            Field field = dir.getClass().getDeclaredField("list");
		            field.setAccessible(true);
		            list = (ArrayList<NBTBase>) field.get(dir);
		        } catch (Exception e) {
		            e.printStackTrace();
		        }
				if(list != null){
					if(Integer.parseInt(name) < list.size()) list.set(Integer.parseInt(name), new NBTTagIntArray(null, newArray)); // to stop out of bounds
					else p.sendRawMessage(ChatColor.RED+"List index out of bounds. Try without an index to add int array tag to the end of the list.");
				} else p.sendRawMessage(ChatColor.RED+"Error setting new int array at"+name);
			}
		}
		session.loadDirectory(p);
	}
	
	/**
	 * Same pattern as newIntArray, with each element limited to the byte range, so "1,200" is
	 * refused.
	 */
	public static void newByteArray(Player p, String name, String byteArrayValue){
		NBTEditorV1_6 session = NBTEditorV1_6.getSession(p);
		if(session.workingDirectory == null){
			p.sendRawMessage(ChatColor.RED+"You must select something to be edited first.");
			return;
		}
		NBTBase dir = session.workingDirectory;
		byte[] newArray;
		try {
			String[] temp = byteArrayValue.split(",");
			newArray = new byte[temp.length];
			for(int i=0;i<temp.length;i++) newArray[i] = Byte.parseByte(temp[i]);
		} catch (NumberFormatException e) {
			p.sendRawMessage(ChatColor.RED+"Value: \""+byteArrayValue+"\" is not the correct format. Byte array expected.");
			return;
		}
		if(session.workingDirectory instanceof NBTTagCompound){
			if(name == null){ // invalid - compound tags cannot be completely blank
				p.sendRawMessage(ChatColor.RED+"You must specify a name when creating a tag within a compound tag.");
				return;
			}
			((NBTTagCompound) dir).setByteArray(name, newArray);
		} else if(session.workingDirectory instanceof NBTTagList){
			if(name == null) ((NBTTagList) dir).add(new NBTTagByteArray(null, newArray));
			else{
				ArrayList<NBTBase> list = null;
				try {
		            Field field = dir.getClass().getDeclaredField("list");
		            field.setAccessible(true);
		            list = (ArrayList<NBTBase>) field.get(dir);
		        } catch (Exception e) {
		            e.printStackTrace();
		        }
				if(list != null){
					if(Integer.parseInt(name) < list.size()) list.set(Integer.parseInt(name), new NBTTagByteArray(null, newArray)); // to stop out of bounds
					else p.sendRawMessage(ChatColor.RED+"List index out of bounds. Try without an index to add byte array tag to the end of the list.");
				} else p.sendRawMessage(ChatColor.RED+"Error setting new byte array at"+name);
			}
		}
		session.loadDirectory(p);
	}
	
	@SuppressWarnings("unchecked")
	public static void removeTag(Player p, String name){
		NBTEditorV1_6 session = NBTEditorV1_6.getSession(p);
		if(session.workingDirectory == null){
			p.sendRawMessage(ChatColor.RED+"You must select something to be edited first.");
			return;
		}
		NBTBase dir = session.workingDirectory;
		if(dir instanceof NBTTagCompound){
			Map<String, NBTBase> map = null;
			try {
				Field field = dir.getClass().getDeclaredField("map");
				field.setAccessible(true);
				map = (Map<String, NBTBase>) field.get(dir);
			} catch (Exception e) {
				e.printStackTrace();
			}
			if(map != null){
				// Exact-case lookup; a missing key stops here before the re-render.
				if(!map.containsKey(name)){
					p.sendRawMessage(ChatColor.RED+"Tag \""+name+"\" not found.");
					return;
				}
				map.remove(name);
			}
		} else if(dir instanceof NBTTagList){
			ArrayList<NBTBase> list = null;
			try {
				Field field = dir.getClass().getDeclaredField("list");
				field.setAccessible(true);
				list = (ArrayList<NBTBase>) field.get(dir);
			} catch (Exception e) {
				e.printStackTrace();
			}
			if(list != null){
				// Only the upper bound is checked here.
				if(Integer.parseInt(name) >= list.size()){
					p.sendRawMessage(ChatColor.RED+"List index out of bounds.");
					return;
				}
				// Removal by int index shifts later elements down; removing 1 from [a,b,c] leaves
				// [a,c], with c now at index 1.
				list.remove(Integer.parseInt(name));
			}
		}
		session.loadDirectory(p);
	}
	
	@SuppressWarnings("unchecked")
	public static void editTag(Player p, String name, String value){
		NBTEditorV1_6 session = NBTEditorV1_6.getSession(p);
		if(session.workingDirectory == null){
			p.sendRawMessage(ChatColor.RED+"You must select something to be edited first.");
			return;
		}
		// The same formatting-code conversion as newString runs on every edit, whatever the
		// target's type, which matters only for string tags.
		value = value.replaceAll("&0", "§0");
		value = value.replaceAll("&1", "§1");
		value = value.replaceAll("&2", "§2");
		value = value.replaceAll("&3", "§3");
		value = value.replaceAll("&4", "§4");
		value = value.replaceAll("&5", "§5");
		value = value.replaceAll("&6", "§6");
		value = value.replaceAll("&7", "§7");
		value = value.replaceAll("&8", "§8");
		value = value.replaceAll("&9", "§9");
		value = value.replaceAll("&a", "§a");
		value = value.replaceAll("&b", "§b");
		value = value.replaceAll("&c", "§c");
		value = value.replaceAll("&d", "§d");
		value = value.replaceAll("&e", "§e");
		value = value.replaceAll("&f", "§f");
		value = value.replaceAll("&k", "§k");
		value = value.replaceAll("&l", "§l");
		value = value.replaceAll("&m", "§m");
		value = value.replaceAll("&n", "§n");
		value = value.replaceAll("&o", "§o");
		value = value.replaceAll("&r", "§r");
		NBTBase dir = session.workingDirectory;
		NBTBase val = null;
		// val stays null if reflection fails or the working directory is neither a compound nor a
		// list; then no branch below matches and the directory is only re-rendered.
		if(dir instanceof NBTTagCompound){
			Map<String, NBTBase> map = null;
			try {
				Field field = dir.getClass().getDeclaredField("map");
				field.setAccessible(true);
				map = (Map<String, NBTBase>) field.get(dir);
			} catch (Exception e) {
				e.printStackTrace();
			}
			if(map != null){
				if(!map.containsKey(name)){
					p.sendRawMessage(ChatColor.RED+"Tag \""+name+"\" not found.");
					return;
				}
				val = map.get(name);
			}
		} else if(dir instanceof NBTTagList){
			ArrayList<NBTBase> list = null;
			try {
				Field field = dir.getClass().getDeclaredField("list");
				field.setAccessible(true);
				list = (ArrayList<NBTBase>) field.get(dir);
			} catch (Exception e) {
				e.printStackTrace();
			}
			if(list != null){
				if(Integer.parseInt(name) >= list.size()){
					p.sendRawMessage(ChatColor.RED+"List index out of bounds.");
					return;
				}
				val = list.get(Integer.parseInt(name));
			}
		}
		
		// The value is parsed for the tag's existing type and written straight into its public
		// data field, so the tag object and its position stay the same.
		if(val instanceof NBTTagInt){
			// A parse failure returns before the re-render, so the old value stays and the page is
			// not redrawn.
			try {
				((NBTTagInt) val).data = Integer.parseInt(value);
			} catch (NumberFormatException e) {
				p.sendRawMessage(ChatColor.RED+"Value: \""+value+"\" is not the correct format. Int expected.");
				return;
			}
		} else if(val instanceof NBTTagByte){
			try {
				((NBTTagByte) val).data = Byte.parseByte(value);
			} catch (NumberFormatException e) {
				p.sendRawMessage(ChatColor.RED+"Value: \""+value+"\" is not the correct format. Byte expected.");
				return;
			}
		} else if(val instanceof NBTTagLong){
			try {
				((NBTTagLong) val).data = Long.parseLong(value);
			} catch (NumberFormatException e) {
				p.sendRawMessage(ChatColor.RED+"Value: \""+value+"\" is not the correct format. Long expected.");
				return;
			}
		} else if(val instanceof NBTTagShort){
			try {
				((NBTTagShort) val).data = Short.parseShort(value);
			} catch (NumberFormatException e) {
				p.sendRawMessage(ChatColor.RED+"Value: \""+value+"\" is not the correct format. Short expected.");
				return;
			}
		} else if(val instanceof NBTTagDouble){
			try {
				((NBTTagDouble) val).data = Double.parseDouble(value);
			} catch (NumberFormatException e) {
				p.sendRawMessage(ChatColor.RED+"Value: \""+value+"\" is not the correct format. Double expected.");
				return;
			}
		} else if(val instanceof NBTTagFloat){
			try {
				((NBTTagFloat) val).data = Float.parseFloat(value);
			} catch (NumberFormatException e) {
				p.sendRawMessage(ChatColor.RED+"Value: \""+value+"\" is not the correct format. Float expected.");
				return;
			}
		} else if(val instanceof NBTTagString){
			((NBTTagString) val).data = value;
		} else if(val instanceof NBTTagIntArray){
			int[] newArray;
			try {
				// Same comma rule as newIntArray: the whole array is replaced and keeps no old
				// elements.
				String[] temp = value.split(",");
				newArray = new int[temp.length];
				for(int i=0;i<temp.length;i++) newArray[i] = Integer.parseInt(temp[i]);
			} catch (NumberFormatException e) {
				p.sendRawMessage(ChatColor.RED+"Value: \""+value+"\" is not the correct format. Int array expected.");
				return;
			}
			((NBTTagIntArray) val).data = newArray;
		} else if(val instanceof NBTTagByteArray){
			byte[] newArray;
			try {
				String[] temp = value.split(",");
				newArray = new byte[temp.length];
				for(int i=0;i<temp.length;i++) newArray[i] = Byte.parseByte(temp[i]);
			} catch (NumberFormatException e) {
				p.sendRawMessage(ChatColor.RED+"Value: \""+value+"\" is not the correct format. Byte array expected.");
				return;
			}
			((NBTTagByteArray) val).data = newArray;
		}
		session.loadDirectory(p);
	}
	
	/**
	 * Writes the edited root compound back into the object it was loaded from.
	 */
	public static void saveTag(Player p){
		NBTEditorV1_6 session = NBTEditorV1_6.getSession(p);
		if(session.workingDirectory == null){
			p.sendRawMessage(ChatColor.RED+"You must select something to be edited first.");
			return;
		}
		// source is set only by objectLoad; the same object gets the compound that getTag filled
		// from it.
		Object object = session.source;
		NBTTagCompound compound = session.rootCompound;
		Class<? extends Object> objectClass = object.getClass();
		Method[] methods = objectClass.getMethods();
		for(Method method : methods){
			// Candidates are public methods named "f" or "a" that take a single NBTTagCompound;
			// the first such method found in getMethods order is invoked.
			if((method.getName() == "f" || method.getName() == "a")){ // candidate method for loading a compound into an object.
				if(method.getParameterTypes().length == 1 && method.getParameterTypes()[0] == NBTTagCompound.class){ // quick check to make sure this is also a proper method.
					try {
						method.setAccessible(true);
						// A throwing candidate ends the save with an error message, unlike getTag,
						// which moves on to the next candidate.
						method.invoke(object, compound);
					} catch (Exception e) {
						e.printStackTrace();
						p.sendRawMessage(ChatColor.RED+"Error saving compound tag to object.");
						return;
					}
					// Stops after the first matching method so the compound is applied only once.
					break;
				}
			}
		}
		// When no method matches, the loop ends without invoking anything and these messages are
		// still sent.
		p.sendRawMessage(ChatColor.GREEN+"==================");
		p.sendRawMessage(ChatColor.GREEN+"Tag saved to object!");
		p.sendRawMessage(ChatColor.GREEN+"==================");
	}
}
