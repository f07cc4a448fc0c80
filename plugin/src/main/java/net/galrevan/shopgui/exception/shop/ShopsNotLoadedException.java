package net.galrevan.shopgui.exception.shop;

/**
 * Thrown when the shops are asked for before they have been loaded.
 */
public class ShopsNotLoadedException extends Exception {

    public ShopsNotLoadedException() {
        super("Shops are not loaded");
    }
}
