// Stand-in for SilkSpawners' SilkUtil: makes spawner items tagged with a numeric entity id.
package de.dustplanet.util;

import java.util.List;

import de.dustplanet.silkspawners.SilkSpawners;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataType;

public class SilkUtil {
    /**
     * Reads the entity id back from a spawner item.
     */
    public final NMSProvider nmsProvider = new NMSProvider();

    /**
     * Nothing is taken from the plug-in: the stand-in has no settings.
     */
    public SilkUtil(SilkSpawners plugin) {
    }

    /**
     * A spawner item for the entity id, named customName when it is not empty; forceLore adds a lore line with the id.
     */
    public ItemStack newSpawnerItem(short entityId, String customName, int amount, boolean forceLore) {
        ItemStack itemStack = new ItemStack(Material.SPAWNER, amount);
        ItemMeta meta = itemStack.getItemMeta();
        if (customName != null && !customName.isEmpty()) {
            meta.setDisplayName(customName);
        }
        if (forceLore) {
            meta.setLore(List.of("Entity ID: " + entityId));
        }
        meta.getPersistentDataContainer().set(NMSProvider.ENTITY_ID, PersistentDataType.INTEGER, (int) entityId);
        itemStack.setItemMeta(meta);
        return itemStack;
    }
}
