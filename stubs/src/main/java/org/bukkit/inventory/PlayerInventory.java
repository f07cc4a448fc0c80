// Stand-in for the Bukkit PlayerInventory: 41 slots, 0-8 the hotbar, 9-35 storage, 36-39 armour (boots to helmet), 40 the off hand.
package org.bukkit.inventory;

import org.bukkit.entity.HumanEntity;

public interface PlayerInventory extends Inventory {
    /**
     * The item in the held hotbar slot; an air stack when the hand is empty.
     */
    ItemStack getItemInMainHand();

    void setItemInMainHand(ItemStack item);

    /**
     * The hotbar slot of the main hand, 0-8.
     */
    int getHeldItemSlot();

    void setHeldItemSlot(int slot);

    @Override
    HumanEntity getHolder();
}
