/*
 * An inventory element that pairs a GuiSpecialElementType with an item. It starts at slot 0 only,
 * which the inherited slot setters can change, and its type and item can be replaced through the
 * setters.
 */
package net.galrevan.shopgui.gui.element.special;

import java.util.List;

import net.galrevan.shopgui.gui.element.GuiElementInInventory;

import org.bukkit.inventory.ItemStack;

public class GuiSpecialElement extends GuiElementInInventory {

    private GuiSpecialElementType type;

    public GuiSpecialElement(GuiSpecialElementType type, ItemStack itemStack) {
        super(List.of(0));
        this.type = type;
        this.itemStack = itemStack;
    }

    public GuiSpecialElementType getType() { return this.type; }

    public void setType(GuiSpecialElementType type) { this.type = type; }

    @Override
    public ItemStack getItemStack() { return itemStack; }

    @Override
    public void setItemStack(ItemStack itemStack) { this.itemStack = itemStack; }
}
