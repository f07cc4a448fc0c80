/*
 * Shows the sender a player's price modifiers: first those stored in the player's data at global,
 * shop and item scope, then, only when the player is online, those granted through permissions.
 * The player's data is resolved from loaded players or through a data-manager callback, and both
 * paths end in handle. Each entry is rendered by filling an entry template through
 * formatPlaceholders plus the shop and item ids. The entries are joined with newlines and
 * substituted into a view template.
 */
package net.galrevan.shopgui.command.shop;

import java.util.List;
import java.util.Map;

import net.galrevan.shopgui.config.Lang;
import net.galrevan.shopgui.core.BSubCommand;
import net.galrevan.shopgui.database.Callback;
import net.galrevan.shopgui.exception.player.PlayerDataNotLoadedException;
import net.galrevan.shopgui.modifier.PriceModifierEntry;
import net.galrevan.shopgui.modifier.PriceModifierScope;
import net.galrevan.shopgui.modifier.command.CommandPriceModifiers;
import net.galrevan.shopgui.modifier.permission.PermissionPriceModifier;
import net.galrevan.shopgui.player.PlayerData;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;

public class CmdShopCheckModifiers extends BSubCommand
{
    public CmdShopCheckModifiers()
    {
        aliases.add("viewmodifiers");
        aliases.add("viewmodifier");
        aliases.add("checkmodifiers");
        aliases.add("checkmodifier");
        aliases.add("vm");
        aliases.add("cm");

        correctUsage = "/shop checkmodifiers <player>";
        permission = "shopguiplus.shop.checkmodifiers";

        senderMustBePlayer = false;
    }

    @Override
    public void execute()
    {
        // Only the player name is required; any further arguments are ignored.
        if(args.length < 1)
        {
            sendCorrectUsage();
            return;
        }

        OfflinePlayer targetPlayer = Bukkit.getOfflinePlayer(args[0]);
        if(targetPlayer == null)
        {
            msg(Lang.MSG_INVALIDPLAYER.toMsg());
            return;
        }

        // A PlayerDataNotLoadedException here is printed to the console as well as reported to the
        // sender as a generic error.
        if(main.getPlayerManager().isPlayerLoaded(targetPlayer))
        {
            try
            {
                PlayerData playerData = main.getPlayerManager().getPlayerData(targetPlayer);
                handle(targetPlayer, playerData);
            }
            catch(PlayerDataNotLoadedException e)
            {
                e.printStackTrace();
                msg(Lang.MSG_ERROR.toMsg());
            }
        }
        else
        {
            // A null result means no stored data for that name and is shown as an invalid player;
            // onFailure gives a generic error.
            main.getDataManager().retrievePlayerData(targetPlayer.getName(), new Callback<PlayerData>()
            {
                @Override
                public void onSuccess(PlayerData result)
                {
                    if(result != null)
                    {
                        handle(targetPlayer, result);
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

    private void handle(OfflinePlayer targetPlayer, PlayerData targetPlayerData)
    {
        CommandPriceModifiers modifiers = targetPlayerData.getPriceModifiers();

        // The single global entry is always rendered, while the shop and item maps may be empty,
        // in which case %shop% or %item% becomes an empty string.
        String globalView = modifiers.getGlobalModifier().formatPlaceholders(Lang.MSG_CMD_SHOP_CHECKMODIFIERS_VIEW_ENTRY_GLOBAL.toString());

        StringBuilder shopsViewBuilder = new StringBuilder();
        // Keys are shop ids, which fill %shop% after formatPlaceholders has filled the entry's own
        // placeholders; line order follows the map's iteration order.
        for(Map.Entry<String, PriceModifierEntry> shopModifierEntry : modifiers.getShopModifiers().entrySet())
        {
            String shopViewEntry = shopModifierEntry.getValue().formatPlaceholders(Lang.MSG_CMD_SHOP_CHECKMODIFIERS_VIEW_ENTRY_SHOP.toString());
            shopViewEntry = shopViewEntry.replace("%shop%", shopModifierEntry.getKey());

            shopsViewBuilder.append(shopViewEntry).append("\n");
        }

        StringBuilder itemsViewBuilder = new StringBuilder();
        // Item modifiers are nested by shop id, then item id, so each line carries both; e.g. shop
        // blocks with items stone and dirt yields two lines, each naming blocks.
        for(Map.Entry<String, Map<String, PriceModifierEntry>> shopModifierEntry : modifiers.getItemModifiers().entrySet())
        {
            for(Map.Entry<String, PriceModifierEntry> itemModifierEntry : shopModifierEntry.getValue().entrySet())
            {
                String itemViewEntry = itemModifierEntry.getValue().formatPlaceholders(Lang.MSG_CMD_SHOP_CHECKMODIFIERS_VIEW_ENTRY_ITEM.toString());
                itemViewEntry = itemViewEntry.replace("%shop%", shopModifierEntry.getKey());
                itemViewEntry = itemViewEntry.replace("%item%", itemModifierEntry.getKey());

                // Every line, including the last, ends with a newline before being inserted into
                // the view.
                itemsViewBuilder.append(itemViewEntry).append("\n");
            }
        }


        msg(Lang.MSG_CMD_SHOP_CHECKMODIFIERS_VIEW_VIEW.toMsg()
                .replace("%player%", targetPlayer.getName())
                .replace("%global%", globalView)
                .replace("%shop%", shopsViewBuilder.toString())
                .replace("%item%", itemsViewBuilder.toString()));


        //Player permission price modifiers
        if(targetPlayer.isOnline())
        {
            Player onlinePlayer = targetPlayer.getPlayer();
            List<PermissionPriceModifier> playerPermissionPriceModifiers = main.getPriceModifierManager()
                    .getPermissionPriceModifierManager().getPlayerPermissionPriceModifiers(onlinePlayer);

            StringBuilder globalPermsViewBuilder = new StringBuilder();
            StringBuilder shopPermsViewBuilder = new StringBuilder();
            StringBuilder itemPermsViewBuilder = new StringBuilder();

            // Each permission modifier goes into the builder for its scope; one with a scope other
            // than these three is not shown.
            for(PermissionPriceModifier permPriceModifier : playerPermissionPriceModifiers)
            {
                if(permPriceModifier.getScope() == PriceModifierScope.GLOBAL)
                {
                    globalPermsViewBuilder.append(permPriceModifier.formatPlaceholders(Lang.MSG_CMD_SHOP_CHECKMODIFIERS_VIEW_ENTRY_GLOBAL.toString())).append("\n");
                }
                else if(permPriceModifier.getScope() == PriceModifierScope.SHOP)
                {
                    String shopPermView = permPriceModifier.formatPlaceholders(Lang.MSG_CMD_SHOP_CHECKMODIFIERS_VIEW_ENTRY_SHOP.toString());
                    shopPermView = shopPermView.replace("%shop%", permPriceModifier.getShopId());

                    shopPermsViewBuilder.append(shopPermView).append("\n");
                }
                else if(permPriceModifier.getScope() == PriceModifierScope.ITEM)
                {
                    String itemPermView = permPriceModifier.formatPlaceholders(Lang.MSG_CMD_SHOP_CHECKMODIFIERS_VIEW_ENTRY_ITEM.toString());
                    itemPermView = itemPermView.replace("%shop%", permPriceModifier.getShopId());
                    itemPermView = itemPermView.replace("%item%", permPriceModifier.getShopItemId());

                    itemPermsViewBuilder.append(itemPermView).append("\n");
                }
            }
            // Sent as a second message after the stored-modifier view, using the same three entry
            // templates.
            msg(Lang.MSG_CMD_SHOP_CHECKMODIFIERS_VIEW_VIEWPERMISSIONMODIFIERS.toMsg()
                    .replace("%player%", targetPlayer.getName())
                    .replace("%global%", globalPermsViewBuilder.toString())
                    .replace("%shop%", shopPermsViewBuilder.toString())
                    .replace("%item%", itemPermsViewBuilder.toString()));
        }
    }
}
