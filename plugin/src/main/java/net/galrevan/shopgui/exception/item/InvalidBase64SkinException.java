/*
 * An item load failure for a skin value that is not valid base64.
 */
package net.galrevan.shopgui.exception.item;

public class InvalidBase64SkinException extends ItemLoadException {

    public InvalidBase64SkinException() {
        super("Invalid base64 skin specified");
    }
}
