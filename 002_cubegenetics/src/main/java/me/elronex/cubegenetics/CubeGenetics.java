/*
 * Bukkit plugin entry point that first picks the NBTEditor implementation matching the server
 * version. It then builds the listener and the conversation factory and sets the static instance.
 * An unsupported version disables the plugin before any of these exist. The /nbt command puts a
 * player into edit mode, opens an NBTEditor session and starts a conversation at NBTEditingPrompt.
 * The editingPlayers list is the shared state: the listener is registered when the first player
 * joins it and unregistered when the last one leaves, so listener events only run while someone is
 * editing.
 */
package me.elronex.cubegenetics;

import java.lang.reflect.Field;
import java.util.ArrayList;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.conversations.ConversationFactory;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

public class CubeGenetics extends JavaPlugin {
	
	private static CubeGenetics instance;
	private CubeGeneticsListener listener;
	private PluginManager pluginManager;
	//Player in nbt edit mode
	private ArrayList<Player> editingPlayers;
	//Conversation factory for /nbt conversations
	public ConversationFactory conversations;
	
	@Override
	public void onEnable() {
		String version = this.getServer().getBukkitVersion();
		// Only the first five characters are compared; for example "1.6.4-R2.0" gives "1.6.4".
		// That cut can fall inside the suffix, which is why one branch matches "1.5-R".
		String versionNumber = version.substring(0,5);
				
		if (versionNumber.equals("1.4.5"))
			NBTEditor.version = NBTEditorV1_4_5.class;
		else if (versionNumber.equalsIgnoreCase("1.4.6")) 
			NBTEditor.version = NBTEditorV1_4_6.class;
		else if (versionNumber.equals("1.4.4")) 
			NBTEditor.version = NBTEditorPre.class;
		else if (versionNumber.equals("1.4.7")) 
			NBTEditor.version = NBTEditorV1_4_R1.class;
		else if (versionNumber.equals("1.5-R")) 
			NBTEditor.version = NBTEditorV1_5.class;
		else if (versionNumber.equals("1.5.1")) 
			NBTEditor.version = NBTEditorV1_5_1.class;
		else if (versionNumber.equals("1.5.2")) 
			NBTEditor.version = NBTEditorV1_5_R3.class;
		else if (versionNumber.equals("1.6.1")) 
			NBTEditor.version = NBTEditorV1_6.class;
		else if (versionNumber.equals("1.6.2")) 
			NBTEditor.version = NBTEditorV1_6_2.class;
		else if (versionNumber.equals("1.6.4")) 
			NBTEditor.version = NBTEditorV1_6_4.class;
		else {
			System.out.println("CubeGenetics is not compatible with this Bukkit version: " + versionNumber);
			// Returning here leaves listener, conversations and instance unset, so getInstance()
			// keeps returning null.
			setEnabled(false);
			return;
		}
		
		listener = new CubeGeneticsListener(this);
		pluginManager = getServer().getPluginManager();
		conversations = new ConversationFactory(this);
		instance = this;
		
		MacroManager.initialize();
	}	
	@Override
	public void onDisable() {
		this.getLogger().info("LiveNBT disabled!");
		try {
			// Clears the static playerSessions field of the version class chosen in onEnable. Any
			// failure, including a missing field, is only printed.
			Field f = NBTEditor.version.getDeclaredField("playerSessions");
			f.set(null, null);
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	public static CubeGenetics getInstance() {
		return instance;
	}
	//Enable NBT edit mode for player
	public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
		if (sender instanceof Player) {
			Player p = (Player)sender; 
		if (cmd.getName().equalsIgnoreCase("nbt")) {
			this.activateEditMode(p);
			NBTEditor.newSession(p);
			// Edit mode and the session exist before the first prompt runs. Local echo is off, so
			// the player's replies are not echoed back to them.
			conversations.withFirstPrompt(new NBTEditingPrompt()).withLocalEcho(false).buildConversation(p).begin();
			return true;
		}			
		}
	// Non-player senders and any other command return false, which Bukkit answers with the
	// command's usage text.
	return false;
	}
	
	//NBT EDIT MODE FUNCTIONS
	protected void activateEditMode(Player p) {
		addEditingPlayer(p);
	}
	protected boolean inEditMode(Player p) {
		// The list is created lazily, so no player is in edit mode until the first add.
		if (this.editingPlayers == null) return false;
		if (editingPlayers.contains(p)) 
			return true;
		else return false;
	}
	protected void addEditingPlayer(Player p) {
		// The listener is registered only when the list goes from null or empty to one player, so
		// it is registered once no matter how many players join.
		if (editingPlayers == null) {
			editingPlayers = new ArrayList<Player>();
			editingPlayers.add(p);
			listener.register(this,pluginManager);
		}
		else if (editingPlayers.isEmpty()) {
			editingPlayers.add(p);
			listener.register(this,pluginManager);
		}
		else if (!editingPlayers.contains(p))
			editingPlayers.add(p);
		p.sendRawMessage("NBT edit mode activated.");
	}
	protected void removeEditingPlayer(Player p) {
		
		if (editingPlayers != null) {
			if (editingPlayers.contains(p))
				editingPlayers.remove(p);
		}
		// Sending can fail if the player is no longer reachable. The removal above has already
		// happened, so the failure is printed rather than rethrown.
		try {
		p.sendRawMessage("NBT edit mode deactivated.");
		} catch (Exception e) {
			System.out.println("NBT edit mode deactivated for " + p + ". Player unreachable for confirmation message.");
			e.printStackTrace();
		}
		// Unregisters the listener once the last editor leaves, the counterpart of the
		// registration in addEditingPlayer.
		if (editingPlayers.isEmpty())
			listener.unregister();
	}
}
