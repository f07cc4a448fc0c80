/*
 * Adds an item slot, lore lines and a replace-lore flag to the menu settings, all read from the
 * same config path.
 */
package net.galrevan.shopgui.settings;

import java.util.List;

import org.bukkit.configuration.file.FileConfiguration;

public class MenuWithItemSettings extends MenuSettings
{
    private boolean replaceLore;
    private List<String> lore;
    private int itemSlot;

    public MenuWithItemSettings(FileConfiguration config, String path) {
        super(config, path);
        // Each class has its own private load, so this one does not override the base version. The
        // base load runs inside super, and this one runs after it.
        load(config, path);
    }

    public boolean isReplaceLore() {
        return replaceLore;
    }

    public void setReplaceLore(boolean replaceLore) {
        this.replaceLore = replaceLore;
    }

    public List<String> getLore() {
        return lore;
    }

    public void setLore(List<String> lore) {
        this.lore = lore;
    }

    public int getItemSlot() {
        return itemSlot;
    }

    public void setItemSlot(int itemSlot) {
        this.itemSlot = itemSlot;
    }

    private void load(FileConfiguration config, String path) {
        replaceLore = config.getBoolean(path + ".replaceLore", false);
        // A missing lore key yields an empty list, and a missing itemSlot yields 0.
        lore = config.getStringList(path + ".lore");
        itemSlot = config.getInt(path + ".itemSlot", 0);
    }
}
