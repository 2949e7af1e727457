// Stand-in for Minecraft's server classes: only what CubeGenetics calls. Template: the build copies it into each versioned package.
package net.minecraft.server;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.Arrays;

public class NBTTagByteArray extends NBTBase {
	public byte[] data = new byte[0];

	public NBTTagByteArray(String name) {
		super(name);
	}

	public NBTTagByteArray(String name, byte[] data) {
		super(name);
		this.data = data;
	}

	@Override
	public byte getTypeId() {
		return 7;
	}

	@Override
	public NBTBase clone() {
		return new NBTTagByteArray(getName(), data.clone());
	}

	@Override
	void write(DataOutput out) throws IOException {
		out.writeInt(data.length);
		out.write(data);
	}

	@Override
	void load(DataInput in) throws IOException {
		data = new byte[in.readInt()];
		in.readFully(data);
	}

	/**
	 * Lists bytes; Minecraft's prints only their count.
	 */
	@Override
	public String toString() {
		return Arrays.toString(data);
	}
}
