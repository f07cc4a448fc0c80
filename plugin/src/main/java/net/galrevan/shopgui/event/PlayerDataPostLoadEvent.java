package net.galrevan.shopgui.event;

import net.galrevan.shopgui.player.PlayerData;

import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

/**
 * Called after a player's data has been loaded from the database, or created for a new player.
 */
public class PlayerDataPostLoadEvent extends Event {

    private static final HandlerList handlers = new HandlerList();

    private Player player;
    private PlayerData playerData;

    public PlayerDataPostLoadEvent(Player player, PlayerData playerData) {
        this.player = player;
        this.playerData = playerData;
    }

    public Player getPlayer() {
        return player;
    }

    public PlayerData getPlayerData() {
        return playerData;
    }

    @Override
    public HandlerList getHandlers() {
        return handlers;
    }

    public static HandlerList getHandlerList() {
        return handlers;
    }
}
