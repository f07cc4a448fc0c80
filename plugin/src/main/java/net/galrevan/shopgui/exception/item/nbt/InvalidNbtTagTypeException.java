/*
 * An item load failure for an NBT tag type that is missing or unknown.
 */
package net.galrevan.shopgui.exception.item.nbt;

import net.galrevan.shopgui.exception.item.ItemLoadException;

public class InvalidNbtTagTypeException extends ItemLoadException {

    public InvalidNbtTagTypeException() {
        super("Invalid or missing NBT tag type specified");
    }
}
