package net.galrevan.shopgui.exception;

/**
 * Thrown when the server's Minecraft version cannot be read or is not one this plugin knows.
 */
public class UnsupportedMinecraftVersionException extends RuntimeException {

    public UnsupportedMinecraftVersionException() {
        super("Unsupported Minecraft version");
    }
}
