// Stand-in for the Bukkit HandlerList: each event class keeps one; the stand-in plugin manager finds listeners by event type itself.
package org.bukkit.event;

public class HandlerList {
    public HandlerList() {
    }
}
