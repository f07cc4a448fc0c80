// Stand-in for the Bukkit BukkitTask: a scheduled task.
package org.bukkit.scheduler;

import org.bukkit.plugin.Plugin;

public interface BukkitTask {
    boolean isCancelled();

    void cancel();
}
