package net.galrevan.shopgui.gui.click;

/**
 * What a click on a shop item does.
 */
public enum GuiClickAction {
    BUY,
    SELL,
    SELL_ALL
}
