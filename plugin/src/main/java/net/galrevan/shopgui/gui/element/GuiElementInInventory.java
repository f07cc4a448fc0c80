/*
 * Writes a GuiElement into a list of inventory slots, either as its placeholder copy or as blank,
 * skipping slots below zero or past the inventory size. Writing the copy also discards it, so the
 * next placeholder pass starts again from the template.
 */
package net.galrevan.shopgui.gui.element;

import java.util.List;

import org.bukkit.Material;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

public class GuiElementInInventory extends GuiElement {

    protected List<Integer> slots;

    public GuiElementInInventory(List<Integer> slots) {
        this.slots = slots;
    }

    public List<Integer> getSlots() {
        return slots;
    }

    public void setSlots(List<Integer> slots) {
        this.slots = slots;
    }

    /**
     * List.of gives an immutable single-slot list.
     */
    public void setSlot(int slot) {
        this.slots = List.of(slot);
    }

    public GuiElementInInventory setInInventory(Inventory inventory){
        setInInventory(inventory, null);
        return this;
    }

    /**
     * The type override is applied to a clone, so the copy keeps its own type. The copy is reset
     * only when at least one slot is in range; otherwise it stays for reuse.
     */
    public GuiElementInInventory setInInventory(Inventory inventory, Material typeOverride){
        ItemStack item = getPlaceholderItemStack();
        if(typeOverride != null){
            item = item.clone();
            item.setType(typeOverride);
        }

        for(int slot : slots){
            if(slot < 0) continue;
            if(slot >= inventory.getSize()) continue;

            inventory.setItem(slot, item);
            placeholderItemStack = null;
        }

        return this;
    }

    public GuiElementInInventory setBlankInInventory(Inventory inventory){
        for(int slot : slots){
            if(slot < 0) continue;
            if(slot >= inventory.getSize()) continue;
            // Uses AIR when no fill item is set, which clears the slot. The placeholder copy is
            // left as it is.
            inventory.setItem(slot, fillItem != null ? fillItem : new ItemStack(Material.AIR, 1));
        }

        return this;
    }
}
