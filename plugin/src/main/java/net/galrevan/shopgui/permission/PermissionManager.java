package net.galrevan.shopgui.permission;

import org.bukkit.entity.Player;

/**
 * Permission checks for the GUIs and shops.
 */
public class PermissionManager {

    public static boolean hasPermission(Player player, String permission) {
        return player.hasPermission(permission);
    }
}
