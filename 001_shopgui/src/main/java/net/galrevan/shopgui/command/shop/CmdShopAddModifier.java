/*
 * Grants a per-player price modifier at one of three scopes: a single shop item, a whole shop, or
 * every shop. The first argument picks the scope and the second names the target player. execute
 * checks those two arguments and gets the player's data, either directly from the loaded players
 * or through a data-manager callback, then passes it to handle. handle parses the remaining
 * scope-dependent arguments and writes the modifier into the player's price modifiers. It then
 * saves the player data and reports the change to the sender and, when online, to the target.
 */
package net.galrevan.shopgui.command.shop;

import net.galrevan.shopgui.config.Lang;
import net.galrevan.shopgui.config.Settings;
import net.galrevan.shopgui.core.BSubCommand;
import net.galrevan.shopgui.database.Callback;
import net.galrevan.shopgui.modifier.PriceModifierScope;
import net.galrevan.shopgui.modifier.ModifierType;
import net.galrevan.shopgui.player.PlayerData;
import net.galrevan.shopgui.shop.Shop;
import net.galrevan.shopgui.shop.item.ShopItem;
import net.galrevan.shopgui.util.NumberUtils;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;

public class CmdShopAddModifier extends BSubCommand {

    /**
     * Fills the inherited alias list, usage text and permission node; senderMustBePlayer is false,
     * so the command is not limited to player senders.
     */
    public CmdShopAddModifier() {
        this.aliases.add("addmodifier");
        this.aliases.add("setmodifier");
        this.aliases.add("am");
        this.aliases.add("sm");

        this.correctUsage = "/shop addmodifier <item|shop|global>";
        this.permission = "shopguiplus.shop.addmodifier";
        this.senderMustBePlayer = false;
    }

    @Override
    public void execute() {
        // Only the scope and player are checked here; each scope enforces its own longer minimum
        // in handle, so [global, <name>] passes this check and fails later with the global usage
        // line.
        if (args.length < 2) {
            sendCorrectUsage();
            return;
        }

        // getScope returns null for an unrecognised scope word, which falls back to the generic
        // usage line.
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

        // A loaded player's live PlayerData is changed in place; otherwise the record is fetched
        // by name and handle runs from the callback instead of from this call.
        if (this.main.getPlayerManager().isPlayerLoaded(targetPlayer)) {
            handle(scope, targetPlayer, this.main.getPlayerManager().getPlayerData(targetPlayer));
        } else {
            this.main.getDataManager().retrievePlayerData(targetPlayer.getName(), new Callback<PlayerData>() {
                @Override
                public void onSuccess(PlayerData value) {
                    // A successful lookup that yields null means no stored record for that name,
                    // so it is reported as an invalid player rather than an error.
                    if (value != null) {
                        handle(scope, targetPlayer, value);
                    } else {
                        msg(Lang.MSG_INVALIDPLAYER.toMsg());
                    }
                }

                @Override
                public void onFailure(PlayerData value) {
                    // onFailure covers a failed retrieval, as opposed to a missing record, so it
                    // gets the generic error message.
                    msg(Lang.MSG_ERROR.toMsg());
                }
            });
        }
    }

    /**
     * Argument positions shift with scope because only ITEM carries both a shop and an item id:
     * ITEM reads shop, item, amount and type at indexes 2 to 5, SHOP reads shop, amount and type
     * at 2 to 4, and GLOBAL reads amount and type at 2 and 3, with type optional and BOTH by
     * default.
     */
    private void handle(PriceModifierScope scope, OfflinePlayer targetPlayer, PlayerData targetPlayerData) {
        if(scope == PriceModifierScope.ITEM) {
            // Example: [item, <name>, blocks, stone, 1.5] has length 5, passes, and keeps type
            // BOTH; a sixth argument selects another type.
            if (args.length < 5) {
                msg(Lang.MSG_USAGE_SUBCOMMAND.toMsg().replace("%usage%", Lang.MSG_CMD_SHOP_ADDMODIFIER_ITEM_USAGE.toString()));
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

            double modifier = 1;
            // The amount is parsed only after NumberUtils.isPositiveDouble accepts it; a rejected
            // amount ends the command with the invalid-amount message.
            if(!NumberUtils.isPositiveDouble(args[4])) {
                msg(Lang.MSG_MODIFIER_INVALIDAMOUNT.toMsg());
                return;
            }
            modifier = Double.valueOf(args[4]);

            ModifierType type = ModifierType.BOTH;
            if(args.length > 5) {
                // An unrecognised type word aborts rather than falling back to BOTH, so a typo
                // never silently applies BOTH.
                if(ModifierType.getType(args[5]) == null) {
                    msg(Lang.MSG_MODIFIER_INVALIDTYPE.toMsg());
                    return;
                }

                type = ModifierType.getType(args[5]);
            }

            // The modifier is written into the player's data before savePlayerData is called, so
            // the saved record includes it.
            targetPlayerData.getPriceModifiers().setItemModifier(shop, shopItem, type, modifier);
            this.main.getDataManager().savePlayerData(targetPlayerData);

            // getPlayer is non-null only while the target is online, so an offline target gets no
            // notice; here %player% is the sender, while the confirmation below uses the target's
            // name.
            if(targetPlayer.getPlayer() != null) {
                targetPlayer.getPlayer().sendMessage(Lang.MSG_CMD_SHOP_ADDMODIFIER_ITEM_ADDEDBY.toMsg()
                        .replace("%player%", getSenderName())
                        .replace("%type%", type.getTranslation())
                        .replace("%item%", itemId)
                        .replace("%shop%", shopId)
                        .replace("%modifier%", Settings.formatModifierString(modifier)));
            }

            msg(Lang.MSG_CMD_SHOP_ADDMODIFIER_ITEM_ADDED.toMsg()
                    .replace("%player%", targetPlayer.getName())
                    .replace("%type%", type.getTranslation())
                    .replace("%item%", itemId)
                    .replace("%shop%", shopId)
                    .replace("%modifier%", Settings.formatModifierString(modifier)));
        } else if(scope == PriceModifierScope.SHOP) {
            // SHOP needs a shop and an amount, so four arguments: [shop, <name>, tools, 0.8] sets
            // a 0.8 modifier on shop tools with type BOTH.
            if (args.length < 4) {
                msg(Lang.MSG_USAGE_SUBCOMMAND.toMsg().replace("%usage%", Lang.MSG_CMD_SHOP_ADDMODIFIER_SHOP_USAGE.toString()));
                return;
            }

            String shopId = args[2];
            if(this.main.getShopManager().getShopById(shopId) == null) {
                msg(Lang.MSG_INVALIDSHOP.toMsg().replace("%shop%", shopId));
                return;
            }

            Shop shop = this.main.getShopManager().getShopById(shopId);

            double modifier = 1;
            if(!NumberUtils.isPositiveDouble(args[3])) {
                msg(Lang.MSG_MODIFIER_INVALIDAMOUNT.toMsg());
                return;
            }
            modifier = Double.valueOf(args[3]);

            ModifierType type = ModifierType.BOTH;
            if(args.length > 4) {
                if(ModifierType.getType(args[4]) == null) {
                    msg(Lang.MSG_MODIFIER_INVALIDTYPE.toMsg());
                    return;
                }

                type = ModifierType.getType(args[4]);
            }

            targetPlayerData.getPriceModifiers().setShopModifier(shop, type, modifier);
            this.main.getDataManager().savePlayerData(targetPlayerData);

            if(targetPlayer.getPlayer() != null) {
                targetPlayer.getPlayer().sendMessage(Lang.MSG_CMD_SHOP_ADDMODIFIER_SHOP_ADDEDBY.toMsg()
                        .replace("%player%", getSenderName())
                        .replace("%type%", type.getTranslation())
                        .replace("%shop%", shopId)
                        .replace("%modifier%", Settings.formatModifierString(modifier)));
            }

            msg(Lang.MSG_CMD_SHOP_ADDMODIFIER_SHOP_ADDED.toMsg()
                    .replace("%player%", targetPlayer.getName())
                    .replace("%type%", type.getTranslation())
                    .replace("%shop%", shopId)
                    .replace("%modifier%", Settings.formatModifierString(modifier)));
        } else if (scope == PriceModifierScope.GLOBAL) {
            // GLOBAL needs only the amount: [global, <name>, 2] sets a global modifier of 2 with
            // type BOTH, while [global, <name>, 2, x] aborts if getType rejects x.
            if (args.length < 3) {
                msg(Lang.MSG_USAGE_SUBCOMMAND.toMsg().replace("%usage%", Lang.MSG_CMD_SHOP_ADDMODIFIER_GLOBAL_USAGE.toString()));
                return;
            }

            double modifier = 1;
            if(!NumberUtils.isPositiveDouble(args[2])) {
                msg(Lang.MSG_MODIFIER_INVALIDAMOUNT.toMsg());
                return;
            }
            modifier = Double.valueOf(args[2]);

            ModifierType type = ModifierType.BOTH;
            if(args.length > 3) {
                if(ModifierType.getType(args[3]) == null) {
                    msg(Lang.MSG_MODIFIER_INVALIDTYPE.toMsg());
                    return;
                }

                type = ModifierType.getType(args[3]);
            }

            // No shop or item is looked up here, so the global branch can fail only on the amount
            // or the type.
            targetPlayerData.getPriceModifiers().setGlobalModifier(type, modifier);
            this.main.getDataManager().savePlayerData(targetPlayerData);

            if(targetPlayer.getPlayer() != null) {
                targetPlayer.getPlayer().sendMessage(Lang.MSG_CMD_SHOP_ADDMODIFIER_GLOBAL_ADDEDBY.toMsg()
                        .replace("%player%", getSenderName())
                        .replace("%type%", type.getTranslation())
                        .replace("%modifier%", Settings.formatModifierString(modifier)));
            }

            msg(Lang.MSG_CMD_SHOP_ADDMODIFIER_GLOBAL_ADDED.toMsg()
                    .replace("%player%", targetPlayer.getName())
                    .replace("%type%", type.getTranslation())
                    .replace("%modifier%", Settings.formatModifierString(modifier)));
        }
    }
}
