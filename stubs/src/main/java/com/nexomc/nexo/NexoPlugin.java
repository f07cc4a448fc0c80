// Stand-in for the Nexo plug-in: custom items read from items.yml on enable.
package com.nexomc.nexo;

import java.util.Map;

import org.bukkit.NamespacedKey;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.plugin.java.JavaPlugin;

import standin.OutsidePlugins;

/**
 * items.yml: items: { ruby: { material: EMERALD, name: "&cRuby" } }.
 */
public class NexoPlugin extends JavaPlugin {
    public static final NamespacedKey ITEM_ID = new NamespacedKey("nexo", "id");

    private static NexoPlugin instance;

    private Map<String, ConfigurationSection> definitions = Map.of();

    /**
     * The plug-in enabled last, which the static NexoItems calls go to.
     */
    public static NexoPlugin getInstance() {
        return instance;
    }

    @Override
    public void onEnable() {
        instance = this;
        definitions = OutsidePlugins.readDefinitions(this, "items");
    }

    /**
     * The entry of the id, or null when there is none.
     */
    public ConfigurationSection getDefinition(String id) {
        return definitions.get(id);
    }
}
