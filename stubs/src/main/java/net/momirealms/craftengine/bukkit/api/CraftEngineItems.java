// Stand-in for CraftEngine's static item API: looks items up in the enabled CraftEngine plug-in.
package net.momirealms.craftengine.bukkit.api;

import net.momirealms.craftengine.bukkit.CraftEnginePlugin;
import net.momirealms.craftengine.bukkit.item.BukkitItemDefinition;
import net.momirealms.craftengine.core.util.Key;

import org.bukkit.inventory.ItemStack;

public final class CraftEngineItems {

    private CraftEngineItems() {
    }

    /**
     * The key of the custom item, or null when the item is not one.
     */
    public static Key getCustomItemId(ItemStack itemStack) {
        String id = CraftEnginePlugin.getInstance().getItemId(itemStack);
        if (id == null) {
            return null;
        }
        int colon = id.indexOf(':');
        return Key.of(id.substring(0, colon), id.substring(colon + 1));
    }

    /**
     * The definition for the key, or null when there is none.
     */
    public static BukkitItemDefinition byId(Key key) {
        return CraftEnginePlugin.getInstance().getDefinition(key.toString());
    }
}
