/*
 * An item load failure for a model value that is not a whole number.
 */
package net.galrevan.shopgui.exception.item;

public class InvalidModelException extends ItemLoadException {

    public InvalidModelException() {
        super("Invalid model specified, it must be a whole number");
    }
}
