/*
 * A mutable Bukkit event: the action, item and player are fixed at construction, while amount,
 * price and the cancelled flag are plain fields that each listener may overwrite and that are read
 * back once the event has been fired.
 */
package net.galrevan.shopgui.event;

import net.galrevan.shopgui.shop.ShopManager;
import net.galrevan.shopgui.shop.item.ShopItem;

import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

/**
 * Called before a buy or sell is carried out. Cancelling it stops the transaction; listeners may
 * also change the amount and the price that are then used.
 */
public class ShopPreTransactionEvent extends Event implements Cancellable {

    /**
     * Shared by every instance, as Bukkit requires, and exposed for registration through
     * getHandlerList().
     */
    private static final HandlerList handlers = new HandlerList();

    private ShopManager.ShopAction shopAction;
    private ShopItem shopItem;
    private Player player;
    private int amount;
    private double price;
    /**
     * Starts false, so the transaction goes ahead unless some listener cancels it.
     */
    private boolean cancelled;

    public ShopPreTransactionEvent(ShopManager.ShopAction shopAction, ShopItem shopItem, Player player, int amount, double price) {
        this.shopAction = shopAction;
        this.shopItem = shopItem;
        this.player = player;
        this.amount = amount;
        this.price = price;
    }

    public ShopManager.ShopAction getShopAction() {
        return shopAction;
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

    /**
     * Stored as given, with no bounds checked here; when several listeners set it, the last call
     * wins.
     */
    public void setAmount(int amount) {
        this.amount = amount;
    }

    public double getPrice() {
        return price;
    }

    /**
     * Stored as given, with no check here; the last listener to set it wins.
     */
    public void setPrice(double price) {
        this.price = price;
    }

    @Override
    public boolean isCancelled() {
        return cancelled;
    }

    @Override
    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }

    @Override
    public HandlerList getHandlers() {
        return handlers;
    }

    public static HandlerList getHandlerList() {
        return handlers;
    }
}
