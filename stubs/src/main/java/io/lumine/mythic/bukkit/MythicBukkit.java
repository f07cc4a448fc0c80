// Stand-in for the MythicMobs plug-in: items, mobs and spawners read from items.yml on enable.
package io.lumine.mythic.bukkit;

import io.lumine.mythic.core.items.ItemManager;
import io.lumine.mythic.core.mobs.MobManager;
import io.lumine.mythic.core.spawning.SpawnerManager;

import org.bukkit.plugin.java.JavaPlugin;

import standin.OutsidePlugins;

/**
 * items.yml:
 * items: { RubySword: { material: DIAMOND_SWORD, name: "&cRuby Sword" } }
 * mobs: { SkeletonKing: { type: SKELETON, name: "&fSkeleton King" } }
 * spawners: { SKELETON: { material: SPAWNER, name: "&fSkeleton Spawner" } }
 */
public class MythicBukkit extends JavaPlugin {
    private static MythicBukkit instance;

    private ItemManager itemManager;
    private MobManager mobManager;
    private SpawnerManager spawnerManager;

    /**
     * The plug-in enabled last.
     */
    public static MythicBukkit inst() {
        return instance;
    }

    @Override
    public void onEnable() {
        instance = this;
        itemManager = new ItemManager(OutsidePlugins.readDefinitions(this, "items"));
        mobManager = new MobManager(OutsidePlugins.readDefinitions(this, "mobs"));
        spawnerManager = new SpawnerManager(OutsidePlugins.readDefinitions(this, "spawners"));
    }

    public ItemManager getItemManager() {
        return itemManager;
    }

    public MobManager getMobManager() {
        return mobManager;
    }

    public SpawnerManager getSpawnerManager() {
        return spawnerManager;
    }
}
