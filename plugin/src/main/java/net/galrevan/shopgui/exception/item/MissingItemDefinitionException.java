/*
 * An item load failure raised when no item definition is given at all.
 */
package net.galrevan.shopgui.exception.item;

public class MissingItemDefinitionException extends ItemLoadException {

    public MissingItemDefinitionException() {
        super("Missing item definition");
    }
}
