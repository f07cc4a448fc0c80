// Stand-in for the ExcellentEconomy API service: balances per player in each currency.
package su.nightexpress.excellenteconomy.api;

import org.bukkit.entity.Player;

import su.nightexpress.excellenteconomy.api.currency.ExcellentCurrency;

public interface ExcellentEconomyAPI {

    /**
     * The currency with this id, or null when there is none.
     */
    ExcellentCurrency getCurrency(String id);

    double getBalance(Player player, ExcellentCurrency currency);

    void deposit(Player player, ExcellentCurrency currency, double amount);

    /**
     * Takes nothing and returns false when the balance is below the amount.
     */
    boolean withdraw(Player player, ExcellentCurrency currency, double amount);
}
