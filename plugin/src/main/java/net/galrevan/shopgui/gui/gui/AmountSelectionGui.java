/*
 * Builds and refreshes the inventory where a player picks how many of one shop item to buy or
 * sell. The constructor counts the player's empty slots, saves the item's lore, then builds the
 * inventory: title, confirm and cancel, action-specific extra buttons, the item itself and the
 * fill item. Each amount change goes through setItemAmount, which updates the item and calls
 * handleAmountChange to show or blank the step buttons and rewrite the price lore on the item, the
 * confirm button and the sell-all button.
 */
package net.galrevan.shopgui.gui.gui;

import java.util.ArrayList;
import java.util.List;

import net.galrevan.shopgui.config.Lang;
import net.galrevan.shopgui.config.Settings;
import net.galrevan.shopgui.gui.element.button.GuiButton;
import net.galrevan.shopgui.inventory.AmountSelectionGuiInventoryHolder;
import net.galrevan.shopgui.permission.PermissionManager;
import net.galrevan.shopgui.player.PlayerData;
import net.galrevan.shopgui.settings.MenuWithItemSettings;
import net.galrevan.shopgui.shop.Shop;
import net.galrevan.shopgui.shop.ShopManager;
import net.galrevan.shopgui.shop.item.ShopItem;
import net.galrevan.shopgui.shop.item.ShopItemType;
import net.galrevan.shopgui.util.ChatUtils;
import net.galrevan.shopgui.util.InventoryUtils;
import net.galrevan.shopgui.util.ItemUtils;
import net.galrevan.shopgui.util.NmsUtils;
import net.galrevan.shopgui.util.NmsVersion;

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
     * Lore of the item before any price lines; handleAmountChange rebuilds the displayed lore from
     * it on each change.
     */
    private List<String> originalLore;
    /**
     * Number of empty slots the player had when the GUI opened; it is not recomputed on later
     * amount changes.
     */
    private int stacksRequiredForFullInventory; //used for buyFullInventory button

    public AmountSelectionGui(Player player, PlayerData playerData, MenuType menuType, Shop shop, ShopManager.ShopAction actionType, ShopItem shopItem, ItemStack itemStack) {
        super(player, playerData, menuType, shop);
        this.actionType = actionType;
        this.shopItem = shopItem;
        this.itemStack = itemStack;
        this.stacksRequiredForFullInventory = InventoryUtils.countEmptyInventorySlots(player);
        // loadLore must run before createInventory, since createInventory ends in
        // handleAmountChange, which copies originalLore.
        loadLore();
        createInventory();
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

    public List<String> getOriginalLore() { return originalLore; }

    public void setOriginalLore(List<String> originalLore) { this.originalLore = originalLore; }

    public int getStacksRequiredForFullInventory() {
        return stacksRequiredForFullInventory;
    }

    private void createInventory() {
        MenuWithItemSettings menuSettings = Settings.amountSelectionGUISettings;

        String inventoryName = "";
        if (actionType == ShopManager.ShopAction.BUY) {
            inventoryName = Lang.DIALOG_AMOUNTSELECTION_BUY_NAME.toString()
                    .replace("%item%", ItemUtils.formatItemName(itemStack, player));
        } else if (actionType == ShopManager.ShopAction.SELL) {
            inventoryName = Lang.DIALOG_AMOUNTSELECTION_SELL_NAME.toString()
                    .replace("%item%", ItemUtils.formatItemName(itemStack, player));
        }

        // On servers before 1.9 the title is cut to 26 characters.
        if(!NmsUtils.isNmsVersionAtLeast(NmsVersion.v1_9) && inventoryName.length() > 26){
            inventoryName = inventoryName.substring(0, 26);
        }

        Inventory inventory = new AmountSelectionGuiInventoryHolder(menuSettings.getRows() * 9, inventoryName).getInventory();

        menuSettings.setInInventory("confirm", inventory);
        menuSettings.setInInventory("cancel", inventory);

        // Extra buy buttons appear only for ITEM and COMMAND items; the sell branch excludes
        // COMMAND items instead.
        if (actionType == ShopManager.ShopAction.BUY
                && (shopItem.getType() == ShopItemType.ITEM || shopItem.getType() == ShopItemType.COMMAND)) {
            // buyMore needs the global switch, the item's own switch and the shopguiplus.buymore
            // permission.
            if (Settings.enableBuyMoreGUI && shopItem.isEnableBuyMoreGUI() && PermissionManager.hasPermission(player, "shopguiplus.buymore")) {
                menuSettings.setInInventory("buyMore", inventory);
            }

            if (PermissionManager.hasPermission(player, "shopguiplus.buyfullinventory")) {
                GuiButton guiButton = menuSettings.getButton("buyFullInventory");
                if (guiButton != null) {
                    // Works on a copy, so the lore edits below leave the configured button's items
                    // and their placeholders unchanged for the next opening.
                    GuiButton newGuiButton = new GuiButton(guiButton);

                    // With no empty slot the inventoryFull state item is shown instead of the
                    // normal one.
                    ItemStack buttonItemStack = stacksRequiredForFullInventory == 0 ? newGuiButton.getState("inventoryFull") : newGuiButton.getItemStack();
                    ItemMeta itemMeta = buttonItemStack.getItemMeta();
                    List<String> lore = itemMeta.hasLore() ? itemMeta.getLore() : new ArrayList<>();
                    // %price% is for every empty slot filled with a full stack; e.g. 5 empty slots
                    // and a max stack size of 64 price 320 items.
                    lore.replaceAll(s ->
                            ChatUtils.fixColors(s
                                    .replace("%stacks%", String.valueOf(stacksRequiredForFullInventory))
                                    .replace("%price%", ChatUtils.formatCurrencyString(shop, shopItem.getBuyPriceForAmount(player, stacksRequiredForFullInventory * shopItem.getMaxStackSize())))
                            )
                    );

                    itemMeta.setLore(lore);

                    buttonItemStack.setItemMeta(itemMeta);
                    newGuiButton.setItemStack(buttonItemStack);
                    newGuiButton.setInInventory(inventory);
                }
            }
        } else if (actionType == ShopManager.ShopAction.SELL
            && shopItem.getType() != ShopItemType.COMMAND) {
            // sellMore needs the global switch, the item's switch and the shopguiplus.sellmore
            // permission; sellAll needs the global and shop switches.
            if ((Settings.enableSellMoreGUI && shopItem.isEnableSellMoreGUI()) && PermissionManager.hasPermission(player, "shopguiplus.sellmore")) {
                menuSettings.setInInventory("sellMore", inventory);
            }

            if (Settings.enableSellGUISellAll && shop.isEnableSellGUISellAll()) {
                menuSettings.setInInventory("sellAll", inventory);
            }
        }

        // Item on slot in gui
        inventory.setItem(menuSettings.getItemSlot(), itemStack);

        //Fill empty slots with the fill item
        for (int i = 0; i < inventory.getSize(); i++) {
            // Only null or air slots get a clone of the fill item; isSlotEmpty later treats slots
            // matching the fill item as empty too.
            if (inventory.getItem(i) == null || inventory.getItem(i).getType() == Material.AIR) {
                inventory.setItem(i, menuSettings.getFillItem().clone());
            }
        }

        setInventory(inventory);
        // Runs after setInventory, since handleAmountChange reads and writes the stored inventory;
        // this draws the step buttons and price lore for the starting amount.
        handleAmountChange(getItemAmount());
    }

    public void setItemAmount(PlayerData playerData, int amount) {
        playerData.setLastGuiClick(System.currentTimeMillis());

        // Both the stored stack and the stack read back from the item slot are changed, so
        // getItemAmount and the display agree.
        itemStack.setAmount(amount);

        // change item on gui
        inventory.getItem(Settings.amountSelectionGUISettings.getItemSlot()).setAmount(amount);

        handleAmountChange(amount);
    }

    private void loadLore() {
        // Without item meta or lore the saved lore is an empty list, so only the price lines are
        // shown.
        if (itemStack.hasItemMeta() && itemStack.getItemMeta().hasLore()) {
            originalLore = itemStack.getItemMeta().getLore();
        } else originalLore = new ArrayList<>();
    }
    
    public int getItemAmount() {
        return itemStack.getAmount();
    }

    private void handleAmountChange(int amount) {
        // Each step button is drawn while its move stays in range and blanked otherwise; the
        // isSlotEmpty checks stop a shown button from being redrawn or a blank one from being
        // blanked again. E.g. with max stack 64 and amount 60, set1, remove1, remove10, add1 and
        // set64 show while add10 is blank, since 60 > 54.
        int maxStackSize = getMaxStackSize();
        // set1 hides only at exactly 1, while remove1 also hides below 1.
        if (amount > 1 && isSlotEmpty(Settings.amountSelectionGUISettings.getButton("set1"))) {
            Settings.amountSelectionGUISettings.setInInventory("set1", inventory);
        } else if (amount == 1 && !isSlotEmpty(Settings.amountSelectionGUISettings.getButton("set1"))) {
            Settings.amountSelectionGUISettings.setBlankInInventory("set1", inventory);
        }

        if (amount > 1 && isSlotEmpty(Settings.amountSelectionGUISettings.getButton("remove1"))) {
            Settings.amountSelectionGUISettings.setInInventory("remove1", inventory);
        } else if (amount <= 1 && !isSlotEmpty(Settings.amountSelectionGUISettings.getButton("remove1"))) {
            Settings.amountSelectionGUISettings.setBlankInInventory("remove1", inventory);
        }

        if (amount > 10 && isSlotEmpty(Settings.amountSelectionGUISettings.getButton("remove10"))) {
            Settings.amountSelectionGUISettings.setInInventory("remove10", inventory);
        } else if (amount <= 10 && !isSlotEmpty(Settings.amountSelectionGUISettings.getButton("remove10"))) {
            Settings.amountSelectionGUISettings.setBlankInInventory("remove10", inventory);
        }

        if (amount < maxStackSize && isSlotEmpty(Settings.amountSelectionGUISettings.getButton("add1"))) {
            Settings.amountSelectionGUISettings.setInInventory("add1", inventory);
        } else if (amount >= maxStackSize && !isSlotEmpty(Settings.amountSelectionGUISettings.getButton("add1"))) {
            Settings.amountSelectionGUISettings.setBlankInInventory("add1", inventory);
        }

        if (amount <= (maxStackSize - 10) && isSlotEmpty(Settings.amountSelectionGUISettings.getButton("add10"))) {
            Settings.amountSelectionGUISettings.setInInventory("add10", inventory);
        } else if (amount > (maxStackSize - 10) && !isSlotEmpty(Settings.amountSelectionGUISettings.getButton("add10"))) {
            Settings.amountSelectionGUISettings.setBlankInInventory("add10", inventory);
        }

        // Only max stack sizes of 16 and 64 get a set button; other sizes get neither set16 nor
        // set64.
        if(maxStackSize == 16){
            if (amount < 16 && isSlotEmpty(Settings.amountSelectionGUISettings.getButton("set16"))) {
                Settings.amountSelectionGUISettings.setInInventory("set16", inventory);
            } else if (amount == 16 && !isSlotEmpty(Settings.amountSelectionGUISettings.getButton("set16"))) {
                Settings.amountSelectionGUISettings.setBlankInInventory("set16", inventory);
            }
        } else if(maxStackSize == 64){
            if (amount < 64 && isSlotEmpty(Settings.amountSelectionGUISettings.getButton("set64"))) {
                Settings.amountSelectionGUISettings.setInInventory("set64", inventory);
            } else if (amount == 64 && !isSlotEmpty(Settings.amountSelectionGUISettings.getButton("set64"))) {
                Settings.amountSelectionGUISettings.setBlankInInventory("set64", inventory);
            }
        }

        //Display buy/sell price lore on the item and the confirm button
        if (actionType == ShopManager.ShopAction.BUY
                || actionType == ShopManager.ShopAction.SELL) {
            // %buy% and %sell% both get the same price string, chosen by the action.
            boolean isBuy = actionType == ShopManager.ShopAction.BUY;

            ItemStack displayedItemStack = inventory.getItem(Settings.amountSelectionGUISettings.getItemSlot());
            ItemMeta itemMeta = displayedItemStack.getItemMeta();
            // Starting from originalLore each time stops the price lines from piling up over
            // repeated changes.
            List<String> lore = new ArrayList<>(originalLore);
            lore.addAll(isBuy ? Settings.shopItemLoreFormatItemBuyGUI : Settings.shopItemLoreFormatItemSellGUI);
            // Price is for the current amount, e.g. amount 10 shows the buy or sell price for 10
            // items.
            String priceString = isBuy ? ChatUtils.formatCurrencyString(shop, shopItem.getBuyPriceForAmount(player, amount)) : ChatUtils.formatCurrencyString(shop, shopItem.getSellPriceForAmount(player, amount));
            lore.replaceAll(s ->
                    ChatUtils.fixColors(s.replace("%amount%", String.valueOf(amount))
                            .replace("%buy%", priceString)
                            .replace("%sell%", priceString)
                    )
            );
            itemMeta.setLore(lore);
            inventory.getItem(Settings.amountSelectionGUISettings.getItemSlot()).setItemMeta(itemMeta);

            // CONFIRM BUTTON
            GuiButton button = Settings.amountSelectionGUISettings.getButton("confirm");
            // Reads the configured confirm button, whose meta still holds %price% and %amount%,
            // and writes the filled meta onto the stack in its inventory slot.
            ItemMeta confirmItemMeta = button.getItemStack().getItemMeta();
            String confirmDisplayName = ChatUtils.fixColors(confirmItemMeta.getDisplayName()
                    .replace("%price%", priceString).replace("%amount%", String.valueOf(amount)));
            List<String> confirmLore = new ArrayList<>();
            if (confirmItemMeta.getLore() != null) {
                confirmLore.addAll(confirmItemMeta.getLore());
            }
            confirmLore.replaceAll(s ->
                    ChatUtils.fixColors(s.replace("%price%", priceString)
                            .replace("%amount%", String.valueOf(amount))
                    )
            );
            confirmItemMeta.setDisplayName(confirmDisplayName);
            confirmItemMeta.setLore(confirmLore);
            inventory.getItem(button.getSlot()).setItemMeta(confirmItemMeta);
        }
        
        //Set on sellAll button %sell%
        if (actionType == ShopManager.ShopAction.SELL) {
            if (Settings.enableSellGUISellAll && shop.isEnableSellGUISellAll()) {
                GuiButton sellAllButton = Settings.amountSelectionGUISettings.getButton("sellAll");
                // A missing button or a negative slot skips the sell-all lore.
                if (sellAllButton != null && sellAllButton.getSlot() >= 0) {
                    int availableStacks = 0;
                    double sellPrice;
                    // In this mode the price is per single item times every matching item the
                    // player holds, matched by the item's compare flags and the sell-all armor and
                    // off-hand exclusions, the off-hand one only from 1.9 on; e.g. sell price 32
                    // for an original stack of 16 is 2 each, so 50 held items give 100.
                    if(Settings.allowAllSellAllStackSizes){
                        sellPrice = (shopItem.getSellPrice(player) / shopItem.getOriginalStackSize())
                                * InventoryUtils.getPlayersItemAmount(player, getItemStack(), shopItem.isCompareMeta(), shopItem.isCompareModel(),
                                        shopItem.isCompareDamage(), shopItem.isCompareNbt(), shopItem.isCompareRepairCost(),
                                        Settings.sellAllExcludeArmorSlots, Settings.sellAllExcludeOffHand && NmsUtils.isNmsVersionAtLeast(NmsVersion.v1_9));
                    } else {
                        // Otherwise only whole multiples of the chosen amount count: 50 held at
                        // amount 16 is 3 stacks by integer division, and with sell price 32 per
                        // original stack of 16 the price is 32 × 16 / 16 × 3 = 96.
                        availableStacks = InventoryUtils.getPlayersItemAmount(player, getItemStack(), shopItem.isCompareMeta(), shopItem.isCompareModel(),
                                shopItem.isCompareDamage(), shopItem.isCompareNbt(), shopItem.isCompareRepairCost(),
                                Settings.sellAllExcludeArmorSlots, Settings.sellAllExcludeOffHand && NmsUtils.isNmsVersionAtLeast(NmsVersion.v1_9)) / getItemStack().getAmount();
                        sellPrice = ((shopItem.getSellPrice(player) * getItemStack().getAmount()) / shopItem.getOriginalStackSize()) * availableStacks;
                    }

                    ItemMeta itemMeta = inventory.getItem(sellAllButton.getSlot()).getItemMeta();
                    List<String> lore = new ArrayList<>(Settings.shopItemLoreFormatItemSellGUISellAll);
                    for (int i = 0; i < lore.size(); i++) {
                        // When whole stacks are counted and none are held, %sell% shows - instead
                        // of a price.
                        if (!Settings.allowAllSellAllStackSizes && availableStacks <= 0) {
                            lore.set(i, ChatUtils.fixColors(lore.get(i)
                                    .replace("%sell%", "-")
                            ));
                        } else {
                            lore.set(i, ChatUtils.fixColors(lore.get(i)
                                    .replace("%sell%", ChatUtils.formatCurrencyString(shop, sellPrice))
                            ));
                        }
                    }
                    itemMeta.setLore(lore);
                    inventory.getItem(sellAllButton.getSlot()).setItemMeta(itemMeta);
                }
            }
        }
    }

    private boolean isSlotEmpty(GuiButton guiButton) {
        // A null button maps to slot -1, which never counts as empty.
        return isSlotEmpty(guiButton != null ? guiButton.getSlot() : -1);
    }

    private boolean isSlotEmpty(int slot) {
        // A slot counts as empty when it is non-negative and holds nothing, air, or an item equal
        // to the fill item under all five compare flags.
        return slot >= 0 && ((inventory.getItem(slot) == null || inventory.getItem(slot).getType() == Material.AIR)
                || ItemUtils.compareItemStacks(inventory.getItem(slot), Settings.amountSelectionGUISettings.getFillItem(),
                true, true, true, true, true));
    }

    @Deprecated
    public int getMaxStackSize() {
        // Delegates to the shop item; handleAmountChange uses it as the upper bound for the add
        // and set buttons.
        return shopItem.getMaxStackSize();
    }
}
