package net.galrevan.shopgui.event;

import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

/**
 * Called after all shops have been loaded, on start and on every reload.
 */
public class ShopsPostLoadEvent extends Event {

    private static final HandlerList handlers = new HandlerList();

    @Override
    public HandlerList getHandlers() {
        return handlers;
    }

    public static HandlerList getHandlerList() {
        return handlers;
    }
}
