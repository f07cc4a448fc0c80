/*
 * Handles player inventory events for the shop menus. Join and quit load and unload per-player
 * data, a close clears the tracked menu, and a click goes to a handler chosen by the menu type
 * stored in that data. Click handlers switch pages, open another menu (main, linked shop, amount
 * selection or bulk amount) or pass a buy or sell to the shop manager. Enchantment and permission
 * purchases are completed here: each checks conditions in a fixed order, charges through the
 * shop's economy provider, then messages, logs and queues commands. Both fire a pre-transaction
 * event first, and each return after it fires exactly one post-transaction event.
 */
package net.galrevan.shopgui.listener;

import net.galrevan.shopgui.ShopGuiPlugin;
import net.galrevan.shopgui.config.Lang;
import net.galrevan.shopgui.config.Settings;
import net.galrevan.shopgui.core.BInventoryHolder;
import net.galrevan.shopgui.database.Callback;
import net.galrevan.shopgui.event.ShopPostTransactionEvent;
import net.galrevan.shopgui.event.ShopPreTransactionEvent;
import net.galrevan.shopgui.exception.player.PlayerDataNotLoadedException;
import net.galrevan.shopgui.gui.click.GuiClickAction;
import net.galrevan.shopgui.gui.element.button.GuiButton;
import net.galrevan.shopgui.gui.gui.AmountSelectionBulkGui;
import net.galrevan.shopgui.gui.gui.AmountSelectionGui;
import net.galrevan.shopgui.gui.gui.OpenGui;
import net.galrevan.shopgui.gui.gui.ShopGui;
import net.galrevan.shopgui.permission.PermissionManager;
import net.galrevan.shopgui.player.PlayerData;
import net.galrevan.shopgui.shop.MainMenuItem;
import net.galrevan.shopgui.shop.Shop;
import net.galrevan.shopgui.shop.ShopManager;
import net.galrevan.shopgui.shop.ShopTransactionResult;
import net.galrevan.shopgui.shop.item.ShopItem;
import net.galrevan.shopgui.shop.item.ShopItemPermission;
import net.galrevan.shopgui.shop.item.ShopItemType;
import net.galrevan.shopgui.shop.item.ShopLink;
import net.galrevan.shopgui.sound.SoundAction;
import net.galrevan.shopgui.util.ChatUtils;
import net.galrevan.shopgui.util.InventoryUtils;
import net.galrevan.shopgui.util.ItemUtils;
import net.galrevan.shopguiplus.libs.folialib.impl.PlatformScheduler;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.ItemStack;

public class PlayerListener implements Listener {
    /**
     * Plugin instance used to reach the player, shop, sound and permission managers and the
     * transaction log.
     */
    private ShopGuiPlugin main;
    /**
     * Captured once at construction. Player commands run through it on the player's entity, and
     * console commands run on the next tick.
     */
    private PlatformScheduler scheduler;

    public PlayerListener(ShopGuiPlugin main) {
        this.main = main;
        this.scheduler = ShopGuiPlugin.scheduler();
    }

    @EventHandler
    public void onPlayerJoin(PlayerJoinEvent event) {
        Player player = event.getPlayer();

        // Both callbacks are empty, so nothing happens when loading ends; clicks and closes are
        // ignored until isPlayerLoaded reports the player as loaded.
        this.main.getPlayerManager().loadData(player, new Callback() {
            @Override
            public void onSuccess(Object callbackData) {

            }

            @Override
            public void onFailure(Object callbackData) {

            }
        });
    }

    @EventHandler
    public void onPlayerQuit(PlayerQuitEvent event) {
        Player player = event.getPlayer();
        // Drops the player's data on quit; later events for this player stop at the isPlayerLoaded
        // checks.
        this.main.getPlayerManager().unloadData(player);
    }

    @EventHandler(priority = EventPriority.HIGHEST)
    public void onInventoryClose(InventoryCloseEvent event) {
        Player player = (Player) event.getPlayer();
        // Both this check and the catch below leave events for players without loaded data
        // untouched.
        if(!this.main.getPlayerManager().isPlayerLoaded(player)) return;

        PlayerData playerData;
        try {
            playerData = this.main.getPlayerManager().getPlayerData(player);
        } catch (PlayerDataNotLoadedException e) {
            return;
        }

        // A close while the switching flag is set leaves the tracked menu in place for the menu
        // that replaces it. Only a real close refreshes the player's inventory and clears the
        // menu, so later clicks stop at hasOpenGui.
        if (playerData.hasOpenGui() && !playerData.isSwitchingGui()) {
            InventoryUtils.updateInventory(player, playerData);
            playerData.resetOpenGui();
        }
    }

    @EventHandler(priority = EventPriority.HIGHEST)
    public void onInventoryClick(InventoryClickEvent event) {
        Player player = (Player) event.getWhoClicked();
        int slot = event.getRawSlot();
        ClickType clickType = event.getClick();

        // Runs before every other check, so items in these inventories cannot be moved even for
        // outside clicks, players without loaded data, or clicks during the cooldown.
        if (event.getInventory().getHolder() instanceof BInventoryHolder) {
            event.setCancelled(true);
        }

        // Clicks outside the window stop here; any cancellation above still applies.
        if (event.getSlotType() == InventoryType.SlotType.OUTSIDE) return;
        if(!this.main.getPlayerManager().isPlayerLoaded(player)) return;

        PlayerData playerData;
        try {
            playerData = this.main.getPlayerManager().getPlayerData(player);
        } catch (PlayerDataNotLoadedException e) {
            return;
        }
        // Without a tracked menu the event keeps only the cancellation from the holder check
        // above.
        if (!playerData.hasOpenGui()) return;

        // A stored 0 means no click has been accepted yet. Example with a 200 ms cooldown and the
        // last accepted click at 1000: a click at 1150 gives 150 < 200 and is dropped, one at 1200
        // passes. Dropped clicks do not update the stamp, so the window counts from the last
        // accepted click.
        if (playerData.getLastGuiClick() != 0 && (System.currentTimeMillis() - playerData.getLastGuiClick() < Settings.guiClickCooldown)) {
            event.setCancelled(true);
            return;
        }
        // Every accepted click in a tracked menu is cancelled whatever its holder. The stamp is
        // set before dispatch, so a handler that opens a new menu still starts the cooldown.
        event.setCancelled(true);
        playerData.setLastGuiClick(System.currentTimeMillis());

        OpenGui openGui = playerData.getOpenGui();
        // Any menu type not listed, the default, is handled as the main menu.
        switch (openGui.getType()) {
            default:
                clickMainGui(player, slot);
                break;
            case SHOP:
                clickShopGui(player, slot, clickType, playerData, openGui);
                break;
            case AMOUNT_SELECTION:
                clickAmountSelectionGui(player, slot, playerData, openGui);
                break;
            case AMOUNT_SELECTION_BULK_BUY:
                clickAmountSelectionBulkBuyGui(player, slot, playerData, openGui);
                break;
            case AMOUNT_SELECTION_BULK_SELL:
                clickAmountSelectionBulkSellGui(player, slot, playerData, openGui);
                break;
        }
    }

    /**
     * Resolves a click in a shop page. The go-back button, then the previous and next page
     * buttons, then the shop item on the slot are checked in that order. Item clicks queue the
     * item's click commands, then either follow a link, close the menu, or map the click type to
     * buy, sell or sell-all.
     */
    private void clickShopGui(Player player, int slot, ClickType clickType, PlayerData playerData, OpenGui openGui) {
        ShopGui shopGui = (ShopGui) openGui;
        Shop shop = shopGui.getShop();
        int currentPage = shopGui.getCurrentPage();

        // Raw slots number the top inventory first, so anything at or above the page size is in
        // the player's own inventory and is ignored.
        if (slot >= shopGui.getShopInventory().get(currentPage).getSize()) return;

        // Go-back wins over every other use of the same slot.
        if (shop.getButtonGoBack().getSlots().contains(slot)) {
            this.main.getShopManager().openMainMenu(player, playerData.isAllowAllShopsAccessFromCurrentGui());
            return;
        }

        // A page button works only when the neighbouring page exists in the map. Example: on page
        // 0 the previous-page slot finds no key -1 and falls through to the item lookup on that
        // slot.
        if (shop.getButtonPreviousPage().getSlots().contains(slot) && shopGui.getShopInventory().containsKey(currentPage - 1)) {
            this.main.getSoundManager().playSound(player, SoundAction.SHOP_SWITCH_PAGE);
            int previousPage = currentPage - 1;
            shopGui.setCurrentPage(previousPage);
            // The current page is updated before reopening with the same OpenGui, so later clicks
            // look up items on the new page.
            InventoryUtils.openInventory(player, playerData, shopGui.getShopInventory().get(previousPage), openGui);
            return;
        } else if (shop.getButtonNextPage().getSlots().contains(slot) && shopGui.getShopInventory().containsKey(currentPage + 1)) {
            this.main.getSoundManager().playSound(player, SoundAction.SHOP_SWITCH_PAGE);
            int nextPage = currentPage + 1;
            shopGui.setCurrentPage(nextPage);
            InventoryUtils.openInventory(player, playerData, shopGui.getShopInventory().get(nextPage), openGui);
            return;
        }

        //========== From now it'll only check for items the player might be clicking on ============ //

        ShopItem clickedShopItem = shop.getShopItem(currentPage, slot);
        // Slots with no item on this page do nothing.
        if (clickedShopItem == null) return;
        // Items the player cannot access stop here, before the sound and any commands.
        if (!shop.hasAccessToItem(player, clickedShopItem, true)) return; //Player doesn't have access to the item

        this.main.getSoundManager().playSound(player, SoundAction.SHOP_SELECT_ITEM);

        // Setup commands to run when the item is clicked

        //    Player
        for (String cmd : clickedShopItem.getCommandsOnClick()) {
            // Click commands are queued for every click that gets this far, before link, close,
            // buy or sell handling. They run after this handler returns. The replace is
            // case-sensitive, so only the uppercase %PLAYER% is filled.
            this.scheduler.runAtEntity(player, task -> Bukkit.dispatchCommand(player, cmd.replace("%PLAYER%", player.getName())));
        }
        //    Console
        for (String cmd : clickedShopItem.getCommandsOnClickConsole()) {
            // Console click commands are queued for the next tick with the same placeholder
            // replacement.
            this.scheduler.runNextTick(task -> Bukkit.dispatchCommand(Bukkit.getConsoleSender(), cmd.replace("%PLAYER%", player.getName())));
        }

        // Handle shop links

        if (clickedShopItem.getType() == ShopItemType.SHOP_LINK) {
            // Links open the target shop at its configured page; no buy or sell action follows.
            ShopLink shopLink = clickedShopItem.getShopLink();
            this.main.getShopManager().openShopMenu(player, shopLink.getShopId(), shopLink.getPage(), true);
            return;
        }

        // Close-on-click items still ran their click commands above, but nothing else.
        if (clickedShopItem.isCloseGuiOnClick()) {
            this.main.getShopManager().closeGui(player);
            return;
        }

        // Determine what action to take when the item is clicked

        ItemStack placeholderClone = clickedShopItem.getPlaceholder().clone(); // A copy is required to keep the original amount unchanged
        // Stays null when neither mapping knows this click type; the click then has no effect
        // beyond the sound and the commands above.
        GuiClickAction guiClickAction = null;

        // The shop's own click mapping takes precedence over the global one from settings.
        if (shop.getGuiClickActions().hasClickType(clickType)) {
            guiClickAction = shop.getGuiClickActions().getGuiClickAction(clickType);
        } else if (Settings.clickActions.hasClickType(clickType)) {
            guiClickAction = Settings.clickActions.getGuiClickAction(clickType);
        }

        if (guiClickAction != null) {
            if (guiClickAction == GuiClickAction.BUY) {

                // Any item type not listed here ignores the buy click.
                switch (clickedShopItem.getType()) {
                    case ITEM:
                        clickBuyItem(player, playerData, clickedShopItem, placeholderClone);
                        break;
                    case PERMISSION:
                        clickBuyPermission(player, shopGui, clickedShopItem);
                        break;
                    case ENCHANTMENT:
                        clickBuyEnchantment(player, clickedShopItem);
                        break;
                    case COMMAND:
                        clickBuyCommand(player, playerData, clickedShopItem, placeholderClone);
                        break;
                }
            }
            else if (guiClickAction == GuiClickAction.SELL &&
                    clickedShopItem.getType() == ShopItemType.ITEM) {
                // Sell and sell-all apply only to ITEM entries; other types ignore these clicks.
                clickSellItem(player, playerData, clickedShopItem, placeholderClone);
            }
            else if (guiClickAction == GuiClickAction.SELL_ALL &&
                    clickedShopItem.getType() == ShopItemType.ITEM) {
                // With sell-all disabled the click is dropped without a message.
                if (!Settings.enableSellAll) return;

                // A negative sell price marks the item as not sellable, the same rule
                // clickSellItem uses.
                if (clickedShopItem.getSellPrice(player) < 0d) {
                    player.sendMessage(Lang.PREFIX + Lang.MSG_ITEM_CANNOTSELL.toString());
                    return;
                }
                clickSellAllItem(player, clickedShopItem);
            }
        }
    }

    /**
     * Handles a main-menu click. A SHOP entry runs its commands only when the player has that
     * shop's permission, then asks to open the shop. A DUMMY entry only runs its commands, and a
     * close-on-click entry only closes the menu.
     */
    private void clickMainGui(Player player, int slot) {
        // Slots without a main-menu entry are ignored.
        if (main.getShopManager().getMainMenuItemBySlot(slot) == null) return;
        MainMenuItem mainMenuItem = main.getShopManager().getMainMenuItemBySlot(slot);

        if (mainMenuItem.isCloseGuiOnClick()) {
            this.main.getShopManager().closeGui(player);
            return;
        }

        if (mainMenuItem.getType() == ShopManager.MainMenuItemType.SHOP) {
            String shopId = mainMenuItem.getShopId();
            // The permission decides only whether the commands run; openShopMenu is called either
            // way.
            if (PermissionManager.hasPermission(player, "shopguiplus.shops." + shopId)) { // Only runs the commands if the player has permission for the shop
                mainMenuItem.executeAllCommands(player);
            }
            this.main.getShopManager().openShopMenu(player, shopId, true);
        } else if (mainMenuItem.getType() == ShopManager.MainMenuItemType.DUMMY) {
            // Other entry types do nothing on click.
            mainMenuItem.executeAllCommands(player);
        }
    }

    /**
     * Handles the bulk sell menu, where each sell button carries a fixed quantity.
     */
    private void clickAmountSelectionBulkSellGui(Player player, int slot, PlayerData playerData, OpenGui openGui) {
        AmountSelectionBulkGui amountSelectionBulkGui = (AmountSelectionBulkGui) openGui;

        // When the bulk menu was opened directly from the shop, cancel leaves it: back to the shop
        // or closed. Otherwise cancel goes back through clickSellItem with this menu's stack,
        // which re-checks the price and settings and normally reopens the single-amount sell menu.
        if (amountSelectionBulkGui.getMenuSettings().isButtonsSlot("cancel", slot)) {
            this.main.getSoundManager().playSound(player, SoundAction.CANCEL);
            if (Settings.openBulkGuiImmediately) {
                if (Settings.returnToShop) this.main.getShopManager().openShopMenu(player, amountSelectionBulkGui.getShop(), amountSelectionBulkGui.getShopItem().getPage(), false);
                else player.closeInventory();
            } else {
                clickSellItem(player, playerData, amountSelectionBulkGui.getShopItem(), amountSelectionBulkGui.getItemStack());
            }
            return;
        }

        // Making sure the slot is not only an empty slot before executing sell request
        GuiButton button = amountSelectionBulkGui.getMenuSettings().getButton(slot, "sell");
        if (button == null) return;

        // The quantity comes from the button, given the item's max stack size.
        this.main.getShopManager().handleItemSell(player, amountSelectionBulkGui.getShopItem(), button.getItemQuantityValue(amountSelectionBulkGui.getShopItem().getMaxStackSize()), true, true);
        // Return the player to the shop GUI if quickBuySell is false
        if (!Settings.quickBuySell) {
            // With quickBuySell on, the bulk menu stays open for further sales.
            if (Settings.returnToShop) this.main.getShopManager().openShopMenu(player, amountSelectionBulkGui.getShop(), amountSelectionBulkGui.getShopItem().getPage(), false);
            else player.closeInventory();
        }
    }

    /**
     * Handles the bulk buy menu. It works like the bulk sell menu, but has buy buttons and a
     * separate route for command items.
     */
    private void clickAmountSelectionBulkBuyGui(Player player, int slot, PlayerData playerData, OpenGui openGui) {
        AmountSelectionBulkGui amountSelectionBulkGui = (AmountSelectionBulkGui) openGui;

        // Cancel leaves the menu if it was opened directly. Otherwise it re-enters clickBuyItem
        // with this menu's stack, which re-checks the price and settings.
        if (amountSelectionBulkGui.getMenuSettings().isButtonsSlot("cancel", slot)) {
            this.main.getSoundManager().playSound(player, SoundAction.CANCEL);
            if (Settings.openBulkGuiImmediately) {
                if (Settings.returnToShop) this.main.getShopManager().openShopMenu(player, amountSelectionBulkGui.getShop(), amountSelectionBulkGui.getShopItem().getPage(), false);
                else player.closeInventory();
            } else {
                clickBuyItem(player, playerData, amountSelectionBulkGui.getShopItem(), amountSelectionBulkGui.getItemStack());
            }
            return;
        }

        // Making sure the slot is not only an empty slot before executing buy request
        GuiButton button = amountSelectionBulkGui.getMenuSettings().getButton(slot, "buy");
        // Slots that are not "buy" buttons are ignored.
        if (button == null) return;

        // COMMAND items go to the command buy handler; every other type is bought as items.
        if (amountSelectionBulkGui.getShopItem().getType().equals(ShopItemType.COMMAND))
            this.main.getShopManager().handleCommandBuy(player, amountSelectionBulkGui.getShopItem(), button.getItemQuantityValue(amountSelectionBulkGui.getShopItem().getMaxStackSize()), true);
        else {
            this.main.getShopManager().handleItemBuy(player, amountSelectionBulkGui.getShopItem(), button.getItemQuantityValue(amountSelectionBulkGui.getShopItem().getMaxStackSize()), true);
        }
        // The menu is left only when quickBuySell is off, either back to the shop page or closed.
        if (!Settings.quickBuySell) {
            if (Settings.returnToShop) this.main.getShopManager().openShopMenu(player, amountSelectionBulkGui.getShop(), amountSelectionBulkGui.getShopItem().getPage(), false);
            else player.closeInventory();
        }
    }

    /**
     * Handles the single-amount menu. Adjust buttons keep the chosen amount between 1 and the
     * item's max stack size. The confirm, full-inventory and sell-all buttons commit a
     * transaction. The buy-more and sell-more buttons move to the matching bulk menu.
     */
    private void clickAmountSelectionGui(Player player, int slot, PlayerData playerData, OpenGui openGui) {
        AmountSelectionGui amountSelectionGui = (AmountSelectionGui) openGui;
        // Clicks in the player's own inventory are ignored.
        if (slot >= amountSelectionGui.getInventory().getSize()) return;
        // An extra debounce on top of the general cooldown. The check is <=, so with the last
        // click at 5000 a click at 5100 is ignored and one at 5101 accepted.
        if (Settings.enableAmountSelectionFix && (playerData.getLastAmountSelectionGuiClick() != 0 && (System.currentTimeMillis() - playerData.getLastAmountSelectionGuiClick() <= 100))) {
            return;
        }
        // Stamped for every accepted click, including those on slots without a button.
        playerData.setLastAmountSelectionGuiClick(System.currentTimeMillis());

        // Adjustments that would leave the range are skipped, not clamped. Example with max 64 and
        // amount 58: add10 would give 68, so the amount stays 58, while add1 gives 59.
        int maxStackSize = amountSelectionGui.getShopItem().getMaxStackSize();
        if (Settings.amountSelectionGUISettings.isButtonsSlot("set1", slot)) {
            amountSelectionGui.setItemAmount(playerData, 1);
        } else if (Settings.amountSelectionGUISettings.isButtonsSlot("remove10", slot)) {
            // From 7, remove10 would give -3, so nothing changes; the amount is not lowered to 1.
            int newItemAmount = amountSelectionGui.getItemAmount() - 10;
            if (newItemAmount >= 1) {
                amountSelectionGui.setItemAmount(playerData, amountSelectionGui.getItemAmount() - 10);
            }
        } else if (Settings.amountSelectionGUISettings.isButtonsSlot("remove1", slot)) {
            int newItemAmount = amountSelectionGui.getItemAmount() - 1;
            if (newItemAmount >= 1) {
                amountSelectionGui.setItemAmount(playerData, amountSelectionGui.getItemAmount() - 1);
            }
        } else if (Settings.amountSelectionGUISettings.isButtonsSlot("add1", slot)) {
            int newItemAmount = amountSelectionGui.getItemAmount() + 1;
            if (newItemAmount <= maxStackSize) {
                amountSelectionGui.setItemAmount(playerData, amountSelectionGui.getItemAmount() + 1);
            }
        } else if (Settings.amountSelectionGUISettings.isButtonsSlot("add10", slot)) {
            int newItemAmount = amountSelectionGui.getItemAmount() + 10;
            if (newItemAmount <= maxStackSize) {
                amountSelectionGui.setItemAmount(playerData, amountSelectionGui.getItemAmount() + 10);
            }
        }
        else if (maxStackSize == 16 && Settings.amountSelectionGUISettings.isButtonsSlot("set16", slot)) {
            amountSelectionGui.setItemAmount(playerData, maxStackSize);
        } else if (maxStackSize == 64 && Settings.amountSelectionGUISettings.isButtonsSlot("set64", slot)) {
            amountSelectionGui.setItemAmount(playerData, maxStackSize);
        }
        else if (Settings.amountSelectionGUISettings.isButtonsSlot("confirm", slot)) {
            // A BUY on a type other than ITEM or COMMAND commits nothing, but the return handling
            // below still runs.
            if (amountSelectionGui.getActionType() == ShopManager.ShopAction.BUY) {
                if (amountSelectionGui.getShopItem().getType() == ShopItemType.ITEM) {
                    this.main.getShopManager().handleItemBuy(player, amountSelectionGui.getShopItem(), amountSelectionGui.getItemStack().getAmount(),true);
                } else if (amountSelectionGui.getShopItem().getType() == ShopItemType.COMMAND) {
                    this.main.getShopManager().handleCommandBuy(player, amountSelectionGui.getShopItem(), amountSelectionGui.getItemStack().getAmount(),true);
                }
            }
            else if (amountSelectionGui.getActionType() == ShopManager.ShopAction.SELL) {
                this.main.getShopManager().handleItemSell(player, amountSelectionGui.getShopItem(), amountSelectionGui.getItemStack().getAmount(), true, true);
            }

            // Return the player to the shop GUI if quickBuySell is false
            if (!Settings.quickBuySell) {
                // Returns to the page the item is on, not necessarily the page last viewed.
                if (Settings.returnToShop) this.main.getShopManager().openShopMenu(player, amountSelectionGui.getShop(), amountSelectionGui.getShopItem().getPage(), false);
                else player.closeInventory();
            }
        }
        else if (Settings.amountSelectionGUISettings.isButtonsSlot("buyFullInventory", slot)
                && amountSelectionGui.getActionType() == ShopManager.ShopAction.BUY
                && player.hasPermission("shopguiplus.buyfullinventory")) {
            // Nothing happens when no stacks are needed, for example when the inventory has no
            // room.
            if (amountSelectionGui.getStacksRequiredForFullInventory() <= 0) return;

            // Buys whole stacks. Example: 3 stacks of an item that stacks to 64 gives 192.
            int amount = amountSelectionGui.getStacksRequiredForFullInventory() * amountSelectionGui.getItemStack().getMaxStackSize();

            if (amountSelectionGui.getShopItem().getType() == ShopItemType.ITEM) {
                this.main.getShopManager().handleItemBuy(player, amountSelectionGui.getShopItem(), amount,true);
            } else if (amountSelectionGui.getShopItem().getType() == ShopItemType.COMMAND) {
                this.main.getShopManager().handleCommandBuy(player, amountSelectionGui.getShopItem(), amount,true);
            }

            // Return the player to the shop GUI if quickBuySell is false
            if (!Settings.quickBuySell) {
                if (Settings.returnToShop)
                    this.main.getShopManager().openShopMenu(player, amountSelectionGui.getShop(), amountSelectionGui.getShopItem().getPage(), false);
                else player.closeInventory();
            }
        }
        else if (Settings.amountSelectionGUISettings.isButtonsSlot("sellAll", slot)
                && amountSelectionGui.getActionType() == ShopManager.ShopAction.SELL) {
            // Sells every matching item the player holds, then always leaves the menu;
            // quickBuySell is not consulted.
            this.main.getShopManager().handleItemSellAll(player, amountSelectionGui.getShopItem(), true);

            if (Settings.returnToShop) this.main.getShopManager().openShopMenu(player, amountSelectionGui.getShop(), amountSelectionGui.getShopItem().getPage(), false);
            else player.closeInventory();
        }
        else if (Settings.amountSelectionGUISettings.isButtonsSlot("cancel", slot)) {
            this.main.getSoundManager().playSound(player, SoundAction.CANCEL);
            // Cancel always leaves the menu: back to the item's shop page or closed.
            if (Settings.returnToShop) this.main.getShopManager().openShopMenu(player, amountSelectionGui.getShop(), amountSelectionGui.getShopItem().getPage(), false);
            else player.closeInventory();
        }
        else if (Settings.amountSelectionGUISettings.isButtonsSlot("buyMore", slot)
                && amountSelectionGui.getActionType() == ShopManager.ShopAction.BUY
                && amountSelectionGui.getShopItem().isEnableBuyMoreGUI()) {
            // Only ITEM and COMMAND entries can move to the bulk buy menu, and only with the
            // buy-more permission.
            if (amountSelectionGui.getShopItem().getType() != ShopItemType.ITEM && amountSelectionGui.getShopItem().getType() != ShopItemType.COMMAND) return;
            if (!PermissionManager.hasPermission(player, "shopguiplus.buymore")) return;

            // The bulk menu takes the current display stack, carrying the chosen amount. Opening
            // it replaces the tracked menu in the player's data.
            AmountSelectionBulkGui bulkGui = new AmountSelectionBulkGui(player, playerData, OpenGui.MenuType.AMOUNT_SELECTION_BULK_BUY, amountSelectionGui.getShop(), ShopManager.ShopAction.BUY, amountSelectionGui.getShopItem(), amountSelectionGui.getItemStack(), Settings.amountSelectionGUISettingsBulkBuy);
            InventoryUtils.openInventory(player, playerData, bulkGui.getInventory(), bulkGui);
        }
        else if (Settings.amountSelectionGUISettings.isButtonsSlot("sellMore", slot)) {
            // Each condition ends the click without effect; command items never get a bulk sell
            // menu.
            if (amountSelectionGui.getActionType() != ShopManager.ShopAction.SELL) return;
            if (!amountSelectionGui.getShopItem().isEnableSellMoreGUI()) return;
            if (amountSelectionGui.getShopItem().getType() == ShopItemType.COMMAND) return;
            if (!PermissionManager.hasPermission(player, "shopguiplus.sellmore")) return;

            AmountSelectionBulkGui bulkGui = new AmountSelectionBulkGui(player, playerData, OpenGui.MenuType.AMOUNT_SELECTION_BULK_SELL, amountSelectionGui.getShop(), ShopManager.ShopAction.SELL, amountSelectionGui.getShopItem(), amountSelectionGui.getItemStack(), Settings.amountSelectionGUISettingsBulkSell);
            InventoryUtils.openInventory(player, playerData, bulkGui.getInventory(), bulkGui);
        }
    }

    /**
     * Starts buying an ITEM entry. A negative buy price refuses the purchase. With the buy menu
     * disabled globally or for the item, it buys the placeholder's amount at once. Otherwise it
     * opens the bulk menu, if set to open immediately and the buy-more permission is held, or else
     * the single-amount menu.
     */
    private void clickBuyItem(Player player, PlayerData playerData, ShopItem clickedShopItem, ItemStack itemPlaceholder) {
        Shop shop = clickedShopItem.getShop();

        // Attempt to open the AmountSelectionGUI when buying the item (or handles the buy action immediately)

        double buyPrice = clickedShopItem.getBuyPrice(player);
        if (buyPrice < 0d) {
            player.sendMessage(Lang.PREFIX + Lang.MSG_ITEM_CANNOTBUY.toString());
            return;
        }

        if (!Settings.enableBuyGUI || !clickedShopItem.isEnableBuyGUI()) {
            // The amount is that of the cloned placeholder, the stack size shown in the shop.
            this.main.getShopManager().handleItemBuy(player, clickedShopItem, itemPlaceholder.getAmount(), true);
            return;
        }

        if (Settings.openBulkGuiImmediately) {
            // Without the permission the player only gets a no-access message; no other menu is
            // offered.
            if (PermissionManager.hasPermission(player, "shopguiplus.buymore")) {
                AmountSelectionBulkGui buyGui = new AmountSelectionBulkGui(player, playerData, OpenGui.MenuType.AMOUNT_SELECTION_BULK_BUY, shop, ShopManager.ShopAction.BUY, clickedShopItem, itemPlaceholder, Settings.amountSelectionGUISettingsBulkBuy);
                InventoryUtils.openInventory(player, playerData, buyGui.getInventory(), buyGui);
            } else {
                player.sendMessage(Lang.PREFIX + Lang.MSG_NOACCESS.toString());
            }
        } else {
            AmountSelectionGui buyGui = new AmountSelectionGui(player, playerData, OpenGui.MenuType.AMOUNT_SELECTION, shop, ShopManager.ShopAction.BUY, clickedShopItem, itemPlaceholder);
            InventoryUtils.openInventory(player, playerData, buyGui.getInventory(), buyGui);
        }
    }

    /**
     * Sell-side counterpart of clickBuyItem: the sell price, the sell-menu settings and the
     * sell-more permission decide the path in the same way.
     */
    private void clickSellItem(Player player, PlayerData playerData, ShopItem clickedShopItem, ItemStack itemPlaceholder) {
        Shop shop = clickedShopItem.getShop();

        // Attempt to open the AmountSelectionGUI when selling the item (or handles the sell action immediately)

        double sellPrice = clickedShopItem.getSellPrice(player);
        if (sellPrice < 0d) {
            player.sendMessage(Lang.PREFIX + Lang.MSG_ITEM_CANNOTSELL.toString());
            return;
        }

        if (!Settings.enableSellGUI || !clickedShopItem.isEnableSellGUI()) {
            // Sells the placeholder's amount right away when the sell menu is off.
            this.main.getShopManager().handleItemSell(player, clickedShopItem, itemPlaceholder.getAmount(), true, true);
            return;
        }

        if (Settings.openBulkGuiImmediately){
            if (PermissionManager.hasPermission(player, "shopguiplus.sellmore")) {
                AmountSelectionBulkGui sellGui = new AmountSelectionBulkGui(player, playerData, OpenGui.MenuType.AMOUNT_SELECTION_BULK_SELL, shop, ShopManager.ShopAction.SELL, clickedShopItem, itemPlaceholder, Settings.amountSelectionGUISettingsBulkSell);
                InventoryUtils.openInventory(player, playerData, sellGui.getInventory(), sellGui);
            } else {
                player.sendMessage(Lang.PREFIX + Lang.MSG_NOACCESS.toString());
            }
        } else {
            AmountSelectionGui sellGui = new AmountSelectionGui(player, playerData, OpenGui.MenuType.AMOUNT_SELECTION, shop, ShopManager.ShopAction.SELL, clickedShopItem, itemPlaceholder);
            InventoryUtils.openInventory(player, playerData, sellGui.getInventory(), sellGui);
        }
    }

    /**
     * Sells every matching item through the shop manager. The caller has already checked that
     * sell-all is enabled and the price is not negative.
     */
    private void clickSellAllItem(Player player, ShopItem clickedShopItem) {
        this.main.getShopManager().handleItemSellAll(player, clickedShopItem, true);
    }

    /**
     * Applies the item's enchantment to the stack in the player's hand. The amount is always 1.
     * Checks run in this order: held item and applicability, level already reached, enchantment
     * count cap, level step limit, stack size limit, funds. Only then is the price withdrawn and
     * the enchantment added.
     */
    private void clickBuyEnchantment(Player player, ShopItem clickedShopItem) {
        Shop shop = clickedShopItem.getShop();

        // getItemInHand returns the main-hand stack; an empty hand shows up as null or AIR and is
        // rejected below.
        ItemStack enchantedItem = player.getItemInHand();
        int itemAmount = 1;

        double buyPrice = clickedShopItem.getBuyPrice(player);
        // The event fires before any checks, so listeners see attempts that are later rejected,
        // and a cancel stops everything.
        ShopPreTransactionEvent preTransactionEvent = callPreTransactionEvent(ShopManager.ShopAction.BUY, player, clickedShopItem, itemAmount, buyPrice);

        if (preTransactionEvent.isCancelled()) {
            callPostTransactionEvent(ShopManager.ShopAction.BUY, ShopTransactionResult.ShopTransactionResultType.FAILURE_CANCELLED, clickedShopItem, player, itemAmount, buyPrice);
            return;
        }


        // Applicability is skipped when the unsafe check is disabled, but an empty hand is always
        // rejected. A NullPointerException raised here gets the same inapplicable result and
        // message.
        try {
            if (enchantedItem == null || enchantedItem.getType() == Material.AIR
                    || (!Settings.disableUnsafeEnchantmentCheck && !ItemUtils.canApplyEnchantment(enchantedItem, clickedShopItem.getEnchantment(), Settings.allowEnchantmentLevelIncrease))) {

                callPostTransactionEvent(ShopManager.ShopAction.BUY, ShopTransactionResult.ShopTransactionResultType.FAILURE_ENCHANTMENT_INAPPLICABLE, clickedShopItem, player, itemAmount, buyPrice);
                player.sendMessage(Lang.PREFIX + Lang.MSG_ENCHANT_CANNOTAPPLY.toString()
                        .replace("%enchantment%", ChatUtils.formatEnchantmentName(clickedShopItem.getEnchantment())));

                return;
            }
        } catch (NullPointerException e) {
            callPostTransactionEvent(ShopManager.ShopAction.BUY, ShopTransactionResult.ShopTransactionResultType.FAILURE_ENCHANTMENT_INAPPLICABLE, clickedShopItem, player, itemAmount, buyPrice);
            player.sendMessage(Lang.PREFIX + Lang.MSG_ENCHANT_CANNOTAPPLY.toString()
                    .replace("%enchantment%", ChatUtils.formatEnchantmentName(clickedShopItem.getEnchantment())));

            return;
        }

        // Example: an item with level 3 rejects a level-3 offer, while a level-4 offer passes.
        if (enchantedItem.getEnchantmentLevel(clickedShopItem.getEnchantment()) >= clickedShopItem.getEnchantmentLevel()) {
            callPostTransactionEvent(ShopManager.ShopAction.BUY, ShopTransactionResult.ShopTransactionResultType.FAILURE_ENCHANTMENT_ALREADY_APPLIED, clickedShopItem, player, itemAmount, buyPrice);
            player.sendMessage(Lang.PREFIX + Lang.MSG_ENCHANT_ALREADYAPPLIED.toString()
                    .replace("%enchantment%", ChatUtils.formatEnchantmentName(clickedShopItem.getEnchantment())));

            return;
        }

        // A negative cap disables this check. The count includes the enchantment being upgraded,
        // so with a cap of 2 an item with two enchantments cannot have either of them raised.
        if (Settings.maxEnchantments >= 0 && enchantedItem.getEnchantments().size() >= Settings.maxEnchantments) {
            callPostTransactionEvent(ShopManager.ShopAction.BUY, ShopTransactionResult.ShopTransactionResultType.FAILURE_ENCHANTMENT_MAX_AMOUNT, clickedShopItem, player, itemAmount, buyPrice);
            player.sendMessage(Lang.PREFIX + Lang.MSG_ENCHANT_MAX.toString()
                    .replace("%amount%", String.valueOf(Settings.maxEnchantments))
            );

            return;
        }

        // Allows at most one level per purchase. Example: level 2 held and level 4 offered gives a
        // difference of 2, rejected, and the message names level 3 (offered minus 1); an item
        // without the enchantment counts as level 0.
        if (Settings.limitEnchantmentLevelDiff && (clickedShopItem.getEnchantmentLevel() - enchantedItem.getEnchantmentLevel(clickedShopItem.getEnchantment()) > 1)) {
            callPostTransactionEvent(ShopManager.ShopAction.BUY, ShopTransactionResult.ShopTransactionResultType.FAILURE_ENCHANTMENT_LEVEL_DIFF, clickedShopItem, player, itemAmount, buyPrice);
            player.sendMessage(Lang.PREFIX + Lang.MSG_ENCHANT_LEVELDIFF.toString()
                    .replace("%enchantment%", ChatUtils.formatEnchantmentName(clickedShopItem.getEnchantment()))
                    .replace("%level%", String.valueOf(clickedShopItem.getEnchantmentLevel() - 1)));

            return;
        }

        // A limit of 0 or less disables this check. Example: a limit of 1 rejects a held stack of
        // 2.
        if (clickedShopItem.getEnchantmentStackSizeLimit() > 0 && enchantedItem.getAmount() > clickedShopItem.getEnchantmentStackSizeLimit()) {
            callPostTransactionEvent(ShopManager.ShopAction.BUY, ShopTransactionResult.ShopTransactionResultType.FAILURE_ENCHANTMENT_TOO_MANY_ITEMS, clickedShopItem, player, itemAmount, buyPrice);
            player.sendMessage(Lang.PREFIX + Lang.MSG_ENCHANT_TOOMANY.toString()
                    .replace("%amount%", String.valueOf(clickedShopItem.getEnchantmentStackSizeLimit())));

            return;
        }

        if (!shop.getEconomyProvider().has(player, buyPrice)) {
            callPostTransactionEvent(ShopManager.ShopAction.BUY, ShopTransactionResult.ShopTransactionResultType.FAILURE_NO_MONEY, clickedShopItem, player, itemAmount, buyPrice);

            // A per-item cannot-afford message, with colours fixed, replaces the default.
            String cannotAffordMessage = clickedShopItem.getMessageCannotAfford() != null ? ChatUtils.fixColors(clickedShopItem.getMessageCannotAfford()) : Lang.MSG_ENCHANT_CANNOTAFFORD.toMsg();
            player.sendMessage(cannotAffordMessage
                    .replace("%prefix%", Lang.PREFIX.toString())
                    .replace("%price%", ChatUtils.formatCurrencyString(shop, buyPrice))
                    .replace("%enchantment%", ChatUtils.formatEnchantmentName(clickedShopItem.getEnchantment()))
            );
            return;
        }

        // With returnToShop the shop menu stays open as it is; otherwise it is closed before
        // charging.
        if (!Settings.returnToShop)
            player.closeInventory();

        shop.getEconomyProvider().withdraw(player, buyPrice);
        // addUnsafeEnchantment skips the item-type and level restrictions, so the offered level is
        // set as configured.
        enchantedItem.addUnsafeEnchantment(clickedShopItem.getEnchantment(), clickedShopItem.getEnchantmentLevel());

        // Precedence: the per-item buy message, then the free-item message when enabled and the
        // price is exactly 0, then the default.
        String buyMessage = clickedShopItem.getMessageBuy() != null ? ChatUtils.fixColors(clickedShopItem.getMessageBuy()) :
                Settings.useDifferentMessagesForFreeItems && buyPrice == 0 ? Lang.MSG_ENCHANT_BOUGHTFREE.toMsg() :
                        Lang.MSG_ENCHANT_BOUGHT.toMsg();
        player.sendMessage(buyMessage
                .replace("%prefix%", Lang.PREFIX.toString())
                .replace("%price%", ChatUtils.formatCurrencyString(shop, buyPrice))
                .replace("%enchantment%", ChatUtils.formatEnchantmentName(clickedShopItem.getEnchantment()))
        );

        this.main.logTransaction(Settings.logFormatBuyEnchantment
                .replace("%player%", player.getName())
                .replace("%price%", ChatUtils.formatCurrencyString(shop, buyPrice))
                .replace("%shop%", shop.getId())
                .replace("%enchantment%", ChatUtils.formatEnchantmentName(clickedShopItem.getEnchantment()))
        );

        // Commands on buy
        for (String buyCmd : clickedShopItem.getCommandsOnBuyConsole()) {
            // %AMOUNT% is always 1 for enchantments.
            this.scheduler.runNextTick(task -> Bukkit.dispatchCommand(Bukkit.getConsoleSender(), buyCmd.replace("%PLAYER%", player.getName()).replace("%AMOUNT%", String.valueOf(itemAmount))));
        }
        for (String buyCmd : clickedShopItem.getCommandsOnBuy()) {
            this.scheduler.runAtEntity(player, task -> Bukkit.dispatchCommand(player, buyCmd.replace("%PLAYER%", player.getName()).replace("%AMOUNT%", String.valueOf(itemAmount))));
        }

        // Success is reported only after the charge, the enchantment, the message, the log entry
        // and the queued commands.
        callPostTransactionEvent(ShopManager.ShopAction.BUY, ShopTransactionResult.ShopTransactionResultType.SUCCESS, clickedShopItem, player, itemAmount, buyPrice);
    }

    /**
     * Sells permission nodes. The reported amount is the node count, so three nodes show as 3 in
     * events and %AMOUNT%. Checks run in order: event cancel, permissions hook enabled, nodes
     * already held, funds. Each node is then granted in its own world.
     */
    private void clickBuyPermission(Player player, ShopGui shopGui, ShopItem clickedShopItem) {
        Shop shop = clickedShopItem.getShop();

        int itemAmount = clickedShopItem.getPermissions().size();
        double buyPrice = clickedShopItem.getBuyPrice(player);
        ShopPreTransactionEvent preTransactionEvent = callPreTransactionEvent(ShopManager.ShopAction.BUY, player, clickedShopItem, itemAmount, buyPrice);

        if (preTransactionEvent.isCancelled()) {
            callPostTransactionEvent(ShopManager.ShopAction.BUY, ShopTransactionResult.ShopTransactionResultType.FAILURE_CANCELLED, clickedShopItem, player, itemAmount, buyPrice);
            return;
        }

        // Without the permissions hook the purchase is refused after the pre event.
        if (!this.main.enablePermissions()) {
            callPostTransactionEvent(ShopManager.ShopAction.BUY, ShopTransactionResult.ShopTransactionResultType.FAILURE_PERMISSION_DISABLED, clickedShopItem, player, itemAmount, buyPrice);
            player.sendMessage(Lang.PREFIX + Lang.MSG_PERMISSION_PERMISSIONSDISABLED.toString());
            return;
        }

        boolean playerHasAllPerms = true;

        // Force mode refuses only when every node is held; otherwise one held node is enough to
        // refuse. Example with nodes a and b and only a held: force proceeds and grants both,
        // non-force refuses.
        if (clickedShopItem.isForce()) {
            // Checks if player is missing at least one permission

            for (ShopItemPermission shopItemPermission : clickedShopItem.getPermissions()) {
                if (shopItemPermission.has(player)) continue;

                playerHasAllPerms = false;
                break;
            }

            if (playerHasAllPerms) {
                callPostTransactionEvent(ShopManager.ShopAction.BUY, ShopTransactionResult.ShopTransactionResultType.FAILURE_PERMISSION_ALREADY_HAVE, clickedShopItem, player, itemAmount, buyPrice);
                player.sendMessage(Lang.PREFIX + Lang.MSG_PERMISSION_ALREADYHAVE.toString().replace("%permission%", ItemUtils.formatItemName(clickedShopItem.getItem(), player)));
                return;
            }
        } else {
            // Checks if player already has at least one permission

            for (ShopItemPermission shopItemPermission : clickedShopItem.getPermissions()) {
                if (!shopItemPermission.has(player)) continue;

                callPostTransactionEvent(ShopManager.ShopAction.BUY, ShopTransactionResult.ShopTransactionResultType.FAILURE_PERMISSION_ALREADY_HAVE, clickedShopItem, player, itemAmount, buyPrice);
                player.sendMessage(Lang.PREFIX + Lang.MSG_PERMISSION_ALREADYHAVE.toString().replace("%permission%", ItemUtils.formatItemName(clickedShopItem.getItem(), player)));
                return;
            }
        }

        // Funds are checked only after the ownership check, so owners never see a cannot-afford
        // message.
        if (!shop.getEconomyProvider().has(player, buyPrice)) {
            callPostTransactionEvent(ShopManager.ShopAction.BUY, ShopTransactionResult.ShopTransactionResultType.FAILURE_NO_MONEY, clickedShopItem, player, itemAmount, buyPrice);

            String cannotAffordMessage = clickedShopItem.getMessageCannotAfford() != null ? ChatUtils.fixColors(clickedShopItem.getMessageCannotAfford()) : Lang.MSG_PERMISSION_CANNOTAFFORD.toMsg();
            player.sendMessage(cannotAffordMessage
                    .replace("%prefix%", Lang.PREFIX.toString())
                    .replace("%price%", ChatUtils.formatCurrencyString(shop, buyPrice))
                    .replace("%permission%", ItemUtils.formatItemName(clickedShopItem.getItem(), player))
            );
            return;
        }

        if (!Settings.returnToShop)
            player.closeInventory();

        // Every node is granted, including ones already held in force mode, after the withdrawal.
        shop.getEconomyProvider().withdraw(player, buyPrice);
        for (ShopItemPermission shopItemPermission : clickedShopItem.getPermissions()) {
            this.main.getPermissions().playerAdd(shopItemPermission.getWorld(), player, shopItemPermission.getPermissionNode());
        }
        // With returnToShop, reopens the shop on the page the player was viewing.
        if (Settings.returnToShop)
            this.main.getShopManager().openShopMenu(player, shopGui.getShop(), shopGui.getCurrentPage(), true);

        // Same precedence as the enchantment message: per-item buy message, then the free variant
        // at price 0, then the default.
        String buyMessage = clickedShopItem.getMessageBuy() != null ? ChatUtils.fixColors(clickedShopItem.getMessageBuy()) :
                Settings.useDifferentMessagesForFreeItems && buyPrice == 0 ? Lang.MSG_PERMISSION_BOUGHTFREE.toMsg() :
                        Lang.MSG_PERMISSION_BOUGHT.toMsg();
        player.sendMessage(buyMessage
                .replace("%prefix%", Lang.PREFIX.toString())
                .replace("%price%", ChatUtils.formatCurrencyString(shop, buyPrice))
                .replace("%permission%", ItemUtils.formatItemName(clickedShopItem.getItem(), player))
        );

        // The log line uses the formatted item name as the permission.
        this.main.logTransaction(Settings.logFormatBuyPermission
                .replace("%player%", player.getName())
                .replace("%price%", ChatUtils.formatCurrencyString(shop, buyPrice))
                .replace("%shop%", shop.getId())
                .replace("%permission%", ItemUtils.formatItemName(clickedShopItem.getItem(), player))
        );

        // Commands on buy
        for (String buyCmd : clickedShopItem.getCommandsOnBuyConsole()) {
            // %AMOUNT% here is the node count.
            this.scheduler.runNextTick(task -> Bukkit.dispatchCommand(Bukkit.getConsoleSender(), buyCmd.replace("%PLAYER%", player.getName()).replace("%AMOUNT%", String.valueOf(itemAmount))));
        }
        for (String buyCmd : clickedShopItem.getCommandsOnBuy()) {
            this.scheduler.runAtEntity(player, task -> Bukkit.dispatchCommand(player, buyCmd.replace("%PLAYER%", player.getName()).replace("%AMOUNT%", String.valueOf(itemAmount))));
        }

        // Success is reported after the grant, the reopen, the message, the log entry and the
        // queued commands.
        callPostTransactionEvent(ShopManager.ShopAction.BUY, ShopTransactionResult.ShopTransactionResultType.SUCCESS, clickedShopItem, player, itemAmount, buyPrice);
    }
    
    /**
     * Routes a COMMAND entry's buy. It calls the command handler at once when the buy menu is off,
     * otherwise it opens the bulk or single-amount menu under the same settings and permission as
     * clickBuyItem.
     */
    private void clickBuyCommand(Player player, PlayerData playerData, ShopItem clickedShopItem, ItemStack itemPlaceholder) {
        Shop shop = clickedShopItem.getShop();
        if (!Settings.enableBuyGUI || !clickedShopItem.isEnableBuyGUI()) {
            this.main.getShopManager().handleCommandBuy(player, clickedShopItem, itemPlaceholder.getAmount(),true);
            return;
        }

        if (Settings.openBulkGuiImmediately){
            if (PermissionManager.hasPermission(player, "shopguiplus.buymore")) {
                AmountSelectionBulkGui buyGui = new AmountSelectionBulkGui(player, playerData, OpenGui.MenuType.AMOUNT_SELECTION_BULK_BUY, shop, ShopManager.ShopAction.BUY, clickedShopItem, itemPlaceholder, Settings.amountSelectionGUISettingsBulkBuy);
                InventoryUtils.openInventory(player, playerData, buyGui.getInventory(), buyGui);
            } else {
                player.sendMessage(Lang.PREFIX + Lang.MSG_NOACCESS.toString());
            }
        } else {
            AmountSelectionGui buyGui = new AmountSelectionGui(player, playerData, OpenGui.MenuType.AMOUNT_SELECTION, shop, ShopManager.ShopAction.BUY, clickedShopItem, itemPlaceholder);
            InventoryUtils.openInventory(player, playerData, buyGui.getInventory(), buyGui);
        }
    }

    // ============================================================================================================== //
    //    Other                                                                                                       //
    // ============================================================================================================== //

    private ShopPreTransactionEvent callPreTransactionEvent(ShopManager.ShopAction actionType, Player player, ShopItem shopItem, int itemAmount, double price) {
        // callEvent runs listeners synchronously, so the caller can read the cancelled state from
        // the returned event.
        ShopPreTransactionEvent preTransactionEvent = new ShopPreTransactionEvent(actionType, shopItem, player, itemAmount, price);
        Bukkit.getPluginManager().callEvent(preTransactionEvent);

        return preTransactionEvent;
    }

    private ShopPostTransactionEvent callPostTransactionEvent(ShopManager.ShopAction actionType, ShopTransactionResult.ShopTransactionResultType transactionResultType, ShopItem shopItem, Player player, int itemAmount, double price) {
        // Wraps the action, outcome, item, player, amount and price into one result for
        // post-transaction listeners.
        ShopTransactionResult transactionResult = new ShopTransactionResult(actionType, transactionResultType, shopItem, player, itemAmount, price);
        ShopPostTransactionEvent postTransactionEvent = new ShopPostTransactionEvent(transactionResult);
        Bukkit.getPluginManager().callEvent(postTransactionEvent);

        return postTransactionEvent;
    }
}
