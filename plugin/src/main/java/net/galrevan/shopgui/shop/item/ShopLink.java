package net.galrevan.shopgui.shop.item;

/**
 * The shop and page a shop link item opens.
 */
public class ShopLink {

    private String shopId;
    private int page;

    public ShopLink(String shopId, int page) {
        this.shopId = shopId;
        this.page = page;
    }

    public String getShopId() {
        return shopId;
    }

    public int getPage() {
        return page;
    }
}
