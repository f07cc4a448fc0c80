/*
 * Holds everything configured for one shop entry and turns its base prices into prices for a given
 * player. The three value constructors chain, each setting more fields, while the copy constructor
 * duplicates every field so one configured entry can be placed again; all other settings arrive
 * through setters afterwards. getBuyPrice(Player) and getSellPrice(Player) pass the base price
 * through getPlayerPrice. That method multiplies in the command modifier from the player's data
 * and the permission modifier from the price modifier manager, as Settings.priceModifiersType
 * selects, then rounds once. The per-amount methods divide that stack price by originalStackSize
 * and multiply by the amount.
 */
package net.galrevan.shopgui.shop.item;

import java.util.ArrayList;
import java.util.List;

import net.galrevan.shopgui.ShopGuiPlugin;
import net.galrevan.shopgui.config.Settings;
import net.galrevan.shopgui.gui.element.special.GuiSpecialElement;
import net.galrevan.shopgui.modifier.PriceModifierActionType;
import net.galrevan.shopgui.modifier.permission.PermissionPriceModifier;
import net.galrevan.shopgui.shop.Shop;

import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

/**
 * One entry of a shop at one page and slot. Prices are those of the original stack (the item's
 * configured amount); a negative price means the item cannot be bought or sold.
 */
public class ShopItem {

    /**
     * Passed with this entry to both modifier lookups, so each can choose modifiers for this shop
     * and entry.
     */
    private Shop shop;
    private String id;
    /**
     * Shop.matches only compares stacks against ITEM entries, so entries of other types are never
     * found when selling.
     */
    private ShopItemType type;

    /**
     * Shop compares offered stacks against this stack, and getMaxStackSize asks Settings about it
     * when no cap is set.
     */
    private ItemStack item;
    private ItemStack placeholder;
    /**
     * Starts at 1, the floor Shop.getPages uses, so an entry never given a page counts as being on
     * the first.
     */
    private int page = 1;
    private int slot;
    private boolean unstack;
    private boolean stacked;
    /**
     * Both prices start at -1, so an entry built without prices can be neither bought nor sold,
     * and getPlayerPrice hands the -1 back untouched.
     */
    private double buyPrice = -1;
    private double sellPrice = -1;
    /**
     * Divisor of the per-amount prices, so it must not be 0; starts at 1 and is replaced by the
     * stack's amount or by the full constructor's argument.
     */
    private int originalStackSize = 1;
    /**
     * -1 when the shop config sets no cap, so the size from Settings applies.
     */
    private int itemStackSizeCappedAt = -1;

    private boolean stripMeta;
    /**
     * These five flags are passed in this order to ItemUtils.compareItemStacks by Shop.matches
     * when a stack is matched against this entry.
     */
    private boolean compareMeta;
    private boolean compareModel;
    private boolean compareDamage;
    private boolean compareNbt;
    private boolean compareRepairCost;

    /**
     * Separate from requiredPermissions, which is the list Shop.hasAccessToItem checks.
     */
    private List<ShopItemPermission> permissions = new ArrayList<>();
    private boolean force;

    private Enchantment enchantment;
    private int enchantmentLevel;
    private int enchantmentStackSizeLimit;

    private List<String> commands = new ArrayList<>();
    private boolean requireInventorySpace;
    private boolean runSingleCommand;
    private boolean runCommandsAsBuyer;
    private int commandsLimit;

    private ShopLink shopLink;
    private GuiSpecialElement specialElement;

    private boolean closeGuiOnClick;
    private boolean enableBuyGUI;
    private boolean enableSellGUI;
    private boolean enableBuyMoreGUI;
    private boolean enableSellMoreGUI;

    /**
     * Null means the message from Lang is used.
     */
    private String messageBuy;
    private String messageSell;
    private String messageSellAll;
    private String messageCannotAfford;

    /**
     * Checked by Shop.hasAccessToItem even when the shop's per-item permissions are off.
     */
    private List<String> requiredPermissions = new ArrayList<>();
    /**
     * The command lists all start empty rather than null, so they can be iterated without a check
     * unless a setter stores null.
     */
    private List<String> commandsOnClick = new ArrayList<>();
    private List<String> commandsOnClickConsole = new ArrayList<>();
    private List<String> commandsOnBuy = new ArrayList<>();
    private List<String> commandsOnBuyConsole = new ArrayList<>();
    private List<String> commandsOnSell = new ArrayList<>();
    private List<String> commandsOnSellConsole = new ArrayList<>();

    /**
     * An item with no stack and no prices, such as a special or dummy item.
     */
    public ShopItem(Shop shop, String id, ShopItemType type) {
        this.shop = shop;
        this.id = id;
        this.type = type;
    }

    /**
     * An item with a stack but no prices, such as a shop link.
     */
    public ShopItem(Shop shop, String id, ShopItemType type, ItemStack item) {
        this(shop, id, type);
        this.item = item;
        // From here on each price covers the stack's own amount, e.g. a stack of 16 priced at 40
        // makes 40 the price of 16 items; item must be non-null.
        this.originalStackSize = item.getAmount();
    }

    public ShopItem(Shop shop, String id, ShopItemType type, ItemStack item, boolean unstack, boolean stacked, int page, double buyPrice, double sellPrice, int originalStackSize) {
        // Chains through the item constructor, so item must be non-null here as well.
        this(shop, id, type, item);
        this.unstack = unstack;
        this.stacked = stacked;
        this.page = page;
        this.buyPrice = buyPrice;
        this.sellPrice = sellPrice;
        // Assigned after the chained constructor set it from item.getAmount(), so the argument
        // wins: with a stack of 1 and 64 passed, prices cover 64 items.
        this.originalStackSize = originalStackSize;
    }

    /**
     * A copy with all the same settings, for placing one configured item at another page and slot.
     * Stacks and lists are shared with the original.
     */
    public ShopItem(ShopItem shopItem) {
        // Copies field by field rather than through the chained constructors, so originalStackSize
        // keeps the source's value instead of being reread from the stack.
        this.shop = shopItem.shop;
        this.id = shopItem.id;
        this.type = shopItem.type;
        this.buyPrice = shopItem.buyPrice;
        this.sellPrice = shopItem.sellPrice;
        this.item = shopItem.item;
        this.placeholder = shopItem.placeholder;
        // Page and slot are copied unchanged, so the copy needs setPage and setSlot; left as is,
        // Shop.getShopItem(page, slot) would return whichever entry comes first in the list.
        this.page = shopItem.page;
        this.slot = shopItem.slot;
        this.unstack = shopItem.unstack;
        this.stacked = shopItem.stacked;
        this.originalStackSize = shopItem.originalStackSize;
        this.itemStackSizeCappedAt = shopItem.itemStackSizeCappedAt;
        this.stripMeta = shopItem.stripMeta;
        this.compareMeta = shopItem.compareMeta;
        this.compareModel = shopItem.compareModel;
        this.compareDamage = shopItem.compareDamage;
        this.compareNbt = shopItem.compareNbt;
        this.compareRepairCost = shopItem.compareRepairCost;
        // List fields are shared, not copied: adding to a list through one entry shows up in every
        // copy, while a setter only rebinds the field on the entry it is called on.
        this.permissions = shopItem.permissions;
        this.force = shopItem.force;
        this.enchantment = shopItem.enchantment;
        this.enchantmentLevel = shopItem.enchantmentLevel;
        this.enchantmentStackSizeLimit = shopItem.enchantmentStackSizeLimit;
        this.commands = shopItem.commands;
        this.requireInventorySpace = shopItem.requireInventorySpace;
        this.runSingleCommand = shopItem.runSingleCommand;
        this.runCommandsAsBuyer = shopItem.runCommandsAsBuyer;
        this.commandsLimit = shopItem.commandsLimit;
        this.shopLink = shopItem.shopLink;
        this.specialElement = shopItem.specialElement;
        this.closeGuiOnClick = shopItem.closeGuiOnClick;
        this.enableBuyGUI = shopItem.enableBuyGUI;
        this.enableSellGUI = shopItem.enableSellGUI;
        this.enableBuyMoreGUI = shopItem.enableBuyMoreGUI;
        this.enableSellMoreGUI = shopItem.enableSellMoreGUI;
        this.messageBuy = shopItem.messageBuy;
        this.messageSell = shopItem.messageSell;
        this.messageSellAll = shopItem.messageSellAll;
        this.messageCannotAfford = shopItem.messageCannotAfford;
        this.requiredPermissions = shopItem.requiredPermissions;
        this.commandsOnClick = shopItem.commandsOnClick;
        this.commandsOnClickConsole = shopItem.commandsOnClickConsole;
        this.commandsOnBuy = shopItem.commandsOnBuy;
        this.commandsOnBuyConsole = shopItem.commandsOnBuyConsole;
        this.commandsOnSell = shopItem.commandsOnSell;
        this.commandsOnSellConsole = shopItem.commandsOnSellConsole;
    }

    public Shop getShop() {
        return shop;
    }

    public String getId() {
        return id;
    }

    public ShopItemType getType() {
        return type;
    }

    /**
     * The base buy price of the original stack.
     */
    public double getBuyPrice() {
        // Raw configured value, with no modifiers or rounding applied.
        return buyPrice;
    }

    /**
     * The base sell price of the original stack.
     */
    public double getSellPrice() {
        // Shop.findShopItem(ItemStack, boolean) accepts the entry when this is at least 0, or
        // above 0 when strict; -1 always rejects it.
        return sellPrice;
    }

    /**
     * The buy price of the original stack for this player, with the player's price modifiers
     * applied. A negative base price is returned as it is.
     */
    public double getBuyPrice(Player player) {
        // Same path as the sell price, with BUY as the action passed to both modifier lookups.
        return getPlayerPrice(player, buyPrice, PriceModifierActionType.BUY);
    }

    /**
     * Shop.findShopItem(Player, ...) accepts an entry only when this is at least 0, or above 0
     * when strict.
     */
    public double getSellPrice(Player player) {
        return getPlayerPrice(player, sellPrice, PriceModifierActionType.SELL);
    }

    /**
     * The player's buy price for the given number of items, e.g. 16 items of a stack of 64 priced
     * at 100 cost 25.
     */
    public double getBuyPriceForAmount(Player player, int amount) {
        // Divides in double arithmetic before multiplying, so no integer truncation occurs; the
        // result is not rounded again, and a negative stack price stays negative, e.g. -1 for 16
        // of 64 gives -0.25.
        return getBuyPrice(player) / originalStackSize * amount;
    }

    /**
     * Same scaling as the buy variant: a sell price of 10 for a stack of 64 gives 1.25 for 8
     * items.
     */
    public double getSellPriceForAmount(Player player, int amount) {
        return getSellPrice(player) / originalStackSize * amount;
    }

    /**
     * Settings.priceModifiersType selects the modifiers applied: the command modifier from the
     * player's data, the permission modifier the player holds (none when null), or both, multiplied
     * together. The result is rounded by Settings.parsePrice. The player's data must be loaded.
     */
    private double getPlayerPrice(Player player, double basePrice, PriceModifierActionType actionType) {
        // Returning before any modifier keeps the -1 marker exact, so callers can still tell an
        // unavailable price by its sign.
        if (basePrice < 0) {
            return basePrice;
        }

        double price = basePrice;
        ShopGuiPlugin main = ShopGuiPlugin.getInstance();

        // Each branch tests with !=, so COMMAND applies only the first factor, PERMISSION only the
        // second, and any other type applies both, e.g. base 100 with a command factor of 1.5 and
        // a permission factor of 0.8 gives 120.
        if (Settings.priceModifiersType != Settings.PriceModifierType.PERMISSION) {
            price *= main.getPlayerManager().getPlayerData(player).getPriceModifiers().getModifier(shop, this, actionType);
        }

        if (Settings.priceModifiersType != Settings.PriceModifierType.COMMAND) {
            PermissionPriceModifier permissionPriceModifier = main.getPriceModifierManager().getPlayersPriceModifier(player, shop, this, actionType);
            // Null when the player holds no matching permission modifier; the price then keeps
            // only what the command step gave, or the base price.
            if (permissionPriceModifier != null) {
                price *= permissionPriceModifier.getValue();
            }
        }

        // Rounded once after both factors, not after each, so the intermediate product keeps full
        // precision.
        return Settings.parsePrice(price);
    }

    /**
     * The item's own cap (maxStackSize in the shop config) when set, otherwise the size from
     * Settings (a cap from config.yml or the item's maximum stack size).
     */
    public int getMaxStackSize() {
        // Only a positive cap counts: the unset -1, or 0, falls through to Settings; a cap of 16
        // gives 16 whatever the item allows.
        return itemStackSizeCappedAt > 0 ? itemStackSizeCappedAt : Settings.getMaxStackSize(item);
    }

    public ItemStack getItem() {
        return item;
    }

    public void setItem(ItemStack item) {
        this.item = item;
    }

    public ItemStack getPlaceholder() {
        return placeholder;
    }

    public void setPlaceholder(ItemStack placeholder) {
        this.placeholder = placeholder;
    }

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public int getSlot() {
        return slot;
    }

    public void setSlot(int slot) {
        this.slot = slot;
    }

    public boolean isUnstack() {
        return unstack;
    }

    public boolean isStacked() {
        return stacked;
    }

    public int getOriginalStackSize() {
        return originalStackSize;
    }

    /**
     * A value of 0 or less makes getMaxStackSize fall back to Settings.
     */
    public void setItemStackSizeCappedAt(int itemStackSizeCappedAt) {
        this.itemStackSizeCappedAt = itemStackSizeCappedAt;
    }

    public boolean isStripMeta() {
        return stripMeta;
    }

    public void setStripMeta(boolean stripMeta) {
        this.stripMeta = stripMeta;
    }

    public boolean isCompareMeta() {
        return compareMeta;
    }

    public void setCompareMeta(boolean compareMeta) {
        this.compareMeta = compareMeta;
    }

    public boolean isCompareModel() {
        return compareModel;
    }

    public void setCompareModel(boolean compareModel) {
        this.compareModel = compareModel;
    }

    public boolean isCompareDamage() {
        return compareDamage;
    }

    public void setCompareDamage(boolean compareDamage) {
        this.compareDamage = compareDamage;
    }

    public boolean isCompareNbt() {
        return compareNbt;
    }

    public void setCompareNbt(boolean compareNbt) {
        this.compareNbt = compareNbt;
    }

    public boolean isCompareRepairCost() {
        return compareRepairCost;
    }

    public void setCompareRepairCost(boolean compareRepairCost) {
        this.compareRepairCost = compareRepairCost;
    }

    public List<ShopItemPermission> getPermissions() {
        return permissions;
    }

    public void setPermissions(List<ShopItemPermission> permissions) {
        this.permissions = permissions;
    }

    public boolean isForce() {
        return force;
    }

    public void setForce(boolean force) {
        this.force = force;
    }

    public Enchantment getEnchantment() {
        return enchantment;
    }

    public void setEnchantment(Enchantment enchantment) {
        this.enchantment = enchantment;
    }

    public int getEnchantmentLevel() {
        return enchantmentLevel;
    }

    public void setEnchantmentLevel(int enchantmentLevel) {
        this.enchantmentLevel = enchantmentLevel;
    }

    public int getEnchantmentStackSizeLimit() {
        return enchantmentStackSizeLimit;
    }

    public void setEnchantmentStackSizeLimit(int enchantmentStackSizeLimit) {
        this.enchantmentStackSizeLimit = enchantmentStackSizeLimit;
    }

    public List<String> getCommands() {
        return commands;
    }

    public void setCommands(List<String> commands) {
        this.commands = commands;
    }

    public boolean isRequireInventorySpace() {
        return requireInventorySpace;
    }

    public void setRequireInventorySpace(boolean requireInventorySpace) {
        this.requireInventorySpace = requireInventorySpace;
    }

    public boolean isRunSingleCommand() {
        return runSingleCommand;
    }

    public void setRunSingleCommand(boolean runSingleCommand) {
        this.runSingleCommand = runSingleCommand;
    }

    public boolean isRunCommandsAsBuyer() {
        return runCommandsAsBuyer;
    }

    public void setRunCommandsAsBuyer(boolean runCommandsAsBuyer) {
        this.runCommandsAsBuyer = runCommandsAsBuyer;
    }

    public void setCommandsLimit(int commandsLimit) {
        this.commandsLimit = commandsLimit;
    }

    public ShopLink getShopLink() {
        return shopLink;
    }

    public void setShopLink(ShopLink shopLink) {
        this.shopLink = shopLink;
    }

    public GuiSpecialElement getSpecialElement() {
        return specialElement;
    }

    public void setSpecialElement(GuiSpecialElement specialElement) {
        this.specialElement = specialElement;
    }

    public boolean isCloseGuiOnClick() {
        return closeGuiOnClick;
    }

    public void setCloseGuiOnClick(boolean closeGuiOnClick) {
        this.closeGuiOnClick = closeGuiOnClick;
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

    /**
     * An empty list adds no requirement; Shop.hasAccessToItem denies access when the player lacks
     * any single entry.
     */
    public List<String> getRequiredPermissions() {
        return requiredPermissions;
    }

    /**
     * Rebinds the field only on this entry; copies made earlier with the copy constructor keep the
     * list they shared.
     */
    public void setRequiredPermissions(List<String> requiredPermissions) {
        this.requiredPermissions = requiredPermissions;
    }

    public List<String> getCommandsOnClick() {
        return commandsOnClick;
    }

    public void setCommandsOnClick(List<String> commandsOnClick) {
        this.commandsOnClick = commandsOnClick;
    }

    public List<String> getCommandsOnClickConsole() {
        return commandsOnClickConsole;
    }

    public void setCommandsOnClickConsole(List<String> commandsOnClickConsole) {
        this.commandsOnClickConsole = commandsOnClickConsole;
    }

    public List<String> getCommandsOnBuy() {
        return commandsOnBuy;
    }

    public void setCommandsOnBuy(List<String> commandsOnBuy) {
        this.commandsOnBuy = commandsOnBuy;
    }

    public List<String> getCommandsOnBuyConsole() {
        return commandsOnBuyConsole;
    }

    public void setCommandsOnBuyConsole(List<String> commandsOnBuyConsole) {
        this.commandsOnBuyConsole = commandsOnBuyConsole;
    }

    public List<String> getCommandsOnSell() {
        return commandsOnSell;
    }

    public void setCommandsOnSell(List<String> commandsOnSell) {
        this.commandsOnSell = commandsOnSell;
    }

    /**
     * Like the other command lists, returned as is, so a caller that modifies it changes it for
     * every copy sharing it.
     */
    public List<String> getCommandsOnSellConsole() {
        return commandsOnSellConsole;
    }

    public void setCommandsOnSellConsole(List<String> commandsOnSellConsole) {
        this.commandsOnSellConsole = commandsOnSellConsole;
    }
}
