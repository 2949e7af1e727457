/*
 * Sends a player's entity right-clicks and block interactions to NBTEditor whenever the plugin
 * reports that player in edit mode, cancelling the normal interaction, and clears the player's
 * edit state and editor session on quit. Events arrive only between register and unregister, and
 * isRegistered records which of the two ran last.
 */
package me.elronex.cubegenetics;

import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.HandlerList;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerInteractEntityEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.PluginManager;

public class CubeGeneticsListener implements Listener {
    private CubeGenetics plugin;
    private boolean isRegistered = false;
    
    protected CubeGeneticsListener(CubeGenetics plugin) {
	this.plugin = plugin;
    }
    @EventHandler
    public void onEntityInteract(PlayerInteractEntityEvent event) {
	Player player = event.getPlayer();
	if (this.plugin.inEditMode(player)) {
	    // Cancelling keeps the usual right-click effect from happening on the entity being edited.
	    event.setCancelled(true);
	    Entity entity = event.getRightClicked();
	    NBTEditor.entityHandle(player, entity);
	}
    }
    @EventHandler
    public void onBlockInteract(PlayerInteractEvent event) {
	Player player = event.getPlayer();
	if (this.plugin.inEditMode(player)) {
	    // PlayerInteractEvent covers left and right clicks, so any of these is cancelled in edit
	    // mode.
	    event.setCancelled(true);
	    Block block = event.getClickedBlock();
	    NBTEditor.blockHandle(player, block);
	}
    }
    @EventHandler
    public void onPlayerQuit(PlayerQuitEvent event) {
	// Both the edit-mode flag and the editor session are dropped on quit.
	this.plugin.removeEditingPlayer(event.getPlayer());
	NBTEditor.endSession(event.getPlayer());
    }
    protected boolean isRegistered() {
	return this.isRegistered;
    }
    protected void register(CubeGenetics plugin, PluginManager pluginManager) {
	pluginManager.registerEvents(this, plugin);
	this.isRegistered = true;
	System.out.println("LiveNBTListener registered.");
    }
    protected void unregister() {
	// Removes this listener from every handler list it was registered on.
	HandlerList.unregisterAll(this);
	this.isRegistered = false;
	System.out.println("LiveNBTListener unregistered.");
    }
}
