/*
 * Forwards every balance read, deposit and withdrawal to the Vault Economy given at construction,
 * keyed by the Player object.
 */
package net.galrevan.shopgui.provider.economy;

import net.milkbowl.vault.economy.Economy;

import org.bukkit.entity.Player;

/**
 * Money of the Economy service registered with Vault, shown with a "$" suffix.
 */
public class EconomyVaultProvider extends EconomyProvider
{
    private Economy economy;

    /**
     * The economy must be non-null, since each method uses it without a check.
     */
    public EconomyVaultProvider(Economy economy) {
        this.economy = economy;
        this.currencySuffix = "$";
    }

    @Override
    public double getBalance(Player player) {
        return economy.getBalance(player);
    }

    @Override
    public void deposit(Player player, double amount) {
        economy.depositPlayer(player, amount);
    }

    @Override
    public void withdraw(Player player, double amount) {
        economy.withdrawPlayer(player, amount);
    }
}
