// Stand-in for an EpicSpawners spawner kind: named after its entity type, and the item that places it.
package com.songoda.epicspawners.spawners;

import java.util.Locale;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;

import standin.OutsidePlugins;

public class SpawnerData {
    private final String identifyingName;

    SpawnerData(String identifyingName) {
        this.identifyingName = identifyingName;
    }

    /**
     * The entity type's constant name, such as "CAVE_SPIDER".
     */
    public String getIdentifyingName() {
        return identifyingName;
    }

    /**
     * One spawner item named after the entity ("Cave Spider Spawner") and marked with this kind.
     */
    public ItemStack toItemStack() {
        StringBuilder name = new StringBuilder();
        for (String word : identifyingName.toLowerCase(Locale.ROOT).split("_")) {
            name.append(Character.toUpperCase(word.charAt(0))).append(word.substring(1)).append(' ');
        }
        return OutsidePlugins.markedItem(Material.SPAWNER, name.append("Spawner").toString(), 1, SpawnerManager.SPAWNER, identifyingName);
    }
}
