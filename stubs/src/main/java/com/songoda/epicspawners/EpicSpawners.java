// Stand-in for the EpicSpawners plug-in: holds the spawner manager.
package com.songoda.epicspawners;

import com.songoda.epicspawners.spawners.SpawnerManager;

import org.bukkit.plugin.java.JavaPlugin;

public class EpicSpawners extends JavaPlugin {
    private final SpawnerManager spawnerManager = new SpawnerManager();

    public SpawnerManager getSpawnerManager() {
        return spawnerManager;
    }
}
