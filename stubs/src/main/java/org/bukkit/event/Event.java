// Stand-in for the Bukkit Event: something that happened, handed to the listeners by the plugin manager.
package org.bukkit.event;

public abstract class Event {

    public String getEventName() {
        return getClass().getSimpleName();
    }

    public abstract HandlerList getHandlers();
}
