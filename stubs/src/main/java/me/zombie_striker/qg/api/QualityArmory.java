// Stand-in for QualityArmory's static API: builds its custom items and knows them again by their mark.
package me.zombie_striker.qg.api;

import me.zombie_striker.qg.QualityArmoryPlugin;

import org.bukkit.NamespacedKey;
import org.bukkit.inventory.ItemStack;

import standin.OutsidePlugins;

public final class QualityArmory {
    private static final NamespacedKey ITEM_ID = new NamespacedKey("qualityarmory", "id");

    private QualityArmory() {
    }

    public static boolean isCustomItem(ItemStack itemStack) {
        return getCustomItem(itemStack) != null;
    }

    /**
     * One of the named custom item, or null when there is none.
     */
    public static ItemStack getCustomItemAsItemStack(String name) {
        return OutsidePlugins.buildItem(QualityArmoryPlugin.getInstance().getDefinition(name), 1, ITEM_ID, name);
    }

    /**
     * The custom item the item stack was built from, or null when it is not one.
     */
    public static CustomItem getCustomItem(ItemStack itemStack) {
        String name = OutsidePlugins.markOf(itemStack, ITEM_ID);
        return name == null ? null : new CustomItem(name);
    }

    /**
     * A custom item, known by its name (its id in items.yml).
     */
    public record CustomItem(String name) {

        public String getName() {
            return name;
        }
    }
}
