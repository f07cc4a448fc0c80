// Stand-in for Nexo's static item API: looks items up in the enabled Nexo plug-in.
package com.nexomc.nexo.api;

import com.nexomc.nexo.NexoPlugin;
import com.nexomc.nexo.items.ItemBuilder;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.inventory.ItemStack;

import standin.OutsidePlugins;

public final class NexoItems {

    private NexoItems() {
    }

    /**
     * The id of the Nexo item, or null when the item is not one.
     */
    public static String idFromItem(ItemStack itemStack) {
        return OutsidePlugins.markOf(itemStack, NexoPlugin.ITEM_ID);
    }

    /**
     * A builder for the id, or null when Nexo has no such item.
     */
    public static ItemBuilder itemFromId(String id) {
        ConfigurationSection definition = NexoPlugin.getInstance().getDefinition(id);
        return definition == null ? null : new ItemBuilder(id, definition);
    }
}
