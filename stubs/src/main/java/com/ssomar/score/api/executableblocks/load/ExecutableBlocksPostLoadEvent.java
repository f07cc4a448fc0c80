// Stand-in for SCore's ExecutableBlocksPostLoadEvent: called once ExecutableBlocks has loaded its blocks.
package com.ssomar.score.api.executableblocks.load;

import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

public class ExecutableBlocksPostLoadEvent extends Event {
    private static final HandlerList HANDLERS = new HandlerList();

    @Override
    public HandlerList getHandlers() {
        return HANDLERS;
    }

    public static HandlerList getHandlerList() {
        return HANDLERS;
    }
}
