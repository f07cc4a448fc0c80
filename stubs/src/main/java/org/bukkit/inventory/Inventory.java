// Stand-in for the Bukkit Inventory: numbered slots of items; an empty slot reads as null.
package org.bukkit.inventory;

import java.util.HashMap;

import org.bukkit.event.inventory.InventoryType;

public interface Inventory {
    int getSize();

    /**
     * The item stored in the slot itself (changing it changes the inventory), or null when empty.
     */
    ItemStack getItem(int index);

    /**
     * Stores a copy of the item; null or air empties the slot.
     */
    void setItem(int index, ItemStack item);

    ItemStack[] getContents();

    /**
     * Adds the items, topping up similar stacks first and then empty slots, each up to its max
     * stack size. Returns what did not fit, keyed by the argument's index.
     */
    HashMap<Integer, ItemStack> addItem(ItemStack... items);

    /**
     * The first empty storage slot, or -1.
     */
    int firstEmpty();

    void clear(int index);

    InventoryHolder getHolder();

    InventoryType getType();
}
