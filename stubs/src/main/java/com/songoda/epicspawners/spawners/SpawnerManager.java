// Stand-in for EpicSpawners' spawner manager: one kind of spawner per entity type, found by name or on its item.
package com.songoda.epicspawners.spawners;

import org.bukkit.NamespacedKey;
import org.bukkit.block.CreatureSpawner;
import org.bukkit.entity.EntityType;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.BlockStateMeta;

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
     * The spawner kind the item was made for (a plain spawner counts as the kind of its spawned type), or null when
     * it is neither.
     */
    public SpawnerData getSpawnerData(ItemStack itemStack) {
        String name = OutsidePlugins.markOf(itemStack, SPAWNER);
        if (name == null && itemStack.getItemMeta() instanceof BlockStateMeta meta
                && meta.getBlockState() instanceof CreatureSpawner spawner && spawner.getSpawnedType() != null) {
            name = spawner.getSpawnedType().name();
        }
        return name == null ? null : getSpawnerData(name);
    }
}
