// Stand-in for SCore's ExecutableItemsPostLoadEvent: called once ExecutableItems has loaded its items.
package com.ssomar.score.api.executableitems.load;

import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

public class ExecutableItemsPostLoadEvent extends Event {
    private static final HandlerList HANDLERS = new HandlerList();

    @Override
    public HandlerList getHandlers() {
        return HANDLERS;
    }

    public static HandlerList getHandlerList() {
        return HANDLERS;
    }
}
