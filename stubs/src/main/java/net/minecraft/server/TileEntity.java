// Stand-in for Minecraft's server classes: only what CubeGenetics calls. Template: the build copies it into each versioned package.
package net.minecraft.server;

/** Keeps its state as a compound: b copies it into the given one, a takes a copy of the given one. The editors look
 * for these names: no other public method may be called a, b, c or f. */
public class TileEntity {
	private NBTTagCompound data;

	public TileEntity(NBTTagCompound data) {
		this.data = data;
	}

	public void b(NBTTagCompound compound) {
		data.copyTo(compound);
	}

	public void a(NBTTagCompound compound) {
		data = (NBTTagCompound) compound.clone();
	}
}
