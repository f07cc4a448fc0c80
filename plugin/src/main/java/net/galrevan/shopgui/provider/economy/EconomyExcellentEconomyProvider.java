/*
 * Connects shop balances to the ExcellentEconomy plugin, found through the Bukkit services
 * manager. Every balance, deposit and withdraw call first looks up the currency with id "coins"
 * through getDefaultCurrency; when the API or that currency is unavailable, getBalance returns 0
 * and deposit and withdraw do nothing.
 */
package net.galrevan.shopgui.provider.economy;

import net.galrevan.shopgui.util.Constants;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.plugin.RegisteredServiceProvider;
import org.jetbrains.annotations.Nullable;

import su.nightexpress.excellenteconomy.api.ExcellentEconomyAPI;
import su.nightexpress.excellenteconomy.api.currency.ExcellentCurrency;

public class EconomyExcellentEconomyProvider extends EconomyProvider {

    private ExcellentEconomyAPI excellentEconomyAPI;

    /**
     * The API is looked up here, and again on use while it is not registered yet.
     */
    public EconomyExcellentEconomyProvider(){
        // Inherited fields from EconomyProvider: an empty prefix and the suffix " coins".
        this.currencyPrefix = "";
        this.currencySuffix = " coins";

        RegisteredServiceProvider<ExcellentEconomyAPI> rsp =
                Bukkit.getServer().getServicesManager().getRegistration(ExcellentEconomyAPI.class);
        if (rsp != null) {
            excellentEconomyAPI = rsp.getProvider();
        }
    }

    @Override
    public String getName(){
        return Constants.PLUGIN_EXCELLENTECONOMY;
    }

    @Override
    public double getBalance(Player player) {
        ExcellentCurrency currency = getDefaultCurrency();
        // A non-null currency means getDefaultCurrency has already set excellentEconomyAPI, so
        // this call never reaches a null API.
        return currency == null ? 0 : excellentEconomyAPI.getBalance(player, currency);
    }

    @Override
    public void deposit(Player player, double amount) {
        ExcellentCurrency currency = getDefaultCurrency();
        if(currency != null){
            excellentEconomyAPI.deposit(player, currency, amount);
        }
    }

    @Override
    public void withdraw(Player player, double amount) {
        ExcellentCurrency currency = getDefaultCurrency();
        if(currency != null){
            excellentEconomyAPI.withdraw(player, currency, amount);
        }
    }

    @Nullable
    private ExcellentCurrency getDefaultCurrency() {
        if (excellentEconomyAPI == null) {
            RegisteredServiceProvider<ExcellentEconomyAPI> rsp =
                    Bukkit.getServer().getServicesManager().getRegistration(ExcellentEconomyAPI.class);
            if (rsp == null) return null;
            excellentEconomyAPI = rsp.getProvider();
        }
        // Returns null while the API is unregistered; the currency is looked up by the fixed id
        // "coins" on each call, not cached.
        return excellentEconomyAPI.getCurrency("coins");
    }

}
