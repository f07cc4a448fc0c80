/*
 * An item load failure whose message puts a fixed potion prefix before the caller's text.
 */
package net.galrevan.shopgui.exception.item;

public class PotionLoadException extends ItemLoadException {

    public PotionLoadException(String message) {
        super("Failed to load potion: " + message);
    }
}
