// Stand-in for the PlayerPoints plug-in: holds the points API.
package org.black_ixx.playerpoints;

import org.bukkit.OfflinePlayer;
import org.bukkit.plugin.java.JavaPlugin;

import standin.StandInEconomy;

public class PlayerPoints extends JavaPlugin implements StandInEconomy {
    private final PlayerPointsAPI api = new PlayerPointsAPI();

    public PlayerPointsAPI getAPI() {
        return api;
    }

    @Override
    public String getEconomyName() {
        return "playerpoints";
    }

    @Override
    public double getBalance(OfflinePlayer player) {
        return api.look(player.getUniqueId());
    }

    /**
     * Points are whole numbers, so the amount is truncated.
     */
    @Override
    public void setBalance(OfflinePlayer player, double amount) {
        api.set(player.getUniqueId(), (int) amount);
    }
}
