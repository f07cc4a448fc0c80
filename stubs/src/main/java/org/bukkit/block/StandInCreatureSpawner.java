// Stand-in for the server's spawner block state, detached from any world (as a spawner item keeps it).
package org.bukkit.block;

import java.util.Objects;

import org.bukkit.entity.EntityType;

public class StandInCreatureSpawner implements CreatureSpawner {

    private EntityType spawnedType;

    @Override
    public EntityType getSpawnedType() {
        return spawnedType;
    }

    @Override
    public void setSpawnedType(EntityType type) {
        spawnedType = type;
    }

    @Override
    public boolean update() {
        return false;
    }

    public StandInCreatureSpawner copy() {
        StandInCreatureSpawner copy = new StandInCreatureSpawner();
        copy.spawnedType = spawnedType;
        return copy;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof StandInCreatureSpawner other && spawnedType == other.spawnedType;
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(spawnedType);
    }

    @Override
    public String toString() {
        return "CreatureSpawner{" + spawnedType + "}";
    }
}
