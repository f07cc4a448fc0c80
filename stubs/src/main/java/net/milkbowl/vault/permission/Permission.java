// Stand-in for Vault's Permission service: granting and checking a player's permission nodes.
package net.milkbowl.vault.permission;

import org.bukkit.entity.Player;

public interface Permission {

    /**
     * Grants the node in the world, or in every world when world is null.
     */
    boolean playerAdd(String world, Player player, String permission);
}
