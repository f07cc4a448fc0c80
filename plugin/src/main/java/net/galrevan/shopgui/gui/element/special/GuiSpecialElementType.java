package net.galrevan.shopgui.gui.element.special;

/**
 * Kinds of special element. The config keeps each one's item under
 * specialElements.<type in lower case>.item.
 */
public enum GuiSpecialElementType {
    BALANCE
}
