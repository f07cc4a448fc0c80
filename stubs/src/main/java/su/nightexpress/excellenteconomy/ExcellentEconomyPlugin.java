// Stand-in for the ExcellentEconomy plug-in: one "coins" currency in memory, offered as a Bukkit service on enable.
package su.nightexpress.excellenteconomy;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;
import org.bukkit.plugin.ServicePriority;
import org.bukkit.plugin.java.JavaPlugin;

import standin.StandInEconomy;
import su.nightexpress.excellenteconomy.api.ExcellentEconomyAPI;
import su.nightexpress.excellenteconomy.api.currency.ExcellentCurrency;

public class ExcellentEconomyPlugin extends JavaPlugin implements ExcellentEconomyAPI, StandInEconomy {
    private final ExcellentCurrency coins = new ExcellentCurrency("coins");
    /**
     * Balances in coins, the only currency, by player id; a missing entry is 0.
     */
    private final Map<UUID, Double> balances = new HashMap<>();

    @Override
    public void onEnable() {
        getServer().getServicesManager().register(ExcellentEconomyAPI.class, this, this, ServicePriority.Normal);
    }

    @Override
    public ExcellentCurrency getCurrency(String id) {
        return coins.getId().equals(id) ? coins : null;
    }

    /**
     * The currency argument is ignored here and in deposit and withdraw, so every currency shares
     * one balance, unlike ExcellentEconomy, which keeps a balance per currency.
     */
    @Override
    public double getBalance(Player player, ExcellentCurrency currency) {
        return getBalance(player);
    }

    @Override
    public void deposit(Player player, ExcellentCurrency currency, double amount) {
        setBalance(player, getBalance(player) + amount);
    }

    @Override
    public boolean withdraw(Player player, ExcellentCurrency currency, double amount) {
        if (getBalance(player) < amount) {
            return false;
        }
        setBalance(player, getBalance(player) - amount);
        return true;
    }

    @Override
    public String getEconomyName() {
        return "excellenteconomy";
    }

    @Override
    public double getBalance(OfflinePlayer player) {
        return balances.getOrDefault(player.getUniqueId(), 0d);
    }

    @Override
    public void setBalance(OfflinePlayer player, double amount) {
        balances.put(player.getUniqueId(), amount);
    }
}
