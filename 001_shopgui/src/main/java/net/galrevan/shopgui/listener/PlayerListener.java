/*
 * Routes player lifecycle and inventory events into the shop system. Joining loads per-player data
 * and quitting unloads it. Closing an inventory clears the player's tracked GUI. Each click is
 * dispatched on the type of that tracked GUI: the single amount selector, the bulk buy and bulk
 * sell menus, a shop page, or, for any other type, the main menu. All branches share the player's
 * PlayerData (open GUI, switching flag, click timestamps) and the static Settings flags.
 * Purchases, sales and menu opening are handed to the plugin's ShopManager.
 */
package net.galrevan.shopgui.listener;

import net.galrevan.shopgui.ShopGuiPlugin;
import net.galrevan.shopgui.config.Lang;
import net.galrevan.shopgui.config.Settings;
import net.galrevan.shopgui.core.BInventoryHolder;
import net.galrevan.shopgui.gui.element.button.GuiButton;
import net.galrevan.shopgui.gui.gui.AmountSelectionBulkGui;
import net.galrevan.shopgui.gui.gui.AmountSelectionGui;
import net.galrevan.shopgui.gui.gui.OpenGui;
import net.galrevan.shopgui.gui.gui.ShopGui;
import net.galrevan.shopgui.player.PlayerData;
import net.galrevan.shopgui.shop.MainMenuItem;
import net.galrevan.shopgui.shop.Shop;
import net.galrevan.shopgui.shop.item.ShopItem;
import net.galrevan.shopgui.shop.ShopManager;
import net.galrevan.shopgui.util.InventoryUtils;
import net.galrevan.shopgui.util.ItemUtils;
import net.galrevan.shopgui.util.StringUtils;

import org.bukkit.Bukkit;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

/**
 * Registered as a Bukkit listener; it holds no per-player state of its own and reads everything
 * through the plugin's managers.
 */
public class PlayerListener implements Listener {

    /**
     * Plugin instance used to reach the player, shop, economy and permission managers.
     */
    private ShopGuiPlugin main;

    public PlayerListener(ShopGuiPlugin main) {
        this.main = main;
    }

    @EventHandler
    public void onPlayerJoin(PlayerJoinEvent event) {
        Player player = event.getPlayer();

        // Data must be loaded here because the close and click handlers return early for players
        // whose data is not loaded.
        main.getPlayerManager().loadData(player);
    }

    @EventHandler
    public void onPlayerQuit(PlayerQuitEvent event) {
        Player player = event.getPlayer();

        // After unloading, isPlayerLoaded is false for this player, so any later inventory events
        // for them are ignored.
        main.getPlayerManager().unloadData(player);
    }

    /**
     * Runs at HIGHEST priority, after listeners of lower priority have seen the close.
     */
    @EventHandler(priority = EventPriority.HIGHEST)
    public void onInventoryClose(InventoryCloseEvent event) {
        Player player = (Player) event.getPlayer();

        // Players without loaded data have no tracked GUI to clear.
        if (!main.getPlayerManager().isPlayerLoaded(player)) {
            return;
        }

        PlayerData playerData = main.getPlayerManager().getPlayerData(player);

        if (!playerData.hasOpenGui()) {
            return;
        }

        // A close reported while the player is flagged as switching GUIs leaves the tracked GUI in
        // place, so the GUI being opened in its place stays registered.
        if (playerData.isSwitchingGui()) {
            return;
        }

        // Resynchronises the player's inventory view before the GUI is forgotten.
        InventoryUtils.updateInventory(player);

        // Clearing the GUI makes the click handler's hasOpenGui check fail, so later clicks in
        // ordinary inventories are not treated as shop clicks.
        playerData.setOpenGui(null);
    }

    /**
     * ignoreCancelled is false, so this handler still runs when an earlier listener already
     * cancelled the click.
     */
    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = false)
    public void onInventoryClick(InventoryClickEvent event) {
        Player player = (Player) event.getWhoClicked();
        // Raw slots number the top inventory first and then the player's own inventory, so a raw
        // slot at or above the top inventory's size means a click in the player's inventory; the
        // size checks below rely on this.
        int slot = event.getRawSlot();

        // cancel every inventory of which the holder is BInventoryHolder
        if (event.getInventory().getHolder() instanceof BInventoryHolder) {
            event.setCancelled(true);
        }

        // Clicks outside the window have no slot to act on.
        if (event.getSlotType() == InventoryType.SlotType.OUTSIDE) {
            return;
        }
        if (!main.getPlayerManager().isPlayerLoaded(player)) {
            return;
        }

        PlayerData playerData = main.getPlayerManager().getPlayerData(player);
        if (!playerData.hasOpenGui()) {
            return;
        }

        // Throttles GUI clicks to one per 250 ms; zero means no click recorded yet. Example: last
        // accepted click at 1000 ms and a new one at 1200 ms gives 200 < 250, so it is cancelled,
        // and because the timestamp is not updated, the window keeps counting from the last
        // accepted click.
        if (playerData.getLastGuiClick() != 0 && System.currentTimeMillis() - playerData.getLastGuiClick() < 250) {
            event.setCancelled(true);
            return;
        }
        // Stored before dispatch, so the throttle applies even if the branch below returns without
        // acting.
        playerData.setLastGuiClick(System.currentTimeMillis());

        OpenGui openGui = playerData.getOpenGui();

        switch (openGui.getType()) {
            case AMOUNT_SELECTION:
                AmountSelectionGui amountSelectionGui = (AmountSelectionGui)openGui;
                Inventory amountSelectionInventory = amountSelectionGui.getInventory();

                // Cancelled before the slot check, so clicks in the player's own inventory are
                // also blocked while this menu is open.
                event.setCancelled(true);

                // Only the selector's own slots act as buttons.
                if(event.getRawSlot() >= amountSelectionInventory.getSize()) {
                    return;
                }

                // when enabled, ignore clicks too soon after the last amount selection click
                if(Settings.enableAmountSelectionFix) {
                    // Passes only when no amount selection click is recorded (zero) or more than
                    // 100 ms have passed since it.
                    if(!(playerData.getLastAmountSelectionGuiClick() == 0 || System.currentTimeMillis() - playerData.getLastAmountSelectionGuiClick() > 100)) {
                        return;
                    }
                }

                // Upper bound for the add buttons and the value set by set64.
                int maxStackSize = amountSelectionGui.getShopItem().getMaxStackSize();

                // Button slots come from configuration; the chain is checked in order, so if two
                // buttons share a slot only the first one here fires.
                if (slot == Settings.amountSelectionGUISettings.getButton("set1").getSlot()) {
                    amountSelectionGui.setItemAmount(playerData, 1);
                } else
                if (slot == Settings.amountSelectionGUISettings.getButton("remove10").getSlot()) {
                    // The step is skipped, not clamped, when it would go below 1. Example: amount
                    // 8 minus 10 is -2, so the amount stays 8.
                    if(amountSelectionGui.getItemAmount()-10 >= 1) {
                        amountSelectionGui.setItemAmount(playerData, amountSelectionGui.getItemAmount()-10);
                    }
                } else
                if (slot == Settings.amountSelectionGUISettings.getButton("remove1").getSlot()) {
                    if(amountSelectionGui.getItemAmount()-1 >= 1) {
                        amountSelectionGui.setItemAmount(playerData, amountSelectionGui.getItemAmount()-1);
                    }
                } else
                if (slot == Settings.amountSelectionGUISettings.getButton("add1").getSlot()) {
                    // Keeps the amount within the item's max stack size.
                    if(amountSelectionGui.getItemAmount()+1 <= maxStackSize) {
                        amountSelectionGui.setItemAmount(playerData, amountSelectionGui.getItemAmount()+1);
                    }
                } else
                if (slot == Settings.amountSelectionGUISettings.getButton("add10").getSlot()) {
                    // Skipped rather than clamped. Example: amount 60 with max 64 gives 70, which
                    // is over 64, so nothing changes.
                    if(amountSelectionGui.getItemAmount()+10 <= maxStackSize) {
                        amountSelectionGui.setItemAmount(playerData, amountSelectionGui.getItemAmount()+10);
                    }
                } else
                if (slot == Settings.amountSelectionGUISettings.getButton("set64").getSlot()) {
                    // Despite the name, this sets the item's max stack size, for example 16 for an
                    // item that stacks to 16.
                    amountSelectionGui.setItemAmount(playerData, maxStackSize);
                } else
                if (slot == Settings.amountSelectionGUISettings.getButton("confirm").getSlot()) {
                    // The traded quantity is the amount of the GUI's item stack.
                    if (amountSelectionGui.getActionType() == ShopManager.ShopAction.BUY) {
                        main.getShopManager().handleBuy(player, playerData, amountSelectionGui.getShop(), amountSelectionGui.getShopItem(), amountSelectionGui.getItemStack().getAmount(), true);
                    } else if (amountSelectionGui.getActionType() == ShopManager.ShopAction.SELL) {
                        main.getShopManager().handleSell(player, playerData, amountSelectionGui.getShop(), amountSelectionGui.getShopItem(), amountSelectionGui.getItemStack().getAmount(), true, true);
                    }
                    // With quickBuySell the selector stays open so the player can repeat the
                    // trade; otherwise the player goes back to the shop or the inventory is
                    // closed.
                    if(!Settings.quickBuySell) {
                        if (Settings.returnToShop) {
                            main.getShopManager().openShopMenu(player, amountSelectionGui.getShop(), false);
                        } else {
                            player.closeInventory();
                        }
                    }
                } else
                if (slot == Settings.amountSelectionGUISettings.getButton("sellAll").getSlot()) {
                    // Sell all does nothing in a buy selector.
                    if (amountSelectionGui.getActionType() != ShopManager.ShopAction.SELL) {
                        return;
                    }
                    // Unlike confirm, sell all always leaves the selector, whatever quickBuySell
                    // is set to.
                    main.getShopManager().handleSellAll(player, playerData, amountSelectionGui.getShop(), amountSelectionGui.getShopItem(), true);
                    if (Settings.returnToShop) {
                        main.getShopManager().openShopMenu(player, amountSelectionGui.getShop(), false);
                    } else {
                        player.closeInventory();
                    }
                } else
                if (slot == Settings.amountSelectionGUISettings.getButton("cancel").getSlot()) {
                    if(Settings.returnToShop) {
                        main.getShopManager().openShopMenu(player, amountSelectionGui.getShop(), false);
                    } else {
                        player.closeInventory();
                    }
                } else
                if (amountSelectionGui.getActionType() == ShopManager.ShopAction.BUY && slot == Settings.amountSelectionGUISettings.getButton("buyMore").getSlot()) {
                    if(player.hasPermission("shopguiplus.buymore")) {
                        // The bulk menu is built from the same shop, shop item and item stack as
                        // the current selector; without the permission the click does nothing.
                        AmountSelectionBulkGui bulkBuyGui = new AmountSelectionBulkGui(player, playerData, OpenGui.MenuType.AMOUNT_SELECTION_BULK_BUY, amountSelectionGui.getShop(), ShopManager.ShopAction.BUY, amountSelectionGui.getShopItem(), amountSelectionGui.getItemStack(), Settings.amountSelectionGUISettingsBulkBuy);
                        InventoryUtils.openInventory(player, playerData, bulkBuyGui.getInventory(), bulkBuyGui);
                    }
                } else
                if (amountSelectionGui.getActionType() == ShopManager.ShopAction.SELL && slot == Settings.amountSelectionGUISettings.getButton("sellMore").getSlot()) {
                    if(player.hasPermission("shopguiplus.sellmore")) {
                        AmountSelectionBulkGui bulkSellGui = new AmountSelectionBulkGui(player, playerData, OpenGui.MenuType.AMOUNT_SELECTION_BULK_SELL, amountSelectionGui.getShop(), ShopManager.ShopAction.SELL, amountSelectionGui.getShopItem(), amountSelectionGui.getItemStack(), Settings.amountSelectionGUISettingsBulkSell);
                        InventoryUtils.openInventory(player, playerData, bulkSellGui.getInventory(), bulkSellGui);
                    }
                }

                break;
            case AMOUNT_SELECTION_BULK_BUY:
                event.setCancelled(true);

                // The cast relies on getType matching the concrete GUI class.
                AmountSelectionBulkGui bulkBuyGui = ((AmountSelectionBulkGui) openGui);

                // When openBulkGuiImmediately is set, clickBuy opened this menu straight from the
                // shop page, so cancel leaves it. Otherwise clickBuy is called again, which opens
                // the single amount selector while the buy GUI is enabled.
                if (slot == bulkBuyGui.getMenuSettings().getButton("cancel").getSlot()) {
                    if (Settings.openBulkGuiImmediately){
                        if (Settings.returnToShop) {
                            main.getShopManager().openShopMenu(player, bulkBuyGui.getShop(), false);
                        } else {
                            player.closeInventory();
                        }
                    } else {
                        this.clickBuy(player, playerData, bulkBuyGui.getShop(), bulkBuyGui.getShopItem(), bulkBuyGui.getItemStack());
                    }
                } else {
                    // Finds a buy button configured at this slot; a null result means the slot
                    // holds no buy button and the click is ignored.
                    GuiButton button = bulkBuyGui.getMenuSettings().getButton(slot, "buy");
                    if (button != null) {
                        // Button values count stacks of 64. Example: a value of 3 buys 3 × 64 =
                        // 192 items.
                        main.getShopManager().handleBuy(player, playerData, bulkBuyGui.getShop(), bulkBuyGui.getShopItem(), button.getValue()*64, true);
                        if(!Settings.quickBuySell) {
                            if (Settings.returnToShop) {
                                main.getShopManager().openShopMenu(player, bulkBuyGui.getShop(), false);
                            } else {
                                player.closeInventory();
                            }
                        }
                    }
                }

                break;
            case AMOUNT_SELECTION_BULK_SELL:
                event.setCancelled(true);

                AmountSelectionBulkGui bulkSellGui = ((AmountSelectionBulkGui) openGui);

                // Mirrors the bulk buy cancel: leave when opened directly, otherwise go back
                // through clickSell.
                if (slot == bulkSellGui.getMenuSettings().getButton("cancel").getSlot()) {
                    if (Settings.openBulkGuiImmediately) {
                        if (Settings.returnToShop) {
                            main.getShopManager().openShopMenu(player, bulkSellGui.getShop(), false);
                        } else {
                            player.closeInventory();
                        }
                    } else {
                        this.clickSell(player, playerData, bulkSellGui.getShop(), bulkSellGui.getShopItem(), bulkSellGui.getItemStack());
                    }
                } else {
                    GuiButton button = bulkSellGui.getMenuSettings().getButton(slot, "sell");
                    if (button != null) {
                        // Sell quantity is likewise value × 64, for example 2 → 128 items.
                        main.getShopManager().handleSell(player, playerData, bulkSellGui.getShop(), bulkSellGui.getShopItem(), button.getValue()*64, true, true);
                        if(!Settings.quickBuySell) {
                            if (Settings.returnToShop) {
                                main.getShopManager().openShopMenu(player, bulkSellGui.getShop(), false);
                            } else {
                                player.closeInventory();
                            }
                        }
                    }
                }

                break;
            case SHOP:
                event.setCancelled(true);

                ShopGui shopGui = (ShopGui)openGui;
                Shop shop = shopGui.getShop();
                // Pages are keys into the shop inventory map, so the page number picks the
                // inventory shown.
                int page = shopGui.getCurrentPage();

                // Clicks in the player's own inventory are ignored.
                if (slot >= shopGui.getShopInventory().get(page).getSize()) {
                    return;
                }

                //go back button
                if(slot == shop.getButtonGoBack().getSlot()) {
                    main.getShopManager().openMainMenu(player);
                    return;
                }

                //previous page button
                if(slot == shop.getButtonPreviousPage().getSlot() && shopGui.getShopInventory().containsKey(page-1)) {
                    int targetPage = page-1;
                    // The page is updated before the inventory opens so the next click indexes the
                    // page now shown.
                    shopGui.setCurrentPage(targetPage);
                    InventoryUtils.openInventory(player, playerData, shopGui.getShopInventory().get(targetPage), openGui);
                    return;
                }

                //next page button
                if(slot == shop.getButtonNextPage().getSlot() && shopGui.getShopInventory().containsKey(page+1)) {
                    int targetPage = page+1;
                    shopGui.setCurrentPage(targetPage);
                    InventoryUtils.openInventory(player, playerData, shopGui.getShopInventory().get(targetPage), openGui);
                    return;
                }

                //no shop item in this slot
                if (shop.getShopItem(page, slot) == null) {
                    return;
                }

                // When access is refused, the click stops here, before any commands run.
                if(!shop.hasAccess(player, shop.getShopItem(page, slot), true)) {
                    return;
                }

                ShopItem shopItem = shop.getShopItem(page, slot);
                ItemStack item;

                //execute commands
                for(String command : shopItem.getCommandsOnClick()) {
                    //player command
                    Bukkit.dispatchCommand(player, command.replace("%PLAYER%", player.getName()));
                }
                // The same %PLAYER% substitution, but dispatched as the console.
                for(String command : shopItem.getCommandsOnClickConsole()) {
                    //console command
                    Bukkit.dispatchCommand(Bukkit.getConsoleSender(), command.replace("%PLAYER%", player.getName()));
                }

                switch (shopItem.getType()) {
                    case ITEM:
                        // A clone, so the GUI opened below gets its own stack and the shop's
                        // placeholder is not changed through it.
                        item = shopItem.getPlaceholder().clone();

                        // Left click buys and right click sells; invertBuySell swaps the two.
                        // Other click types, such as shift clicks, return without trading.
                        switch (event.getClick()) {
                            case LEFT:
                                if(!Settings.invertBuySell) {
                                    clickBuy(player, playerData, shop, shopItem, item);
                                } else {
                                    clickSell(player, playerData, shop, shopItem, item);
                                }
                                break;
                            case RIGHT:
                                if(!Settings.invertBuySell) {
                                    clickSell(player, playerData, shop, shopItem, item);
                                } else {
                                    clickBuy(player, playerData, shop, shopItem, item);
                                }
                                break;
                            case MIDDLE:
                                if(!Settings.enableSellAll) {
                                    return;
                                }

                                // A negative sell price marks an item that cannot be sold, the
                                // same test clickSell uses.
                                if (shopItem.getSellPrice(shop, player, playerData) < 0) {
                                    player.sendMessage(Lang.PREFIX + Lang.MSG_ITEM_CANNOTSELL.toString());
                                    return;
                                }

                                clickSellAll(player, playerData, shop, shopItem);

                                break;
                            default:
                                return;
                        }
                        break;
                    case PERMISSION:
                        // Permission items can only be bought while the plugin has permission
                        // support enabled.
                        if (!main.enablePermissions()) {
                            player.sendMessage(Lang.PREFIX + Lang.MSG_PERMISSION_PERMISSIONSDISABLED.toString());
                            return;
                        }
                        // Forced items are refused only when the player already has every listed
                        // permission; other items are refused if the player has any of them.
                        // Example: with permissions a and b and a player holding only a, a forced
                        // item can be bought but an unforced one cannot.
                        if(shopItem.isForce()) {
                            boolean haveAll = true;
                            for(String permission : shopItem.getPermissions()) {
                                if(!player.hasPermission(permission)) {
                                    haveAll = false;
                                    break;
                                }
                            }
                            if(haveAll) {
                                player.sendMessage(Lang.PREFIX
                                        + Lang.MSG_PERMISSION_ALREADYHAVE.toString().replace("%permission%",
                                        ItemUtils.formatItemName(shopItem.getItem(), player)));
                                return;
                            }
                        } else {
                            for(String permission : shopItem.getPermissions()) {
                                if(player.hasPermission(permission)) {
                                    player.sendMessage(Lang.PREFIX
                                            + Lang.MSG_PERMISSION_ALREADYHAVE.toString().replace("%permission%",
                                            ItemUtils.formatItemName(shopItem.getItem(), player)));
                                    return;
                                }
                            }
                        }
                        // The price is recomputed on each call rather than cached, so every check,
                        // withdrawal and message asks the shop item again.
                        if (!main.getEconomyProvider().has(player, shopItem.getBuyPrice(shop, player, playerData))) {
                            player.sendMessage(Lang.PREFIX
                                    + Lang.MSG_PERMISSION_CANNOTAFFORD.toString().replace("%price%",
                                    StringUtils.formatCurrencyString(shopItem.getBuyPrice(shop, player, playerData)))
                                    .replace("%permission%", ItemUtils.formatItemName(shopItem.getItem(), player)));
                            return;
                        }
                        main.getEconomyProvider().withdraw(player, shopItem.getBuyPrice(shop, player, playerData));

                        // Each listed permission is granted after the money is taken.
                        for(String permission : shopItem.getPermissions()) {
                            main.getPermissions().playerAdd(null, player, permission);
                        }

                        // The page is redrawn at the current page and the confirmation sent only
                        // for a non-negative price.
                        if (shopItem.getBuyPrice(shop, player, playerData) >= 0) {
                            main.getShopManager().openShopMenu(player, shopGui.getShop(), shopGui.getCurrentPage(), true);
                            player.sendMessage(Lang.PREFIX
                                    + Lang.MSG_PERMISSION_BOUGHT.toString().replace("%price%",
                                    StringUtils.formatCurrencyString(shopItem.getBuyPrice(shop, player, playerData)))
                                    .replace("%permission%", ItemUtils.formatItemName(shopItem.getItem(), player)));
                        }
                        break;
                    case ENCHANTMENT:
                        // The enchantment is applied directly to the stack in the player's hand.
                        ItemStack inHand = player.getItemInHand();

                        // A NullPointerException raised by this check is reported the same way as
                        // an item that cannot take the enchantment.
                        try {
                            if(inHand == null || !shopItem.getEnchantment().canEnchantItem(inHand)) {
                                player.sendMessage(Lang.PREFIX
                                        + Lang.MSG_ENCHANT_CANNOTAPPLY.toString().replace("%enchantment%",
                                        StringUtils.formatEnchantmentName(shopItem.getEnchantment())));
                                return;
                            }
                        } catch (NullPointerException ex) {
                            player.sendMessage(Lang.PREFIX
                                    + Lang.MSG_ENCHANT_CANNOTAPPLY.toString().replace("%enchantment%",
                                    StringUtils.formatEnchantmentName(shopItem.getEnchantment())));
                            return;
                        }
                        // Refused when the item already has this enchantment at or above the
                        // offered level.
                        if (inHand.getEnchantmentLevel(shopItem.getEnchantment()) >= shopItem.getEnchantmentLevel()) {
                            player.sendMessage(Lang.PREFIX
                                    + Lang.MSG_ENCHANT_ALREADYAPPLIED.toString().replace("%enchantment%",
                                    StringUtils.formatEnchantmentName(shopItem.getEnchantment())));
                            return;
                        }
                        // A negative maximum turns the cap off. The count covers all enchantments
                        // already on the item. Example: with a cap of 3 and an item holding 3,
                        // even an upgrade of one of them is refused.
                        if (Settings.maxEnchantments >= 0 && inHand.getEnchantments().size() >= Settings.maxEnchantments) {
                            player.sendMessage(Lang.PREFIX
                                    + Lang.MSG_ENCHANT_MAX.toString().replace("%amount%",
                                    String.valueOf(Settings.maxEnchantments)));
                            return;
                        }
                        // With the level difference limit, levels must be bought one at a time.
                        // Example: offering level 3 for an item at level 1 gives a difference of
                        // 2, which is refused; the message names level 2 as the one needed first.
                        if (Settings.limitEnchantmentLevelDiff
                                && (shopItem.getEnchantmentLevel() - inHand.getEnchantmentLevel(shopItem.getEnchantment())) > 1) {
                            player.sendMessage(Lang.PREFIX
                                    + Lang.MSG_ENCHANT_LEVELDIFF.toString().replace("%enchantment%",
                                    StringUtils.formatEnchantmentName(shopItem.getEnchantment())).replace("%level%",
                                    String.valueOf(shopItem.getEnchantmentLevel()-1)));
                            return;
                        }
                        // A limit of zero or less disables the stack size check.
                        if (shopItem.getEnchantmentStackSizeLimit() > 0
                                && inHand.getAmount() > shopItem.getEnchantmentStackSizeLimit()) {
                            player.sendMessage(Lang.PREFIX
                                    + Lang.MSG_ENCHANT_TOOMANY.toString().replace("%amount%",
                                    String.valueOf(shopItem.getEnchantmentStackSizeLimit())));
                            return;
                        }
                        if (!main.getEconomyProvider().has(player, shopItem.getBuyPrice(shop, player, playerData))) {
                            player.sendMessage(Lang.PREFIX
                                    + Lang.MSG_ENCHANT_CANNOTAFFORD.toString().replace("%price%",
                                    StringUtils.formatCurrencyString(shopItem.getBuyPrice(shop, player, playerData)))
                                    .replace("%enchantment%",
                                    StringUtils.formatEnchantmentName(shopItem.getEnchantment())));
                            return;
                        }
                        main.getEconomyProvider().withdraw(player, shopItem.getBuyPrice(shop, player, playerData));
                        // The unsafe variant adds the enchantment without Bukkit's level and
                        // item-type restrictions; the canEnchantItem check above is the only item
                        // check.
                        inHand.addUnsafeEnchantment(shopItem.getEnchantment(), shopItem.getEnchantmentLevel());
                        if (shopItem.getBuyPrice(shop, player, playerData) >= 0) {
                            player.sendMessage(Lang.PREFIX
                                    + Lang.MSG_ENCHANT_BOUGHT.toString().replace("%price%",
                                    StringUtils.formatCurrencyString(shopItem.getBuyPrice(shop, player, playerData)))
                                    .replace("%enchantment%",
                                            StringUtils.formatEnchantmentName(shopItem.getEnchantment())));
                        }
                        break;
                    case COMMAND:
                        if (!main.getEconomyProvider().has(player, shopItem.getBuyPrice(shop, player, playerData))) {
                            player.sendMessage(Lang.PREFIX
                                    + Lang.MSG_COMMAND_CANNOTAFFORD.toString().replace("%price%",
                                    StringUtils.formatCurrencyString(shopItem.getBuyPrice(shop, player, playerData))));
                            return;
                        }
                        main.getEconomyProvider().withdraw(player, shopItem.getBuyPrice(shop, player, playerData));

                        // These purchase commands are separate from the click commands already run
                        // above; the item's setting picks whether they run as the buyer or as the
                        // console.
                        CommandSender sender = (shopItem.isRunCommandsAsBuyer() ? player : Bukkit.getConsoleSender());
                        for(String command : shopItem.getCommands()) {
                            Bukkit.dispatchCommand(sender, command.replace("%PLAYER%", player.getName()));
                        }

                        if (shopItem.getBuyPrice(shop, player, playerData) >= 0) {
                            player.sendMessage(Lang.PREFIX
                                    + Lang.MSG_COMMAND_BOUGHT.toString().replace("%price%",
                                    StringUtils.formatCurrencyString(shopItem.getBuyPrice(shop, player, playerData)))
                                    .replace("%command%", ItemUtils.formatItemName(shopItem.getItem(), player)));
                        }
                        break;
                }
                break;
            default:
                // Any remaining GUI type is handled as the main menu.
                event.setCancelled(true);

                // The slot must lie inside the main menu, so clicks in the player's own inventory
                // are skipped.
                if (slot < main.getShopManager().getMainMenuInventory().getSize()
                        && main.getShopManager().getMainMenuItemBySlot(slot) != null) {
                    MainMenuItem mainMenuItem = main.getShopManager().getMainMenuItemBySlot(slot);

                    if (mainMenuItem.getType() == ShopManager.MainMenuItemType.SHOP) {
                        String shopId = mainMenuItem.getShopId();

                        // The shop's commands run only when the player has that shop's permission.
                        // Opening the shop is attempted either way.
                        if (player.hasPermission("shopguiplus.shops." + shopId)) {
                            mainMenuItem.executeAllCommands(player);
                        }

                        main.getShopManager().openShopMenu(player, shopId, true);
                    } else if (mainMenuItem.getType() == ShopManager.MainMenuItemType.DUMMY) {
                        mainMenuItem.executeAllCommands(player);
                    }
                }
        }
    }

    /**
     * A negative buy price means the item cannot be bought. Otherwise one of three paths is taken:
     * the bulk menu (when openBulkGuiImmediately is set and the player may buy more), the single
     * amount selector, or, with the buy GUI disabled, an immediate purchase.
     */
    private void clickBuy(Player player, PlayerData playerData, Shop shop, ShopItem shopItem, ItemStack item) {
        if (shopItem.getBuyPrice(shop, player, playerData) < 0) {
            player.sendMessage(Lang.PREFIX + Lang.MSG_ITEM_CANNOTBUY.toString());
            return;
        }
        if(Settings.enableBuyGUI) {
            if(Settings.openBulkGuiImmediately) {
                if(player.hasPermission("shopguiplus.buymore")) {
                    AmountSelectionBulkGui bulkBuyGui = new AmountSelectionBulkGui(player, playerData, OpenGui.MenuType.AMOUNT_SELECTION_BULK_BUY, shop, ShopManager.ShopAction.BUY, shopItem, item, Settings.amountSelectionGUISettingsBulkBuy);
                    InventoryUtils.openInventory(player, playerData, bulkBuyGui.getInventory(), bulkBuyGui);
                } else {
                    player.sendMessage(Lang.PREFIX + Lang.MSG_NOACCESS.toString());
                }
            } else {
                AmountSelectionGui amountSelectionGui = new AmountSelectionGui(player, playerData,
                        OpenGui.MenuType.AMOUNT_SELECTION, shop, ShopManager.ShopAction.BUY, shopItem, item);
                InventoryUtils.openInventory(player, playerData, amountSelectionGui.getInventory(), amountSelectionGui);
            }
        } else {
            // With no GUI, the quantity bought is the amount of the placeholder stack passed in.
            main.getShopManager().handleBuy(player, playerData, shop, shopItem, item.getAmount(), true);
        }
    }

    /**
     * Same structure as clickBuy for selling, using the sell price, sell GUI flag, sellmore
     * permission and bulk sell settings.
     */
    private void clickSell(Player player, PlayerData playerData, Shop shop, ShopItem shopItem, ItemStack item) {
        if (shopItem.getSellPrice(shop, player, playerData) < 0) {
            player.sendMessage(Lang.PREFIX + Lang.MSG_ITEM_CANNOTSELL.toString());
            return;
        }
        if(Settings.enableSellGUI) {
            if(Settings.openBulkGuiImmediately) {
                if(player.hasPermission("shopguiplus.sellmore")) {
                    AmountSelectionBulkGui bulkSellGui = new AmountSelectionBulkGui(player, playerData, OpenGui.MenuType.AMOUNT_SELECTION_BULK_SELL, shop, ShopManager.ShopAction.SELL, shopItem, item, Settings.amountSelectionGUISettingsBulkSell);
                    InventoryUtils.openInventory(player, playerData, bulkSellGui.getInventory(), bulkSellGui);
                } else {
                    player.sendMessage(Lang.PREFIX + Lang.MSG_NOACCESS.toString());
                }
            } else {
                AmountSelectionGui amountSelectionGui = new AmountSelectionGui(player, playerData,
                        OpenGui.MenuType.AMOUNT_SELECTION, shop, ShopManager.ShopAction.SELL, shopItem, item);
                InventoryUtils.openInventory(player, playerData, amountSelectionGui.getInventory(), amountSelectionGui);
            }
        } else {
            // Sells the placeholder stack's amount directly when the sell GUI is off.
            main.getShopManager().handleSell(player, playerData, shop, shopItem, item.getAmount(), true, true);
        }
    }

    /**
     * Used by the shop page's middle click after it has checked that sell all is enabled and the
     * item can be sold.
     */
    private void clickSellAll(Player player, PlayerData playerData, Shop shop, ShopItem shopItem) {
        main.getShopManager().handleSellAll(player, playerData, shop, shopItem, true);
    }
}
