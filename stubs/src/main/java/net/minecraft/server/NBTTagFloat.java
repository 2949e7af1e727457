// Stand-in for Minecraft's server classes: only what CubeGenetics calls. Template: the build copies it into each versioned package.
package net.minecraft.server;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public class NBTTagFloat extends NBTBase {
	public float data;

	public NBTTagFloat(String name) {
		super(name);
	}

	public NBTTagFloat(String name, float data) {
		super(name);
		this.data = data;
	}

	@Override
	public byte getTypeId() {
		return 5;
	}

	@Override
	public NBTBase clone() {
		return new NBTTagFloat(getName(), data);
	}

	@Override
	void write(DataOutput out) throws IOException {
		out.writeFloat(data);
	}

	@Override
	void load(DataInput in) throws IOException {
		data = in.readFloat();
	}

	@Override
	public String toString() {
		return "" + data;
	}
}
