/*
 * Names which prices a modifier affects, resolves typed input to a constant and supplies each
 * constant's localized label from Lang.
 */
package net.galrevan.shopgui.modifier;

import java.util.ArrayList;
import java.util.List;

import net.galrevan.shopgui.config.Lang;

public enum ModifierType {

    BUY,
    SELL,
    BOTH("all");

    private List<String> aliases = new ArrayList<>();

    ModifierType(String... aliases) {
        for (String s : aliases)
            this.aliases.add(s);
    }

    private List<String> getAliases() {
        return aliases;
    }

    /**
     * Matches case-insensitively and ignores underscores in both the input and the constant name,
     * so "b_u_y" gives BUY. An alias is compared with the input after its underscores are removed,
     * so "ALL" gives BOTH. Unknown input returns null, and null input throws.
     */
    public static ModifierType getType(String name) {
        for (ModifierType type : values()) {
            if (type.name().replace("_", "").equalsIgnoreCase(name.replace("_", ""))) return type;
            for (String alias : type.getAliases()) {
                if (name.replace("_", "").equalsIgnoreCase(alias)) return type;
            }
        }
        return null;
    }

    public String getTranslation() {
        switch (this) {
            case BUY:
                return Lang.MSG_MODIFIER_BUY.toString();
            case SELL:
                return Lang.MSG_MODIFIER_SELL.toString();
            case BOTH:
                return Lang.MSG_MODIFIER_BOTH.toString();
        }

        // Needed for compilation, since a switch statement over an enum is not treated as
        // exhaustive; the three cases above cover every current constant.
        return "";
    }
}
