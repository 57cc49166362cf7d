// Stand-in for the Paper server API.
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ForkJoinPool;
import org.bukkit.plugin.Plugin;

/** Sync tasks run in tick(), on the server's main thread; async ones on the common pool. */
public final class BukkitScheduler {
    private record Task(long due, Runnable work) implements BukkitTask {
    }

    private final List<Task> tasks = new ArrayList<>();
    private long tick;

    public synchronized BukkitTask runTaskLater(Plugin plugin, Runnable task, long delay) {
        Task later = new Task(tick + delay, task);
        tasks.add(later);
        return later;
    }

    public BukkitTask runTask(Plugin plugin, Runnable task) {
        return runTaskLater(plugin, task, 0);
    }

    public BukkitTask runTaskAsynchronously(Plugin plugin, Runnable task) {
        ForkJoinPool.commonPool().execute(task);
        return new Task(tick, task);
    }

    /** Runs the next tick's due tasks; returns its number. */
    public long tick() {
        List<Task> due = new ArrayList<>();
        synchronized (this) {
            tick++;
            tasks.removeIf(task -> task.due() <= tick && due.add(task));
        }
        due.forEach(task -> task.work().run());
        return tick;
    }
}
