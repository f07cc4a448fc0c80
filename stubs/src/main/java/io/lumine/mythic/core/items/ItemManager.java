// Stand-in for MythicMobs' item manager: builds its items by name and knows them again by their mark.
package io.lumine.mythic.core.items;

import java.util.Map;

import org.bukkit.NamespacedKey;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.inventory.ItemStack;

import standin.OutsidePlugins;

public class ItemManager {
    private static final NamespacedKey ITEM_TYPE = new NamespacedKey("mythicmobs", "type");

    private final Map<String, ConfigurationSection> definitions;

    public ItemManager(Map<String, ConfigurationSection> definitions) {
        this.definitions = definitions;
    }

    public boolean isMythicItem(ItemStack itemStack) {
        return getMythicTypeFromItem(itemStack) != null;
    }

    /**
     * One of the named item, or null when there is no such item.
     */
    public ItemStack getItemStack(String name) {
        return OutsidePlugins.buildItem(definitions.get(name), 1, ITEM_TYPE, name);
    }

    /**
     * The name of the item the item stack was built from, or null.
     */
    public String getMythicTypeFromItem(ItemStack itemStack) {
        return OutsidePlugins.markOf(itemStack, ITEM_TYPE);
    }
}
