// Stand-in for the relocated NBT-API ReadableNBT: read access to a compound.
package shaded.de.tr7zw.changeme.nbtapi.iface;

import java.util.List;

import shaded.de.tr7zw.changeme.nbtapi.NBTType;

public interface ReadableNBT {

    /**
     * True when the key holds a tag of that type.
     */
    boolean hasTag(String key, NBTType type);

    /**
     * Null when the key holds no string.
     */
    String getString(String key);

    /**
     * Null when the key holds no compound.
     */
    ReadableNBT getCompound(String key);

    List<String> getStringList(String key);
}
