// Stand-in for the relocated NBT-API NBTItem: the custom data of a copy of an item; getItem() returns the copy with the changes.
package shaded.de.tr7zw.changeme.nbtapi;

import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.StandInItemMeta;

public class NBTItem extends NBTCompound {

    private static final String CUSTOM_DATA = "minecraft:custom_data";

    private final ItemStack item;
    private final ItemMeta meta;

    public NBTItem(ItemStack item) {
        this(item.clone(), item.getItemMeta());
    }

    private NBTItem(ItemStack item, ItemMeta meta) {
        super(customData(meta));
        this.item = item;
        this.meta = meta;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> customData(ItemMeta meta) {
        return (Map<String, Object>) ((StandInItemMeta) meta).getComponentMap()
                .computeIfAbsent(CUSTOM_DATA, k -> new LinkedHashMap<String, Object>());
    }

    /**
     * A copy of the item carrying the changed NBT. Empty custom data is left off, as on an item
     * that never had any.
     */
    public ItemStack getItem() {
        ItemMeta copy = meta.clone();
        Map<String, Object> components = ((StandInItemMeta) copy).getComponentMap();
        if (components.get(CUSTOM_DATA) instanceof Map<?, ?> data && data.isEmpty()) {
            components.remove(CUSTOM_DATA);
        }
        ItemStack result = item.clone();
        result.setItemMeta(copy);
        return result;
    }
}
