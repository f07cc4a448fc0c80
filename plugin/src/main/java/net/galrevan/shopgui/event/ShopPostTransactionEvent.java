/*
 * A Bukkit event that only carries one transaction result; listeners register through the static
 * handler list, which getHandlers() also returns.
 */
package net.galrevan.shopgui.event;

import net.galrevan.shopgui.shop.ShopTransactionResult;

import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

/**
 * Called after every buy or sell attempt, successful or not, with its result.
 */
public class ShopPostTransactionEvent extends Event {

    /**
     * Bukkit looks this list up through getHandlerList(), so it is shared by every instance of
     * this event.
     */
    private static final HandlerList handlers = new HandlerList();

    private ShopTransactionResult result;

    public ShopPostTransactionEvent(ShopTransactionResult result) {
        this.result = result;
    }

    public ShopTransactionResult getResult() {
        return result;
    }

    @Override
    public HandlerList getHandlers() {
        return handlers;
    }

    public static HandlerList getHandlerList() {
        return handlers;
    }
}
