// Stand-in for the Bukkit API: only what CubeGenetics calls.
package org.bukkit;

import java.util.List;

import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;

public interface Server {
	String getBukkitVersion();

	PluginManager getPluginManager();

	Player getPlayer(String name);

	List<World> getWorlds();
}
