/*
 * An item load failure for a spawner entity type that is not recognised here.
 */
package net.galrevan.shopgui.exception.item.spawner;

import net.galrevan.shopgui.exception.item.ItemLoadException;

public class InvalidSpawnerEntityTypeException extends ItemLoadException {

    public InvalidSpawnerEntityTypeException() {
        super("Invalid spawner entity type specified");
    }
}
