/*
 * Builds the bulk amount dialog for buying or selling one shop item in whole stacks. The
 * constructor stores its inputs and calls createInventory. That method titles the inventory after
 * the item and places the cancel button. It then fills every buy or sell button from the menu
 * settings with the price for its value times 64 items. The finished inventory is handed to the
 * OpenGui base through setInventory.
 */
package net.galrevan.shopgui.gui.gui;

import net.galrevan.shopgui.config.Lang;
import net.galrevan.shopgui.gui.element.button.GuiButton;
import net.galrevan.shopgui.inventory.AmountSelectionBulkGuiInventoryHolder;
import net.galrevan.shopgui.player.PlayerData;
import net.galrevan.shopgui.settings.MenuSettings;
import net.galrevan.shopgui.shop.Shop;
import net.galrevan.shopgui.shop.item.ShopItem;
import net.galrevan.shopgui.shop.ShopManager;
import net.galrevan.shopgui.util.ItemUtils;
import net.galrevan.shopgui.util.NmsUtils;
import net.galrevan.shopgui.util.StringUtils;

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

        this.createInventory();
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

    public MenuSettings getMenuSettings() {
        return menuSettings;
    }

    public void setMenuSettings(MenuSettings menuSettings) {
        this.menuSettings = menuSettings;
    }

    private void createInventory() {
        // Stays empty for any action other than BUY or SELL, and then only the cancel button is
        // placed.
        String inventoryName = "";

        if (this.shopAction == ShopManager.ShopAction.BUY) {
            inventoryName = Lang.DIALOG_AMOUNTSELECTION_BULKBUY_NAME.toString().replace("%item%", ItemUtils.formatItemName(this.itemStack, this.player));
        } else if (this.shopAction == ShopManager.ShopAction.SELL) {
            inventoryName = Lang.DIALOG_AMOUNTSELECTION_BULKSELL_NAME.toString().replace("%item%", ItemUtils.formatItemName(this.itemStack, this.player));
        }

        // On servers below NMS v1_9 the title is cut to its first 26 characters.
        if (!NmsUtils.isNMSVersionAtLeast("v1_9")) {
            if (inventoryName.length() > 26) {
                inventoryName = inventoryName.substring(0, 26);
            }
        }

        // Size is rows times 9, e.g. 3 rows give a 27-slot inventory.
        Inventory inventory = new AmountSelectionBulkGuiInventoryHolder(menuSettings.getRows() * 9, inventoryName).getInventory();

        menuSettings.getButton("cancel").setInInventory(inventory);

        if (this.shopAction == ShopManager.ShopAction.BUY) {
            for (GuiButton button : menuSettings.getButtons("buy")) {
                // When enabled, the button takes the shopped item as its base but keeps its own
                // name, lore and amount.
                if (menuSettings.isReplaceButtonsType()) {
                    button.replaceFromItem(this.itemStack);
                }
                // Each button's value counts stacks of 64, so a value of 3 is priced as 192 items.
                button.replacePlaceholder("%buy%", StringUtils.formatCurrencyString(this.shopItem.getBuyPriceForAmount(shop, player, playerData, (button.getValue() * 64))));
                // Passing the item's type shows the button as that material; setInInventory also
                // drops the button's working copy, so the next dialog starts from the template.
                button.setInInventory(inventory, this.itemStack.getType());
            }
        } else if (this.shopAction == ShopManager.ShopAction.SELL) {
            for (GuiButton button : menuSettings.getButtons("sell")) {
                if (menuSettings.isReplaceButtonsType()) {
                    button.replaceFromItem(this.itemStack);
                }
                // Same steps as buying, with the sell price filling %sell%.
                button.replacePlaceholder("%sell%", StringUtils.formatCurrencyString(this.shopItem.getSellPriceForAmount(shop, player, playerData, (button.getValue() * 64))));
                button.setInInventory(inventory, this.itemStack.getType());
            }
        }

        this.setInventory(inventory);
    }

}
