// Stand-in for CraftBukkit: only what CubeGenetics calls. Template: the build copies it into each versioned package.
package org.bukkit.craftbukkit.entity;

import net.minecraft.server.Entity;

public class CraftEntity implements org.bukkit.entity.Entity {
	private final Entity handle;

	public CraftEntity(Entity handle) {
		this.handle = handle;
	}

	public Entity getHandle() {
		return handle;
	}
}
