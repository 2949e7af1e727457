// Stand-in for Minecraft's server classes: only what CubeGenetics calls. Template: the build copies it into each versioned package.
package net.minecraft.server;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public class NBTTagString extends NBTBase {
	public String data = "";

	public NBTTagString(String name) {
		super(name);
	}

	public NBTTagString(String name, String data) {
		super(name);
		this.data = data;
	}

	@Override
	public byte getTypeId() {
		return 8;
	}

	@Override
	public NBTBase clone() {
		return new NBTTagString(getName(), data);
	}

	@Override
	void write(DataOutput out) throws IOException {
		out.writeUTF(data);
	}

	@Override
	void load(DataInput in) throws IOException {
		data = in.readUTF();
	}

	@Override
	public String toString() {
		return data;
	}
}
