// Stand-in for the Bukkit CreatureSpawner block state: the mob a spawner spawns.
package org.bukkit.block;

import org.bukkit.entity.EntityType;

public interface CreatureSpawner extends BlockState {

    /**
     * Null for an empty spawner.
     */
    EntityType getSpawnedType();

    void setSpawnedType(EntityType type);
}
