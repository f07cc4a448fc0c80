/*
 * Keeps the state of an open shop GUI for one shop: the inventory of each page, keyed by page
 * number, and the page on show. It only stores and returns these values and, unlike the amount
 * dialogs, builds no inventory in its constructor.
 */
package net.galrevan.shopgui.gui.gui;

import java.util.Map;

import net.galrevan.shopgui.player.PlayerData;
import net.galrevan.shopgui.shop.Shop;

import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;

public class ShopGui extends OpenGui {

    private Map<Integer, Inventory> shopInventory;
    private int currentPage;

    public ShopGui(Player player, PlayerData playerData, MenuType menuType, Shop shop, Map<Integer, Inventory> shopInventory, int currentPage) {
        super(player, playerData, menuType, shop);

        this.shopInventory = shopInventory;
        this.currentPage = currentPage;
    }

    public Map<Integer, Inventory> getShopInventory() {
        return shopInventory;
    }

    public void setShopInventory(Map<Integer, Inventory> shopInventory) {
        this.shopInventory = shopInventory;
    }

    public int getCurrentPage() {
        return currentPage;
    }

    public void setCurrentPage(int currentPage) {
        this.currentPage = currentPage;
    }

}
