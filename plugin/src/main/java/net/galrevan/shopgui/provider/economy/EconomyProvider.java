package net.galrevan.shopgui.provider.economy;

import org.bukkit.entity.Player;

/**
 * Common interface for the currencies a shop can charge in.
 */
public abstract class EconomyProvider
{
    /**
     * Written before and after every amount shown in this currency.
     */
    protected String currencyPrefix = "";
    protected String currencySuffix = "";

    public abstract double getBalance(Player player);
    public abstract void deposit(Player player, double amount);
    public abstract void withdraw(Player player, double amount);

    /**
     * A balance exactly equal to the amount counts as enough.
     */
    public boolean has(Player player, double amount) {
        return getBalance(player) >= amount;
    }

    public String getCurrencyPrefix() {
        return currencyPrefix;
    }

    public String getCurrencySuffix() {
        return currencySuffix;
    }

    /**
     * The class name, unless a provider gives its own.
     */
    public String getName() {
        return getClass().getSimpleName();
    }
}
