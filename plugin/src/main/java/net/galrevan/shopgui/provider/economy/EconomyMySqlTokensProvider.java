/*
 * Adapts a token plugin's API to EconomyProvider, and that API counts amounts in whole tokens.
 */
package net.galrevan.shopgui.provider.economy;

import me.bukkit.mTokens.Inkzzz.Tokens;

import org.bukkit.entity.Player;

public class EconomyMySqlTokensProvider extends EconomyProvider
{
    @Override
    public double getBalance(Player player) {
        // A player without a token record reads as 0, and no balance query is made.
        if(!Tokens.getInstance().getAPI().hasTokens(player))
            return 0d;

        return Tokens.getInstance().getAPI().getTokens(player);
    }

    @Override
    public void deposit(Player player, double amount) {
        Tokens.getInstance().getAPI().giveTokens(player, (int) amount);
    }

    @Override
    public void withdraw(Player player, double amount) {
        // The cast to int drops any fraction, so 2.9 takes 2 tokens. When the balance is below the
        // amount, resetTokens is called instead of takeTokens.
        if(Tokens.getInstance().getAPI().getTokens(player) >= amount)
            Tokens.getInstance().getAPI().takeTokens(player, (int) amount);
        else
            Tokens.getInstance().getAPI().resetTokens(player);
    }
}
