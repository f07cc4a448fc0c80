/*
 * An item load failure for an NBT tag entry that has no key.
 */
package net.galrevan.shopgui.exception.item.nbt;

import net.galrevan.shopgui.exception.item.ItemLoadException;

public class MissingNbtTagKeyException extends ItemLoadException {

    public MissingNbtTagKeyException() {
        super("Missing NBT tag key");
    }
}
