// Stand-in for EpicSpawners' spawner manager: one kind of spawner per entity type, found by name or on its item.
package com.songoda.epicspawners.spawners;

import org.bukkit.NamespacedKey;
import org.bukkit.entity.EntityType;
import org.bukkit.inventory.ItemStack;

import standin.OutsidePlugins;

public class SpawnerManager {
    static final NamespacedKey SPAWNER = new NamespacedKey("epicspawners", "spawner");

    /**
     * The spawner kind for the entity type named (in any case), or null when there is no such entity type.
     */
    public SpawnerData getSpawnerData(String name) {
        for (EntityType entityType : EntityType.values()) {
            if (entityType.name().equalsIgnoreCase(name)) {
                return new SpawnerData(entityType.name());
            }
        }
        return null;
    }

    /**
     * The spawner kind the item was made for, or null when it is not an EpicSpawners item.
     */
    public SpawnerData getSpawnerData(ItemStack itemStack) {
        String name = OutsidePlugins.markOf(itemStack, SPAWNER);
        return name == null ? null : getSpawnerData(name);
    }
}
