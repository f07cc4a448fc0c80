/*
 * Base for a GUI item that keeps an unchanged template ItemStack and a working copy in which
 * placeholders are filled. The copy is cloned from the template on first access.
 * replacePlaceholder and replaceFromItem edit that copy and return this, so replacements build up
 * until a subclass discards the copy. Named state items sit beside the template, and an optional
 * fill item is used when the element is blanked.
 */
package net.galrevan.shopgui.gui.element;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public abstract class GuiElement {

    protected ItemStack itemStack;
    protected ItemStack placeholderItemStack; //Lazily cloned from itemStack, placeholders are replaced in this copy
    protected ItemStack fillItem; //Put into the element's slots when it is set blank, if specified.
    protected Map<String, ItemStack> states = new HashMap<>();

    public ItemStack getItemStack() {
        return this.itemStack;
    }

    public void setItemStack(ItemStack itemStack) {
        this.itemStack = itemStack;
    }

    /**
     * Clones itemStack on the first call, so itemStack must already be set. Later calls return the
     * same copy until it is replaced or reset to null.
     */
    public ItemStack getPlaceholderItemStack() {
        if (placeholderItemStack == null) {
            placeholderItemStack = itemStack.clone();
        }
        return placeholderItemStack;
    }

    public void setPlaceholderItemStack(ItemStack placeholderItemStack) {
        this.placeholderItemStack = placeholderItemStack;
    }

    public ItemStack getFillItem() {
        return fillItem;
    }

    public void setFillItem(ItemStack fillItem) {
        this.fillItem = fillItem;
    }

    /**
     * Falls back to the template, not the placeholder copy, when nothing is stored under
     * stateName.
     */
    public ItemStack getState(String stateName) {
        return states.getOrDefault(stateName, itemStack);
    }

    public Map<String, ItemStack> getStates() {
        return states;
    }

    /**
     * Stores the given map itself, so later addState and removeState calls change the caller's
     * map.
     */
    public void setStates(Map<String, ItemStack> states) {
        this.states = states;
    }

    public void addState(String stateName, ItemStack stateItem) {
        states.put(stateName, stateItem);
    }

    public void removeState(String stateName) {
        states.remove(stateName);
    }

    public GuiElement replacePlaceholder(String placeholder, String value) {
        return replaceNamePlaceholder(placeholder, value).replaceLorePlaceholder(placeholder, value);
    }

    public GuiElement replaceNamePlaceholder(String placeholder, String value) {
        ItemStack placeholderItemStack = getPlaceholderItemStack();

        if(placeholderItemStack == null) return this;

        ItemMeta meta = placeholderItemStack.getItemMeta();

        if(meta == null) return this;

        String customName = meta.getDisplayName();
        // The meta is written back only when the name contains the placeholder.
        if (customName.contains(placeholder)) {
            meta.setDisplayName(customName.replace(placeholder, value));
            placeholderItemStack.setItemMeta(meta);
        }
        return this;
    }

    public GuiElement replaceLorePlaceholder(String placeholder, String value) {
        ItemStack placeholderItemStack = getPlaceholderItemStack();

        if(placeholderItemStack == null) return this;

        ItemMeta meta = placeholderItemStack.getItemMeta();

        if(meta == null || !meta.hasLore()) return this;

        List<String> lore = meta.getLore();

        if(lore == null) return this;

        List<String> newLore = new ArrayList<>();

        // Every lore line is rewritten. With placeholder "%price%" and value "5", "Cost: %price%"
        // becomes "Cost: 5", and other lines pass through unchanged.
        for(String loreString : lore){
            loreString = loreString.replace(placeholder, value);
            newLore.add(loreString);
        }

        meta.setLore(newLore);
        placeholderItemStack.setItemMeta(meta);

        return this;
    }

    /**
     * Swaps the copy for a clone of item, keeping the copy's display name, lore and amount. A copy
     * named "Buy 5" with amount 3, given an enchanted sword, becomes that sword named "Buy 5" with
     * amount 3. The passed item itself is not changed.
     */
    public GuiElement replaceFromItem(ItemStack item) {
        ItemStack clonedItem = item.clone();
        ItemMeta meta = clonedItem.getItemMeta();

        if (getPlaceholderItemStack().hasItemMeta()) {
            if (getPlaceholderItemStack().getItemMeta().hasDisplayName()) {
                meta.setDisplayName(getPlaceholderItemStack().getItemMeta().getDisplayName());
            }
            if (getPlaceholderItemStack().getItemMeta().hasLore()) {
                meta.setLore(getPlaceholderItemStack().getItemMeta().getLore());
            }
        }

        clonedItem.setItemMeta(meta);
        clonedItem.setAmount(this.getPlaceholderItemStack().getAmount());

        this.placeholderItemStack = clonedItem;

        return this;
    }
}
