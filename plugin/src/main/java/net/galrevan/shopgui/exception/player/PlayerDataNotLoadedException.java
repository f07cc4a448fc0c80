package net.galrevan.shopgui.exception.player;

import org.bukkit.OfflinePlayer;

/**
 * Thrown when a player's data is asked for before it has been loaded.
 */
public class PlayerDataNotLoadedException extends RuntimeException {

    public PlayerDataNotLoadedException(OfflinePlayer player) {
        super("Player data of " + player.getName() + " is not loaded");
    }
}
