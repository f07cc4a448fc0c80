// Stand-in for the CraftEngine plug-in: custom items read from items.yml on enable.
package net.momirealms.craftengine.bukkit;

import java.util.HashMap;
import java.util.Map;

import net.momirealms.craftengine.bukkit.item.BukkitItemDefinition;

import org.bukkit.NamespacedKey;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.java.JavaPlugin;

import standin.OutsidePlugins;

/**
 * items.yml: items: { "mypack:ruby": { material: EMERALD, name: "&cRuby" } }; ids are "namespace:id".
 */
public class CraftEnginePlugin extends JavaPlugin {
    public static final NamespacedKey ITEM_ID = new NamespacedKey("craftengine", "id");

    private static CraftEnginePlugin instance;

    private final Map<String, BukkitItemDefinition> definitions = new HashMap<>();

    /**
     * The plug-in enabled last, which the static CraftEngineItems calls go to.
     */
    public static CraftEnginePlugin getInstance() {
        return instance;
    }

    @Override
    public void onEnable() {
        instance = this;
        for (Map.Entry<String, ConfigurationSection> entry : OutsidePlugins.readDefinitions(this, "items").entrySet()) {
            definitions.put(entry.getKey(), new BukkitItemDefinition(entry.getKey(), entry.getValue()));
        }
    }

    /**
     * The definition of "namespace:id", or null when there is none.
     */
    public BukkitItemDefinition getDefinition(String id) {
        return definitions.get(id);
    }

    /**
     * The "namespace:id" the item was built for, or null when it is not a CraftEngine item.
     */
    public String getItemId(ItemStack itemStack) {
        return OutsidePlugins.markOf(itemStack, ITEM_ID);
    }
}
