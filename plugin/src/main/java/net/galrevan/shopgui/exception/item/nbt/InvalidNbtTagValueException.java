/*
 * An item load failure for an NBT tag value that cannot be used.
 */
package net.galrevan.shopgui.exception.item.nbt;

import net.galrevan.shopgui.exception.item.ItemLoadException;

public class InvalidNbtTagValueException extends ItemLoadException {

    public InvalidNbtTagValueException() {
        super("Invalid NBT tag value specified");
    }
}
