/*
 * Clears a player's price modifier at item, shop or global scope, following the add command's flow
 * but without an amount argument. execute checks the scope word and target name, then gets the
 * player's data from the loaded players or through a data-manager callback before calling handle.
 * handle checks the scope-specific shop and item ids and an optional action type that is BOTH by
 * default. It then resets the matching modifier, saves the player data and notifies the sender
 * and, if online, the target.
 */
package net.galrevan.shopgui.command.shop;

import net.galrevan.shopgui.config.Lang;
import net.galrevan.shopgui.core.BSubCommand;
import net.galrevan.shopgui.database.Callback;
import net.galrevan.shopgui.modifier.PriceModifierActionType;
import net.galrevan.shopgui.modifier.PriceModifierScope;
import net.galrevan.shopgui.player.PlayerData;
import net.galrevan.shopgui.shop.Shop;
import net.galrevan.shopgui.shop.item.ShopItem;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;

public class CmdShopResetModifier extends BSubCommand {

    public CmdShopResetModifier() {
        this.aliases.add("resetmodifier");
        this.aliases.add("removemodifier");
        this.aliases.add("deletemodifier");
        this.aliases.add("rm");
        this.aliases.add("dm");

        this.correctUsage = "/shop resetmodifier <item|shop|global>";
        this.permission = "shopguiplus.shop.resetmodifier";
        this.senderMustBePlayer = false;
    }

    @Override
    public void execute() {
        // Scope and player are the minimum; each scope's own requirements are checked in handle.
        if (args.length < 2) {
            sendCorrectUsage();
            return;
        }

        PriceModifierScope scope = PriceModifierScope.getScope(args[0]);
        if (scope == null) {
            sendCorrectUsage();
            return;
        }

        OfflinePlayer targetPlayer = Bukkit.getOfflinePlayer(args[1]);
        if (targetPlayer == null) {
            msg(Lang.MSG_INVALIDPLAYER.toMsg());
            return;
        }

        // A loaded player's live data is reset in place; otherwise the record is fetched by name
        // and handle runs from the callback.
        if (this.main.getPlayerManager().isPlayerLoaded(targetPlayer)) {
            handle(scope, targetPlayer, this.main.getPlayerManager().getPlayerData(targetPlayer));
        } else {
            this.main.getDataManager().retrievePlayerData(targetPlayer.getName(), new Callback<PlayerData>() {
                @Override
                public void onSuccess(PlayerData value) {
                    // A null record from a successful lookup means no stored data for that name,
                    // reported as an invalid player, while onFailure below reports a failed
                    // retrieval as an error.
                    if (value != null) {
                        handle(scope, targetPlayer, value);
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

    /**
     * Because no amount is taken, the optional type sits one index earlier than in the add
     * command: at index 4 for ITEM, 3 for SHOP and 2 for GLOBAL.
     */
    private void handle(PriceModifierScope scope, OfflinePlayer targetPlayer, PlayerData targetPlayerData) {
        if(scope == PriceModifierScope.ITEM) {
            // Example: [item, <name>, blocks, stone] resets stone in shop blocks with type BOTH; a
            // fifth argument picks another type if getType accepts it.
            if (args.length < 4) {
                msg(Lang.MSG_USAGE_SUBCOMMAND.toMsg().replace("%usage%", Lang.MSG_CMD_SHOP_RESETMODIFIER_ITEM_USAGE.toString()));
                return;
            }

            String shopId = args[2];
            if(this.main.getShopManager().getShopById(shopId) == null) {
                msg(Lang.MSG_INVALIDSHOP.toMsg().replace("%shop%", shopId));
                return;
            }

            Shop shop = this.main.getShopManager().getShopById(shopId);

            String itemId = args[3];
            if(shop.getShopItem(itemId) == null) {
                msg(Lang.MSG_INVALIDITEM.toMsg().replace("%shop%", shopId).replace("%item%", itemId));
                return;
            }

            ShopItem shopItem = shop.getShopItem(itemId);

            // The type is a PriceModifierActionType, not the ModifierType the add command parses,
            // and an unrecognised word aborts instead of falling back to BOTH.
            PriceModifierActionType type = PriceModifierActionType.BOTH;
            if(args.length > 4) {
                if(PriceModifierActionType.getType(args[4]) == null) {
                    msg(Lang.MSG_MODIFIER_INVALIDTYPE.toMsg());
                    return;
                }

                type = PriceModifierActionType.getType(args[4]);
            }

            // Shop and item are checked against the shop manager first, so a reset runs only for
            // ids that resolve to a current shop and item.
            targetPlayerData.getPriceModifiers().resetItemModifier(shop, shopItem, type);
            this.main.getDataManager().savePlayerData(targetPlayerData);

            // An offline target gets no notice; the notice names the sender, the confirmation
            // names the target, and neither carries an amount.
            if(targetPlayer.getPlayer() != null) {
                targetPlayer.getPlayer().sendMessage(Lang.MSG_CMD_SHOP_RESETMODIFIER_ITEM_RESETBY.toMsg()
                        .replace("%player%", getSenderName())
                        .replace("%type%", type.getTranslation())
                        .replace("%item%", itemId)
                        .replace("%shop%", shopId));
            }

            msg(Lang.MSG_CMD_SHOP_RESETMODIFIER_ITEM_RESET.toMsg()
                    .replace("%player%", targetPlayer.getName())
                    .replace("%type%", type.getTranslation())
                    .replace("%item%", itemId)
                    .replace("%shop%", shopId));
        } else if(scope == PriceModifierScope.SHOP) {
            // SHOP needs only the shop id: [shop, <name>, tools] resets shop tools with type BOTH.
            if (args.length < 3) {
                msg(Lang.MSG_USAGE_SUBCOMMAND.toMsg().replace("%usage%", Lang.MSG_CMD_SHOP_RESETMODIFIER_SHOP_USAGE.toString()));
                return;
            }

            String shopId = args[2];
            if(this.main.getShopManager().getShopById(shopId) == null) {
                msg(Lang.MSG_INVALIDSHOP.toMsg().replace("%shop%", shopId));
                return;
            }

            Shop shop = this.main.getShopManager().getShopById(shopId);

            PriceModifierActionType type = PriceModifierActionType.BOTH;
            if(args.length > 3) {
                if(PriceModifierActionType.getType(args[3]) == null) {
                    msg(Lang.MSG_MODIFIER_INVALIDTYPE.toMsg());
                    return;
                }

                type = PriceModifierActionType.getType(args[3]);
            }

            targetPlayerData.getPriceModifiers().resetShopModifier(shop, type);
            this.main.getDataManager().savePlayerData(targetPlayerData);

            if(targetPlayer.getPlayer() != null) {
                targetPlayer.getPlayer().sendMessage(Lang.MSG_CMD_SHOP_RESETMODIFIER_SHOP_RESETBY.toMsg()
                        .replace("%player%", getSenderName())
                        .replace("%type%", type.getTranslation())
                        .replace("%shop%", shopId));
            }

            msg(Lang.MSG_CMD_SHOP_RESETMODIFIER_SHOP_RESET.toMsg()
                    .replace("%player%", targetPlayer.getName())
                    .replace("%type%", type.getTranslation())
                    .replace("%shop%", shopId));
        } else if (scope == PriceModifierScope.GLOBAL) {
            if (args.length < 2) {
                msg(Lang.MSG_USAGE_SUBCOMMAND.toMsg().replace("%usage%", Lang.MSG_CMD_SHOP_RESETMODIFIER_GLOBAL_USAGE.toString()));
                return;
            }

            // [global, <name>] resets with type BOTH, while [global, <name>, x] aborts if getType
            // rejects x.
            PriceModifierActionType type = PriceModifierActionType.BOTH;
            if(args.length > 2) {
                if(PriceModifierActionType.getType(args[2]) == null) {
                    msg(Lang.MSG_MODIFIER_INVALIDTYPE.toMsg());
                    return;
                }

                type = PriceModifierActionType.getType(args[2]);
            }

            // The save follows the reset, so the stored record no longer holds the cleared
            // modifier.
            targetPlayerData.getPriceModifiers().resetGlobalModifier(type);
            this.main.getDataManager().savePlayerData(targetPlayerData);

            if(targetPlayer.getPlayer() != null) {
                targetPlayer.getPlayer().sendMessage(Lang.MSG_CMD_SHOP_RESETMODIFIER_GLOBAL_RESETBY.toMsg()
                        .replace("%player%", getSenderName())
                        .replace("%type%", type.getTranslation()));
            }

            msg(Lang.MSG_CMD_SHOP_RESETMODIFIER_GLOBAL_RESET.toMsg()
                    .replace("%player%", targetPlayer.getName())
                    .replace("%type%", type.getTranslation()));
        }
    }
}
