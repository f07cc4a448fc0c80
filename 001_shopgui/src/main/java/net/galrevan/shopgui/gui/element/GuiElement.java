/*
 * Holds an item template for a GUI slot and a working copy that placeholder edits act on. The copy
 * is cloned from the template on first access, and the replace methods rewrite its name, lore or
 * base item, each returning this so calls can chain. None of these methods change the template, so
 * a subclass can render the copy, drop it, and start fresh from the template next time.
 */
package net.galrevan.shopgui.gui.element;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public abstract class GuiElement {

    protected ItemStack itemStack;
    /**
     * Working copy of itemStack; null means it will be cloned again from itemStack on next access.
     */
    protected ItemStack placeholderItemStack;

    public ItemStack getItemStack() {
        return this.itemStack;
    }

    public void setItemStack(ItemStack itemStack) {
        this.itemStack = itemStack;
    }

    public void setPlaceholderItemStack(ItemStack itemStack) {
        this.placeholderItemStack = itemStack;
    }

    public ItemStack getPlaceholderItemStack() {
        if (this.placeholderItemStack == null) {
            this.placeholderItemStack = this.itemStack.clone();
        }

        return this.placeholderItemStack;
    }

    public GuiElement replacePlaceholder(String placeholder, String value) {
        // Name and lore are each read and written back on their own, so running name before lore
        // doesn't change the result.
        return this.replaceNamePlaceholder(placeholder, value).replaceLorePlaceholder(placeholder, value);
    }

    public GuiElement replaceNamePlaceholder(String placeholder, String value) {
        ItemMeta itemMeta = this.getPlaceholderItemStack().getItemMeta();

        if (itemMeta.hasDisplayName()) {
            itemMeta.setDisplayName(itemMeta.getDisplayName().replace(placeholder, value));
            // The edited meta reaches the stack only once it is written back here.
            this.getPlaceholderItemStack().setItemMeta(itemMeta);
        }

        return this;
    }

    public GuiElement replaceLorePlaceholder(String placeholder, String value) {
        ItemMeta itemMeta = this.getPlaceholderItemStack().getItemMeta();

        // Stacks without lore are left untouched, so a placeholder is only replaced where a lore
        // already exists.
        if (itemMeta.hasLore()) {
            List<String> targetLore = new ArrayList<>();

            for (String line : itemMeta.getLore()) {
                targetLore.add(line.replace(placeholder, value));
            }

            itemMeta.setLore(targetLore);
            this.getPlaceholderItemStack().setItemMeta(itemMeta);
        }

        return this;
    }

    /**
     * Makes a clone of the given item the copy's base, carrying over the copy's display name, lore
     * and amount; e.g. a paper copy named "Buy %buy%" with amount 2, given a diamond, becomes two
     * diamonds named "Buy %buy%".
     */
    public GuiElement replaceFromItem(ItemStack itemStack) {
        ItemStack resultItemStack = itemStack.clone();
        ItemMeta resultItemMeta = resultItemStack.getItemMeta();

        if (this.getPlaceholderItemStack().hasItemMeta()) {
            if (this.getPlaceholderItemStack().getItemMeta().hasDisplayName()) {
                resultItemMeta.setDisplayName(this.getPlaceholderItemStack().getItemMeta().getDisplayName());
            }

            if (this.getPlaceholderItemStack().getItemMeta().hasLore()) {
                resultItemMeta.setLore(this.getPlaceholderItemStack().getItemMeta().getLore());
            }
        }

        resultItemStack.setItemMeta(resultItemMeta);
        resultItemStack.setAmount(this.getPlaceholderItemStack().getAmount());

        this.placeholderItemStack = resultItemStack;

        return this;
    }

}
