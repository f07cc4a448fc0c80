/*
 * An item load failure raised when writing an NBT tag onto an item fails.
 */
package net.galrevan.shopgui.exception.item.nbt;

import net.galrevan.shopgui.exception.item.ItemLoadException;

public class NbtTagSetException extends ItemLoadException {

    public NbtTagSetException() {
        super("Failed to set an NBT tag on an item");
    }
}
