// Stand-in for the Bukkit API: only what CubeGenetics calls.
package org.bukkit.event.player;

import org.bukkit.block.Block;
import org.bukkit.entity.Player;

public class PlayerInteractEvent extends PlayerEvent {
	private final Block block;
	private boolean cancelled;

	public PlayerInteractEvent(Player player, Block block) {
		super(player);
		this.block = block;
	}

	public Block getClickedBlock() {
		return block;
	}

	public boolean isCancelled() {
		return cancelled;
	}

	public void setCancelled(boolean cancel) {
		cancelled = cancel;
	}
}
