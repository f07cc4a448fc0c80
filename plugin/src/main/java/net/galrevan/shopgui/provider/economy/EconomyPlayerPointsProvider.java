/*
 * Backs EconomyProvider with the PlayerPoints API instance given to the constructor, and each call
 * is keyed by the player's UUID.
 */
package net.galrevan.shopgui.provider.economy;

import org.black_ixx.playerpoints.PlayerPointsAPI;
import org.bukkit.entity.Player;

public class EconomyPlayerPointsProvider extends EconomyProvider
{
    private PlayerPointsAPI playerPointsApi;

    public EconomyPlayerPointsProvider(PlayerPointsAPI playerPointsApi) {
        this.playerPointsApi = playerPointsApi;
    }

    @Override
    public double getBalance(Player player) {
        return playerPointsApi.look(player.getUniqueId());
    }

    @Override
    public void deposit(Player player, double amount) {
        // The cast to int drops any fraction, so depositing 4.7 gives 4 points; withdraw casts the
        // same way.
        playerPointsApi.give(player.getUniqueId(), (int)amount);
    }

    @Override
    public void withdraw(Player player, double amount) {
        playerPointsApi.take(player.getUniqueId(), (int)amount);
    }
}
