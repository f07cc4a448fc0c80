// Stand-in for MythicMobs' spawner manager: spawner items by spawner name, read from items.yml.
package io.lumine.mythic.core.spawning;

import java.util.Map;
import java.util.Optional;

import org.bukkit.NamespacedKey;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.inventory.ItemStack;

import standin.OutsidePlugins;

public class SpawnerManager {
    private static final NamespacedKey SPAWNER = new NamespacedKey("mythicmobs", "spawner");

    private final Map<String, ConfigurationSection> definitions;

    public SpawnerManager(Map<String, ConfigurationSection> definitions) {
        this.definitions = definitions;
    }

    /**
     * One item of the named spawner, or empty when there is no such spawner.
     */
    public Optional<ItemStack> getSpawnerItem(String name) {
        return Optional.ofNullable(OutsidePlugins.buildItem(definitions.get(name), 1, SPAWNER, name));
    }
}
