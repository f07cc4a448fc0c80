package net.galrevan.shopgui.shop.item;

/**
 * Kinds of shop item, named by the "type" key of an item in the shop config.
 */
public enum ShopItemType {
    ITEM,
    PERMISSION,
    ENCHANTMENT,
    COMMAND,
    SPECIAL,
    DUMMY,
    SHOP_LINK;

    /**
     * Matches the name without regard to case. A null name throws NullPointerException and an
     * unknown one IllegalArgumentException.
     */
    public static ShopItemType getType(String typeName) {
        return valueOf(typeName.toUpperCase());
    }
}
