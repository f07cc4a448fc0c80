// Stand-in for Nexo's ItemBuilder: builds one Nexo item.
package com.nexomc.nexo.items;

import com.nexomc.nexo.NexoPlugin;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.inventory.ItemStack;

import standin.OutsidePlugins;

public class ItemBuilder {
    private final String id;
    private final ConfigurationSection definition;

    public ItemBuilder(String id, ConfigurationSection definition) {
        this.id = id;
        this.definition = definition;
    }

    /**
     * One item of the defined material and name, marked with the id; null when the material is unknown.
     */
    public ItemStack build() {
        return OutsidePlugins.buildItem(definition, 1, NexoPlugin.ITEM_ID, id);
    }
}
