// Stand-in for the Bukkit EventPriority: listeners run from LOWEST to MONITOR, so HIGHEST has the last say.
package org.bukkit.event;

public enum EventPriority {
    LOWEST,
    LOW,
    NORMAL,
    HIGH,
    HIGHEST,
    MONITOR
}
