// Stand-in for TokenManager's static API: reads and changes the tokens kept by the enabled TokenManager plug-in.
package me.realized.tm.api;

import me.realized.tm.TokenManager;

import org.bukkit.entity.Player;

public final class TMAPI {

    private TMAPI() {
    }

    public static long getTokens(Player player) {
        return TokenManager.getInstance().getTokens(player.getUniqueId());
    }

    public static boolean addTokens(Player player, int amount) {
        TokenManager.getInstance().setTokens(player.getUniqueId(), getTokens(player) + amount);
        return true;
    }

    /**
     * Removes nothing and returns false when the player has fewer tokens than the amount.
     */
    public static boolean removeTokens(Player player, int amount) {
        if (getTokens(player) < amount) {
            return false;
        }
        TokenManager.getInstance().setTokens(player.getUniqueId(), getTokens(player) - amount);
        return true;
    }
}
