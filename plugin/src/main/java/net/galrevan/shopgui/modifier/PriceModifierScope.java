/*
 * Scopes a price modifier can apply to, looked up by name from config or command text.
 */
package net.galrevan.shopgui.modifier;

import java.util.ArrayList;
import java.util.List;

public enum PriceModifierScope {

    ITEM,
    SHOP,
    GLOBAL("all");

    private List<String> aliases = new ArrayList<>();

    PriceModifierScope(String... aliases) {
        for (String s : aliases)
            this.aliases.add(s);
    }

    private List<String> getAliases() {
        return aliases;
    }

    /**
     * Matches the constant name ignoring case and underscores, then its aliases. "Item" gives ITEM
     * and "all" gives GLOBAL; an unknown name returns null.
     */
    public static PriceModifierScope getScope(String name) {
        for (PriceModifierScope scope : values()) {
            if (scope.name().replace("_", "").equalsIgnoreCase(name.replace("_", ""))) return scope;
            for (String alias : scope.getAliases()) {
                if (name.replace("_", "").equalsIgnoreCase(alias)) return scope;
            }
        }
        return null;
    }
}
