package net.galrevan.shopgui.exception.api;

/**
 * Thrown when a spawner provider is registered under a name that is already taken, ignoring case.
 */
public class ExternalSpawnerProviderNameConflictException extends Exception {

    public ExternalSpawnerProviderNameConflictException(String providerName) {
        super("A spawner provider named " + providerName + " is already registered");
    }
}
