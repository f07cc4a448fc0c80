package net.galrevan.shopgui.gui.gui;

import net.galrevan.shopgui.player.PlayerData;
import net.galrevan.shopgui.shop.Shop;

import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;

/**
 * State of one plugin GUI open for a player. The menu type tells the click handlers which kind
 * of GUI it is; the shop is null for the main menu.
 */
public abstract class OpenGui {

    protected Player player;
    protected PlayerData playerData;
    protected MenuType type;
    protected Shop shop;
    protected Inventory inventory;

    public OpenGui(Player player, PlayerData playerData, MenuType type, Shop shop) {
        this.player = player;
        this.playerData = playerData;
        this.type = type;
        this.shop = shop;
    }

    public MenuType getType() {
        return type;
    }

    public Shop getShop() {
        return shop;
    }

    public Inventory getInventory() {
        return inventory;
    }

    public void setInventory(Inventory inventory) {
        this.inventory = inventory;
    }

    /**
     * Records the inventory the player was seen to have open once the GUI was shown.
     */
    public void setOpenInventory(Inventory inventory) {
        this.inventory = inventory;
    }

    public enum MenuType {
        MAIN,
        SHOP,
        AMOUNT_SELECTION,
        AMOUNT_SELECTION_BULK_BUY,
        AMOUNT_SELECTION_BULK_SELL
    }
}
