// Stand-in for the server's main-thread scheduler: tasks wait a number of ticks and run when tick() reaches them.
package standin;

import java.util.Comparator;
import java.util.PriorityQueue;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;

public class StandInScheduler implements BukkitScheduler {
    /** runAllTasks() stops after this many ticks even if tasks keep coming. */
    public static final int MAX_TICKS = 1000;

    private final Logger logger;
    private final PriorityQueue<Task> queue = new PriorityQueue<>(Comparator.comparingLong((Task task) -> task.due).thenComparingInt(task -> task.id));
    private long currentTick;
    private int nextId = 1;
    /**
     * How long runAllTasks() waits, once nothing is queued, for tasks scheduled from other
     * threads (such as a plug-in's database thread) before it returns.
     */
    private static final long SETTLE_MILLIS = 50;

    public StandInScheduler(Logger logger) {
        this.logger = logger;
    }

    @Override
    public BukkitTask runTask(Plugin plugin, Runnable task) {
        return runTaskLater(plugin, task, 1);
    }

    /**
     * Safe to call from any thread; the task itself runs on the thread that ticks.
     */
    @Override
    public synchronized BukkitTask runTaskLater(Plugin plugin, Runnable runnable, long delay) {
        Task task = new Task(nextId++, plugin, runnable, currentTick + Math.max(1, delay));
        queue.add(task);
        notifyAll();
        return task;
    }

    public synchronized void cancelTasks(Plugin plugin) {
        queue.removeIf(task -> task.owner == plugin);
    }

    /**
     * Advances one tick and runs every task due by then, in order. Tasks they schedule run on a
     * later tick. A task that throws is logged and the others still run.
     */
    public void tick() {
        long tick;
        synchronized (this) {
            tick = ++currentTick;
        }
        while (true) {
            Task task;
            synchronized (this) {
                if (queue.isEmpty() || queue.peek().due > tick) {
                    return;
                }
                task = queue.poll();
            }
            if (task.cancelled) {
                continue;
            }
            try {
                task.runnable.run();
            } catch (Throwable ex) {
                logger.log(Level.WARNING, "Task #" + task.id + " for " + (task.owner == null ? "the server" : task.owner.getName()) + " generated an exception", ex);
            }
        }
    }

    /**
     * Ticks until nothing is queued and nothing new arrives within the settle time, at most
     * MAX_TICKS ticks.
     */
    public void runAllTasks() {
        int ticks = 0;
        while (ticks < MAX_TICKS) {
            synchronized (this) {
                long end = System.currentTimeMillis() + SETTLE_MILLIS;
                while (queue.isEmpty()) {
                    long left = end - System.currentTimeMillis();
                    if (left <= 0) {
                        return;
                    }
                    try {
                        wait(left);
                    } catch (InterruptedException ex) {
                        Thread.currentThread().interrupt();
                        return;
                    }
                }
            }
            tick();
            ticks++;
        }
    }

    private static final class Task implements BukkitTask {
        private final int id;
        private final Plugin owner;
        private final Runnable runnable;
        private final long due;
        private volatile boolean cancelled;

        private Task(int id, Plugin owner, Runnable runnable, long due) {
            this.id = id;
            this.owner = owner;
            this.runnable = runnable;
            this.due = due;
        }

        @Override
        public boolean isCancelled() {
            return cancelled;
        }

        @Override
        public void cancel() {
            cancelled = true;
        }
    }
}
