/*
 * Runs a chat-driven editor over the NBT tag tree of an online or offline player, an entity or a
 * tile entity, keeping one editing session per player name. Each static command resolves the
 * caller's session through getSession, which creates one on demand. objectLoad fills the session
 * with a root compound pulled from the source object by reflection, then sets a working-directory
 * pointer and an empty path list. Navigation commands move that pointer. Edit commands change the
 * tree in place, either through the NBT API or through private "map" and "list" fields read by
 * reflection, and most then re-render through loadDirectory into paged chat output. A load must
 * come before any navigation or edit; saveTag then hands the root compound back to the source
 * object.
 */
package me.elronex.cubegenetics;

import static org.bukkit.ChatColor.*;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import net.minecraft.server.EntityPlayer;
import net.minecraft.server.NBTBase;
import net.minecraft.server.NBTTagByte;
import net.minecraft.server.NBTTagByteArray;
import net.minecraft.server.NBTTagCompound;
import net.minecraft.server.NBTTagDouble;
import net.minecraft.server.NBTTagFloat;
import net.minecraft.server.NBTTagInt;
import net.minecraft.server.NBTTagIntArray;
import net.minecraft.server.NBTTagList;
import net.minecraft.server.NBTTagLong;
import net.minecraft.server.NBTTagShort;
import net.minecraft.server.NBTTagString;
import net.minecraft.server.TileEntity;

import org.bukkit.ChatColor;
import org.bukkit.block.Block;
import org.bukkit.craftbukkit.CraftWorld;
import org.bukkit.craftbukkit.entity.CraftEntity;
import org.bukkit.craftbukkit.entity.CraftPlayer;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.util.ChatPaginator;

/**
 * Each instance holds one player's editing state; callers use the static methods, which resolve
 * the right instance through getSession rather than holding instances themselves.
 */
public class NBTEditorPre extends NBTEditor {
	
	/**
	 * Sessions keyed by player name, shared by all instances; created lazily by the first
	 * newSession call, so lookups before that point find no map.
	 */
	protected static Map<String, NBTEditorPre> playerSessions;
	/**
	 * Compound built by getTag when an object is loaded; up and the root-directory heading
	 * identify it by reference, not by content.
	 */
	private NBTTagCompound rootCompound;
	/**
	 * Tag the player is currently inside; null until the first load, which is what every command
	 * checks before acting. It can also point at a leaf tag, because a compound lookup in
	 * directoryChange accepts any tag type.
	 */
	private NBTBase workingDirectory;
	/**
	 * Tag saved by copy and consumed by paste and merge; it is cloned on both sides so that
	 * pasting twice never inserts the same object twice.
	 */
	private NBTBase clipboard;
	/**
	 * Pages of the last rendered text, whether a directory listing or macro help; nextPage and
	 * previousPage index into it through currentPage.
	 */
	private ChatPaginator.ChatPage[] directoryPages;
	/**
	 * Zero-based index into directoryPages; reset to 0 on every render.
	 */
	private int currentPage;
	/**
	 * Object the root compound was read from; saveTag writes the edited root back into it.
	 */
	private Object source;
	/**
	 * Keys or list indices walked from the root to reach workingDirectory, in order; up replays
	 * this list to rebuild its position.
	 */
	private ArrayList<String> pathList;
	
	/**
	 * Always replaces any existing session for this name, so the old clipboard and position are
	 * dropped.
	 */
	public static void newSession(Player player) {
		NBTEditorPre instance = new NBTEditorPre();
		if (playerSessions == null) {
			playerSessions = new HashMap<String, NBTEditorPre>();
		}
		playerSessions.put(player.getName(), instance);
	}
	
	/**
	 * Removes only the map entry; a later command by the same player silently gets a fresh, empty
	 * session through getSession.
	 */
	public static void endSession(Player player) {
		playerSessions.remove(player.getName());
	}
	
	/**
	 * Creates the session on first use, so callers never receive null; the workingDirectory checks
	 * in each command cover sessions that have not loaded anything yet.
	 */
	private static NBTEditorPre getSession(Player player) {
		if (!playerSessions.containsKey(player.getName())) {
			newSession(player);
		}
		
		NBTEditorPre session = playerSessions.get(player.getName());
		return session;
	}
	
	/**
	 * Resets the whole view onto a new object: root and working directory become the same
	 * compound, the path starts empty, and the source is kept for saveTag. The clipboard is left
	 * alone, which lets tags be copied from one object and pasted into another.
	 */
	public static void objectLoad(Object object, Player player) {
		NBTEditorPre session = getSession(player);
		
		session.rootCompound = getTag(object);
		session.workingDirectory = session.rootCompound;
		session.source = object;
		session.pathList = new ArrayList<String>();
		session.loadDirectory(player);
	}
	
	/**
	 * Online players are edited through their server-side EntityPlayer handle. Otherwise the name
	 * is wrapped in an OfflinePlayerWrapper, which is loaded only if its hasPlayed() returns true.
	 */
	public static void playerHandle(Player player, String playerName) {
		if (CubeGenetics.getInstance().getServer().getPlayer(playerName) != null) {
			CraftPlayer craftPlayer = (CraftPlayer) CubeGenetics.getInstance().getServer().getPlayer(playerName);
			EntityPlayer rawPlayer = craftPlayer.getHandle();
			objectLoad(rawPlayer, player);
		} else {
			OfflinePlayerWrapper offlinePlayer = new OfflinePlayerWrapper(playerName);
			if (offlinePlayer.hasPlayed()) {
				objectLoad(offlinePlayer, player);
			} else {
				player.sendRawMessage(ChatColor.RED + "Could not find offline player: " + playerName);
			}
		}
	}
	
	/**
	 * The cast assumes a CraftBukkit entity; the editor works on the underlying server entity, not
	 * on the Bukkit wrapper.
	 */
	public static void entityHandle(Player player, Entity entity) {
		CraftEntity craftEntity = (CraftEntity) entity;
		net.minecraft.server.Entity rawEntity = craftEntity.getHandle();
		objectLoad(rawEntity, player);
	}
	
	/**
	 * Only blocks that carry a tile entity open a session; for any other block, or if the lookup
	 * throws, the method returns without telling the player anything.
	 */
	public static void blockHandle(Player player, Block block) {
		TileEntity tileEntity = null;
		try {
			// Any exception from the world lookup is swallowed here and leaves tileEntity null,
			// which turns the whole call into a silent no-op.
			tileEntity = ((CraftWorld) player.getWorld()).getHandle().getTileEntity(block.getX(), block.getY(), block.getZ());
		} catch (Exception e) {}
		
		if (tileEntity != null) {
			player.sendRawMessage(ChatColor.LIGHT_PURPLE + "TileEntity interact detected!");
			objectLoad(tileEntity, player);
		}
	}
	
	@Override
	protected void loadDirectory(Player player) {
		// Stays empty when the working directory is a leaf tag, which then renders as a single
		// empty page.
		String tagContents= "";
		if (workingDirectory instanceof NBTTagCompound) {
			tagContents = processTag((NBTTagCompound) workingDirectory, player, 0, null);
		} else if (workingDirectory instanceof NBTTagList) {
			tagContents = processTagList((NBTTagList) workingDirectory, player, 0, null);
		}
		
		// Uses Bukkit's paginate(text, page, lineLength, pageHeight): 65-character lines, 95 lines
		// per page. Page 1 is fetched first only to learn the total page count that sizes the
		// array.
		ChatPaginator.ChatPage firstPage = ChatPaginator.paginate(tagContents, 1, 65, 95);
		directoryPages = new ChatPaginator.ChatPage[firstPage.getTotalPages()];
		directoryPages[0] = firstPage;
		
		// paginate counts pages from 1, so array slot i holds page i + 1; for example, 3 total
		// pages fill slots 0, 1 and 2 with pages 1, 2 and 3.
		for (int i = 1; i < directoryPages.length; i++) {
			directoryPages[i] = ChatPaginator.paginate(tagContents, i + 1, 65, 95);
		}
		
		// Every re-render starts back at the first page, even after an edit made while viewing a
		// later page.
		currentPage = 0;
		displayPage(player);
	}
	
	@Override
	protected void displayPage(Player player) {
		for (String line : directoryPages[currentPage].getLines()) {
			player.sendRawMessage(line);
		}
		
		// Footer shows the 1-based page number; with currentPage 1 of 3 it reads "[Page: 2/3]".
		player.sendRawMessage(DARK_GRAY + "" + "[Page: " + GRAY + ((currentPage) + 1) + "/" + directoryPages[currentPage].getTotalPages() + "" + DARK_GRAY + "]");
	}

	protected static void nextPage(Player player) {
		NBTEditorPre session = getSession(player);
		
		// The page count comes from the first page, which carries the same total as every other
		// page; before anything has been rendered, the count is 0 and the player is told they are
		// already on the last page.
		int totalPages = session.directoryPages == null ? 0 : session.directoryPages[0].getTotalPages();
		
		if (session.currentPage + 1 < totalPages) {
			session.currentPage++;
			session.displayPage(player);
		} else {
			player.sendRawMessage(RED + "You are already at the last page.");
		}
	}

	protected static void previousPage(Player player) {
		NBTEditorPre session = getSession(player);
		
		// Uses only currentPage, so a player who has never rendered anything stays at 0 and gets
		// the first-page message.
		if (session.currentPage - 1 >= 0) {
			session.currentPage--;
			session.displayPage(player);
		} else {
			player.sendRawMessage(RED + "You are already at the first page.");
		}
	}

	/**
	 * Walks a multi-segment path such as {"Inventory", "0", "tag"} one segment at a time, then
	 * renders once at the end instead of after every step.
	 */
	protected static void changeDirectory(Player player, String[] directoryPath) {
		NBTEditorPre session = getSession(player);
		
		if (session.workingDirectory == null) {
			player.sendRawMessage(RED + "No tag structure loaded. Click an object to load its tags.");
		} else {
			for (int i = 0; i < directoryPath.length; i++) {
				NBTBase directory = session.workingDirectory;
				session.directoryChange(player, directoryPath[i]);
				// directoryChange leaves the pointer unchanged when a segment is not found or the
				// current tag is not a container, so an unchanged reference stops the walk. The
				// remaining segments are skipped, and the listing shows the last directory
				// reached.
				if (session.workingDirectory == directory) {
					break;
				}
			}
			
			session.loadDirectory(player);
		}
	}

	/**
	 * Single-step form of the path walk: one directoryChange, then a render, whether or not the
	 * step succeeded.
	 */
	protected static void changeDirectory(Player player, String directory) {
		NBTEditorPre session = getSession(player);
		if (session.workingDirectory == null) {
			player.sendRawMessage(RED + "No tag structure loaded. Click an object to load its tags.");
		} else {
			session.directoryChange(player, directory);
			session.loadDirectory(player);
		}
	}
	
	/**
	 * Moves the pointer one level down and records the step in pathList; up relies on that
	 * recorded path. Failed lookups return before recording, so the path stays in step with the
	 * pointer.
	 */
	@Override
	protected void directoryChange(Player player, String directory) {
		if (workingDirectory instanceof NBTTagCompound) {
			NBTTagCompound compound = (NBTTagCompound) workingDirectory;
			Map<String, NBTBase> map = null;
			
			try {
				// NBTTagCompound keeps its entries in a private field named "map"; reading it
				// directly allows iteration over keys, which the public API used here does not
				// offer.
				Field mapField = compound.getClass().getDeclaredField("map");
				mapField.setAccessible(true);
				
				map = (Map<String, NBTBase>) mapField.get(compound);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			if (map != null) {
				Iterator<String> iterator = map.keySet().iterator();
				NBTBase newDirectory = null;
				
				// Matching ignores case, so "inventory" finds "Inventory". If two keys differ only
				// in case, the first one in the map's iteration order wins.
				while (iterator.hasNext()) {
					String key = iterator.next();
					if (key.equalsIgnoreCase(directory)) {
						newDirectory = map.get(key);
						break;
					}
				}
				
				if (newDirectory == null) {
					player.sendRawMessage("Directory: " + directory + " not found.");
					return;
				}
				
				this.workingDirectory = newDirectory;
			}
		} else if (workingDirectory instanceof NBTTagList) {
			NBTTagList list = (NBTTagList) workingDirectory;
			NBTBase newDirectory = null;
			
			try {
				// A list step takes a numeric index. A non-number, or any exception thrown by get,
				// is reported as not found and leaves the pointer where it was.
				newDirectory = list.get(Integer.parseInt(directory));
			} catch (Exception e) {
				player.sendRawMessage("Directory not found.");
				return;
			}
			
			this.workingDirectory = newDirectory;
		}

		// up sets pathList to null before replaying the path, so the list is re-created here on
		// the first replayed step.
		if (this.pathList == null) {
			this.pathList = new ArrayList<String>();
		}
		
		// The segment is stored exactly as typed, not as the matched key, so a replay repeats the
		// same case-insensitive lookup.
		this.pathList.add(directory);
	}
	
	public static void up(Player player) {
		up(player, 1);
	}
	
	/**
	 * Rebuilds the position from the root rather than stepping back, since tags hold no parent
	 * link. With path {"Inventory", "0", "tag"} and levels 1, it replays "Inventory" and "0". If
	 * levels is greater than or equal to the path length, the loop never runs and the player lands
	 * at the root.
	 */
	public static void up(Player player, int levels) {
		NBTEditorPre session = getSession(player);
		
		if (session.workingDirectory == null) {
			player.sendRawMessage(RED + "No tag structure loaded. Click an object to load its tags.");
		} else {
			// Comparing by reference means that only the loaded root counts as root; an
			// equal-looking nested compound does not.
			if (session.workingDirectory == session.rootCompound) {
				player.sendRawMessage(RED + "This is the root directory.");
				return;
			}
			
			// The copy is taken before pathList is cleared, because each replayed directoryChange
			// appends to the new list the steps it redoes.
			ArrayList<String> pathBackup = new ArrayList<String>(session.pathList);
			session.pathList = null;
			session.workingDirectory = session.rootCompound;
			
			for (int i = 0; i < pathBackup.size() - levels; i++) {
				session.directoryChange(player, pathBackup.get(i));
			}
			
			session.loadDirectory(player);
		}
	}
	
	/**
	 * Copies the whole current directory rather than a child; clone() detaches the clipboard from
	 * the tree, so later edits to the tree do not show up in the clipboard.
	 */
	public static void copy(Player player) {
		NBTEditorPre session = getSession(player);
		
		if (session.workingDirectory == null) {
			player.sendRawMessage(RED + "You must select something to be edited first.");
			return;
		} else {
			session.clipboard = session.workingDirectory.clone();
			player.sendRawMessage(session.clipboard.toString() + " copied.");
		}
	}
	
	/**
	 * Copies one child of the current directory, by exact, case-sensitive key in a compound or by
	 * numeric index in a list; nothing is copied if the working directory is a leaf.
	 */
	public static void copy(Player player, String name) {
		NBTEditorPre session = getSession(player);
		
		if (session.workingDirectory == null) {
			player.sendRawMessage(RED + "You must select something to be edited first.");
			return;
		} else {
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
					if (!map.containsKey(name)) {
						player.sendRawMessage("Tag \"" + name +"\" not found.");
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
					// Only the upper bound is checked before get; a non-numeric name is not
					// caught, so NumberFormatException leaves the method.
					if (Integer.parseInt(name) >= list.size()) {
						player.sendRawMessage("List index out of bounds.");
						return;
					}
					
					tag = list.get(Integer.parseInt(name));
				}
			}
			
			if (tag != null) {
				session.clipboard = tag.clone();
				player.sendRawMessage(session.clipboard.toString() + " copied.");
			}
		}
	}
	
	/**
	 * Inserts a fresh clone under the clipboard tag's own name in a compound, replacing any
	 * existing entry with that name, or appends it to a list. This variant sends no new listing
	 * afterwards.
	 */
	public static void paste(Player player) {
		NBTEditorPre session = getSession(player);
		if (session.workingDirectory == null) {
			player.sendRawMessage(RED + "You must select something to be edited first.");
			return;
		} else {
			NBTBase tag = null;
			if (session.clipboard != null) {
				tag = session.clipboard.clone();
				if (session.workingDirectory  instanceof NBTTagCompound) {
					((NBTTagCompound) session.workingDirectory).set(tag.getName(), tag);
				} else if (session.workingDirectory instanceof NBTTagList) {
					((NBTTagList) session.workingDirectory).add(tag);
				}
			} else {
				player.sendRawMessage("Nothing to paste.");
			}
		}
	}
	
	/**
	 * As paste(Player), but a non-null name sets the compound key in place of the tag's own name;
	 * lists ignore name and always append. The directory is re-rendered afterwards.
	 */
	public static void paste(Player player, String name) {
		NBTEditorPre session = getSession(player);
		
		if (session.workingDirectory == null) {
			player.sendRawMessage(RED + "You must select something to be edited first.");
			return;
		}
		
		if (session.clipboard == null) {
			player.sendRawMessage(RED + "Nothing to paste.");
			return;
		}
		
		NBTBase tag = session.clipboard.clone();
		
		if (session.workingDirectory instanceof NBTTagCompound) {
			((NBTTagCompound) session.workingDirectory).set(name != null ? name : tag.getName(), tag);
		} else if (session.workingDirectory instanceof NBTTagList) {
			((NBTTagList) session.workingDirectory).add(tag);
		}
		
		session.loadDirectory(player);
	}
	
	/**
	 * Spreads the clipboard's children into the current directory instead of inserting the
	 * clipboard as a single tag. Existing compound keys with the same name are overwritten, while
	 * list targets only grow.
	 */
	public static void merge(Player player) {
		NBTEditorPre session = getSession(player);
		
		if (session.workingDirectory == null) {
			player.sendRawMessage(RED + "You must select something to be edited first.");
			return;
		}
		
		if (session.clipboard == null) {
			player.sendRawMessage(RED + "Nothing to merge.");
			return;
		}
		
		// Children are taken from a clone of the clipboard, not from the clipboard object itself.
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
				// For a compound source, each key is kept when the target is a compound; for a
				// list target, keys are dropped and values are appended.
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
			
			// For a list source going into a compound, indices become string keys: a two-element
			// list produces keys "0" and "1", overwriting any entries already under those keys.
			for (int i = 0; i < list.size(); i++) {
				if (session.workingDirectory instanceof NBTTagCompound) {
					((NBTTagCompound) session.workingDirectory).set(Integer.toString(i), list.get(i));
				} else if (session.workingDirectory instanceof NBTTagList) {
					((NBTTagList) session.workingDirectory).add(list.get(i));
				}
			}
		} else {
			player.sendRawMessage(RED + "Clipboard is not a compound or list.");
			return;
		}
		
		session.loadDirectory(player);
	}
	
	/**
	 * Rename works only inside compounds, because list entries are addressed by position, not by
	 * name. The old name must match exactly, including case.
	 */
	public static void renameTag(Player player, String name, String newName) {
		NBTEditorPre session = getSession(player);
		
		if (session.workingDirectory == null) {
			player.sendRawMessage(RED + "You must select something to be edited first.");
			return;
		}
		
		if (!(session.workingDirectory instanceof NBTTagCompound)) {
			player.sendRawMessage(RED + "Cannot rename contents of lists.");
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
			if (!map.containsKey(name)) {
				player.sendRawMessage(RED + "\n Tag \"" + name + "\" not found.");
				return;
			}
			
			// Remove-then-put moves the value to the new key; if newName already exists, its
			// previous value is replaced.
			NBTBase tag = map.remove(name);
			map.put(newName, tag);
			
			// The tag's own name is kept equal to its new key, because paste without a name and
			// the listing heading both read getName().
			tag.setName(newName);
			
			session.loadDirectory(player);
		}
	}
	
	/**
	 * Shows arbitrary help text through the same paging as directory listings; afterwards,
	 * nextPage and previousPage move through that text until the next loadDirectory.
	 */
	protected static void displayMacros(Player player, String macros) {
		getSession(player).formatMacros(player, macros);
	}
	
	/**
	 * Same pagination as loadDirectory (65 characters per line, 95 lines per page, 1-based page
	 * numbers), but over the supplied text, which overwrites the session's stored pages.
	 */
	protected void formatMacros(Player player, String macros) {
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
	 * Builds the root for any source type by reflection. getMethods() lists public methods,
	 * including inherited ones, and the first match that invokes without an exception fills the
	 * new compound, which is then returned. If no method matches, or every invocation throws, an
	 * empty compound comes back, so the editor still opens with an empty root.
	 */
	protected static <T> NBTTagCompound getTag(T object) {
		NBTTagCompound compound = new NBTTagCompound();
		
		Class<? extends Object> clazz = object.getClass();
		Method[] methods = clazz.getMethods();
		
		// A method whose invocation throws is logged and skipped, and the search continues with
		// any later method that matches the same name and parameter list.
		for (Method method : methods) {
			if (method.getName() == "b" && method.getParameterTypes().length == 1
					&& method.getParameterTypes()[0] == NBTTagCompound.class) {
				try {
					method.setAccessible(true);
					method.invoke(object, compound);
					return compound;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		
		return compound;
	}
	
	
	/**
	 * Renders a compound and its whole subtree into one string, depth-first, so each child
	 * compound or list appears right below its own entry. A null existingContents marks the
	 * top-level call, which adds a heading; recursive calls append to the text passed in.
	 */
	private static String processTag(NBTTagCompound compound, Player player, int indents, String existingContents) {
		String tagContents = null;
		Map<String, NBTBase> map = null;
		
		if (existingContents == null) {
			tagContents = "\n" + GOLD + "====================================" + "\n\n" +
				"Contents of: " + (compound == getSession(player).rootCompound ? "root directory" : compound.getName()) + GRAY +
				" (" + compound.toString() +") " + RESET + "\n\n";
		} else {
			tagContents = existingContents;
		}
			
		try {
			Field mapField = compound.getClass().getDeclaredField("map");
			mapField.setAccessible(true);
			
			map = (Map<String, NBTBase>) mapField.get(compound);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		if (map != null) {
			Iterator<String> iterator = map.keySet().iterator();
			String result = GRAY + "";


			// For depth n, the prefix is n-1 blocks of six spaces followed by "--> ". Depth 0
			// gives no prefix, depth 1 gives "--> ", and depth 2 gives six spaces and then "--> ".
			for (int i = 0; i < indents; i++) {
				if (i < indents - 1) {
					result = result.concat("      ");
				} else {
					result = result.concat(GRAY + "--> ");
				}
			}

			while (iterator.hasNext()) {
				String key = iterator.next();
				NBTBase value = map.get(key);
				
				// Each entry line has the form key: value (type name), with the type name looked
				// up from the tag's numeric type id.
				tagContents = tagContents.concat(result.concat(
					DARK_AQUA + "" + key + ": " + RESET + value.toString() + GRAY + "    (" + NBTBase.getTagName(value.getTypeId()) + ")" + " \n"));
				
				if (value instanceof NBTTagCompound) {
					tagContents = processTag((NBTTagCompound) value, player, indents + 1, tagContents);
				} else if (value instanceof NBTTagList) {
					tagContents = processTagList((NBTTagList) value, player, indents + 1, tagContents);
				}
				
			}
				
			// If the map field cannot be read, the text returned is unchanged, so that compound
			// contributes no lines.
			return tagContents;
		} else {
			return tagContents;
		}
	}
	
	/**
	 * The list counterpart of processTag. Entries are labelled by index instead of key, and nested
	 * compounds and lists recurse at one extra level of indentation.
	 */
	private static String processTagList(NBTTagList list, Player player, int indents, String existingContents) {
		String tagContents = null;
		
		if (existingContents == null) {
			tagContents = "\n" + GOLD + "====================================" + "\n\n" +
				"Contents of: " + list.getName() + GRAY + " (" + list.toString() + ")" + RESET + "\n\n";
		} else {
			tagContents = existingContents;
		}
		
		
		// Uses the same depth prefix as processTag, so mixed compound and list nesting lines up.
		String result = GRAY + "";
		
		for (int j = 0; j < indents; j++) {
			if (j < indents - 1) {
				result = result.concat("      ");
			} else {
				result = result.concat(GRAY + "--> ");
			}
		}
		
		
		for (int i = 0; i < list.size(); i++) {
			NBTBase entry = list.get(i);
			
			tagContents = tagContents.concat(result.concat(
				DARK_AQUA + "" + i + ": " + RESET + entry.toString() + GRAY + "    (" + NBTBase.getTagName(entry.getTypeId()) + ")" + " \n"));
				
			if (entry instanceof NBTTagCompound) {
				tagContents = processTag((NBTTagCompound) entry, player, indents + 1, tagContents);
			} else if (entry instanceof NBTTagList) {
				tagContents = processTagList((NBTTagList) entry, player, indents + 1, tagContents);
			}
		}
		
		return tagContents;
	}

	/**
	 * key is where the new compound goes: a required compound key, or an optional list index. name
	 * only sets the new compound's own name in a compound; inside a list, name is not used.
	 */
	public static void newCompound(Player player, String key, String name) {
		NBTEditorPre session = getSession(player);
		
		if (session.workingDirectory == null) {
			player.sendRawMessage(RED + "You must select something to be edited first.");
		} else {
			NBTBase workingDirectory = session.workingDirectory;
			NBTTagCompound compound;
			
			if (workingDirectory instanceof NBTTagCompound) {
				if (key == null) {
					player.sendRawMessage("You must specify a name when creating a tag within a compound tag.");
					return;
				}
				
				if (name == null) {
					compound = new NBTTagCompound();
				} else {
					compound = new NBTTagCompound(name);
				}
				
				((NBTTagCompound) workingDirectory).setCompound(key, compound);
			} else if (workingDirectory instanceof NBTTagList) {
				compound = new NBTTagCompound();

				// With no index, the compound is appended. With an index, the index must parse and
				// be below the list size, and it replaces the existing entry instead of inserting
				// a new one.
				if (key == null) {
					((NBTTagList) workingDirectory).add(compound);
				} else {
					try {
						// The parse result is discarded; this call only rejects non-numeric keys
						// with a message before the list is touched.
						Integer.parseInt(key);
					} catch (Exception e) {
						player.sendRawMessage("Argument must be a list index number.");
						return;
					}
					
					ArrayList<NBTBase> list = null;
					
					try {
						Field field = workingDirectory.getClass().getDeclaredField("list");
						field.setAccessible(true);
						list = (ArrayList<NBTBase>) field.get(workingDirectory);
					} catch (Exception e) {
						e.printStackTrace();
					}
					
					if (list != null) {
						// Reaching the private backing list makes in-place replacement possible;
						// the NBTTagList methods this class calls only add and get.
						if (Integer.parseInt(key) < list.size()) {
							list.set(Integer.parseInt(key), compound);
						} else {
							player.sendRawMessage("List index out of bounds. Try without an index to add compound to the end of the list.");
						}
					} else {
						player.sendRawMessage("Error setting new compound at" + key);
					}
				}
			}
			
			// Re-renders even after an out-of-range message, so the unchanged listing follows the
			// error.
			session.loadDirectory(player);
		}
	}

	/**
	 * name is both the new list's own name and, inside a compound, its key. Inside a list, the new
	 * list is always appended and the name is optional.
	 */
	public static void newList(Player player, String name) {
		NBTEditorPre session = getSession(player);
		if (session.workingDirectory == null) {
			player.sendRawMessage(RED + "You must select something to be edited first.");
		} else {
			NBTBase workingDirectory = session.workingDirectory;
			NBTTagList list;
			
			if (name == null) {
				list = new NBTTagList();
			} else {
				list = new NBTTagList(name);
			}

			if (workingDirectory instanceof NBTTagCompound) {
				if (name == null) {
					player.sendRawMessage("You must specify a name when creating a tag within a compound tag.");
					return;
				}
				
				((NBTTagCompound) workingDirectory).set(name, list);
			} else if (workingDirectory instanceof NBTTagList) {
				((NBTTagList) workingDirectory).add(list);
			}
			
			session.loadDirectory(player);
		}
	}
	
	/**
	 * Parses before checking where the value goes, so a bad value is reported even when the name
	 * is also missing. The same layout is repeated by the other typed creators below, with only
	 * the parser and tag class changing.
	 */
	public static void newInt(Player player, String name, String value) {
		NBTEditorPre session = getSession(player);
		if (session.workingDirectory == null) {
			player.sendRawMessage(RED + "You must select something to be edited first.");
		} else {
			NBTBase workingDirectory = session.workingDirectory;
			
			int parseInt;
			
			try {
				parseInt = Integer.parseInt(value);
			} catch (Exception e) {
				player.sendRawMessage("Value: \"" + value + "\" is not the correct format. Int expected.");
				return;
			}
			
			if (session.workingDirectory instanceof NBTTagCompound) {
				if (name == null) {
					player.sendRawMessage("You must specify a name when creating a tag within a compound tag.");
					return;
				}
				
				((NBTTagCompound) workingDirectory).setInt(name, parseInt);
			} else if (session.workingDirectory instanceof NBTTagList) {
				// In a list, name is read as a position. A null name appends, and a number below
				// the list size replaces that entry. A non-numeric name is not caught at the
				// parseInt calls, so NumberFormatException leaves the method.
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
						if (Integer.parseInt(name) < list.size()) {
							// The new tag gets a null name, since list entries are addressed by
							// index only.
							list.set(Integer.parseInt(name), new NBTTagInt(null, parseInt));
						} else {
							player.sendRawMessage("List index out of bounds. Try without an index to add int tag to the end of the list.");
						}
					} else {
						player.sendRawMessage("Error setting new int at" + name);
					}
				}
			}
			
			session.loadDirectory(player);
		}
	}
	
	/**
	 * Byte.parseByte accepts only -128 to 127, so "200" is reported as the wrong format instead of
	 * wrapping around.
	 */
	public static void newByte(Player player, String name, String value) {
		NBTEditorPre session = getSession(player);
		
		if (session.workingDirectory == null) {
			player.sendRawMessage(RED + "You must select something to be edited first.");
		} else {
			NBTBase workingDirectory = session.workingDirectory;
			
			byte parseByte;
			
			try {
				parseByte = Byte.parseByte(value);
			} catch (Exception e) {
				player.sendRawMessage("Value: \"" + value + "\" is not the correct format. Byte expected.");
				return;
			}
			
			if (session.workingDirectory instanceof NBTTagCompound) {
				if (name == null) {
					player.sendRawMessage("You must specify a name when creating a tag within a compound tag.");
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
						if (Integer.parseInt(name) < list.size()) {
							list.set(Integer.parseInt(name), new NBTTagByte(null, parseByte));
						} else {
							player.sendRawMessage("List index out of bounds. Try without an index to add byte tag to the end of the list.");
						}
					} else {
						player.sendRawMessage("Error setting new byte at" + name);
					}
				}
			}
			
			session.loadDirectory(player);
		}
	}
	
	/**
	 * Short.parseShort accepts -32768 to 32767; values outside that range take the format-error
	 * path.
	 */
	public static void newShort(Player player, String name, String value) {
		NBTEditorPre session = getSession(player);
		
		if (session.workingDirectory == null) {
			player.sendRawMessage(RED + "You must select something to be edited first.");
		} else {
			NBTBase workingDirectory = session.workingDirectory;
			
			short parseShort;
			
			try {
				parseShort = Short.parseShort(value);
			} catch (Exception e) {
				player.sendRawMessage("Value: \"" + value + "\" is not the correct format. Short expected.");
				return;
			}
			
			if (session.workingDirectory instanceof NBTTagCompound) {
				if (name == null) {
					player.sendRawMessage("You must specify a name when creating a tag within a compound tag.");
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
						if (Integer.parseInt(name) < list.size()) {
							list.set(Integer.parseInt(name), new NBTTagShort(null, parseShort));
						} else {
							player.sendRawMessage("List index out of bounds. Try without an index to add short tag to the end of the list.");
						}
					} else {
						player.sendRawMessage("Error setting new short at" + name);
					}
				}
			}
			
			session.loadDirectory(player);
		}
	}
	
	/**
	 * Double.parseDouble also accepts forms such as "1e3" and "NaN", which are stored as-is.
	 */
	public static void newDouble(Player player, String name, String value) {
		NBTEditorPre session = getSession(player);
		
		if (session.workingDirectory == null) {
			player.sendRawMessage(RED + "You must select something to be edited first.");
		} else {
			NBTBase workingDirectory = session.workingDirectory;
			
			double parseDouble;
			
			try {
				parseDouble = Double.parseDouble(value);
			} catch (Exception e) {
				player.sendRawMessage("Value: \"" + value + "\" is not the correct format. Double expected.");
				return;
			}
			
			if (session.workingDirectory instanceof NBTTagCompound) {
				if (name == null) {
					player.sendRawMessage("You must specify a name when creating a tag within a compound tag.");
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
						if (Integer.parseInt(name) < list.size()) {
							list.set(Integer.parseInt(name), new NBTTagDouble(null, parseDouble));
						} else {
							player.sendRawMessage("List index out of bounds. Try without an index to add double tag to the end of the list.");
						}
					} else {
						player.sendRawMessage("Error setting new double at" + name);
					}
				}
			}
			
			session.loadDirectory(player);
		}
	}
	
	/**
	 * Long.parseLong takes plain digits only; a trailing "L", as in "5L", is rejected.
	 */
	public static void newLong(Player player, String name, String value) {
		NBTEditorPre session = getSession(player);
		
		if (session.workingDirectory == null) {
			player.sendRawMessage(RED + "You must select something to be edited first.");
		} else {
			NBTBase workingDirectory = session.workingDirectory;
			
			long parseLong;
			
			try {
				parseLong = Long.parseLong(value);
			} catch (Exception e) {
				player.sendRawMessage("Value: \"" + value + "\" is not the correct format. Long expected.");
				return;
			}
			
			if (session.workingDirectory instanceof NBTTagCompound) {
				if (name == null) {
					player.sendRawMessage("You must specify a name when creating a tag within a compound tag.");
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
						if (Integer.parseInt(name) < list.size()) {
							list.set(Integer.parseInt(name), new NBTTagLong(null, parseLong));
						} else {
							player.sendRawMessage("List index out of bounds. Try without an index to add long tag to the end of the list.");
						}
					} else {
						player.sendRawMessage("Error setting new long at" + name);
					}
				}
			}
			
			session.loadDirectory(player);
		}
	}
	
	/**
	 * Float.parseFloat rounds to float precision, so "0.1" is stored as the nearest float value.
	 */
	public static void newFloat(Player player, String name, String value) {
		NBTEditorPre session = getSession(player);
		
		if (session.workingDirectory == null) {
			player.sendRawMessage(RED + "You must select something to be edited first.");
		} else {
			NBTBase workingDirectory = session.workingDirectory;
			
			float parseFloat;
			
			try {
				parseFloat = Float.parseFloat(value);
			} catch (Exception e) {
				player.sendRawMessage("Value: \"" + value + "\" is not the correct format. Float expected.");
				return;
			}
			
			if (session.workingDirectory instanceof NBTTagCompound) {
				if (name == null) {
					player.sendRawMessage("You must specify a name when creating a tag within a compound tag.");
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
						if (Integer.parseInt(name) < list.size()) {
							list.set(Integer.parseInt(name), new NBTTagFloat(null, parseFloat));
						} else {
							player.sendRawMessage("List index out of bounds. Try without an index to add float tag to the end of the list.");
						}
					} else {
						player.sendRawMessage("Error setting new float at" + name);
					}
				}
			}
			
			session.loadDirectory(player);
		}
	}
	
	/**
	 * Text is stored after translating ampersand codes, with no parsing step, so this creator has
	 * no format error.
	 */
	public static void newString(Player player, String name, String value) {
		NBTEditorPre session = getSession(player);
		
		if (session.workingDirectory == null) {
			player.sendRawMessage(RED + "You must select something to be edited first.");
		} else {
			NBTBase workingDirectory = session.workingDirectory;

			String string = value.replaceAll("&0", "\u00A70");
			string = string.replaceAll("&1", "\u00A71");
			string = string.replaceAll("&2", "\u00A72");
			string = string.replaceAll("&3", "\u00A73");
			string = string.replaceAll("&4", "\u00A74");
			string = string.replaceAll("&5", "\u00A75");
			string = string.replaceAll("&6", "\u00A76");
			string = string.replaceAll("&7", "\u00A77");
			string = string.replaceAll("&8", "\u00A78");
			string = string.replaceAll("&9", "\u00A79");
			string = string.replaceAll("&a", "\u00A7a");
			string = string.replaceAll("&b", "\u00A7b");
			string = string.replaceAll("&c", "\u00A7c");
			string = string.replaceAll("&d", "\u00A7d");
			string = string.replaceAll("&e", "\u00A7e");
			string = string.replaceAll("&f", "\u00A7f");
			string = string.replaceAll("&k", "\u00A7k");
			string = string.replaceAll("&l", "\u00A7l");
			string = string.replaceAll("&m", "\u00A7m");
			string = string.replaceAll("&n", "\u00A7n");
			string = string.replaceAll("&o", "\u00A7o");
			string = string.replaceAll("&r", "\u00A7r");
			
			if (session.workingDirectory instanceof NBTTagCompound) {
				if (name == null) {
					player.sendRawMessage("You must specify a name when creating a tag within a compound tag.");
					return;
				}
				
				((NBTTagCompound) workingDirectory).setString(name, string);
			} else if (session.workingDirectory instanceof NBTTagList) {
				if (name == null) {
					((NBTTagList) workingDirectory).add(new NBTTagString(null, string));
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
						if (Integer.parseInt(name) < list.size()) {
							list.set(Integer.parseInt(name), new NBTTagString(null, string));
						} else {
							player.sendRawMessage("List index out of bounds. Try without an index to add string tag to the end of the list.");
						}
					} else {
						player.sendRawMessage("Error setting new string at" + name);
					}
				}
			}
			
			session.loadDirectory(player);
		}
	}
	
	/**
	 * Takes comma-separated integers: "1,2,3" becomes {1, 2, 3}.
	 */
	public static void newIntArray(Player player, String name, String value) {
		NBTEditorPre session = getSession(player);
		
		if (session.workingDirectory == null) {
			player.sendRawMessage(RED + "You must select something to be edited first.");
		} else {
			NBTBase workingDirectory = session.workingDirectory;
			
			int[] array;
			
			try {
				// split does not trim, so "1, 2" fails on " 2". An empty value splits to one empty
				// string and fails too, so an empty array cannot be created this way.
				String[] tempArray = value.split(",");
				array = new int[tempArray.length];
				for (int i = 0; i < tempArray.length; i++) {
					array[i] = Integer.parseInt(tempArray[i]);
				}
			} catch (NumberFormatException e) {
				player.sendRawMessage("Value: \"" + value + "\" is not the correct format. Int array expected.");
				return;
			}
			
			if (session.workingDirectory instanceof NBTTagCompound) {
				if (name == null) {
					player.sendRawMessage("You must specify a name when creating a tag within a compound tag.");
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
						if (Integer.parseInt(name) < list.size()) {
							list.set(Integer.parseInt(name), new NBTTagIntArray(null, array));
						} else {
							player.sendRawMessage("List index out of bounds. Try without an index to add int array tag to the end of the list.");
						}
					} else {
						player.sendRawMessage("Error setting new int array at" + name);
					}
				}
			}
			
			session.loadDirectory(player);
		}
	}

	/**
	 * Takes comma-separated bytes, each from -128 to 127. "1,-5" becomes {1, -5}; "1,300" is
	 * reported as the wrong format.
	 */
	public static void newByteArray(Player player, String name, String value) {
		NBTEditorPre session = getSession(player);

		if (session.workingDirectory == null) {
			player.sendRawMessage(RED + "You must select something to be edited first.");
		} else {
			NBTBase workingDirectory = session.workingDirectory;
			
			byte[] array;
			
			try {
				String[] tempArray = value.split(",");
				array = new byte[tempArray.length];
				for (int i = 0; i < tempArray.length; i++) {
					array[i] = Byte.parseByte(tempArray[i]);
				}
			} catch (NumberFormatException e) {
				player.sendRawMessage("Value: \"" + value + "\" is not the correct format. Byte array expected.");
				return;
			}
			
			if (session.workingDirectory instanceof NBTTagCompound) {
				if (name == null) {
					player.sendRawMessage("You must specify a name when creating a tag within a compound tag.");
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
						if (Integer.parseInt(name) < list.size()) {
							list.set(Integer.parseInt(name), new NBTTagByteArray(null, array));
						} else {
							player.sendRawMessage("List index out of bounds. Try without an index to add byte array tag to the end of the list.");
						}
					} else {
						player.sendRawMessage("Error setting new byte array at" + name);
					}
				}
			}

			session.loadDirectory(player);
		}
	}
	
	/**
	 * Deletes by exact, case-sensitive key in a compound, or by index in a list; later list
	 * entries shift down by one.
	 */
	public static void removeTag(Player player, String name) {
		NBTEditorPre session = getSession(player);
		
		if (session.workingDirectory == null) {
			player.sendRawMessage(RED + "You must select something to be edited first.");
		} else {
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
					if (!map.containsKey(name)) {
						player.sendRawMessage("Tag \"" + name +"\" not found.");
						return;
					}
					
					// The private map is changed directly, so the removal happens in the live tree
					// the editor is viewing.
					map.remove(name);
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
					if (Integer.parseInt(name) >= list.size()) {
						player.sendRawMessage("List index out of bounds.");
						return;
					}
					
					// parseInt returns a primitive int, so ArrayList.remove(int) is chosen, which
					// removes by position, not by matching an object.
					list.remove(Integer.parseInt(name));
				}
			}
			
			session.loadDirectory(player);
		}
	}
	
	/**
	 * Changes a leaf value in place, keeping the tag object and its key or position. The new text
	 * is parsed according to the tag's existing type, so the type never changes. Compounds, lists
	 * and lookups that find nothing leave the tree as it is.
	 */
	public static void editTag(Player player, String name, String value) {
		NBTEditorPre session = getSession(player);
		
		if (session.workingDirectory == null) {
			player.sendRawMessage(RED + "You must select something to be edited first.");
		} else {
			
			// Colour codes are translated for every type before parsing; they only matter for
			// strings, since a numeric value containing "&" fails to parse either way.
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
					if (!map.containsKey(name)) {
						player.sendRawMessage("Tag \"" + name +"\" not found.");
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
					if (Integer.parseInt(name) >= list.size()) {
						player.sendRawMessage("List index out of bounds.");
						return;
					}
					
					tag = list.get(Integer.parseInt(name));
				}
			}
			
			// Each branch writes the public data field directly, replacing the value on the same
			// object that the compound or list already holds.
			if (tag instanceof NBTTagInt) {
				try {
					((NBTTagInt)tag).data = Integer.parseInt(value);
				} catch (NumberFormatException e) {
					player.sendRawMessage("Value: \"" + value + "\" is not the correct format. Int expected.");
					return;
				}
			} else if (tag instanceof NBTTagByte) {
				try {
					((NBTTagByte)tag).data = Byte.parseByte(value);
				} catch (NumberFormatException e) {
					player.sendRawMessage("Value: \"" + value + "\" is not the correct format. Byte expected.");
					return;
				}
			} else if (tag instanceof NBTTagLong) {
				try {
					((NBTTagLong)tag).data = Long.parseLong(value);
				} catch (NumberFormatException e) {
					player.sendRawMessage("Value: \"" + value + "\" is not the correct format. Long expected.");
					return;
				}
			} else if (tag instanceof NBTTagShort) {
				try {
					((NBTTagShort)tag).data = Short.parseShort(value);
				} catch (NumberFormatException e) {
					player.sendRawMessage("Value: \"" + value + "\" is not the correct format. Short expected.");
					return;
				}
			} else if (tag instanceof NBTTagDouble) {
				try {
					((NBTTagDouble)tag).data = Double.parseDouble(value);
				} catch (NumberFormatException e) {
					player.sendRawMessage("Value: \"" + value + "\" is not the correct format. Double expected.");
					return;
				}
			} else if (tag instanceof NBTTagFloat) {
				try {
					((NBTTagFloat)tag).data = Float.parseFloat(value);
				} catch (NumberFormatException e) {
					player.sendRawMessage("Value: \"" + value + "\" is not the correct format. Float expected.");
					return;
				}
			} else if (tag instanceof NBTTagString) {
				((NBTTagString)tag).data = value;
			} else if (tag instanceof NBTTagIntArray) {
				// Uses the same comma format as newIntArray and replaces the whole array, so its
				// length can change.
				int[] array;
				
				try {
					String[] tempArray = value.split(",");
					array = new int[tempArray.length];
					for (int i = 0; i < tempArray.length; i++) {
						array[i] = Integer.parseInt(tempArray[i]);
					}
				} catch (NumberFormatException e) {
					player.sendRawMessage("Value: \"" + value + "\" is not the correct format. Int array expected.");
					return;
				}
				
				((NBTTagIntArray)tag).data = array;
			} else if (tag instanceof NBTTagByteArray) {
				// The new byte array replaces the old one completely; each element must fit the
				// -128 to 127 range.
				byte[] array;
				
				try {
					String[] tempArray = value.split(",");
					array = new byte[tempArray.length];
					for (int i = 0; i < tempArray.length; i++) {
						array[i] = Byte.parseByte(tempArray[i]);
					}
				} catch (NumberFormatException e) {
					player.sendRawMessage("Value: \"" + value + "\" is not the correct format. Byte array expected.");
					return;
				}
				
				((NBTTagByteArray)tag).data = array;
			}
			
			session.loadDirectory(player);
		}
	}
	
	/**
	 * Writes the entire root compound back, not just the current directory, so edits made at any
	 * depth are included.
	 */
	public static void saveTag(Player player) {
		NBTEditorPre session = getSession(player);
		
		if (session.workingDirectory == null) {
			player.sendRawMessage(RED + "You must select something to be edited first.");
			return;
		}
		
		// The source and root are the ones captured by the last objectLoad, so saving after
		// loading a different object writes that other object.
		Object object = session.source;
		NBTTagCompound compound = session.rootCompound;
		
		Class<? extends Object> clazz = object.getClass();
		Method[] methods = clazz.getMethods();
		
		// Searches the public methods for one named "a" with a single NBTTagCompound parameter,
		// passes it the edited root, and stops after the first match. If that call throws, an
		// error is reported and the success banner is skipped.
		for (Method method : methods) {
			if (method.getName() == "a" && method.getParameterTypes().length == 1
					&& method.getParameterTypes()[0] == NBTTagCompound.class) {
				try {
					method.setAccessible(true);
					method.invoke(object, compound);
				} catch (Exception e) {
					e.printStackTrace();
					player.sendRawMessage(RED + "Error saving compound tag to object.");
					return;
				}
				
				break;
			}
		}
		
		player.sendRawMessage(GREEN + "==================");
		player.sendRawMessage(GREEN + "Tag saved to object!");
		player.sendRawMessage(GREEN + "==================");
	}
}
