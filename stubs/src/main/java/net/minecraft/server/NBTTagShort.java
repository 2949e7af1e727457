// Stand-in for Minecraft's server classes: only what CubeGenetics calls. Template: the build copies it into each versioned package.
package net.minecraft.server;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public class NBTTagShort extends NBTBase {
	public short data;

	public NBTTagShort(String name) {
		super(name);
	}

	public NBTTagShort(String name, short data) {
		super(name);
		this.data = data;
	}

	@Override
	public byte getTypeId() {
		return 2;
	}

	@Override
	public NBTBase clone() {
		return new NBTTagShort(getName(), data);
	}

	@Override
	void write(DataOutput out) throws IOException {
		out.writeShort(data);
	}

	@Override
	void load(DataInput in) throws IOException {
		data = in.readShort();
	}

	@Override
	public String toString() {
		return "" + data;
	}
}
