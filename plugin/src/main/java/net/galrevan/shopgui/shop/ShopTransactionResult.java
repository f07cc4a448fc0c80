/*
 * Bundles what a shop buy or sell attempt produced: the action, the outcome, the item, the player,
 * the quantity and the price. Callers then read the whole result as one object instead of separate
 * values.
 */
package net.galrevan.shopgui.shop;

import net.galrevan.shopgui.shop.item.ShopItem;

import org.bukkit.entity.Player;

/**
 * Immutable record of one buy or sell attempt. All fields are final and set only in the
 * constructor.
 */
public class ShopTransactionResult {

    private final ShopManager.ShopAction shopAction;
    /**
     * Compare with SUCCESS to tell whether the attempt went through; any other constant gives the
     * reason it did not.
     */
    private final ShopTransactionResultType result;
    private final ShopItem shopItem;
    private final Player player;
    /**
     * The constructor does no checks, so a zero or negative amount or price is kept exactly as the
     * caller passed it.
     */
    private final int amount;
    private final double price;

    /**
     * Any argument may be null; it is stored as given and returned unchanged by its getter.
     */
    public ShopTransactionResult(ShopManager.ShopAction shopAction, ShopTransactionResultType result, ShopItem shopItem, Player player, int amount, double price) {
        this.shopAction = shopAction;
        this.result = result;
        this.shopItem = shopItem;
        this.player = player;
        this.amount = amount;
        this.price = price;
    }

    public ShopManager.ShopAction getShopAction() {
        return shopAction;
    }

    public ShopTransactionResultType getResult() {
        return result;
    }

    public ShopItem getShopItem() {
        return shopItem;
    }

    public Player getPlayer() {
        return player;
    }

    public int getAmount() {
        return amount;
    }

    public double getPrice() {
        return price;
    }

    /**
     * SUCCESS is the only success value; every other constant names the reason an attempt failed.
     */
    public enum ShopTransactionResultType {
        SUCCESS,
        FAILURE_CANCELLED,
        FAILURE_NO_MONEY,
        FAILURE_NO_ITEMS,
        FAILURE_FULL_INVENTORY,
        FAILURE_ENCHANTMENT_INAPPLICABLE,
        FAILURE_ENCHANTMENT_ALREADY_APPLIED,
        FAILURE_ENCHANTMENT_MAX_AMOUNT,
        FAILURE_ENCHANTMENT_LEVEL_DIFF,
        FAILURE_ENCHANTMENT_TOO_MANY_ITEMS,
        FAILURE_PERMISSION_DISABLED,
        FAILURE_PERMISSION_ALREADY_HAVE;
    }
}
