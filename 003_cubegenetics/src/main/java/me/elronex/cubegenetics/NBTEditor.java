/*
 * Exposes the editor operations as static methods that forward each call, by reflection, to a
 * static method of the same name and parameter types on the class stored in version.
 * CubeGenetics.onEnable sets that class according to the server version, so callers never
 * reference a version class directly. Supporting another server version means supplying a class
 * with matching static methods. Each forwarder looks the method up on every call, invokes it with
 * a null receiver and prints any exception rather than throwing it, so a missing or failing
 * implementation shows up only as a printed stack trace.
 */
package me.elronex.cubegenetics;

import java.lang.reflect.Method;

import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;

public abstract class NBTEditor {
    /**
     * Assigned in CubeGenetics.onEnable; while it is null, every forwarder fails with a
     * NullPointerException that its catch block prints.
     */
    protected static Class<? extends NBTEditor> version;
    
    public static void newSession(Player player) {
	try {
	    // getDeclaredMethod finds only methods declared on the version class itself, not inherited
	    // ones, and the null receiver in invoke requires that method to be static.
	    Method m = version.getDeclaredMethod("newSession", Player.class);
	    m.invoke(null, player);
	} catch (Exception e) {
	    e.printStackTrace();
	}
    }
    public static void endSession(Player player) {
	try {
	    Method m = version.getDeclaredMethod("endSession", Player.class);
	    m.invoke(null, player);
	} catch (Exception e) {
	    e.printStackTrace();
	}
    }
    /**
     * Takes the target as Object so one signature serves any loaded thing; the version class must
     * declare objectLoad with exactly Object and Player as parameter types.
     */
    public static void objectLoad(Object object, Player player) {
	try {
	    Method m = version.getDeclaredMethod("objectLoad", Object.class, Player.class);
	    m.invoke(null, object, player);
	} catch (Exception e) {
	    e.printStackTrace();
	}
    }
    public static void entityHandle(Player player, Entity entity) {
	try {
	    Method m = version.getDeclaredMethod("entityHandle", Player.class, Entity.class);
	    m.invoke(null, player, entity);
	} catch (Exception e) {
	    e.printStackTrace();
	}
    }
    /**
     * Receives the name given to the prompt's player command, already replaced by the sender's own
     * name when the player typed me.
     */
    public static void playerHandle(Player player, String playerName) {
	try {
	    Method m = version.getDeclaredMethod("playerHandle", Player.class, String.class);
	    m.invoke(null, player, playerName);
	} catch (Exception e) {
	    e.printStackTrace();
	}
    }
    public static void blockHandle(Player player, Block block) {
	try {
	    Method m = version.getDeclaredMethod("blockHandle", Player.class, Block.class);
	    m.invoke(null, player, block);
	} catch (Exception e) {
	    e.printStackTrace();
	}
    }
    /**
     * Abstract instance hooks that any concrete subclass must implement; no forwarder in this
     * class calls them.
     */
    protected abstract void loadDirectory(Player player);
    protected abstract void displayPage(Player player);
    protected static void nextPage(Player player) {
	try {
	    Method m = version.getDeclaredMethod("nextPage", Player.class);
	    m.invoke(null, player);
	} catch (Exception e) {
	    e.printStackTrace();
	}
    }
    protected static void previousPage(Player player) {
	try {
	    Method m = version.getDeclaredMethod("previousPage", Player.class);
	    m.invoke(null, player);
	} catch (Exception e) {
	    e.printStackTrace();
	}
    }
    protected static void changeDirectory(Player player, String[] directoryPath) {
	try {
	    // The String[] overload is looked up by its exact array type, so it resolves separately
	    // from the single-String changeDirectory.
	    Method m = version.getDeclaredMethod("changeDirectory", Player.class, String[].class);
	    m.invoke(null, player, directoryPath);
	} catch (Exception e) {
	    e.printStackTrace();
	}
    }
    protected static void changeDirectory(Player player, String directory) {
	try {
	    Method m = version.getDeclaredMethod("changeDirectory", Player.class, String.class);
	    m.invoke(null, player, directory);
	} catch (Exception e) {
	    e.printStackTrace();
	}
    }
    protected abstract void directoryChange(Player player, String directory);
    public static void up(Player player) {
	// Delegates with one level so both forms of up reach the same int implementation.
	NBTEditor.up(player, 1);
    }
    public static void up(Player player, int levels) {
	try {
	    // The lookup uses the primitive int.class; invoke unboxes the Integer made from levels to
	    // match it.
	    Method m = version.getDeclaredMethod("up", Player.class, int.class);
	    m.invoke(null, player, levels);
	} catch (Exception e) {
	    e.printStackTrace();
	}
    }
    /**
     * With no name the whole current directory is copied, per the prompt's help text; the named
     * form copies one tag.
     */
    public static void copy(Player player) {
	try {
	    Method m = version.getDeclaredMethod("copy", Player.class);
	    m.invoke(null, player);
	} catch (Exception e) {
	    e.printStackTrace();
	}
    }
    public static void copy(Player player, String name) {
	try {
	    Method m = version.getDeclaredMethod("copy", Player.class, String.class);
	    m.invoke(null, player, name);
	} catch (Exception e) {
	    e.printStackTrace();
	}
    }
    public static void paste(Player player) {
	try {
	    Method m = version.getDeclaredMethod("paste", Player.class);
	    m.invoke(null, player);
	} catch (Exception e) {
	    e.printStackTrace();
	}
    }
    public static void paste(Player player, String name) {
	try {
	    Method m = version.getDeclaredMethod("paste", Player.class, String.class);
	    m.invoke(null, player, name);
	} catch (Exception e) {
	    e.printStackTrace();
	}
    }
    public static void merge(Player player) {
	try {
	    Method m = version.getDeclaredMethod("merge", Player.class);
	    m.invoke(null, player);
	} catch (Exception e) {
	    e.printStackTrace();
	}
    }
    public static void renameTag(Player player, String name, String newName) {
	try {
	    Method m = version.getDeclaredMethod("renameTag", Player.class, String.class, String.class);
	    m.invoke(null, player, name, newName);
	} catch (Exception e) {
	    e.printStackTrace();
	}
    }
    protected static void displayMacros(Player player, String macros) {
	try {
	    Method m = version.getDeclaredMethod("displayMacros", Player.class, String.class);
	    m.invoke(null, player, macros);
	} catch (Exception e) {
	    e.printStackTrace();
	}
    }
    /**
     * key and name are forwarded as given, including the nulls the prompt passes when arguments
     * are omitted.
     */
    public static void newCompound(Player player, String key, String name) {
	try {
	    Method m = version.getDeclaredMethod("newCompound", Player.class, String.class, String.class);
	    m.invoke(null, player, key, name);
	} catch (Exception e) {
	    e.printStackTrace();
	}
    }
    public static void newList(Player player, String name) {
	try {
	    Method m = version.getDeclaredMethod("newList", Player.class, String.class);
	    m.invoke(null, player, name);
	} catch (Exception e) {
	    e.printStackTrace();
	}
    }
    /**
     * The value arrives as the raw typed text; parsing it into a number is left to the version
     * class.
     */
    public static void newInt(Player player, String name, String value) {
	try {
	    Method m = version.getDeclaredMethod("newInt", Player.class, String.class, String.class);
	    m.invoke(null, player, name, value);
	} catch (Exception e) {
	    e.printStackTrace();
	}
    }
    public static void newByte(Player player, String name, String value) {
	try {
	    Method m = version.getDeclaredMethod("newByte", Player.class, String.class, String.class);
	    m.invoke(null, player, name, value);
	} catch (Exception e) {
	    e.printStackTrace();
	}
    }
    public static void newShort(Player player, String name, String value) {
	try {
	    Method m = version.getDeclaredMethod("newShort", Player.class, String.class, String.class);
	    m.invoke(null, player, name, value);
	} catch (Exception e) {
	    e.printStackTrace();
	}
    }
    public static void newDouble(Player player, String name, String value) {
	try {
	    Method m = version.getDeclaredMethod("newDouble", Player.class, String.class, String.class);
	    m.invoke(null, player, name, value);
	} catch (Exception e) {
	    e.printStackTrace();
	}
    }
    public static void newLong(Player player, String name, String value) {
	try {
	    Method m = version.getDeclaredMethod("newLong", Player.class, String.class, String.class);
	    m.invoke(null, player, name, value);
	} catch (Exception e) {
	    e.printStackTrace();
	}
    }
    public static void newFloat(Player player, String name, String value) {
	try {
	    Method m = version.getDeclaredMethod("newFloat", Player.class, String.class, String.class);
	    m.invoke(null, player, name, value);
	} catch (Exception e) {
	    e.printStackTrace();
	}
    }
    public static void newString(Player player, String name, String value) {
	try {
	    Method m = version.getDeclaredMethod("newString", Player.class, String.class, String.class);
	    m.invoke(null, player, name, value);
	} catch (Exception e) {
	    e.printStackTrace();
	}
    }
    /**
     * For arrays the value is the whole comma-separated text, such as 1,6,4,8, forwarded as one
     * string.
     */
    public static void newIntArray(Player player, String name, String value) {
	try {
	    Method m = version.getDeclaredMethod("newIntArray", Player.class, String.class, String.class);
	    m.invoke(null, player, name, value);
	} catch (Exception e) {
	    e.printStackTrace();
	}
    }
    public static void newByteArray(Player player, String name, String value) {
	try {
	    Method m = version.getDeclaredMethod("newByteArray", Player.class, String.class, String.class);
	    m.invoke(null, player, name, value);
	} catch (Exception e) {
	    e.printStackTrace();
	}
    }
    public static void removeTag(Player player, String name) {
	try {
	    Method m = version.getDeclaredMethod("removeTag", Player.class, String.class);
	    m.invoke(null, player, name);
	} catch (Exception e) {
	    e.printStackTrace();
	}
    }
    /**
     * Name and value are forwarded as typed; the prompt may have joined several words into value.
     */
    public static void editTag(Player player, String name, String value) {
	try {
	    Method m = version.getDeclaredMethod("editTag", Player.class, String.class, String.class);
	    m.invoke(null, player, name, value);
	} catch (Exception e) {
	    e.printStackTrace();
	}
    }
    /**
     * According to the prompt's help text, edits take effect on the loaded object only after this
     * save.
     */
    public static void saveTag(Player player) {
	try {
	    Method m = version.getDeclaredMethod("saveTag", Player.class);
	    m.invoke(null, player);
	} catch (Exception e) {
	    e.printStackTrace();
	}
    }
}
