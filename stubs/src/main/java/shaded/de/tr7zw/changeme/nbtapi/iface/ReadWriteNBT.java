// Stand-in for the relocated NBT-API ReadWriteNBT: read and write access to a compound.
package shaded.de.tr7zw.changeme.nbtapi.iface;

import java.util.List;

public interface ReadWriteNBT extends ReadableNBT {

    void setByte(String key, Byte value);

    void setShort(String key, Short value);

    void setInteger(String key, Integer value);

    void setLong(String key, Long value);

    void setFloat(String key, Float value);

    void setDouble(String key, Double value);

    void setString(String key, String value);

    void setByteArray(String key, byte[] value);

    void setIntArray(String key, int[] value);

    @Override
    ReadWriteNBT getCompound(String key);

    /**
     * The live list under the key, made empty first when the key holds none.
     */
    @Override
    List<String> getStringList(String key);
}
