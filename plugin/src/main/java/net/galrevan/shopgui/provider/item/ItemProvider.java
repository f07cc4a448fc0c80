package net.galrevan.shopgui.provider.item;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.inventory.ItemStack;

/**
 * Builds and recognises the custom items of one item plugin. A provider that is not ready yet
 * (its plugin has not finished loading) is skipped by the item manager.
 */
public abstract class ItemProvider {
    private final String name;
    protected boolean ready = true;

    protected ItemProvider(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public boolean isReady() {
        return ready;
    }

    /**
     * True when the item is one of this plugin's custom items.
     */
    public abstract boolean isValidItem(ItemStack itemStack);

    /**
     * Builds the item named by this plugin's key in the section, or returns null when the section
     * has no such key or the plugin does not know the item.
     */
    public abstract ItemStack loadItem(ConfigurationSection section);

    /**
     * False only when both items are this plugin's items and differ.
     */
    public abstract boolean compare(ItemStack item1, ItemStack item2);
}
