// Stand-in for the Vault plug-in: registers an in-memory Economy and a Permission service on enable.
package net.milkbowl.vault;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.milkbowl.vault.economy.Economy;
import net.milkbowl.vault.economy.EconomyResponse;
import net.milkbowl.vault.permission.Permission;

import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;
import org.bukkit.plugin.ServicePriority;
import org.bukkit.plugin.java.JavaPlugin;

import standin.StandInEconomy;
import standin.StandInPlayer;

/**
 * Real Vault keeps no balances and does not provide an economy of its own; an economy plug-in
 * supplies one. This stub stores balances in memory itself and registers its own Economy on
 * enable.
 */
public class Vault extends JavaPlugin implements StandInEconomy {
    /**
     * Balances by player id; a player not in the map has 0.
     */
    private final Map<UUID, Double> balances = new HashMap<>();

    @Override
    public void onEnable() {
        getServer().getServicesManager().register(Economy.class, new InMemoryEconomy(), this, ServicePriority.Normal);
        getServer().getServicesManager().register(Permission.class, new PlayerPermissions(), this, ServicePriority.Normal);
    }

    @Override
    public String getEconomyName() {
        return "vault";
    }

    @Override
    public double getBalance(OfflinePlayer player) {
        return balances.getOrDefault(player.getUniqueId(), 0d);
    }

    @Override
    public void setBalance(OfflinePlayer player, double amount) {
        balances.put(player.getUniqueId(), amount);
    }

    private class InMemoryEconomy implements Economy {

        @Override
        public double getBalance(OfflinePlayer player) {
            return Vault.this.getBalance(player);
        }

        @Override
        public boolean has(OfflinePlayer player, double amount) {
            return getBalance(player) >= amount;
        }

        @Override
        public EconomyResponse depositPlayer(OfflinePlayer player, double amount) {
            setBalance(player, getBalance(player) + amount);
            return new EconomyResponse(amount, getBalance(player), EconomyResponse.ResponseType.SUCCESS, null);
        }

        @Override
        public EconomyResponse withdrawPlayer(OfflinePlayer player, double amount) {
            if (!has(player, amount)) {
                return new EconomyResponse(amount, getBalance(player), EconomyResponse.ResponseType.FAILURE, "Insufficient funds");
            }
            setBalance(player, getBalance(player) - amount);
            return new EconomyResponse(amount, getBalance(player), EconomyResponse.ResponseType.SUCCESS, null);
        }
    }

    /**
     * The stand-in player keeps one set of permissions for every world, so the world is not used.
     */
    private static class PlayerPermissions implements Permission {

        @Override
        public boolean playerAdd(String world, Player player, String permission) {
            if (!(player instanceof StandInPlayer standInPlayer)) {
                return false;
            }
            standInPlayer.addPermission(permission);
            return true;
        }
    }
}
