// Stand-in for the Bukkit API: only what CubeGenetics calls.
package org.bukkit;

import java.io.File;

public interface World {
	File getWorldFolder();

	String getName();
}
