/*
 * Sets a price modifier for one named player at item, shop or global scope, saves it in that
 * player's stored data, and tells the sender and, if online, the target. execute checks the scope
 * word and player name, then gets the PlayerData either from the loaded-player cache or through a
 * data-manager callback; both paths end in handle, which reads the remaining arguments by scope.
 * Arguments are positional: scope, player, then shop id and item id where the scope needs them,
 * then the amount and an optional action type that defaults to BOTH. handle saves only after every
 * argument has passed its check.
 */
package net.galrevan.shopgui.command.shop;

import net.galrevan.shopgui.config.Lang;
import net.galrevan.shopgui.config.Settings;
import net.galrevan.shopgui.core.BSubCommand;
import net.galrevan.shopgui.database.Callback;
import net.galrevan.shopgui.exception.player.PlayerDataNotLoadedException;
import net.galrevan.shopgui.modifier.PriceModifierActionType;
import net.galrevan.shopgui.modifier.PriceModifierScope;
import net.galrevan.shopgui.player.PlayerData;
import net.galrevan.shopgui.shop.Shop;
import net.galrevan.shopgui.shop.item.ShopItem;
import net.galrevan.shopgui.util.NumberUtils;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;

public class CmdShopAddModifier extends BSubCommand
{
    /**
     * Registers four aliases under one permission node; senderMustBePlayer is false because the
     * target comes from the arguments, and getSenderName supplies the name shown to the target.
     */
    public CmdShopAddModifier()
    {
        aliases.add("addmodifier");
        aliases.add("setmodifier");
        aliases.add("am");
        aliases.add("sm");

        correctUsage = "/shop addmodifier <item|shop|global>";
        permission = "shopguiplus.shop.addmodifier";

        senderMustBePlayer = false;
    }

    @Override
    public void execute()
    {
        // Two arguments, the scope word and the player name, are the minimum for every scope; the
        // longer scope-specific minimums are checked in handle.
        if(args.length < 2)
        {
            sendCorrectUsage();
            return;
        }

        // getScope returns null for an unrecognised word, which gets the general usage line rather
        // than a scope-specific one.
        PriceModifierScope scope = PriceModifierScope.getScope(args[0]);
        if(scope == null)
        {
            sendCorrectUsage();
            return;
        }

        OfflinePlayer targetPlayer = Bukkit.getOfflinePlayer(args[1]);
        if(targetPlayer == null)
        {
            msg(Lang.MSG_INVALIDPLAYER.toMsg());
            return;
        }

        // Loaded players are served from the player manager; getPlayerData can still throw
        // PlayerDataNotLoadedException, which is reported as a generic error.
        if(main.getPlayerManager().isPlayerLoaded(targetPlayer))
        {
            try
            {
                PlayerData playerData = main.getPlayerManager().getPlayerData(targetPlayer);
                handle(scope, targetPlayer, playerData);
            }
            catch(PlayerDataNotLoadedException e)
            {
                msg(Lang.MSG_ERROR.toMsg());
            }
        }
        else
        {
            // Otherwise the data is fetched by name and handle runs from the callback; a null
            // result is reported as an invalid player and onFailure as a generic error. scope and
            // targetPlayer are captured by the anonymous class, so they must stay effectively
            // final.
            main.getDataManager().retrievePlayerData(targetPlayer.getName(), new Callback<PlayerData>()
            {
                @Override
                public void onSuccess(PlayerData result)
                {
                    if(result != null)
                    {
                        handle(scope, targetPlayer, result);
                    }
                    else
                    {
                        msg(Lang.MSG_INVALIDPLAYER.toMsg());
                    }
                }

                @Override
                public void onFailure(PlayerData result)
                {
                    msg(Lang.MSG_ERROR.toMsg());
                }
            });
        }
    }

    /**
     * Each branch checks its arguments in order and returns on the first failure with a message,
     * so nothing is changed or saved unless all of them pass; only then is the modifier set, saved
     * and announced.
     */
    private void handle(PriceModifierScope scope, OfflinePlayer targetPlayer, PlayerData targetPlayerData)
    {
        if(scope == PriceModifierScope.ITEM)
        {
            // Item scope needs five arguments, e.g. "item Steve blocks stone 1.5" gives shop id
            // blocks at args[2], item id stone at args[3] and amount 1.5 at args[4].
            if(args.length < 5)
            {
                msg(Lang.MSG_USAGE_SUBCOMMAND.toMsg()
                        .replace("%usage%", Lang.MSG_CMD_SHOP_ADDMODIFIER_ITEM_USAGE.toString()));
                return;
            }

            //Get shop
            String shopId = args[2];
            if(main.getShopManager().getShopById(shopId) == null)
            {
                msg(Lang.MSG_INVALIDSHOP.toMsg().replace("%shop%", shopId));
                return;
            }
            Shop shop = main.getShopManager().getShopById(shopId);

            //Get item
            String itemId = args[3];
            if(shop.getShopItem(itemId) == null)
            {
                msg(Lang.MSG_INVALIDITEM.toMsg()
                    .replace("%shop%", shopId)
                    .replace("%item%", itemId));
                return;
            }
            ShopItem shopItem = shop.getShopItem(itemId);

            // The amount must pass isPositiveDouble before Double.parseDouble, so text such as
            // "abc" gets the invalid-amount message instead of reaching the parse.
            if(!NumberUtils.isPositiveDouble(args[4]))
            {
                msg(Lang.MSG_MODIFIER_INVALIDAMOUNT.toMsg());
                return;
            }
            double modifier = Double.parseDouble(args[4]);

            // Without a sixth argument the modifier applies as BOTH; a sixth argument that getType
            // does not recognise aborts instead of falling back to BOTH.
            PriceModifierActionType actionType = PriceModifierActionType.BOTH;
            if(args.length > 5)
            {
                if(PriceModifierActionType.getType(args[5]) == null)
                {
                    msg(Lang.MSG_MODIFIER_INVALIDTYPE.toMsg());
                    return;
                }
                actionType = PriceModifierActionType.getType(args[5]);
            }

            // The modifier is written into the PlayerData object itself, so for a loaded player
            // the in-memory data changes as well as what savePlayerData stores.
            targetPlayerData.getPriceModifiers().setItemModifier(shopItem, actionType, modifier);
            main.getDataManager().savePlayerData(targetPlayerData);

            // getPlayer is null when the target is offline, so only online targets are told who
            // changed their modifier.
            if(targetPlayer.getPlayer() != null)
            {
                targetPlayer.getPlayer().sendMessage(Lang.MSG_CMD_SHOP_ADDMODIFIER_ITEM_ADDEDBY.toMsg()
                        .replace("%player%", getSenderName())
                        .replace("%type%", actionType.getTranslation())
                        .replace("%item%", itemId)
                        .replace("%shop%", shopId)
                        .replace("%modifier%", Settings.formatModifierString(modifier)));
            }

            // The sender's confirmation follows every successful set, whether or not the target
            // was online.
            msg(Lang.MSG_CMD_SHOP_ADDMODIFIER_ITEM_ADDED.toMsg()
                    .replace("%player%", targetPlayer.getName())
                    .replace("%type%", actionType.getTranslation())
                    .replace("%item%", itemId)
                    .replace("%shop%", shopId)
                    .replace("%modifier%", Settings.formatModifierString(modifier)));
        }
        else if(scope == PriceModifierScope.SHOP)
        {
            // Shop scope needs four arguments: scope, player, shop id and amount, with the
            // optional type at args[4].
            if(args.length < 4)
            {
                msg(Lang.MSG_USAGE_SUBCOMMAND.toMsg()
                        .replace("%usage%", Lang.MSG_CMD_SHOP_ADDMODIFIER_SHOP_USAGE.toString()));
                return;
            }

            //Get shop
            String shopId = args[2];
            if(main.getShopManager().getShopById(shopId) == null)
            {
                msg(Lang.MSG_INVALIDSHOP.toMsg().replace("%shop%", shopId));
                return;
            }
            Shop shop = main.getShopManager().getShopById(shopId);

            // Same amount rule as item scope, one index earlier because there is no item id.
            if(!NumberUtils.isPositiveDouble(args[3]))
            {
                msg(Lang.MSG_MODIFIER_INVALIDAMOUNT.toMsg());
                return;
            }
            double modifier = Double.parseDouble(args[3]);

            PriceModifierActionType actionType = PriceModifierActionType.BOTH;
            if(args.length > 4)
            {
                if(PriceModifierActionType.getType(args[4]) == null)
                {
                    msg(Lang.MSG_MODIFIER_INVALIDTYPE.toMsg());
                    return;
                }
                actionType = PriceModifierActionType.getType(args[4]);
            }

            targetPlayerData.getPriceModifiers().setShopModifier(shop, actionType, modifier);
            main.getDataManager().savePlayerData(targetPlayerData);

            if(targetPlayer.getPlayer() != null)
            {
                targetPlayer.getPlayer().sendMessage(Lang.MSG_CMD_SHOP_ADDMODIFIER_SHOP_ADDEDBY.toMsg()
                        .replace("%player%", getSenderName())
                        .replace("%type%", actionType.getTranslation())
                        .replace("%shop%", shopId)
                        .replace("%modifier%", Settings.formatModifierString(modifier)));
            }

            msg(Lang.MSG_CMD_SHOP_ADDMODIFIER_SHOP_ADDED.toMsg()
                    .replace("%player%", targetPlayer.getName())
                    .replace("%type%", actionType.getTranslation())
                    .replace("%shop%", shopId)
                    .replace("%modifier%", Settings.formatModifierString(modifier)));
        }
        else if(scope == PriceModifierScope.GLOBAL)
        {
            // Global scope needs only scope, player and amount; e.g. "global Steve 0.8 sell" gives
            // amount 0.8 at args[2] and the type at args[3].
            if(args.length < 3)
            {
                msg(Lang.MSG_USAGE_SUBCOMMAND.toMsg()
                        .replace("%usage%", Lang.MSG_CMD_SHOP_ADDMODIFIER_GLOBAL_USAGE.toString()));
                return;
            }

            if(!NumberUtils.isPositiveDouble(args[2]))
            {
                msg(Lang.MSG_MODIFIER_INVALIDAMOUNT.toMsg());
                return;
            }
            double modifier = Double.parseDouble(args[2]);

            PriceModifierActionType actionType = PriceModifierActionType.BOTH;
            if(args.length > 3)
            {
                if(PriceModifierActionType.getType(args[3]) == null)
                {
                    msg(Lang.MSG_MODIFIER_INVALIDTYPE.toMsg());
                    return;
                }
                actionType = PriceModifierActionType.getType(args[3]);
            }

            targetPlayerData.getPriceModifiers().setGlobalModifier(actionType, modifier);
            main.getDataManager().savePlayerData(targetPlayerData);

            if(targetPlayer.getPlayer() != null)
            {
                targetPlayer.getPlayer().sendMessage(Lang.MSG_CMD_SHOP_ADDMODIFIER_GLOBAL_ADDEDBY.toMsg()
                        .replace("%player%", getSenderName())
                        .replace("%type%", actionType.getTranslation())
                        .replace("%modifier%", Settings.formatModifierString(modifier)));
            }

            msg(Lang.MSG_CMD_SHOP_ADDMODIFIER_GLOBAL_ADDED.toMsg()
                    .replace("%player%", targetPlayer.getName())
                    .replace("%type%", actionType.getTranslation())
                    .replace("%modifier%", Settings.formatModifierString(modifier)));
        }
    }
}
