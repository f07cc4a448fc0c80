/*
 * Parses and labels the action a price modifier applies to: buying, selling or both. getType
 * matches text against each constant's name, ignoring case and underscores, or against that
 * constant's aliases, and getTranslation gives the message shown for each constant.
 */
package net.galrevan.shopgui.modifier;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.galrevan.shopgui.config.Lang;

public enum PriceModifierActionType {

    BUY,
    SELL,
    BOTH(
            "all"
    );

    private List<String> aliases = new ArrayList<>();

    PriceModifierActionType(String... aliasNames) {
        this.aliases.addAll(Arrays.asList(aliasNames));
    }

    /**
     * Returns null when nothing matches, and typeName must not be null. For example "b_uy" becomes
     * "buy" and matches BUY, and "ALL" matches the alias of BOTH.
     */
    public static PriceModifierActionType getType(String typeName) {
        for (PriceModifierActionType type : values()) {
            if (type.name().replace("_", "").equalsIgnoreCase(typeName.replace("_", ""))) return type;

            for (String alias : type.getAliases()) {
                if (!typeName.replace("_", "").equalsIgnoreCase(alias)) continue;
                return type;
            }
        }
        return null;
    }

    private List<String> getAliases() {
        return aliases;
    }

    public String getTranslation() {
        switch (this) {
            case BUY:
                return Lang.MSG_MODIFIER_BUY.toString();
            case SELL:
                return Lang.MSG_MODIFIER_SELL.toString();
            case BOTH:
            default:
                return Lang.MSG_MODIFIER_BOTH.toString();
        }
    }
}
