// Stand-in for SCore's ExecutableItemsManagerInterface: finds executable items by id or on an item.
package com.ssomar.score.api.executableitems.config;

import java.util.Optional;

import org.bukkit.inventory.ItemStack;

public interface ExecutableItemsManagerInterface {

    /**
     * The executable item the item stack was built from, if any.
     */
    Optional<ExecutableItemInterface> getExecutableItem(ItemStack itemStack);

    Optional<ExecutableItemInterface> getExecutableItem(String id);
}
