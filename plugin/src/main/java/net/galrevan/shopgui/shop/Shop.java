package net.galrevan.shopgui.shop;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.galrevan.shopgui.ShopGuiPlugin;
import net.galrevan.shopgui.config.Lang;
import net.galrevan.shopgui.config.Settings;
import net.galrevan.shopgui.economy.EconomyType;
import net.galrevan.shopgui.gui.click.GuiClickActions;
import net.galrevan.shopgui.gui.element.button.GuiButton;
import net.galrevan.shopgui.permission.PermissionManager;
import net.galrevan.shopgui.provider.economy.EconomyProvider;
import net.galrevan.shopgui.shop.item.ShopItem;
import net.galrevan.shopgui.shop.item.ShopItemType;
import net.galrevan.shopgui.util.ItemUtils;

import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

/**
 * One shop from the shop config: its pages, items, buttons and settings. Settings a shop does
 * not set itself come from config.yml through ShopManager.
 */
public class Shop {

    private String id;
    private String name;
    private Map<Integer, String> namesPerPage;
    private int size;
    /**
     * Null means the default economy.
     */
    private EconomyType economyType;
    private ItemStack fillItem;
    private GuiClickActions guiClickActions;
    private List<String> worldsWhitelist;
    private List<String> worldsBlacklist;

    private List<ShopItem> shopItems = new ArrayList<>();

    private GuiButton buttonGoBack = Settings.buttonGoBack;
    private GuiButton buttonPreviousPage = Settings.buttonPreviousPage;
    private GuiButton buttonNextPage = Settings.buttonNextPage;

    private boolean denyDirectAccess;
    private boolean enablePerItemPermissions;
    private boolean enableBuyGUI;
    private boolean enableSellGUI;
    private boolean enableBuyMoreGUI;
    private boolean enableSellMoreGUI;
    private boolean enableSellGUISellAll;

    /**
     * Null means the message from Lang is used.
     */
    private String messageBuy;
    private String messageSell;
    private String messageSellAll;
    private String messageCannotAfford;

    public Shop(String id, String name, Map<Integer, String> namesPerPage, int size, EconomyType economyType, ItemStack fillItem, GuiClickActions guiClickActions, List<String> worldsWhitelist, List<String> worldsBlacklist) {
        this.id = id;
        this.name = name;
        this.namesPerPage = namesPerPage;
        this.size = size;
        this.economyType = economyType;
        this.fillItem = fillItem;
        this.guiClickActions = guiClickActions;
        this.worldsWhitelist = worldsWhitelist;
        this.worldsBlacklist = worldsBlacklist;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    /**
     * The name set for the page under namePerPage, otherwise the shop's name.
     */
    public String getName(int page) {
        return namesPerPage.getOrDefault(page, name);
    }

    public int getSize() {
        return size;
    }

    /**
     * The highest page any item is on, at least 1.
     */
    public int getPages() {
        int pages = 1;
        for (ShopItem shopItem : shopItems) {
            pages = Math.max(pages, shopItem.getPage());
        }
        return pages;
    }

    public ItemStack getFillItem() {
        return fillItem;
    }

    public GuiClickActions getGuiClickActions() {
        return guiClickActions;
    }

    public List<String> getWorldsWhitelist() {
        return worldsWhitelist;
    }

    public List<String> getWorldsBlacklist() {
        return worldsBlacklist;
    }

    /**
     * The provider of the shop's economy, or the default provider when the shop sets none.
     */
    public EconomyProvider getEconomyProvider() {
        return ShopGuiPlugin.getInstance().getEconomyManager().getEconomyProvider(economyType);
    }

    public List<ShopItem> getShopItems() {
        return shopItems;
    }

    public void setShopItems(List<ShopItem> shopItems) {
        this.shopItems = shopItems;
    }

    /**
     * The first item with the ID, or null. An item placed on several pages or slots has one entry
     * per place, all with the same ID.
     */
    public ShopItem getShopItem(String itemId) {
        for (ShopItem shopItem : shopItems) {
            if (shopItem.getId().equals(itemId)) {
                return shopItem;
            }
        }
        return null;
    }

    /**
     * The first item at the page and slot, or null.
     */
    public ShopItem getShopItem(int page, int slot) {
        for (ShopItem shopItem : shopItems) {
            if (shopItem.getPage() == page && shopItem.getSlot() == slot) {
                return shopItem;
            }
        }
        return null;
    }

    /**
     * The first item the player can sell the stack as: an ITEM entry the player has access to,
     * matching the stack by its comparison flags, with a sell price for the player of at least 0.
     * With strictly set, free items (sell price 0) are skipped too. Null when none matches.
     */
    public ShopItem findShopItem(Player player, ItemStack itemStack, boolean strictly) {
        for (ShopItem shopItem : shopItems) {
            if (!matches(shopItem, itemStack) || !hasAccessToItem(player, shopItem, false)) continue;
            if (!isSellPriceAccepted(shopItem.getSellPrice(player), strictly)) continue;

            return shopItem;
        }
        return null;
    }

    /**
     * Same as the player variant, with the base sell prices and no access check.
     */
    public ShopItem findShopItem(ItemStack itemStack, boolean strictly) {
        for (ShopItem shopItem : shopItems) {
            if (!matches(shopItem, itemStack)) continue;
            if (!isSellPriceAccepted(shopItem.getSellPrice(), strictly)) continue;

            return shopItem;
        }
        return null;
    }

    /**
     * Every ITEM entry the player has access to that matches the stack, whatever its prices.
     */
    public List<ShopItem> findShopItems(Player player, ItemStack itemStack) {
        List<ShopItem> foundShopItems = new ArrayList<>();
        for (ShopItem shopItem : shopItems) {
            if (matches(shopItem, itemStack) && hasAccessToItem(player, shopItem, false)) {
                foundShopItems.add(shopItem);
            }
        }
        return foundShopItems;
    }

    private boolean matches(ShopItem shopItem, ItemStack itemStack) {
        return shopItem.getType() == ShopItemType.ITEM
                && ItemUtils.compareItemStacks(itemStack, shopItem.getItem(), shopItem.isCompareMeta(), shopItem.isCompareModel(),
                        shopItem.isCompareDamage(), shopItem.isCompareNbt(), shopItem.isCompareRepairCost());
    }

    private boolean isSellPriceAccepted(double sellPrice, boolean strictly) {
        return strictly ? sellPrice > 0 : sellPrice >= 0;
    }

    /**
     * Access to the shop needs the permission shopguiplus.shops.<shop ID>.
     */
    public boolean hasAccess(Player player) {
        return PermissionManager.hasPermission(player, "shopguiplus.shops." + id);
    }

    /**
     * With per-item permissions enabled the player needs shopguiplus.shops.<shop ID>.<item ID>,
     * and always every one of the item's required permissions. With sendMessage set, a player
     * without access gets MSG_ITEM_NOACCESS.
     */
    public boolean hasAccessToItem(Player player, ShopItem shopItem, boolean sendMessage) {
        boolean hasAccess = !enablePerItemPermissions || PermissionManager.hasPermission(player, "shopguiplus.shops." + id + "." + shopItem.getId());

        for (String requiredPermission : shopItem.getRequiredPermissions()) {
            if (!PermissionManager.hasPermission(player, requiredPermission)) {
                hasAccess = false;
            }
        }

        if (!hasAccess && sendMessage) {
            player.sendMessage(Lang.MSG_ITEM_NOACCESS.toMsg());
        }
        return hasAccess;
    }

    public GuiButton getButtonGoBack() {
        return buttonGoBack;
    }

    public void setButtonGoBack(GuiButton buttonGoBack) {
        this.buttonGoBack = buttonGoBack;
    }

    public GuiButton getButtonPreviousPage() {
        return buttonPreviousPage;
    }

    public void setButtonPreviousPage(GuiButton buttonPreviousPage) {
        this.buttonPreviousPage = buttonPreviousPage;
    }

    public GuiButton getButtonNextPage() {
        return buttonNextPage;
    }

    public void setButtonNextPage(GuiButton buttonNextPage) {
        this.buttonNextPage = buttonNextPage;
    }

    public boolean isDenyDirectAccess() {
        return denyDirectAccess;
    }

    public void setDenyDirectAccess(boolean denyDirectAccess) {
        this.denyDirectAccess = denyDirectAccess;
    }

    public boolean isEnablePerItemPermissions() {
        return enablePerItemPermissions;
    }

    public void setEnablePerItemPermissions(boolean enablePerItemPermissions) {
        this.enablePerItemPermissions = enablePerItemPermissions;
    }

    public boolean isEnableBuyGUI() {
        return enableBuyGUI;
    }

    public void setEnableBuyGUI(boolean enableBuyGUI) {
        this.enableBuyGUI = enableBuyGUI;
    }

    public boolean isEnableSellGUI() {
        return enableSellGUI;
    }

    public void setEnableSellGUI(boolean enableSellGUI) {
        this.enableSellGUI = enableSellGUI;
    }

    public boolean isEnableBuyMoreGUI() {
        return enableBuyMoreGUI;
    }

    public void setEnableBuyMoreGUI(boolean enableBuyMoreGUI) {
        this.enableBuyMoreGUI = enableBuyMoreGUI;
    }

    public boolean isEnableSellMoreGUI() {
        return enableSellMoreGUI;
    }

    public void setEnableSellMoreGUI(boolean enableSellMoreGUI) {
        this.enableSellMoreGUI = enableSellMoreGUI;
    }

    public boolean isEnableSellGUISellAll() {
        return enableSellGUISellAll;
    }

    public void setEnableSellGUISellAll(boolean enableSellGUISellAll) {
        this.enableSellGUISellAll = enableSellGUISellAll;
    }

    public String getMessageBuy() {
        return messageBuy;
    }

    public void setMessageBuy(String messageBuy) {
        this.messageBuy = messageBuy;
    }

    public String getMessageSell() {
        return messageSell;
    }

    public void setMessageSell(String messageSell) {
        this.messageSell = messageSell;
    }

    public String getMessageSellAll() {
        return messageSellAll;
    }

    public void setMessageSellAll(String messageSellAll) {
        this.messageSellAll = messageSellAll;
    }

    public String getMessageCannotAfford() {
        return messageCannotAfford;
    }

    public void setMessageCannotAfford(String messageCannotAfford) {
        this.messageCannotAfford = messageCannotAfford;
    }
}
