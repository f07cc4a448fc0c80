/*
 * Shows a player's stored price modifiers to the sender. execute resolves the named player from
 * loaded data or through a data-manager callback. handle renders the global entry, every
 * shop-level entry and every item-level entry into one view message. Nothing is changed or saved.
 */
package net.galrevan.shopgui.command.shop;

import java.util.Map;

import net.galrevan.shopgui.config.Lang;
import net.galrevan.shopgui.core.BSubCommand;
import net.galrevan.shopgui.database.Callback;
import net.galrevan.shopgui.modifier.PriceModifierEntry;
import net.galrevan.shopgui.modifier.command.CommandPriceModifiers;
import net.galrevan.shopgui.player.PlayerData;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;

public class CmdShopCheckModifiers extends BSubCommand {

    public CmdShopCheckModifiers() {
        this.aliases.add("viewmodifiers");
        this.aliases.add("viewmodifier");
        this.aliases.add("checkmodifiers");
        this.aliases.add("checkmodifier");
        this.aliases.add("vm");
        this.aliases.add("cm");

        this.correctUsage = "/shop checkmodifiers <player>";
        this.permission = "shopguiplus.shop.checkmodifiers";
        this.senderMustBePlayer = false;
    }

    @Override
    public void execute() {
        // Only the player name is required; extra arguments are ignored.
        if(args.length < 1) {
            sendCorrectUsage();
            return;
        }

        OfflinePlayer targetPlayer = Bukkit.getOfflinePlayer(args[0]);
        if(targetPlayer == null) {
            msg(Lang.MSG_INVALIDPLAYER.toMsg());
            return;
        }

        // Loaded data is read directly; otherwise handle runs from the callback, where a null
        // record means an unknown player and onFailure means a failed retrieval.
        if(this.main.getPlayerManager().isPlayerLoaded(targetPlayer)) {
            handle(targetPlayer, this.main.getPlayerManager().getPlayerData(targetPlayer));
        } else {
            this.main.getDataManager().retrievePlayerData(targetPlayer.getName(), new Callback<PlayerData>() {
                @Override
                public void onSuccess(PlayerData value) {
                    if(value != null) {
                        handle(targetPlayer, value);
                    } else {
                        msg(Lang.MSG_INVALIDPLAYER.toMsg());
                    }
                }

                @Override
                public void onFailure(PlayerData value) {
                    msg(Lang.MSG_ERROR.toMsg());
                }
            });
        }
    }

    private void handle(OfflinePlayer targetPlayer, PlayerData targetPlayerData) {
        CommandPriceModifiers priceModifiers = targetPlayerData.getPriceModifiers();

        // The global entry is always formatted, even when no global modifier was set.
        String global = priceModifiers.getGlobalModifier().formatPlaceholders(Lang.MSG_CMD_SHOP_CHECKMODIFIERS_VIEW_ENTRY_GLOBAL.toString());

        // Shop entries are keyed by shop id, and each formatted line ends in a newline, so an
        // empty map leaves an empty block while two entries give two lines.
        String shop = "";
        for (Map.Entry<String, PriceModifierEntry> shopEntry : priceModifiers.getShopModifiers().entrySet()) {
            // formatPlaceholders fills the entry's own values first, then %shop% is replaced with
            // the map key, so the template can use both.
            shop += shopEntry.getValue().formatPlaceholders(Lang.MSG_CMD_SHOP_CHECKMODIFIERS_VIEW_ENTRY_SHOP.toString())
                    .replace("%shop%", shopEntry.getKey()) + "\n";
        }

        String item = "";
        // Item modifiers are nested as shop id to item id to entry; the outer key fills %shop% and
        // the inner key fills %item%, giving one line per item across all shops in map iteration
        // order.
        for (Map.Entry<String, Map<String, PriceModifierEntry>> shopEntry : priceModifiers.getItemModifiers().entrySet()) {
            for(Map.Entry<String, PriceModifierEntry> itemEntry : shopEntry.getValue().entrySet()) {
                item += itemEntry.getValue().formatPlaceholders(Lang.MSG_CMD_SHOP_CHECKMODIFIERS_VIEW_ENTRY_ITEM.toString())
                        .replace("%shop%", shopEntry.getKey()).replace("%item%", itemEntry.getKey()) + "\n";
            }
        }

        // The three built strings are substituted into the view template; since the shop and item
        // blocks end in newlines, a non-empty block leaves a trailing line break where it is
        // placed.
        msg(Lang.MSG_CMD_SHOP_CHECKMODIFIERS_VIEW_VIEW.toMsg()
                .replace("%player%", targetPlayer.getName())
                .replace("%global%", global)
                .replace("%shop%", shop)
                .replace("%item%", item));
    }
}
