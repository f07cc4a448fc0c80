/*
 * Kinds of button amount read by GuiButton.getItemQuantityValue; each constant carries a path
 * string returned by getValuePath.
 */
package net.galrevan.shopgui.gui.element.button;

public enum GuiButtonValueType {
    VALUE("value"),
    STACKS("stacks"),
    QUANTITY("quantity"),
    ;

    GuiButtonValueType() {
        this("value");
    }

    GuiButtonValueType(String valuePath) {
        this.valuePath = valuePath;
    }

    String valuePath;

    public String getValuePath() {
        return valuePath;
    }
}
