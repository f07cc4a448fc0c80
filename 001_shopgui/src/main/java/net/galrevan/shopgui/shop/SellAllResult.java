package net.galrevan.shopgui.shop;

/**
 * Running per-shop totals for one sell-all pass.
 */
public class SellAllResult {
    private String shopId;
    private int quantity;
    private double price;

    public SellAllResult(String shopId, int quantity, double price) {
        this.shopId = shopId;
        this.quantity = quantity;
        this.price = price;
    }

    public String getShopId() {
        return shopId;
    }

    public int getQuantity() {
        return quantity;
    }

    /**
     * Adds to the total rather than replacing it; an int sum past Integer.MAX_VALUE wraps
     * negative.
     */
    public void incrementQuantity(int quantity) {
        this.quantity += quantity;
    }

    public double getPrice() {
        return price;
    }

    public void incrementPrice(double price) {
        this.price += price;
    }
}
