/*
 * Item-load error for an armor trim with an invalid material or pattern.
 */
package net.galrevan.shopgui.exception.item;

public class InvalidArmorTrimException extends ItemLoadException {

    public InvalidArmorTrimException() {
        super("Invalid armor trim material or pattern specified");
    }
}
