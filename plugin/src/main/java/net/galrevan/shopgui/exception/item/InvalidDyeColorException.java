/*
 * Item-load error for an invalid dye color, with or without the bad color name in the message.
 */
package net.galrevan.shopgui.exception.item;

public class InvalidDyeColorException extends ItemLoadException {

    public InvalidDyeColorException() {
        super("Invalid dye color specified");
    }

    public InvalidDyeColorException(String colorName) {
        super("Invalid dye color specified: " + colorName);
    }
}
