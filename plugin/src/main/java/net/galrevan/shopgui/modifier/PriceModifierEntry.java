/*
 * Holds price multipliers keyed by action type, where a missing key means a multiplier of 1. The
 * constructor keeps the given map rather than a copy, so set and reset change it in place. Writes
 * with BOTH go to the BUY and SELL keys instead.
 */
package net.galrevan.shopgui.modifier;

import java.util.Map;

import net.galrevan.shopgui.config.Settings;

public class PriceModifierEntry {

    private Map<PriceModifierActionType, Double> modifiers;

    public PriceModifierEntry(Map<PriceModifierActionType, Double> modifiers) {
        this.modifiers = modifiers;
    }

    /**
     * An absent type gives 1, so a side with no stored value leaves its price unchanged.
     */
    public double get(PriceModifierActionType type) {
        return modifiers.getOrDefault(type, 1D);
    }

    public void set(PriceModifierActionType type, double value) {
        if (type == PriceModifierActionType.BOTH) {
            modifiers.put(PriceModifierActionType.BUY, value);
            modifiers.put(PriceModifierActionType.SELL, value);
        } else modifiers.put(type, value);
    }

    public void reset(PriceModifierActionType type) {
        // BOTH is stored as its BUY and SELL entries, so both are removed.
        if (type == PriceModifierActionType.BOTH) {
            modifiers.remove(PriceModifierActionType.BUY);
            modifiers.remove(PriceModifierActionType.SELL);
        } else modifiers.remove(type);
    }

    public boolean isDefault() {
        for (Double modifier : modifiers.values()) {
            // Unboxed comparison with 1. An empty map counts as default.
            if (modifier != 1D) return false;
        }
        return true;
    }

    /**
     * Unlike get, a side with no stored value becomes an empty string here rather than a formatted
     * 1. For example, with only BUY stored as 0.9, %buy% is filled from 0.9 and %sell% is removed
     * from the text.
     */
    public String formatPlaceholders(String text) {
        String buyString = "";
        if (modifiers.containsKey(PriceModifierActionType.BUY)) {
            buyString = Settings.formatModifierString(modifiers.get(PriceModifierActionType.BUY));
        }
        String sellString = "";
        if (modifiers.containsKey(PriceModifierActionType.SELL)) {
            sellString = Settings.formatModifierString(modifiers.get(PriceModifierActionType.SELL));
        }

        return text
                .replace("%buy%", buyString)
                .replace("%sell%", sellString);
    }
}
