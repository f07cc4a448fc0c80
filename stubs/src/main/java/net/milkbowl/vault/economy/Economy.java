// Stand-in for Vault's Economy service: the balance calls a shop makes.
package net.milkbowl.vault.economy;

import org.bukkit.OfflinePlayer;

public interface Economy {

    double getBalance(OfflinePlayer player);

    boolean has(OfflinePlayer player, double amount);

    EconomyResponse depositPlayer(OfflinePlayer player, double amount);

    /**
     * Fails, leaving the balance as it is, when the player has less than the amount.
     */
    EconomyResponse withdrawPlayer(OfflinePlayer player, double amount);
}
