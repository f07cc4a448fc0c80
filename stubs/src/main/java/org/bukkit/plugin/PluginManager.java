// Stand-in for the Bukkit PluginManager: the plug-ins present, their state and the event listeners.
package org.bukkit.plugin;

import org.bukkit.event.Event;
import org.bukkit.event.Listener;

public interface PluginManager {
    Plugin getPlugin(String name);

    void enablePlugin(Plugin plugin);

    /**
     * Calls onDisable and drops the plug-in's listeners, services and tasks.
     */
    void disablePlugin(Plugin plugin);

    /**
     * Registers each method of the listener marked with EventHandler.
     */
    void registerEvents(Listener listener, Plugin plugin);

    /**
     * Hands the event to the listeners that take it, from LOWEST to MONITOR priority.
     */
    void callEvent(Event event);
}
