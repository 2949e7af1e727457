// Stand-in for Minecraft's server classes: only what CubeGenetics calls. Template: the build copies it into each versioned package.
package net.minecraft.server;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.Arrays;

public class NBTTagIntArray extends NBTBase {
	public int[] data = new int[0];

	public NBTTagIntArray(String name) {
		super(name);
	}

	public NBTTagIntArray(String name, int[] data) {
		super(name);
		this.data = data;
	}

	@Override
	public byte getTypeId() {
		return 11;
	}

	@Override
	public NBTBase clone() {
		return new NBTTagIntArray(getName(), data.clone());
	}

	@Override
	void write(DataOutput out) throws IOException {
		out.writeInt(data.length);
		for (int i : data)
			out.writeInt(i);
	}

	@Override
	void load(DataInput in) throws IOException {
		data = new int[in.readInt()];
		for (int i = 0; i < data.length; i++)
			data[i] = in.readInt();
	}

	@Override
	public String toString() {
		return Arrays.toString(data);
	}
}
