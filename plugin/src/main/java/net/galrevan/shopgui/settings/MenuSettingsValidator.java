/*
 * Checks after loading that the amount-selection menu has each required button id, logging one
 * warning for every id whose lookup returns null; nothing is changed or thrown, so a missing
 * button only shows up in the log.
 */
package net.galrevan.shopgui.settings;

import net.galrevan.shopgui.ShopGuiPlugin;
import net.galrevan.shopgui.config.Settings;

public class MenuSettingsValidator {

    /**
     * The ids are matched exactly through getButton(String), so a button configured under a
     * different name counts as missing.
     */
    private static final String[] AMOUNT_SELECTION_GUI_REQUIRED_BUTTON_IDS = {"set1", "set16", "set64",
            "remove1", "remove10", "add1", "add10", "sellAll", "buyMore", "sellMore", "confirm", "cancel"};

    private ShopGuiPlugin main;

    public MenuSettingsValidator(ShopGuiPlugin main) {
        this.main = main;
    }

    public void validateMenus() {
        for (String buttonId : AMOUNT_SELECTION_GUI_REQUIRED_BUTTON_IDS) {
            if (Settings.amountSelectionGUISettings.getButton(buttonId) == null) {
                this.main.getLogger().warning("Button amountSelectionGui > " + buttonId + " (config.yml) failed to load! " +
                        "Tip: Don't delete buttons to hide them, set slot to -1 instead.");
            }
        }
    }
}
