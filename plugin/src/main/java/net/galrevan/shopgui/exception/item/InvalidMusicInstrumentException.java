/*
 * An item load failure for a music instrument that is absent or unknown.
 */
package net.galrevan.shopgui.exception.item;

public class InvalidMusicInstrumentException extends ItemLoadException {

    public InvalidMusicInstrumentException() {
        super("Invalid or missing music instrument specified");
    }
}
