// Stand-in for a CraftEngine item definition: builds its item.
package net.momirealms.craftengine.bukkit.item;

import net.momirealms.craftengine.bukkit.CraftEnginePlugin;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.inventory.ItemStack;

import standin.OutsidePlugins;

public class BukkitItemDefinition {
    private final String id;
    private final ConfigurationSection definition;

    public BukkitItemDefinition(String id, ConfigurationSection definition) {
        this.id = id;
        this.definition = definition;
    }

    /**
     * One item of the defined material and name, marked with the id; null when the material is unknown.
     */
    public ItemStack buildBukkitItem() {
        return OutsidePlugins.buildItem(definition, 1, CraftEnginePlugin.ITEM_ID, id);
    }
}
