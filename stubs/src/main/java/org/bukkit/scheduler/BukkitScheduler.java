// Stand-in for the Bukkit BukkitScheduler: tasks run on the server's main thread after a number of ticks.
package org.bukkit.scheduler;

import org.bukkit.plugin.Plugin;

public interface BukkitScheduler {
    /**
     * Runs the task on the next tick.
     */
    BukkitTask runTask(Plugin plugin, Runnable task);

    /**
     * Runs the task after the delay in ticks (at least one).
     */
    BukkitTask runTaskLater(Plugin plugin, Runnable task, long delay);
}
