// Stand-in for Minecraft's server classes: only what CubeGenetics calls. Template: the build copies it into each versioned package.
package net.minecraft.server;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public class NBTTagDouble extends NBTBase {
	public double data;

	public NBTTagDouble(String name) {
		super(name);
	}

	public NBTTagDouble(String name, double data) {
		super(name);
		this.data = data;
	}

	@Override
	public byte getTypeId() {
		return 6;
	}

	@Override
	public NBTBase clone() {
		return new NBTTagDouble(getName(), data);
	}

	@Override
	void write(DataOutput out) throws IOException {
		out.writeDouble(data);
	}

	@Override
	void load(DataInput in) throws IOException {
		data = in.readDouble();
	}

	@Override
	public String toString() {
		return "" + data;
	}
}
