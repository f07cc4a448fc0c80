/*
 * Reports, for the item in the sender's main hand, the matching shop entry with the lowest buy
 * price and the one with the highest sell price. The player must hold a non-air item. The shop
 * manager returns every matching entry for that player, and one pass picks both bests. Each side's
 * shop name, id, page and slot then go into a single message. Whether a side shows as available
 * uses the player-specific price, while the price printed is the item's base price.
 */
package net.galrevan.shopgui.command.shop;

import java.util.List;

import net.galrevan.shopgui.config.Lang;
import net.galrevan.shopgui.core.BSubCommand;
import net.galrevan.shopgui.shop.item.ShopItem;
import net.galrevan.shopgui.util.ChatUtils;
import net.galrevan.shopgui.util.InventoryUtils;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;

public class CmdShopWorth extends BSubCommand
{
    public CmdShopWorth()
    {
        aliases.add("worth");
        aliases.add("w");

        correctUsage = "/shop worth";
        permission = "shopguiplus.worth";

        // The command reads the sender's own main hand, so only players can run it.
        senderMustBePlayer = true;
    }

    @Override
    public void execute()
    {
        // assertPlayerHasItemInHand has already sent the no-item message when it returns true, so
        // execute only needs to stop.
        if(assertPlayerHasItemInHand()) return;

        ItemStack itemInHand = InventoryUtils.getItemInPlayersMainHand(player);

        // An empty list means no shop entry matches this stack for this player.
        List<ShopItem> shopItems = main.getShopManager().findShopItemsByItemStack(player, itemInHand);

        if(shopItems.isEmpty())
        {
            msg(Lang.MSG_CMD_SHOP_WORTH_NOTFOUND.toMsg());
            return;
        }

        // Both picks start at the first match, so there is always a result even if no price
        // qualifies; e.g. buy prices -1 and -1 leave the first entry, which the check below
        // reports as not purchasable.
        ShopItem bestPriceBuyItem = shopItems.get(0);
        ShopItem bestPriceSellItem = shopItems.get(0);

        // The comparison uses the base prices, not the per-player ones. Strict < and > keep the
        // earliest item on ties. For example, buy prices 10, 8, 8 pick the second item. A negative
        // buy price (not buyable) never counts as the cheapest.
        for(ShopItem shopItem : shopItems)
        {
            // Buy prices -1, 12, 9: the first entry starts as best at -1, 12 replaces it because
            // the best is negative, then 9 replaces 12.
            if(shopItem.getBuyPrice() >= 0 && (bestPriceBuyItem.getBuyPrice() < 0 || shopItem.getBuyPrice() < bestPriceBuyItem.getBuyPrice()))
            {
                bestPriceBuyItem = shopItem;
            }

            // Sell prices -1, 5, 7 pick the third entry; a negative sell price can only remain
            // best if no entry has a higher one.
            if(shopItem.getSellPrice() > bestPriceSellItem.getSellPrice())
            {
                bestPriceSellItem = shopItem;
            }
        }

        String purchasable;
        // A negative per-player buy price means the entry cannot be bought, so the not-purchasable
        // text replaces the price.
        if(bestPriceBuyItem.getBuyPrice(player) >= 0)
        {
            purchasable = Lang.MSG_CMD_SHOP_WORTH_FOUNDPURCHASEABLE.toString()
                    .replace("%buyprice%", ChatUtils.formatCurrencyString(bestPriceBuyItem.getShop(), bestPriceBuyItem.getBuyPrice()));
        }
        else
        {
            purchasable = Lang.MSG_CMD_SHOP_WORTH_FOUNDNOTPURCHASEABLE.toString();
        }

        // The shop name for that page may itself contain %page%, which is filled with the same
        // page number used for %buyPage%.
        String buyShop = bestPriceBuyItem.getShop().getName(bestPriceBuyItem.getPage())
                .replace("%page%", String.valueOf(bestPriceBuyItem.getPage()));
        String buyShopId = bestPriceBuyItem.getShop().getId();
        String buyPage = String.valueOf(bestPriceBuyItem.getPage());
        String buySlot = String.valueOf(bestPriceBuyItem.getSlot());


        String sellable;
        // Same rule for selling: a negative per-player sell price gives the not-sellable text.
        if(bestPriceSellItem.getSellPrice(player) >= 0)
        {
            sellable = Lang.MSG_CMD_SHOP_WORTH_FOUNDSELLABLE.toString()
                    .replace("%sellprice%", ChatUtils.formatCurrencyString(bestPriceSellItem.getShop(), bestPriceSellItem.getSellPrice()));
        }
        else
        {
            sellable = Lang.MSG_CMD_SHOP_WORTH_FOUNDNOTSELLABLE.toString();
        }

        String sellShop = bestPriceSellItem.getShop().getName(bestPriceSellItem.getPage())
                .replace("%page%", String.valueOf(bestPriceSellItem.getPage()));
        String sellShopId = bestPriceSellItem.getShop().getId();
        String sellPage = String.valueOf(bestPriceSellItem.getPage());
        String sellSlot = String.valueOf(bestPriceSellItem.getSlot());


        msg(Lang.MSG_CMD_SHOP_WORTH_FOUND.toMsg()
                .replace("%purchasable%", purchasable)
                .replace("%sellable%", sellable)
                .replace("%buyShop%", buyShop)
                .replace("%buyShopId%", buyShopId)
                .replace("%buyPage%", buyPage)
                .replace("%buySlot%", buySlot)
                .replace("%sellShop%", sellShop)
                .replace("%sellShopId%", sellShopId)
                .replace("%sellPage%", sellPage)
                .replace("%sellSlot%", sellSlot)
        );

    }

    /**
     * Returns true after sending the no-item message when the main hand holds nothing usable,
     * either null or AIR, and false otherwise, so callers stop on true.
     */
    boolean assertPlayerHasItemInHand()
    {
        ItemStack itemInHand = InventoryUtils.getItemInPlayersMainHand(player);

        if(itemInHand == null || itemInHand.getType() == Material.AIR)
        {
            msg(Lang.MSG_CMD_SHOP_WORTH_NOITEM.toMsg());
            return true;
        }

        return false;
    }
}
