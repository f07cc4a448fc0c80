/*
 * Reads one menu's layout from the config section at path: its title, its row count, a replace
 * flag and a list of buttons, each with a slot, id, item and value. Loading happens once, in the
 * constructor; after that the setters and lookups work only on the held fields. Each lookup walks
 * the button list in order and returns the first match or null. The prefix forms first keep only
 * buttons whose id starts with a given prefix.
 */
package net.galrevan.shopgui.settings;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import net.galrevan.shopgui.gui.element.button.GuiButton;
import net.galrevan.shopgui.util.ItemUtils;

import org.bukkit.configuration.file.FileConfiguration;

public class MenuSettings
{
    private String name;
    private int rows;
    private boolean replaceButtonsType;
    /**
     * The initializer runs before the constructor body, so the list already exists when load adds
     * to it.
     */
    private List<GuiButton> buttons = new ArrayList<>();

    public MenuSettings(FileConfiguration config, String path) {
        load(config, path);
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getRows() {
        return rows;
    }

    public void setRows(int rows) {
        this.rows = rows;
    }

    public boolean isReplaceButtonsType() {
        return replaceButtonsType;
    }

    public void setReplaceButtonsType(boolean replaceButtonsType) {
        this.replaceButtonsType = replaceButtonsType;
    }

    public List<GuiButton> getButtons() {
        return buttons;
    }

    public void setButtons(List<GuiButton> buttons) {
        this.buttons = buttons;
    }

    private void load(FileConfiguration config, String path) {
        name = config.getString(path + ".name", "");

        // A size that is positive and a multiple of 9 wins: size 27 gives 3 rows. Size 20, size 0
        // or a missing key falls back to the rows key, and to 6 if that key is missing too.
        if(config.getInt(path + ".size") > 0
                && config.getInt(path + ".size") % 9 == 0)
            rows = config.getInt(path + ".size") / 9;
        else
            rows = config.getInt(path + ".rows", 6);
        replaceButtonsType = config.getBoolean(path + ".replaceButtonsType", false);

        // Each child key under buttons becomes one button whose id is that key. A missing value
        // defaults to 1 and a missing slot to 0.
        if(config.getConfigurationSection(path + ".buttons") != null) {
            for (String buttonId : config.getConfigurationSection(path + ".buttons").getKeys(false)) {
                buttons.add(new GuiButton(
                        config.getInt(path + ".buttons." + buttonId + ".slot"),
                        buttonId,
                        ItemUtils.loadItemStackFromConfig(config, path + ".buttons." + buttonId + ".item"),
                        config.getInt(path + ".buttons." + buttonId + ".value", 1)
                ));
            }
        }
    }

    public GuiButton getButton(String id) {
        for(GuiButton button : buttons) {
            if(button.getId().equals(id))
                return button;
        }

        return null;
    }

    public GuiButton getButton(int slot, Collection<GuiButton> source) {
        for(GuiButton button : source) {
            if(button.getSlot() == slot)
                return button;
        }
        return null;
    }

    public List<GuiButton> getButtons(String... prefixes) {
        List<String> checkPrefixes = Arrays.asList(prefixes);
        List<GuiButton> list = new ArrayList<>();

        // The break stops at the first matching prefix, so a button that matches several prefixes
        // is added once. With no prefixes the list comes back empty.
        for(GuiButton button : buttons) {
            for(String prefix : checkPrefixes) {
                if(button.getId().startsWith(prefix)) {
                    list.add(button);
                    break;
                }
            }
        }

        return list;
    }

    /**
     * Only buttons whose id starts with one of the prefixes are searched for the slot.
     */
    public GuiButton getButton(int slot, String... prefixes) {
        return getButton(slot, getButtons(prefixes));
    }
}
