// Stand-in for the Bukkit HumanEntity: an entity with a player inventory, a game mode and an open inventory view.
package org.bukkit.entity;

import org.bukkit.GameMode;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

public interface HumanEntity extends Entity, InventoryHolder {
    @Override
    PlayerInventory getInventory();

    GameMode getGameMode();

    /**
     * The item in the main hand (the form from before there were two hands).
     */
    @Deprecated
    ItemStack getItemInHand();

    @Deprecated
    void setItemInHand(ItemStack item);

    /**
     * Closes what is open (firing its close event), then opens the inventory.
     */
    InventoryView openInventory(Inventory inventory);

    void closeInventory();

    /**
     * The open view, or the player's own crafting view when nothing is open.
     */
    InventoryView getOpenInventory();
}
