// Stand-in for the FoliaLib PlatformScheduler (relocated): entity and global tasks, all on the server's one main thread.
package net.galrevan.shopguiplus.libs.folialib.impl;

import java.util.concurrent.CompletableFuture;
import java.util.function.Consumer;

import net.galrevan.shopguiplus.libs.folialib.wrapper.task.WrappedTask;

import org.bukkit.Bukkit;
import org.bukkit.entity.Entity;
import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitTask;

public class PlatformScheduler {
    private final Plugin plugin;

    public PlatformScheduler(Plugin plugin) {
        this.plugin = plugin;
    }

    /**
     * Runs on the next tick; the future completes once the task has run.
     */
    public CompletableFuture<Void> runNextTick(Consumer<WrappedTask> consumer) {
        CompletableFuture<Void> future = new CompletableFuture<>();
        WrappedTask[] wrapped = new WrappedTask[1];
        BukkitTask task = Bukkit.getScheduler().runTask(plugin, () -> {
            consumer.accept(wrapped[0]);
            future.complete(null);
        });
        wrapped[0] = new WrappedTask(task);
        return future;
    }

    /**
     * Runs on the entity's scheduler, which on this server is the next tick.
     */
    public CompletableFuture<Void> runAtEntity(Entity entity, Consumer<WrappedTask> consumer) {
        return runNextTick(consumer);
    }

    public WrappedTask runAtEntityLater(Entity entity, Runnable runnable, long delay) {
        return new WrappedTask(Bukkit.getScheduler().runTaskLater(plugin, runnable, delay));
    }
}
