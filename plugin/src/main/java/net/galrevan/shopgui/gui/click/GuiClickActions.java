package net.galrevan.shopgui.gui.click;

import java.util.HashMap;
import java.util.Map;

import net.galrevan.shopgui.config.Settings;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.event.inventory.ClickType;

/**
 * Maps click types to what a click on a shop item does. The config section holds one entry per
 * click type, e.g. "LEFT: BUY", "RIGHT: SELL", "MIDDLE: SELL_ALL"; names are matched without
 * regard to case.
 */
public class GuiClickActions {

    private Map<ClickType, GuiClickAction> clickActions = new HashMap<>();

    /**
     * With defaults true (the mapping from config.yml), left click buys, right click sells
     * (swapped when invertBuySell is set) and middle click sells all, before the section's entries
     * are read. A shop's own mapping holds only its entries. The section may be null. Entries
     * naming an unknown click type or action are skipped.
     */
    public void load(ConfigurationSection section, boolean defaults) {
        if (defaults) {
            clickActions.put(ClickType.LEFT, Settings.invertBuySell ? GuiClickAction.SELL : GuiClickAction.BUY);
            clickActions.put(ClickType.RIGHT, Settings.invertBuySell ? GuiClickAction.BUY : GuiClickAction.SELL);
            clickActions.put(ClickType.MIDDLE, GuiClickAction.SELL_ALL);
        }

        if (section == null) {
            return;
        }

        for (String clickTypeName : section.getKeys(false)) {
            try {
                ClickType clickType = ClickType.valueOf(clickTypeName.toUpperCase());
                GuiClickAction guiClickAction = GuiClickAction.valueOf(section.getString(clickTypeName).toUpperCase());
                clickActions.put(clickType, guiClickAction);
            } catch (NullPointerException | IllegalArgumentException e) {
                // skip the entry
            }
        }
    }

    public boolean hasClickType(ClickType clickType) {
        return clickActions.containsKey(clickType);
    }

    public GuiClickAction getGuiClickAction(ClickType clickType) {
        return clickActions.get(clickType);
    }
}
