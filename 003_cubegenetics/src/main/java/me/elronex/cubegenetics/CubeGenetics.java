/*
 * Starts the plugin by choosing an NBTEditor implementation class from the first five characters
 * of the server's Bukkit version, then keeps a list of players who are in edit mode. The nbt
 * command adds the player to that list, opens an editor session and starts a chat conversation
 * driven by NBTEditingPrompt. That prompt's exit command later removes the player from the list.
 * The listener is registered when the list goes from empty to one player and unregistered when it
 * empties again, so it is active only while someone is editing.
 */
package me.elronex.cubegenetics;

import java.util.ArrayList;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.conversations.ConversationFactory;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

public class CubeGenetics extends JavaPlugin {
    /**
     * Set at the end of a successful onEnable, so it stays null when the version check disables
     * the plugin; NBTEditingPrompt reaches the plugin through it.
     */
    private static CubeGenetics instance = null;
    private CubeGeneticsListener listener;
    private PluginManager pluginManager;
    private ArrayList<Player> editingPlayers;
    public ConversationFactory conversations;
    public void onEnable() {
	String version = this.getServer().getBukkitVersion();
	// For example, a version string of 1.4.6-R0.1 gives 1.4.6. Anything that matches none of the
	// three supported prefixes disables the plugin before the listener and conversation factory
	// are created.
	String versionNumber = version.substring(0, 5);
	if (versionNumber.equals("1.4.5")) {
	    NBTEditor.version = NBTEditorV1_4_5.class;
	} else if (versionNumber.equalsIgnoreCase("1.4.6")) {
	    NBTEditor.version = NBTEditorV1_4_6.class;
	} else if (versionNumber.equals("1.4.4")) {
	    NBTEditor.version = NBTEditorPre.class;
	} else {
	    System.out.println("CubeGenetics is not compatible with this Bukkit version: " + versionNumber);
	    this.setEnabled(false);
	    return;
	}
	this.listener = new CubeGeneticsListener(this);
	this.pluginManager = this.getServer().getPluginManager();
	this.conversations = new ConversationFactory(this);
	instance = this;
    }
    public void onDisable() {
	this.getLogger().info("LiveNBT disabled!");
	try {
	    // Clears the static playerSessions field on the selected version class through reflection;
	    // any failure, including a missing field, is only printed.
	    NBTEditor.version.getDeclaredField("playerSessions").set(null, null);
	} catch (Exception e) {
	    e.printStackTrace();
	}
    }
    public static CubeGenetics getInstance() {
	return instance;
    }
    public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
	if (sender instanceof Player) {
	    Player player = (Player) sender;
	    if (cmd.getName().equalsIgnoreCase("nbt")) {
		this.activateEditMode(player);
		NBTEditor.newSession(player);
		this.conversations.withFirstPrompt(new NBTEditingPrompt()).withLocalEcho(false).buildConversation(player).begin();
		return true;
	    } else {
		return false;
	    }
	}
	return false;
    }
    protected void activateEditMode(Player player) {
	this.addEditingPlayer(player);
    }
    protected boolean inEditMode(Player player) {
	if (this.editingPlayers != null && this.editingPlayers.contains(player)) {
	    return true;
	}
	return false;
    }
    protected void addEditingPlayer(Player player) {
	if (this.editingPlayers == null) {
	    this.editingPlayers = new ArrayList<Player>();
	    this.editingPlayers.add(player);
	    this.listener.register(this, this.pluginManager);
	} else if (this.editingPlayers.isEmpty()) {
	    this.editingPlayers.add(player);
	    this.listener.register(this, this.pluginManager);
	} else if (!this.editingPlayers.contains(player)) {
	    this.editingPlayers.add(player);
	}
	player.sendRawMessage("NBT edit mode activated.");
    }
    protected void removeEditingPlayer(Player player) {
	if (this.editingPlayers != null && this.editingPlayers.contains(player)) {
	    this.editingPlayers.remove(player);
	}
	try {
	    player.sendRawMessage("NBT edit mode deactivated.");
	} catch (Exception e) {
	    System.out.println("NBT edit mode deactivated for " + player + ". Player unreachable for confirmation message.");
	    e.printStackTrace();
	}
	if (this.editingPlayers.isEmpty()) {
	    this.listener.unregister();
	}
    }
}
