// Stand-in for Minecraft's server classes: only what CubeGenetics calls. Template: the build copies it into each versioned package.
package net.minecraft.server;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public class NBTTagInt extends NBTBase {
	public int data;

	public NBTTagInt(String name) {
		super(name);
	}

	public NBTTagInt(String name, int data) {
		super(name);
		this.data = data;
	}

	@Override
	public byte getTypeId() {
		return 3;
	}

	@Override
	public NBTBase clone() {
		return new NBTTagInt(getName(), data);
	}

	@Override
	void write(DataOutput out) throws IOException {
		out.writeInt(data);
	}

	@Override
	void load(DataInput in) throws IOException {
		data = in.readInt();
	}

	@Override
	public String toString() {
		return "" + data;
	}
}
