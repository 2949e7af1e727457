// Stand-in for Minecraft's server classes: only what CubeGenetics calls. Template: the build copies it into each versioned package.
package net.minecraft.server;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.ArrayList;

public class NBTTagList extends NBTBase {
	private final ArrayList<NBTBase> list = new ArrayList<NBTBase>();

	public NBTTagList() {
		super("");
	}

	public NBTTagList(String name) {
		super(name);
	}

	public void add(NBTBase tag) {
		list.add(tag);
	}

	public NBTBase get(int index) {
		return list.get(index);
	}

	public int size() {
		return list.size();
	}

	@Override
	public byte getTypeId() {
		return 9;
	}

	@Override
	public NBTBase clone() {
		NBTTagList copy = new NBTTagList(getName());
		for (NBTBase tag : list)
			copy.add(tag.clone());
		return copy;
	}

	/** Element type (that of the first), count, payloads. */
	@Override
	void write(DataOutput out) throws IOException {
		out.writeByte(list.isEmpty() ? 1 : list.get(0).getTypeId());
		out.writeInt(list.size());
		for (NBTBase tag : list)
			tag.write(out);
	}

	@Override
	void load(DataInput in) throws IOException {
		byte type = in.readByte();
		int count = in.readInt();
		list.clear();
		for (int i = 0; i < count; i++) {
			NBTBase tag = create(type, null);
			tag.load(in);
			list.add(tag);
		}
	}

	@Override
	public String toString() {
		return list.size() + " entries";
	}
}
