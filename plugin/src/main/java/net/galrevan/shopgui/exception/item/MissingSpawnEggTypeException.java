/*
 * An item load failure for a spawn egg whose mob type is missing.
 */
package net.galrevan.shopgui.exception.item;

public class MissingSpawnEggTypeException extends ItemLoadException {

    public MissingSpawnEggTypeException() {
        super("Missing spawn egg mob type");
    }
}
