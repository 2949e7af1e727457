// Stand-in for the Bukkit API: only what CubeGenetics calls.
package org.bukkit.entity;

public interface Entity {
}
