package net.galrevan.shopgui.provider.economy;

import org.bukkit.entity.Player;

/**
 * Pays in experience points: the balance is the player's total experience. Amounts are truncated
 * to int.
 */
public class EconomyExpProvider extends EconomyProvider
{
    @Override
    public double getBalance(Player player) {
        return player.getTotalExperience();
    }

    @Override
    public void deposit(Player player, double amount) {
        player.giveExp((int) amount);
    }

    @Override
    public void withdraw(Player player, double amount) {
        // Experience cannot be taken away directly, so the player is reset to none and given back
        // what remains, which also sets the level and bar to match.
        int remaining = player.getTotalExperience() - (int) amount;
        player.setTotalExperience(0);
        player.setLevel(0);
        player.setExp(0);
        player.giveExp(remaining);
    }
}
