// Stand-in for the Bukkit API: only what CubeGenetics calls.
package org.bukkit;

import java.util.List;

public final class Bukkit {
	private static Server server;

	private Bukkit() {
	}

	public static Server getServer() {
		return server;
	}

	public static void setServer(Server server) {
		Bukkit.server = server;
	}

	public static List<World> getWorlds() {
		return server.getWorlds();
	}
}
