// Stand-in for the FoliaLib WrappedTask (relocated): a task scheduled through FoliaLib.
package net.galrevan.shopguiplus.libs.folialib.wrapper.task;

import org.bukkit.scheduler.BukkitTask;

public class WrappedTask {
    private final BukkitTask task;

    public WrappedTask(BukkitTask task) {
        this.task = task;
    }
}
