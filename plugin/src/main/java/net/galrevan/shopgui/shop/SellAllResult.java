/*
 * Collects, per shop item, the quantity sold and the money earned in one sell-all pass. Callers
 * start it with a first amount and add later amounts through the increment methods.
 */
package net.galrevan.shopgui.shop;

import net.galrevan.shopgui.shop.item.ShopItem;

/**
 * Running totals of one shop item for one sell-all pass.
 */
public class SellAllResult {
    private ShopItem shopItem;
    private int quantity;
    private double price;

    public SellAllResult(ShopItem shopItem, int quantity, double price) {
        this.shopItem = shopItem;
        this.quantity = quantity;
        this.price = price;
    }

    public ShopItem getShopItem() {
        return shopItem;
    }

    /**
     * Reads through the item on each call, so the shop item and its shop must be set.
     */
    public String getShopId() {
        return shopItem.getShop().getId();
    }

    public int getQuantity() {
        return quantity;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    /**
     * Adds to the total instead of replacing it, so 64 and then 32 gives 96.
     */
    public void incrementQuantity(int quantity) {
        this.quantity += quantity;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public void incrementPrice(double price) {
        this.price += price;
    }
}
