// Stand-in for the relocated NBT-API NBTType: the kinds of NBT tag.
package shaded.de.tr7zw.changeme.nbtapi;

public enum NBTType {
    NBTTagByte,
    NBTTagShort,
    NBTTagInt,
    NBTTagLong,
    NBTTagFloat,
    NBTTagDouble,
    NBTTagByteArray,
    NBTTagString,
    NBTTagList,
    NBTTagCompound,
    NBTTagIntArray
}
