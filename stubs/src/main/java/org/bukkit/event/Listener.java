// Stand-in for the Bukkit API: only what CubeGenetics calls.
package org.bukkit.event;

public interface Listener {
}
