/*
 * Keeps an in-memory map from player UUID to PlayerData, filled through the plugin's data manager.
 * Entries are either loaded by loadData, which stores the result and then on the next scheduler
 * tick fires PlayerDataPostLoadEvent and the caller's callback, or created with default values by
 * registerPlayer. getPlayerData only serves players already in the map, so a load or register must
 * come first; unloadData drops the entry.
 */
package net.galrevan.shopgui.player;

import java.util.HashMap;
import java.util.UUID;

import lombok.SneakyThrows;

import net.galrevan.shopgui.ShopGuiPlugin;
import net.galrevan.shopgui.database.Callback;
import net.galrevan.shopgui.event.PlayerDataPostLoadEvent;
import net.galrevan.shopgui.exception.player.PlayerDataNotLoadedException;
import net.galrevan.shopgui.modifier.PriceModifierActionType;
import net.galrevan.shopgui.modifier.PriceModifierEntry;
import net.galrevan.shopgui.modifier.command.CommandPriceModifiers;
import net.galrevan.shopguiplus.libs.folialib.impl.PlatformScheduler;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;

public class PlayerManager {

    private ShopGuiPlugin main;
    private PlatformScheduler scheduler;

    private HashMap<UUID, PlayerData> playerData = new HashMap<>();

    public PlayerManager(ShopGuiPlugin main){
        this.main = main;
        this.scheduler = ShopGuiPlugin.scheduler();
    }

    public void loadData(Player p, Callback callback){
        main.getDataManager().loadPlayerData(p, new Callback<PlayerData>() {
            @Override
            public void onSuccess(PlayerData value) {
                // If the player was loaded meanwhile, the cached entry is kept, yet the event and
                // callback still receive the freshly loaded value.
                if(!isPlayerLoaded(p)) {
                    playerData.put(p.getUniqueId(), value);
                }

                // The event and callback are deferred to the next tick of the plugin scheduler,
                // after the map update.
                scheduler.runNextTick(task -> {
                    Bukkit.getPluginManager().callEvent(new PlayerDataPostLoadEvent(p, value));
                    callback.onSuccess(value);
                });
            }

            @Override
            public void onFailure(PlayerData value) {
                scheduler.runNextTick(task -> callback.onFailure(value));
            }
        });
    }

    public PlayerData registerPlayer(Player player) {
        // New players start with buy and sell modifiers of 1.0 and empty maps for the other
        // modifier kinds.
        PriceModifierEntry modifierEntry = new PriceModifierEntry(new HashMap<>());
        modifierEntry.set(PriceModifierActionType.BUY, 1.0d);
        modifierEntry.set(PriceModifierActionType.SELL, 1.0d);

        CommandPriceModifiers priceModifiers =
                new CommandPriceModifiers(modifierEntry, new HashMap<>(), new HashMap<>());

        PlayerData playerData = new PlayerData(player.getUniqueId(), player.getName(), priceModifiers);
        this.playerData.put(player.getUniqueId(), playerData);
        main.getDataManager().registerPlayerData(playerData);
        return playerData;
    }

    public void unloadData(OfflinePlayer p){
        if(playerData.containsKey(p.getUniqueId())){
            playerData.remove(p.getUniqueId());
        }
    }

    public boolean isPlayerLoaded(OfflinePlayer p) {
        return playerData.containsKey(p.getUniqueId());
    }

    @SneakyThrows
    public PlayerData getPlayerData(OfflinePlayer p) {
        // Throws PlayerDataNotLoadedException, unchecked at call sites through @SneakyThrows,
        // rather than returning null.
        if (!isPlayerLoaded(p)) {
            throw new PlayerDataNotLoadedException(p);
        }
        return playerData.get(p.getUniqueId());
    }

    /**
     * A cached entry calls back at once on the caller's thread; otherwise the callback arrives a
     * tick later through loadData.
     */
    public void handlePlayerData(Player player, Callback<PlayerData> callback) {
        if (isPlayerLoaded(player)) {
            callback.onSuccess(playerData.get(player.getUniqueId()));
        } else {
            loadData(player, callback);
        }
    }
}
