// Stand-in for the Bukkit OfflinePlayer: a player the server knows, online or not.
package org.bukkit;

import java.util.UUID;

import org.bukkit.entity.Player;

public interface OfflinePlayer {
    String getName();

    UUID getUniqueId();

    boolean isOnline();

    /**
     * The online player, or null while offline.
     */
    Player getPlayer();
}
