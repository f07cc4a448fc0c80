/*
 * Wraps a Bukkit inventory created with this object as its holder, so code that checks an
 * inventory's holder can recognize it and read back the title it was created with.
 */
package net.galrevan.shopgui.core;

import org.bukkit.Bukkit;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;

public class BInventoryHolder implements InventoryHolder {
    private Inventory inventory;
    private String title;

    public BInventoryHolder(int size, String title) {
        this.inventory = Bukkit.createInventory(this, size, title);
        this.title = title;
    }

    @Override
    public Inventory getInventory() {
        return inventory;
    }

    public String getTitle() {
        return title;
    }
}
