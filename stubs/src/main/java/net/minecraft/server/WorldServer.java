// Stand-in for Minecraft's server classes: only what CubeGenetics calls. Template: the build copies it into each versioned package.
package net.minecraft.server;

import java.util.HashMap;
import java.util.Map;

public class WorldServer {
	private final Map<String, TileEntity> tileEntities = new HashMap<String, TileEntity>();

	public TileEntity getTileEntity(int x, int y, int z) {
		return tileEntities.get(x + " " + y + " " + z);
	}

	public void setTileEntity(int x, int y, int z, TileEntity tileEntity) {
		tileEntities.put(x + " " + y + " " + z, tileEntity);
	}
}
