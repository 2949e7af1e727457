// Stand-in for Minecraft's server classes: only what CubeGenetics calls. Template: the build copies it into each versioned package.
package net.minecraft.server;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class NBTTagCompound extends NBTBase {
	private final HashMap<String, NBTBase> map = new HashMap<String, NBTBase>();

	public NBTTagCompound() {
		super("");
	}

	public NBTTagCompound(String name) {
		super(name);
	}

	/** Puts the tag under key, which becomes its name. */
	public void set(String key, NBTBase tag) {
		map.put(key, tag.setName(key));
	}

	public void setCompound(String key, NBTTagCompound value) {
		set(key, value);
	}

	public void setByte(String key, byte value) {
		set(key, new NBTTagByte(key, value));
	}

	public void setShort(String key, short value) {
		set(key, new NBTTagShort(key, value));
	}

	public void setInt(String key, int value) {
		set(key, new NBTTagInt(key, value));
	}

	public void setLong(String key, long value) {
		set(key, new NBTTagLong(key, value));
	}

	public void setFloat(String key, float value) {
		set(key, new NBTTagFloat(key, value));
	}

	public void setDouble(String key, double value) {
		set(key, new NBTTagDouble(key, value));
	}

	public void setString(String key, String value) {
		set(key, new NBTTagString(key, value));
	}

	public void setByteArray(String key, byte[] value) {
		set(key, new NBTTagByteArray(key, value));
	}

	public void setIntArray(String key, int[] value) {
		set(key, new NBTTagIntArray(key, value));
	}

	@Override
	public byte getTypeId() {
		return 10;
	}

	/** Puts a deep copy of each entry into the given compound. */
	void copyTo(NBTTagCompound to) {
		for (Map.Entry<String, NBTBase> e : map.entrySet())
			to.set(e.getKey(), e.getValue().clone());
	}

	@Override
	public NBTBase clone() {
		NBTTagCompound copy = new NBTTagCompound(getName());
		copyTo(copy);
		return copy;
	}

	/** Each entry as its type byte, its name and its payload; a 0 byte ends the compound. */
	@Override
	void write(DataOutput out) throws IOException {
		for (Map.Entry<String, NBTBase> e : map.entrySet()) {
			out.writeByte(e.getValue().getTypeId());
			out.writeUTF(e.getValue().getName());
			e.getValue().write(out);
		}
		out.writeByte(0);
	}

	@Override
	void load(DataInput in) throws IOException {
		map.clear();
		for (byte type; (type = in.readByte()) != 0;) {
			String key = in.readUTF();
			NBTBase tag = create(type, key);
			tag.load(in);
			map.put(key, tag);
		}
	}

	@Override
	public String toString() {
		return map.size() + " entries";
	}
}
