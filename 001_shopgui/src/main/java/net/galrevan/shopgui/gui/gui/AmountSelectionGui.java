/*
 * Builds and updates the dialog where a player picks how many of one shop item to buy or sell. The
 * constructor captures the item's lore, then createInventory places the fixed buttons and the item
 * and runs handleAmountChange once for the starting amount. Each later setItemAmount call changes
 * both the stored item and the one on display, and handleAmountChange then shows or blanks the
 * step buttons and rewrites the price lore. Buttons and slots come from the shared
 * Settings.amountSelectionGUISettings, so every dialog uses the same layout.
 */
package net.galrevan.shopgui.gui.gui;

import java.util.ArrayList;
import java.util.List;

import net.galrevan.shopgui.config.Lang;
import net.galrevan.shopgui.config.Settings;
import net.galrevan.shopgui.inventory.AmountSelectionGuiInventoryHolder;
import net.galrevan.shopgui.player.PlayerData;
import net.galrevan.shopgui.shop.Shop;
import net.galrevan.shopgui.shop.item.ShopItem;
import net.galrevan.shopgui.shop.ShopManager;
import net.galrevan.shopgui.util.InventoryUtils;
import net.galrevan.shopgui.util.ItemUtils;
import net.galrevan.shopgui.util.NmsUtils;
import net.galrevan.shopgui.util.StringUtils;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class AmountSelectionGui extends OpenGui {

    private ShopManager.ShopAction actionType;
    private ShopItem shopItem;
    private ItemStack itemStack;
    /**
     * Lore the item had before any price lines were added; each refresh starts again from it.
     */
    private List<String> originalLore;

    public AmountSelectionGui(Player player, PlayerData playerData, MenuType menuType, Shop shop, ShopManager.ShopAction actionType, ShopItem shopItem, ItemStack itemStack) {
        super(player, playerData, menuType, shop);

        this.actionType = actionType;
        this.shopItem = shopItem;
        this.itemStack = itemStack;

        // Must run first, because createInventory ends in handleAmountChange, which copies
        // originalLore.
        this.loadLore();
        this.createInventory();
    }

    public ShopManager.ShopAction getActionType() {
        return actionType;
    }

    public void setActionType(ShopManager.ShopAction actionType) {
        this.actionType = actionType;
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

    public List<String> getOriginalLore() {
        return originalLore;
    }

    public void setOriginalLore(List<String> originalLore) {
        this.originalLore = originalLore;
    }

    private void createInventory() {
        String inventoryName = "";

        if (this.actionType == ShopManager.ShopAction.BUY) {
            inventoryName = Lang.DIALOG_AMOUNTSELECTION_BUY_NAME.toString().replace("%item%", ItemUtils.formatItemName(this.itemStack, this.player));
        } else if (this.actionType == ShopManager.ShopAction.SELL) {
            inventoryName = Lang.DIALOG_AMOUNTSELECTION_SELL_NAME.toString().replace("%item%", ItemUtils.formatItemName(this.itemStack, this.player));
        }

        if (!NmsUtils.isNMSVersionAtLeast("v1_9")) {
            if (inventoryName.length() > 26) {
                inventoryName = inventoryName.substring(0, 26);
            }
        }

        Inventory inventory = new AmountSelectionGuiInventoryHolder(Settings.amountSelectionGUISettings.getRows() * 9, inventoryName).getInventory();

        // Confirm and cancel are placed for every action; the other buttons depend on the action,
        // a permission or a setting.
        Settings.amountSelectionGUISettings.getButton("confirm").setInInventory(inventory);
        Settings.amountSelectionGUISettings.getButton("cancel").setInInventory(inventory);

        if (this.actionType == ShopManager.ShopAction.BUY) {
            if (this.player.hasPermission("shopguiplus.buymore")) {
                Settings.amountSelectionGUISettings.getButton("buyMore").setInInventory(inventory);
            }
        } else if (this.actionType == ShopManager.ShopAction.SELL) {
            if (this.player.hasPermission("shopguiplus.sellmore")) {
                Settings.amountSelectionGUISettings.getButton("sellMore").setInInventory(inventory);
            }
            // Sell-all depends only on the global setting, with no permission check.
            if (Settings.enableSellGUISellAll) {
                Settings.amountSelectionGUISettings.getButton("sellAll").setInInventory(inventory);
            }
        }

        // The item is placed after the buttons, so a button configured on the same slot is
        // overwritten by it.
        inventory.setItem(Settings.amountSelectionGUISettings.getItemSlot(), this.itemStack);

        this.setInventory(inventory);

        // Runs after setInventory, since handleAmountChange reads this.inventory.
        this.handleAmountChange(this.getItemAmount());
    }

    /**
     * Applies a newly chosen amount: it stamps the player's last GUI click time, sets the amount
     * on both the stored item and the stack in the item slot, and refreshes buttons and lore; the
     * amount is not bounded here.
     */
    public void setItemAmount(PlayerData playerData, int amount) {
        playerData.setLastGuiClick(System.currentTimeMillis());
        itemStack.setAmount(amount);
        this.inventory.getItem(Settings.amountSelectionGUISettings.getItemSlot()).setAmount(amount);

        this.handleAmountChange(amount);
    }

    @Deprecated
    public int getMaxStackSize() {
        // Upper bound used by the add and set buttons, taken from the shop item.
        return shopItem.getMaxStackSize();
    }

    private void loadLore() {
        // Items without meta or lore start from an empty list, so the price lines then make up the
        // whole lore.
        if (this.itemStack.hasItemMeta() && this.itemStack.getItemMeta().hasLore()) {
            this.originalLore = this.itemStack.getItemMeta().getLore();
        } else {
            this.originalLore = new ArrayList<>();
        }
    }

    public int getItemAmount() {
        return itemStack.getAmount();
    }

    /**
     * A button is placed only when the amount calls for it and its slot is empty, and blanked only
     * when it isn't wanted and its slot holds something, so buttons already in the right state
     * aren't rewritten. With a maximum of 64 and amount 1, set1, remove1 and remove10 are hidden
     * while add1, add10 and set64 show; at 60, add10 hides because 60 is more than 64 minus 10.
     */
    private void handleAmountChange(int amount) {
        int maxStackSize = this.getMaxStackSize();

        // set1 button
        if (amount > 1 && this.isSlotEmpty(Settings.amountSelectionGUISettings.getButton("set1").getSlot())) {
            Settings.amountSelectionGUISettings.getButton("set1").setInInventory(this.inventory);
        } else if (amount == 1 && !this.isSlotEmpty(Settings.amountSelectionGUISettings.getButton("set1").getSlot())) {
            Settings.amountSelectionGUISettings.getButton("set1").setBlankInInventory(this.inventory);
        }

        // remove1 button
        if (amount > 1 && this.isSlotEmpty(Settings.amountSelectionGUISettings.getButton("remove1").getSlot())) {
            Settings.amountSelectionGUISettings.getButton("remove1").setInInventory(this.inventory);
        } else if (amount <= 1 && !this.isSlotEmpty(Settings.amountSelectionGUISettings.getButton("remove1").getSlot())) {
            Settings.amountSelectionGUISettings.getButton("remove1").setBlankInInventory(this.inventory);
        }

        // remove10 button
        if (amount > 10 && this.isSlotEmpty(Settings.amountSelectionGUISettings.getButton("remove10").getSlot())) {
            Settings.amountSelectionGUISettings.getButton("remove10").setInInventory(this.inventory);
        } else if (amount <= 10 && !this.isSlotEmpty(Settings.amountSelectionGUISettings.getButton("remove10").getSlot())) {
            Settings.amountSelectionGUISettings.getButton("remove10").setBlankInInventory(this.inventory);
        }

        // add1 button
        if (amount < maxStackSize && this.isSlotEmpty(Settings.amountSelectionGUISettings.getButton("add1").getSlot())) {
            Settings.amountSelectionGUISettings.getButton("add1").setInInventory(this.inventory);
        } else if (amount >= maxStackSize && !this.isSlotEmpty(Settings.amountSelectionGUISettings.getButton("add1").getSlot())) {
            Settings.amountSelectionGUISettings.getButton("add1").setBlankInInventory(this.inventory);
        }

        // add10 button
        if (amount <= maxStackSize - 10 && isSlotEmpty(Settings.amountSelectionGUISettings.getButton("add10").getSlot())) {
            Settings.amountSelectionGUISettings.getButton("add10").setInInventory(this.inventory);
        } else if (amount > maxStackSize - 10 && !isSlotEmpty(Settings.amountSelectionGUISettings.getButton("add10").getSlot())) {
            Settings.amountSelectionGUISettings.getButton("add10").setBlankInInventory(this.inventory);
        }

        // Only a maximum of exactly 16 or 64 gets a set-to-max button; any other maximum leaves
        // both untouched.
        if (maxStackSize == 16) {
            // set16 button
            if (amount < 16 && this.isSlotEmpty(Settings.amountSelectionGUISettings.getButton("set16").getSlot())) {
                Settings.amountSelectionGUISettings.getButton("set16").setInInventory(this.inventory);
            } else if (amount == 16 && !this.isSlotEmpty(Settings.amountSelectionGUISettings.getButton("set16").getSlot())) {
                Settings.amountSelectionGUISettings.getButton("set16").setBlankInInventory(this.inventory);
            }
        } else if (maxStackSize == 64) {
            // set64 button
            if (amount < 64 && this.isSlotEmpty(Settings.amountSelectionGUISettings.getButton("set64").getSlot())) {
                Settings.amountSelectionGUISettings.getButton("set64").setInInventory(this.inventory);
            } else if (amount == 64 && !this.isSlotEmpty(Settings.amountSelectionGUISettings.getButton("set64").getSlot())) {
                Settings.amountSelectionGUISettings.getButton("set64").setBlankInInventory(this.inventory);
            }
        }

        // Lore is rebuilt on every call from originalLore plus the configured buy lines, so price
        // lines don't pile up across changes, and %buy% is replaced in every line with the price
        // for the current amount.
        if (this.actionType == ShopManager.ShopAction.BUY) {
            ItemMeta itemMeta = this.inventory.getItem(Settings.amountSelectionGUISettings.getItemSlot()).getItemMeta();
            List<String> lore;
            lore = new ArrayList<>(originalLore);
            lore.addAll(Settings.shopItemLoreFormatItemBuyGUI);

            // The price is worked out again for each line, and each line goes through
            // StringUtils.fixColors after the replacement.
            for (int i = 0; i < lore.size(); i++) {
                lore.set(i, StringUtils.fixColors(
                        lore.get(i).replace("%buy%",
                                StringUtils.formatCurrencyString(this.shopItem.getBuyPriceForAmount(this.shop, this.player, this.playerData, amount)))
                ));
            }
            itemMeta.setLore(lore);

            this.inventory.getItem(Settings.amountSelectionGUISettings.getItemSlot()).setItemMeta(itemMeta);
        } else if (this.actionType == ShopManager.ShopAction.SELL) {
            // Same rebuild as buying, using the sell lines and the %sell% price.
            ItemMeta itemMeta = this.inventory.getItem(Settings.amountSelectionGUISettings.getItemSlot()).getItemMeta();
            List<String> lore;
            lore = new ArrayList<>(originalLore);
            lore.addAll(Settings.shopItemLoreFormatItemSellGUI);

            for (int i = 0; i < lore.size(); i++) {
                lore.set(i, StringUtils.fixColors(
                        lore.get(i).replace("%sell%",
                                StringUtils.formatCurrencyString(this.shopItem.getSellPriceForAmount(this.shop, this.player, this.playerData, amount)))
                ));
            }
            itemMeta.setLore(lore);

            this.inventory.getItem(Settings.amountSelectionGUISettings.getItemSlot()).setItemMeta(itemMeta);

            // The sell-all price is refreshed only when that button has a slot.
            if (Settings.enableSellGUISellAll && Settings.amountSelectionGUISettings.getButton("sellAll").getSlot() >= 0) {
                int possessedStacks = 0;
                double totalPrice = 0;

                // This mode prices every matching item held: the sell price divided by the
                // original stack size, times the count; e.g. a price of 64 for a stack of 64 with
                // 100 held gives 100.
                if (Settings.allowAllSellAllStackSizes) {
                    totalPrice = (this.shopItem.getSellPrice(this.shop, this.player, this.playerData) / this.shopItem.getOriginalStackSize()) * InventoryUtils.getPlayersItemAmount(this.player, this.getItemStack(), this.shopItem.isCompareMeta());
                } else {
                    // Otherwise only whole stacks of the current amount count: with amount 10 and
                    // 25 held, integer division gives 2 stacks, and a price of 64 per 64 gives 64
                    // times 10 divided by 64, times 2, which is 20.
                    possessedStacks = InventoryUtils.getPlayersItemAmount(this.player, this.getItemStack(), this.shopItem.isCompareMeta()) / this.getItemStack().getAmount();
                    totalPrice = (this.shopItem.getSellPrice(this.shop, this.player, this.playerData) * this.getItemStack().getAmount()) / this.shopItem.getOriginalStackSize() * possessedStacks;
                }

                itemMeta = this.inventory.getItem(Settings.amountSelectionGUISettings.getButton("sellAll").getSlot()).getItemMeta();
                // The sell-all lore is rebuilt from its own configured lines, apart from the
                // item's lore.
                lore = new ArrayList<>(Settings.shopItemLoreFormatItemSellGUISellAll);

                for (int i = 0; i < lore.size(); i++) {
                    // A dash replaces the price when whole-stack mode finds no full stack held.
                    if (Settings.allowAllSellAllStackSizes || possessedStacks > 0) {
                        lore.set(i, StringUtils.fixColors(
                                lore.get(i).replace("%sell%",
                                        StringUtils.formatCurrencyString(totalPrice))
                        ));
                    } else {
                        lore.set(i, StringUtils.fixColors(
                                lore.get(i).replace("%sell%", "-")
                        ));
                    }
                }
                itemMeta.setLore(lore);

                this.inventory.getItem(Settings.amountSelectionGUISettings.getButton("sellAll").getSlot()).setItemMeta(itemMeta);
            }
        }
    }

    /**
     * Null or air counts as empty, but a negative slot never does, so a button without a slot is
     * never placed and blanking it does nothing.
     */
    private boolean isSlotEmpty(int slot) {
        return slot >= 0 && (inventory.getItem(slot) == null || inventory.getItem(slot).getType() == Material.AIR);
    }

}
