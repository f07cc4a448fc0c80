/*
 * Builds the inventory a player uses to pick a bulk amount of one shop item to buy or sell. The
 * constructor stores the action, item, stack and menu settings and builds the inventory at once,
 * so later setter calls do not change what is shown. The inventory gets a localized title, the
 * cancel button, the buy or sell buttons with their prices filled in, and the fill item in every
 * slot left empty.
 */
package net.galrevan.shopgui.gui.gui;

import net.galrevan.shopgui.config.Lang;
import net.galrevan.shopgui.config.Settings;
import net.galrevan.shopgui.gui.element.button.GuiButton;
import net.galrevan.shopgui.inventory.AmountSelectionBulkGuiInventoryHolder;
import net.galrevan.shopgui.player.PlayerData;
import net.galrevan.shopgui.settings.MenuSettings;
import net.galrevan.shopgui.shop.Shop;
import net.galrevan.shopgui.shop.ShopManager;
import net.galrevan.shopgui.shop.item.ShopItem;
import net.galrevan.shopgui.util.ChatUtils;
import net.galrevan.shopgui.util.ItemUtils;
import net.galrevan.shopgui.util.NmsUtils;
import net.galrevan.shopgui.util.NmsVersion;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

public class AmountSelectionBulkGui extends OpenGui {
    private ShopManager.ShopAction shopAction;
    private ShopItem shopItem;
    private ItemStack itemStack;
    private MenuSettings menuSettings;

    public AmountSelectionBulkGui(Player player, PlayerData playerData, MenuType menuType, Shop shop, ShopManager.ShopAction shopAction, ShopItem shopItem, ItemStack itemStack, MenuSettings menuSettings) {
        super(player, playerData, menuType, shop);
        this.shopAction = shopAction;
        this.shopItem = shopItem;
        this.itemStack = itemStack;
        this.menuSettings = menuSettings;
        createInventory();
    }

    public ShopManager.ShopAction getShopAction() {
        return shopAction;
    }

    public void setShopAction(ShopManager.ShopAction shopAction) {
        this.shopAction = shopAction;
    }

    public ShopItem getShopItem() {
        return shopItem;
    }

    public void setShopItem(ShopItem shopItem) {
        this.shopItem = shopItem;
    }

    public ItemStack getItemStack() {
        return itemStack;
    }

    public void setItemStack(ItemStack itemStack) {
        this.itemStack = itemStack;
    }

    public MenuSettings getMenuSettings() { return menuSettings; }

    public void setMenuSettings(MenuSettings menuSettings) { this.menuSettings = menuSettings; }

    private void createInventory() {
        // Stays empty when the action is neither BUY nor SELL.
        String inventoryName = "";
        if (shopAction == ShopManager.ShopAction.BUY) {
            inventoryName = Lang.DIALOG_AMOUNTSELECTION_BULKBUY_NAME.toString()
                    .replace("%item%", ItemUtils.formatItemName(itemStack, player));
        } else if (shopAction == ShopManager.ShopAction.SELL) {
            inventoryName = Lang.DIALOG_AMOUNTSELECTION_BULKSELL_NAME.toString()
                    .replace("%item%", ItemUtils.formatItemName(itemStack, player));
        }

        // Servers older than 1.9 get the title cut to its first 26 characters.
        if (!NmsUtils.isNmsVersionAtLeast(NmsVersion.v1_9) && inventoryName.length() > 26) {
            inventoryName = inventoryName.substring(0, 26);
        }

        // Size comes from the configured rows, e.g. 3 rows give 27 slots.
        Inventory inventory = new AmountSelectionBulkGuiInventoryHolder(menuSettings.getRows() * 9, inventoryName).getInventory();

        menuSettings.setInInventory("cancel", inventory);

        // Buy action
        if (shopAction == ShopManager.ShopAction.BUY) {
            for (GuiButton guiButton : menuSettings.getButtons("buy")) {
                // When the menu settings enable it, the button is first updated from the shopped
                // item through replaceFromItem.
                if (menuSettings.isReplaceButtonsType()) {
                    guiButton.replaceFromItem(itemStack);
                }
                // The price is for the button's item count, worked out from the max stack size
                // Settings reports for the item; e.g. a STACKS 2 button on an item that stacks to
                // 64 shows the price of 128 items.
                guiButton.replacePlaceholder("%buy%", ChatUtils.formatCurrencyString(shopItem.getShop(), shopItem.getBuyPriceForAmount(player, guiButton.getItemQuantityValue(Settings.getMaxStackSize(itemStack)))));
                guiButton.setInInventory(inventory);
            }
            // Sell action
        } else if (shopAction == ShopManager.ShopAction.SELL) {
            for (GuiButton guiButton : menuSettings.getButtons("sell")) {
                if (menuSettings.isReplaceButtonsType()) {
                    guiButton.replaceFromItem(itemStack);
                }
                // Same as the buy branch, but the %sell% price is formatted with this GUI's shop.
                guiButton.replacePlaceholder("%sell%", ChatUtils.formatCurrencyString(shop, shopItem.getSellPriceForAmount(player, guiButton.getItemQuantityValue(Settings.getMaxStackSize(itemStack)))));
                guiButton.setInInventory(inventory);
            }
        }

        //Fill empty slots with the fill item
        for (int i = 0; i < inventory.getSize(); i++) {
            // Runs after all buttons are placed, so only slots still null or air get a clone of
            // the fill item; cloning gives each slot its own stack.
            if (inventory.getItem(i) == null || inventory.getItem(i).getType() == Material.AIR) {
                inventory.setItem(i, menuSettings.getFillItem().clone());
            }
        }
        setInventory(inventory);
    }
}
