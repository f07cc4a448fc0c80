/*
 * An item load failure raised for an item flag that cannot be read.
 */
package net.galrevan.shopgui.exception.item;

public class InvalidItemFlagException extends ItemLoadException {

    public InvalidItemFlagException() {
        super("Invalid item flag specified");
    }
}
