/*
 * An item load failure for a material that is absent or not recognised.
 */
package net.galrevan.shopgui.exception.item;

public class InvalidMaterialException extends ItemLoadException {

    public InvalidMaterialException() {
        super("Invalid or missing material specified");
    }
}
