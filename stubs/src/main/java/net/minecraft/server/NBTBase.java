// Stand-in for Minecraft's server classes: only what CubeGenetics calls. Template: the build copies it into each versioned package.
package net.minecraft.server;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public abstract class NBTBase {
	private static final String[] NAMES = { "TAG_End", "TAG_Byte", "TAG_Short", "TAG_Int", "TAG_Long", "TAG_Float", "TAG_Double",
			"TAG_Byte_Array", "TAG_String", "TAG_List", "TAG_Compound", "TAG_Int_Array" };
	private String name;

	protected NBTBase(String name) {
		this.name = name;
	}

	public String getName() {
		return name == null ? "" : name;
	}

	public NBTBase setName(String name) {
		this.name = name;
		return this;
	}

	public abstract byte getTypeId();

	@Override
	public abstract NBTBase clone();

	/** Writes the payload: Minecraft's binary NBT without the type byte and name. */
	abstract void write(DataOutput out) throws IOException;

	abstract void load(DataInput in) throws IOException;

	public static String getTagName(int id) {
		return id >= 0 && id < NAMES.length ? NAMES[id] : "UNKNOWN";
	}

	static NBTBase create(byte type, String name) throws IOException {
		switch (type) {
		case 1: return new NBTTagByte(name);
		case 2: return new NBTTagShort(name);
		case 3: return new NBTTagInt(name);
		case 4: return new NBTTagLong(name);
		case 5: return new NBTTagFloat(name);
		case 6: return new NBTTagDouble(name);
		case 7: return new NBTTagByteArray(name);
		case 8: return new NBTTagString(name);
		case 9: return new NBTTagList(name);
		case 10: return new NBTTagCompound(name);
		case 11: return new NBTTagIntArray(name);
		// An unknown type throws here, while Minecraft's own factory returns null.
		default: throw new IOException("Unknown NBT tag type " + type);
		}
	}
}
