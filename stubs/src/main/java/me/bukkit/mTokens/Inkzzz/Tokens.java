// Stand-in for the MySQL-Tokens plug-in: holds the tokens API (in memory instead of a MySQL table).
package me.bukkit.mTokens.Inkzzz;

import org.bukkit.OfflinePlayer;
import org.bukkit.plugin.java.JavaPlugin;

import standin.StandInEconomy;

public class Tokens extends JavaPlugin implements StandInEconomy {
    private static Tokens instance;

    private final TokensAPI api = new TokensAPI();

    /**
     * The plug-in enabled last.
     */
    public static Tokens getInstance() {
        return instance;
    }

    @Override
    public void onEnable() {
        instance = this;
    }

    public TokensAPI getAPI() {
        return api;
    }

    @Override
    public String getEconomyName() {
        return "mysqltokens";
    }

    @Override
    public double getBalance(OfflinePlayer player) {
        return api.getTokens(player.getUniqueId());
    }

    /**
     * Tokens are whole numbers, so the amount is truncated.
     */
    @Override
    public void setBalance(OfflinePlayer player, double amount) {
        api.setTokens(player.getUniqueId(), (int) amount);
    }
}
