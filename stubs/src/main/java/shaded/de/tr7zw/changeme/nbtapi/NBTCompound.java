// Stand-in for the relocated NBT-API NBTCompound: a view of one compound of an item's NBT, kept as nested maps.
package shaded.de.tr7zw.changeme.nbtapi;

import java.nio.ByteBuffer;
import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.StringJoiner;

import com.google.common.primitives.Bytes;
import com.google.common.primitives.Ints;
import com.google.gson.Gson;

import shaded.de.tr7zw.changeme.nbtapi.iface.ReadWriteNBT;

public class NBTCompound implements ReadWriteNBT {

    private static final Gson GSON = new Gson();

    /** Values: boxed numbers, strings, ByteBuffer/IntBuffer arrays, string lists and nested maps. */
    private final Map<String, Object> map;

    NBTCompound(Map<String, Object> map) {
        this.map = map;
    }

    @Override
    public void setByte(String key, Byte value) {
        map.put(key, value);
    }

    @Override
    public void setShort(String key, Short value) {
        map.put(key, value);
    }

    @Override
    public void setInteger(String key, Integer value) {
        map.put(key, value);
    }

    @Override
    public void setLong(String key, Long value) {
        map.put(key, value);
    }

    @Override
    public void setFloat(String key, Float value) {
        map.put(key, value);
    }

    @Override
    public void setDouble(String key, Double value) {
        map.put(key, value);
    }

    @Override
    public void setString(String key, String value) {
        map.put(key, value);
    }

    @Override
    public void setByteArray(String key, byte[] value) {
        map.put(key, ByteBuffer.wrap(value.clone()));
    }

    @Override
    public void setIntArray(String key, int[] value) {
        map.put(key, IntBuffer.wrap(value.clone()));
    }

    @Override
    public String getString(String key) {
        return map.get(key) instanceof String value ? value : null;
    }

    @Override
    @SuppressWarnings("unchecked")
    public NBTCompound getCompound(String key) {
        return map.get(key) instanceof Map<?, ?> child ? new NBTCompound((Map<String, Object>) child) : null;
    }

    public NBTCompound addCompound(String key) {
        if (!(map.get(key) instanceof Map)) {
            map.put(key, new LinkedHashMap<String, Object>());
        }
        return getCompound(key);
    }

    @Override
    @SuppressWarnings("unchecked")
    public List<String> getStringList(String key) {
        // Returns a plain List kept live in the map, where the library returns its own NBT list
        // type.
        if (!(map.get(key) instanceof List)) {
            map.put(key, new ArrayList<String>());
        }
        return (List<String>) map.get(key);
    }

    @Override
    public boolean hasTag(String key, NBTType type) {
        return map.containsKey(key) && typeOf(map.get(key)) == type;
    }

    private static NBTType typeOf(Object value) {
        if (value instanceof Byte) return NBTType.NBTTagByte;
        if (value instanceof Short) return NBTType.NBTTagShort;
        if (value instanceof Integer) return NBTType.NBTTagInt;
        if (value instanceof Long) return NBTType.NBTTagLong;
        if (value instanceof Float) return NBTType.NBTTagFloat;
        if (value instanceof Double) return NBTType.NBTTagDouble;
        if (value instanceof ByteBuffer) return NBTType.NBTTagByteArray;
        if (value instanceof IntBuffer) return NBTType.NBTTagIntArray;
        if (value instanceof String) return NBTType.NBTTagString;
        if (value instanceof List) return NBTType.NBTTagList;
        return NBTType.NBTTagCompound;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof NBTCompound other && map.equals(other.map);
    }

    @Override
    public int hashCode() {
        return map.hashCode();
    }

    /**
     * The compound as JSON text, e.g. {"text":"Ruby","color":"red"}.
     */
    @Override
    public String toString() {
        // Gives JSON, with numbers untagged and arrays as plain lists: a key "n" holding Byte 1
        // prints {"n":1}. The library gives the SNBT form of the tag instead, so that key prints
        // {n:1b} and an int array prints as [I;1,2].
        return toJson(map);
    }

    private static String toJson(Object value) {
        if (value instanceof Map<?, ?> map) {
            StringJoiner joiner = new StringJoiner(",", "{", "}");
            map.forEach((k, v) -> joiner.add(GSON.toJson(String.valueOf(k)) + ":" + toJson(v)));
            return joiner.toString();
        }
        if (value instanceof List<?> list) {
            StringJoiner joiner = new StringJoiner(",", "[", "]");
            list.forEach(v -> joiner.add(toJson(v)));
            return joiner.toString();
        }
        if (value instanceof ByteBuffer bytes) return toJson(Bytes.asList(bytes.array()));
        if (value instanceof IntBuffer ints) return toJson(Ints.asList(ints.array()));
        if (value instanceof String text) return GSON.toJson(text);
        return String.valueOf(value);
    }
}
