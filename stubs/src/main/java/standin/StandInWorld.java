// Stand-in server (not a Minecraft or Bukkit class): the world the versioned CraftWorld templates extend.
package standin;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.bukkit.World;
import org.bukkit.entity.Entity;

public abstract class StandInWorld implements World {
	private final File folder;
	/** The online players. */
	protected final List<StandInPlayer> players = new ArrayList<StandInPlayer>();
	protected Entity pig;

	protected StandInWorld(File folder) {
		this.folder = folder;
	}

	@Override
	public File getWorldFolder() {
		return folder;
	}

	@Override
	public String getName() {
		return folder.getName();
	}
}
