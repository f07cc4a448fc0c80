/*
 * Writes item NBT values described in a configuration section, using one of two paths. The older
 * path, loadNbt, passes each key to loadNbtTag, which reads the entry's type, target key and
 * value, converts the value and writes it, calling loadNbt again for nested compounds. The newer
 * path, loadNbtSincev1_20_5, writes the same kinds of values into an item's components with every
 * key prefixed by "minecraft:", printing a bad entry and going on with the next. Both paths turn a
 * bad type, a missing key or value, or an unparsable value into the plugin's own NBT exceptions.
 */
package net.galrevan.shopgui.nbt;

import java.util.List;

import lombok.SneakyThrows;

import net.galrevan.shopgui.exception.item.nbt.InvalidNbtTagTypeException;
import net.galrevan.shopgui.exception.item.nbt.InvalidNbtTagValueException;
import net.galrevan.shopgui.exception.item.nbt.MissingNbtTagKeyException;
import net.galrevan.shopgui.exception.item.nbt.MissingNbtTagValueException;
import net.galrevan.shopgui.exception.item.nbt.NbtTagSetException;
import net.galrevan.shopgui.util.NumberUtils;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.inventory.ItemStack;

import shaded.de.tr7zw.changeme.nbtapi.NBT;
import shaded.de.tr7zw.changeme.nbtapi.NBTCompound;
import shaded.de.tr7zw.changeme.nbtapi.NbtApiException;
import shaded.de.tr7zw.changeme.nbtapi.iface.ReadWriteNBT;

public class NbtTagLoader {

    /**
     * Only direct children of section are read (getKeys(false)). rootKey names the child compound
     * to write into, or is null to write into nbtCompound itself.
     */
    public static void loadNbt(NBTCompound nbtCompound, String rootKey, ConfigurationSection section) {
        for (String key : section.getKeys(false)) {
            loadNbtTag(nbtCompound, rootKey, section, key);
        }
    }

    /**
     * Nothing here catches the tag exceptions, so one bad entry aborts the remaining keys of
     * loadNbt.
     */
    @SneakyThrows
    private static void loadNbtTag(NBTCompound nbtCompound, String rootKey, ConfigurationSection section, String key) {
        // This is how nesting works: the COMPOUND case calls loadNbt with the parent compound and
        // its own tagKey, so each child tag lands inside that child compound.
        if (rootKey != null) {
            nbtCompound = nbtCompound.getCompound(rootKey);
        }
        // Each configuration key is expected to map to a sub-section holding the type, the key and
        // the value.
        ConfigurationSection nbtTagSection = section.getConfigurationSection(key);

        String typeStr = nbtTagSection.getString("type");
        if (typeStr == null) {
            throw new InvalidNbtTagTypeException();
        }

        NbtTagType type;
        try {
            // Matching ignores case, so "int" and "INT" both select INT; any name outside
            // NbtTagType ends in InvalidNbtTagTypeException.
            type = NbtTagType.valueOf(typeStr.toUpperCase());
        } catch (IllegalArgumentException e) {
            throw new InvalidNbtTagTypeException();
        }

        String tagKey = nbtTagSection.getString("key");
        if (tagKey == null) {
            throw new MissingNbtTagKeyException();
        }

        // The value path depends on the type, and a missing value is reported here before any
        // parsing.
        if (nbtTagSection.get(type.getValuePath()) == null) {
            throw new MissingNbtTagValueException();
        }

        String tagValue = nbtTagSection.getString(type.getValuePath());
        try {
            switch (type) {
                case BYTE:
                    // Parse failures throw NumberFormatException, a subclass of
                    // IllegalArgumentException, so "300" for a BYTE (range -128 to 127) ends in
                    // InvalidNbtTagValueException.
                    nbtCompound.setByte(tagKey, Byte.valueOf(tagValue));
                    break;
                case SHORT:
                    nbtCompound.setShort(tagKey, Short.valueOf(tagValue));
                    break;
                case INT:
                    nbtCompound.setInteger(tagKey, Integer.valueOf(tagValue));
                    break;
                case LONG:
                    nbtCompound.setLong(tagKey, Long.valueOf(tagValue));
                    break;
                case FLOAT:
                    nbtCompound.setFloat(tagKey, Float.valueOf(tagValue));
                    break;
                case DOUBLE:
                    nbtCompound.setDouble(tagKey, Double.valueOf(tagValue));
                    break;
                case BYTE_ARRAY:
                    // The bytes are the string's characters in the platform default charset, not
                    // numbers parsed from it, so "12" gives two bytes.
                    nbtCompound.setByteArray(tagKey, tagValue.getBytes());
                    break;
                case STRING:
                    nbtCompound.setString(tagKey, tagValue);
                    break;
                case STRING_ARRAY:
                    nbtCompound.addCompound(tagKey);
                    // The list is read again from the same path, since tagValue holds only the
                    // single-string form.
                    List<String> tagValues = nbtTagSection.getStringList(type.getValuePath());
                    nbtCompound.getStringList(tagKey).addAll(tagValues);
                    break;
                case COMPOUND:
                    nbtCompound.addCompound(tagKey);
                    // A missing or non-section value skips recursion and leaves the just-added
                    // compound empty.
                    ConfigurationSection subRoot = nbtTagSection.getConfigurationSection(type.getValuePath());
                    if (subRoot != null) {
                        loadNbt(nbtCompound, tagKey, subRoot);
                    }
                    break;
                case INT_ARRAY:
                    // Any IllegalArgumentException or NullPointerException from
                    // NumberUtils.toIntArray becomes InvalidNbtTagValueException.
                    nbtCompound.setIntArray(tagKey, NumberUtils.toIntArray(tagValue));
                    break;
            }
        } catch (IllegalArgumentException | NullPointerException e) {
            throw new InvalidNbtTagValueException();
        } catch (NbtApiException e) {
            throw new NbtTagSetException();
        }
    }

    /**
     * Does nothing when either argument is null. Edits are made on the item's data components
     * through NBT.modifyComponents.
     */
    public static void loadNbtSincev1_20_5(ItemStack itemStack, ConfigurationSection subRoot) {
        if (itemStack == null || subRoot == null) {
            return;
        }
        NBT.modifyComponents(itemStack, nbt -> {
            for (String key : subRoot.getKeys(false)) {
                // Each key is caught separately, so a broken entry is printed and the remaining
                // entries are still written.
                try {
                    loadNbtTagSincev1_20_5(nbt, subRoot, key);
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            }
        });
    }

    /**
     * Follows loadNbtTag, but a key that is not a sub-section is skipped, each written key gets
     * the "minecraft:" prefix (key "max_stack_size" becomes "minecraft:max_stack_size"), and
     * NbtApiException is not wrapped, reaching the caller's catch as is.
     */
    @SneakyThrows
    private static void loadNbtTagSincev1_20_5(ReadWriteNBT nbtCompound, ConfigurationSection section, String key) {
        ConfigurationSection nbtTagSection = section.getConfigurationSection(key);
        if (nbtTagSection == null) {
            return;
        }
        String typeStr = nbtTagSection.getString("type");
        if (typeStr == null) {
            throw new InvalidNbtTagTypeException();
        }

        NbtTagType type;
        try {
            type = NbtTagType.valueOf(typeStr.toUpperCase());
        } catch (IllegalArgumentException e) {
            throw new InvalidNbtTagTypeException();
        }

        String tagKey = nbtTagSection.getString("key");
        if (tagKey == null) {
            throw new MissingNbtTagKeyException();
        }

        String valuePath = type.getValuePath();
        if (nbtTagSection.get(valuePath) == null) {
            throw new MissingNbtTagValueException();
        }

        try {
            switch (type) {
                case BYTE:
                    nbtCompound.setByte("minecraft:" + tagKey, Byte.valueOf(nbtTagSection.getString(valuePath)));
                    break;
                case SHORT:
                    nbtCompound.setShort("minecraft:" + tagKey, Short.valueOf(nbtTagSection.getString(valuePath)));
                    break;
                case INT:
                    nbtCompound.setInteger("minecraft:" + tagKey, Integer.valueOf(nbtTagSection.getString(valuePath)));
                    break;
                case LONG:
                    nbtCompound.setLong("minecraft:" + tagKey, Long.valueOf(nbtTagSection.getString(valuePath)));
                    break;
                case FLOAT:
                    nbtCompound.setFloat("minecraft:" + tagKey, Float.valueOf(nbtTagSection.getString(valuePath)));
                    break;
                case DOUBLE:
                    nbtCompound.setDouble("minecraft:" + tagKey, Double.valueOf(nbtTagSection.getString(valuePath)));
                    break;
                case BYTE_ARRAY:
                    nbtCompound.setByteArray("minecraft:" + tagKey, nbtTagSection.getString(valuePath).getBytes());
                    break;
                case STRING:
                    nbtCompound.setString("minecraft:" + tagKey, nbtTagSection.getString(valuePath));
                    break;
                case STRING_ARRAY:
                    List<String> tagValues = nbtTagSection.getStringList(valuePath);
                    nbtCompound.getStringList("minecraft:" + tagKey).addAll(tagValues);
                    break;
                case COMPOUND:
                    ConfigurationSection subRoot = nbtTagSection.getConfigurationSection(valuePath);
                    if (subRoot != null) {
                        // Children of a COMPOUND entry are written into the same nbtCompound as
                        // their parent, each with its own "minecraft:" prefix, not into a
                        // sub-compound named tagKey; a failing child is printed and skipped.
                        for (String key2 : subRoot.getKeys(false)) {
                            try {
                                loadNbtTagSincev1_20_5(nbtCompound, subRoot, key2);
                            } catch (Exception exception) {
                                exception.printStackTrace();
                            }
                        }
                    }
                    break;
                case INT_ARRAY:
                    nbtCompound.setIntArray("minecraft:" + tagKey, NumberUtils.toIntArray(nbtTagSection.getString(valuePath)));
                    break;
            }
        } catch (IllegalArgumentException | NullPointerException e) {
            throw new InvalidNbtTagValueException();
        }
    }

}
