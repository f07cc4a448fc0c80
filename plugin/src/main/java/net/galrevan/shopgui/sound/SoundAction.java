/*
 * Lists the shop interactions that can be tied to a sound, from menu opening to failed purchases.
 */
package net.galrevan.shopgui.sound;

public enum SoundAction {
    MAIN_MENU_OPEN,
    SHOP_OPEN,
    SHOP_SWITCH_PAGE,
    SHOP_SELECT_ITEM,
    SELL_ITEM,
    SELL_ALL_ITEM,
    BUY_ITEM,
    FULL_INVENTORY,
    INSUFFICIENT_FUNDS,
    CANCEL,
}
