// Stand-in for the TokenManager plug-in: whole-number tokens per player id, in memory.
package me.realized.tm;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.OfflinePlayer;
import org.bukkit.plugin.java.JavaPlugin;

import standin.StandInEconomy;

public class TokenManager extends JavaPlugin implements StandInEconomy {
    private static TokenManager instance;

    private final Map<UUID, Long> tokens = new HashMap<>();

    /**
     * The plug-in enabled last, which the static TMAPI calls go to.
     */
    public static TokenManager getInstance() {
        return instance;
    }

    @Override
    public void onEnable() {
        instance = this;
    }

    @Override
    public String getEconomyName() {
        return "tokenmanager";
    }

    @Override
    public double getBalance(OfflinePlayer player) {
        return getTokens(player.getUniqueId());
    }

    /**
     * Tokens are whole numbers, so the amount is truncated.
     */
    @Override
    public void setBalance(OfflinePlayer player, double amount) {
        setTokens(player.getUniqueId(), (long) amount);
    }

    public long getTokens(UUID playerId) {
        return tokens.getOrDefault(playerId, 0L);
    }

    public void setTokens(UUID playerId, long amount) {
        tokens.put(playerId, amount);
    }
}
