// Stand-in for Minecraft's server classes: only what CubeGenetics calls. Template: the build copies it into each versioned package.
package net.minecraft.server;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public class NBTTagLong extends NBTBase {
	public long data;

	public NBTTagLong(String name) {
		super(name);
	}

	public NBTTagLong(String name, long data) {
		super(name);
		this.data = data;
	}

	@Override
	public byte getTypeId() {
		return 4;
	}

	@Override
	public NBTBase clone() {
		return new NBTTagLong(getName(), data);
	}

	@Override
	void write(DataOutput out) throws IOException {
		out.writeLong(data);
	}

	@Override
	void load(DataInput in) throws IOException {
		data = in.readLong();
	}

	@Override
	public String toString() {
		return "" + data;
	}
}
