// Stand-in for Minecraft's server classes: only what CubeGenetics calls. Template: the build copies it into each versioned package.
package net.minecraft.server;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public class NBTTagByte extends NBTBase {
	public byte data;

	public NBTTagByte(String name) {
		super(name);
	}

	public NBTTagByte(String name, byte data) {
		super(name);
		this.data = data;
	}

	@Override
	public byte getTypeId() {
		return 1;
	}

	@Override
	public NBTBase clone() {
		return new NBTTagByte(getName(), data);
	}

	@Override
	void write(DataOutput out) throws IOException {
		out.writeByte(data);
	}

	@Override
	void load(DataInput in) throws IOException {
		data = in.readByte();
	}

	@Override
	public String toString() {
		return "" + data;
	}
}
