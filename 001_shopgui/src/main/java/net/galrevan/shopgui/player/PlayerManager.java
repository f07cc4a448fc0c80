/*
 * Keeps per-player data in a map keyed by UUID. Entries arrive in two ways: loadData passes a
 * callback to the data manager and stores any non-null result it delivers, while registerPlayer
 * builds fresh data with neutral modifiers, stores it and then hands it to the data manager.
 * unloadData drops the entry, and the lookups read the same map. A player counts as loaded only
 * from a successful load or register until the unload.
 */
package net.galrevan.shopgui.player;

import java.util.HashMap;
import java.util.UUID;

import net.galrevan.shopgui.ShopGuiPlugin;
import net.galrevan.shopgui.database.Callback;
import net.galrevan.shopgui.modifier.ModifierType;
import net.galrevan.shopgui.modifier.PriceModifierEntry;
import net.galrevan.shopgui.modifier.command.CommandPriceModifiers;

import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;

public class PlayerManager
{
    private ShopGuiPlugin main;
    private HashMap<UUID, PlayerData> playerData = new HashMap<>();

    public PlayerManager(ShopGuiPlugin main) {
        this.main = main;
    }

    public void loadData(final Player player) {
        main.getDataManager().loadPlayerData(player, new Callback<PlayerData>() {
            @Override
            public void onSuccess(PlayerData value) {
                // A null result or a failure leaves no entry, so isPlayerLoaded stays false and
                // getPlayerData returns null for this player.
                if(value != null)
                    playerData.put(player.getUniqueId(), value);
            }

            @Override
            public void onFailure(PlayerData value) {}
        });
    }

    public void registerPlayer(Player player) {
        PriceModifierEntry globalModifiers = new PriceModifierEntry(new HashMap<>());
        globalModifiers.set(ModifierType.BUY, 1.0d);
        globalModifiers.set(ModifierType.SELL, 1.0d);

        CommandPriceModifiers priceModifiers = new CommandPriceModifiers(
                globalModifiers,
                new HashMap<>(),
                new HashMap<>());
        PlayerData playerData = new PlayerData(player.getUniqueId(), player.getName(), priceModifiers);
        // put replaces any earlier entry for the same UUID. The map is filled before the data
        // manager sees the object, so lookups find it at once.
        this.playerData.put(player.getUniqueId(), playerData);

        main.getDataManager().registerPlayerData(playerData);
    }

    public void unloadData(OfflinePlayer offlinePlayer) {
        if(playerData.containsKey(offlinePlayer.getUniqueId())) {
            playerData.remove(offlinePlayer.getUniqueId());
        }
    }

    public boolean isPlayerLoaded(OfflinePlayer p) {
        return playerData.containsKey(p.getUniqueId());
    }

    public PlayerData getPlayerData(OfflinePlayer p) {
        // Returns null for a player with no entry; call isPlayerLoaded first when that matters.
        return playerData.get(p.getUniqueId());
    }
}
