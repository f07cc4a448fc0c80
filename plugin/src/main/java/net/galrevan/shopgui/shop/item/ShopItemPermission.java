package net.galrevan.shopgui.shop.item;

import net.galrevan.shopgui.permission.PermissionManager;

import org.bukkit.entity.Player;

/**
 * One permission node a permission item grants, with the world it is granted in (null for all
 * worlds).
 */
public class ShopItemPermission {

    private String permissionNode;
    private String world;

    public ShopItemPermission(String permissionNode, String world) {
        this.permissionNode = permissionNode;
        this.world = world;
    }

    public String getPermissionNode() {
        return permissionNode;
    }

    public String getWorld() {
        return world;
    }

    public boolean has(Player player) {
        return PermissionManager.hasPermission(player, permissionNode);
    }
}
