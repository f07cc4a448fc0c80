/*
 * Holds buy and sell price multipliers for one entry, in a map keyed by ModifierType, where an
 * absent key stands for the neutral factor 1. Writes with BOTH are split into separate BUY and
 * SELL keys, and formatPlaceholders fills a text's %buy% and %sell% tokens with the stored values.
 */
package net.galrevan.shopgui.modifier;

import java.util.Map;

import net.galrevan.shopgui.config.Settings;

public class PriceModifierEntry {

    private Map<ModifierType, Double> modifiers;

    public PriceModifierEntry(Map<ModifierType, Double> modifiers) {
        this.modifiers = modifiers;
    }

    public double get(ModifierType type) {
        // Since set never stores a BOTH key, get(BOTH) yields 1 unless the map handed to the
        // constructor already held one.
        return modifiers.containsKey(type) ? modifiers.get(type) : 1F;
    }

    public void set(ModifierType type, double modifier) {
        if (type == ModifierType.BOTH) {
            modifiers.put(ModifierType.BUY, modifier);
            modifiers.put(ModifierType.SELL, modifier);
        } else {
            modifiers.put(type, modifier);
        }
    }

    public void reset(ModifierType type) {
        // BOTH is stored as its BUY and SELL entries, so both are removed.
        if (type == ModifierType.BOTH) {
            modifiers.remove(ModifierType.BUY);
            modifiers.remove(ModifierType.SELL);
        } else {
            modifiers.remove(type);
        }
    }

    public boolean isDefault() {
        for(double value : modifiers.values()) if (value != 1F) return false;
        return true;
    }

    public String formatPlaceholders(String str) {
        // An absent entry fills its token with an empty string, not with a formatted factor of 1.
        String buy = "";
        if (modifiers.containsKey(ModifierType.BUY)) {
            buy = Settings.formatModifierString(modifiers.get(ModifierType.BUY));
        }

        String sell = "";
        if (modifiers.containsKey(ModifierType.SELL)) {
            sell = Settings.formatModifierString(modifiers.get(ModifierType.SELL));
        }

        return str.replace("%buy%", buy)
                .replace("%sell%", sell);
    }
}
