// Stand-in for the Bukkit API: only what CubeGenetics calls.
package org.bukkit.block;

public interface Block {
	int getX();

	int getY();

	int getZ();
}
