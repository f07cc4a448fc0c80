/*
 * An item load failure for an NBT tag entry that has no value.
 */
package net.galrevan.shopgui.exception.item.nbt;

import net.galrevan.shopgui.exception.item.ItemLoadException;

public class MissingNbtTagValueException extends ItemLoadException {

    public MissingNbtTagValueException() {
        super("Missing NBT tag value");
    }
}
