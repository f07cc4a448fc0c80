/*
 * Gives a GuiElement a slot, so its working copy can be written into an inventory, optionally as
 * another material, or the slot can be cleared with air.
 */
package net.galrevan.shopgui.gui.element;

import org.bukkit.Material;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

public class GuiElementInInventory extends GuiElement {

    protected int slot;

    public GuiElementInInventory(int slot) {
        this.slot = slot;
    }

    public int getSlot() {
        return slot;
    }

    public void setSlot(int slot) {
        this.slot = slot;
    }

    public GuiElementInInventory setInInventory(Inventory inventory) {
        setInInventory(inventory, null);

        return this;
    }

    public GuiElementInInventory setInInventory(Inventory inventory, Material material) {
        ItemStack itemStack = this.getPlaceholderItemStack();
        if (material != null) {
            // Cloned so the type change doesn't touch the working copy.
            itemStack = itemStack.clone();
            itemStack.setType(material);
        }

        if (this.slot >= 0 && this.slot < inventory.getSize()) {
            inventory.setItem(this.slot, itemStack);
            // Dropping the copy makes the next render start again from the template, so
            // placeholders filled in for this render don't carry over; an out-of-range slot keeps
            // the copy.
            this.placeholderItemStack = null;
        }

        return this;
    }

    public GuiElementInInventory setBlankInInventory(Inventory inventory) {
        if (this.slot >= 0) {
            inventory.setItem(this.slot, new ItemStack(Material.AIR, 1));
        }

        return this;
    }

}
