/*
 * Describes one price multiplier tied to a permission: an identifier, the scope and action type it
 * covers, the multiplier value, and optional shop and shop item identifiers. The constructor sets
 * only the first four, so the shop and item identifiers stay null until their setters are called.
 * formatPlaceholders turns the modifier into display text, and toString gives a debug form of
 * every field.
 */
package net.galrevan.shopgui.modifier.permission;

import net.galrevan.shopgui.config.Settings;
import net.galrevan.shopgui.modifier.PriceModifierActionType;
import net.galrevan.shopgui.modifier.PriceModifierScope;

public class PermissionPriceModifier {

    /*
    Identifier for this price modifier.
     */
    private String id;

    /*
    Scope on which this price modifier should be applied.
     */
    private PriceModifierScope scope;

    /*
    Action type on which this price modifier should be applied.
     */
    private PriceModifierActionType type;

    /*
    Value to multiply the original price with when it's applied for the given scope and action type.
     */
    private double value;

    /*
    Optional shop identifier.
     */
    private String shopId;

    /*
    Optional shop item identifier.
     */
    private String shopItemId;

    public PermissionPriceModifier(String id, PriceModifierScope scope, PriceModifierActionType type, double value) {
        this.id = id;
        this.scope = scope;
        this.type = type;
        this.value = value;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public PriceModifierScope getScope() {
        return scope;
    }

    public void setScope(PriceModifierScope scope) {
        this.scope = scope;
    }

    public PriceModifierActionType getType() {
        return type;
    }

    public void setType(PriceModifierActionType type) {
        this.type = type;
    }

    public double getValue() {
        return value;
    }

    public void setValue(double value) {
        this.value = value;
    }

    public String getShopId() {
        return shopId;
    }

    public void setShopId(String shopId) {
        this.shopId = shopId;
    }

    public String getShopItemId() {
        return shopItemId;
    }

    public void setShopItemId(String shopItemId) {
        this.shopItemId = shopItemId;
    }

    /**
     * Fills %buy% with the formatted value when the type covers buying, and %sell% when it covers
     * selling. The side the type does not cover gets a formatted 1, so both placeholders are
     * always replaced. For example, SELL with value 0.8 fills %buy% from 1 and %sell% from 0.8,
     * while BOTH uses 0.8 for both. A null type matches neither check and leaves both sides at 1.
     */
    public String formatPlaceholders(String text) {
        String buyString;
        if (type == PriceModifierActionType.BUY || type == PriceModifierActionType.BOTH) {
            buyString = Settings.formatModifierString(value);
        } else buyString = Settings.formatModifierString(1D);

        String sellString;
        if (type == PriceModifierActionType.SELL || type == PriceModifierActionType.BOTH) {
            sellString = Settings.formatModifierString(value);
        } else sellString = Settings.formatModifierString(1D);

        return text
                .replace("%buy%", buyString)
                .replace("%sell%", sellString);
    }

    @Override
    public String toString() {
        // Shop and item identifiers that were never set print as 'null' inside the quotes.
        return "PermissionPriceModifier{" +
                "id='" + id + '\'' +
                ", scope=" + scope +
                ", type=" + type +
                ", value=" + value +
                ", shopId='" + shopId + '\'' +
                ", shopItemId='" + shopItemId + '\'' +
                '}';
    }
}
