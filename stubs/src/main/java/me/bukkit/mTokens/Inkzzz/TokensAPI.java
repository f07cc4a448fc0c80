// Stand-in for the MySQL-Tokens API: one row of whole-number tokens per player id, kept in memory.
package me.bukkit.mTokens.Inkzzz;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.entity.Player;

public class TokensAPI {
    private final Map<UUID, Integer> tokens = new HashMap<>();

    /**
     * Whether the player has a row yet; a player gets one when tokens are first given, taken, reset or set.
     */
    public boolean hasTokens(Player player) {
        return tokens.containsKey(player.getUniqueId());
    }

    public int getTokens(Player player) {
        return getTokens(player.getUniqueId());
    }

    public void giveTokens(Player player, int amount) {
        setTokens(player.getUniqueId(), getTokens(player) + amount);
    }

    public void takeTokens(Player player, int amount) {
        setTokens(player.getUniqueId(), getTokens(player) - amount);
    }

    public void resetTokens(Player player) {
        setTokens(player.getUniqueId(), 0);
    }

    int getTokens(UUID playerId) {
        return tokens.getOrDefault(playerId, 0);
    }

    void setTokens(UUID playerId, int amount) {
        tokens.put(playerId, amount);
    }
}
