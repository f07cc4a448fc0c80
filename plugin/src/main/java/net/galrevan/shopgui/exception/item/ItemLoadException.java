package net.galrevan.shopgui.exception.item;

/**
 * Thrown when an item definition cannot be turned into an item. The message is printed in the
 * "item not loaded" warning.
 */
public class ItemLoadException extends IllegalArgumentException {

    public ItemLoadException(String message) {
        super(message);
    }
}
