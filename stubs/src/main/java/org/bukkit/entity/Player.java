// Stand-in for the Bukkit API: only what CubeGenetics calls.
package org.bukkit.entity;

import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.conversations.Conversable;

public interface Player extends Entity, CommandSender, Conversable {
	String getName();

	World getWorld();
}
