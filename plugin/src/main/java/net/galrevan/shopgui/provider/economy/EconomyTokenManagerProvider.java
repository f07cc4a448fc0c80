/*
 * Backs EconomyProvider with static TokenManager API calls.
 */
package net.galrevan.shopgui.provider.economy;

import me.realized.tm.api.TMAPI;

import org.bukkit.entity.Player;

public class EconomyTokenManagerProvider extends EconomyProvider
{
    @Override
    public double getBalance(Player player) {
        return TMAPI.getTokens(player);
    }

    @Override
    public void deposit(Player player, double amount) {
        // Amounts are cast to int here and in withdraw, so 1.5 moves 1 token.
        TMAPI.addTokens(player, (int) amount);
    }

    @Override
    public void withdraw(Player player, double amount) {
        TMAPI.removeTokens(player, (int) amount);
    }
}
