// Stand-in server behind the Paper API stand-in (plain, for tests and the console start), not a real server.
package standin;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Level;

import org.bukkit.plugin.IllegalPluginAccessException;
import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;

/**
 * Sync tasks run on the server's ticks: a task scheduled with delay d at tick t runs at the first tick at or after t+d,
 * never in the tick that scheduled it. Async tasks run on daemon threads (delays and periods of 50 ms per tick).
 */
public class StandInScheduler implements BukkitScheduler {
    private final StandInServer server;
    private final AtomicInteger ids = new AtomicInteger();
    private final List<Task> queue = new ArrayList<>();
    private final List<Task> pending = new ArrayList<>();
    private final ConcurrentHashMap<Integer, Task> tasks = new ConcurrentHashMap<>();
    private final AtomicInteger runningAsync = new AtomicInteger();
    /**
     * At most four async tasks run at once here and the rest wait for a thread, whereas the
     * server's async pool grows as needed.
     */
    private final ScheduledExecutorService async = Executors.newScheduledThreadPool(4, r -> {
        Thread t = new Thread(r, "StandIn async task");
        t.setDaemon(true);
        return t;
    });
    private long currentTick;

    StandInScheduler(StandInServer server) {
        this.server = server;
    }

    final class Task implements BukkitTask {
        private final int id = ids.incrementAndGet();
        private final Plugin owner;
        private final Runnable body;
        private final boolean sync;
        private final long period;
        private long nextRun;
        private volatile boolean cancelled;
        private volatile boolean running;
        private ScheduledFuture<?> future;

        Task(Plugin owner, Runnable body, boolean sync, long period) {
            this.owner = owner;
            this.body = body;
            this.sync = sync;
            this.period = period;
        }

        @Override public int getTaskId() { return id; }
        @Override public boolean isCancelled() { return cancelled; }

        @Override
        public void cancel() {
            cancelled = true;
            tasks.remove(id);
            if (future != null) future.cancel(false);
        }

        void run() {
            running = true;
            try {
                body.run();
            } catch (Throwable t) {
                server.getLogger().log(Level.WARNING, "Task #" + id + " for " + owner.getName() + " generated an exception", t);
            } finally {
                running = false;
            }
        }
    }

    private Task schedule(Plugin plugin, Runnable body, long delay, long period, boolean sync) {
        if (plugin == null) throw new IllegalArgumentException("Plugin cannot be null");
        if (!plugin.isEnabled()) throw new IllegalPluginAccessException("Plugin attempted to register task while disabled");
        Task t = new Task(plugin, body, sync, period);
        tasks.put(t.id, t);
        if (sync) {
            synchronized (this) {
                t.nextRun = currentTick + Math.max(0, delay);
                pending.add(t);
            }
        } else {
            Runnable r = () -> {
                if (t.cancelled) return;
                runningAsync.incrementAndGet();
                try {
                    t.run();
                } finally {
                    runningAsync.decrementAndGet();
                }
                if (period <= 0) tasks.remove(t.id);
            };
            // Async delays and periods follow wall-clock time even if tick() is never called. A
            // server starts async tasks from its tick loop, so there they follow the ticks.
            long ms = Math.max(0, delay) * 50;
            t.future = period > 0 ? async.scheduleAtFixedRate(r, ms, period * 50, TimeUnit.MILLISECONDS) : async.schedule(r, ms, TimeUnit.MILLISECONDS);
        }
        return t;
    }

    /** One server tick: runs every due sync task. */
    void heartbeat(long tick) {
        List<Task> due = new ArrayList<>();
        synchronized (this) {
            currentTick = tick;
            queue.addAll(pending);
            pending.clear();
            queue.removeIf(t -> t.cancelled);
            for (Task t : queue) if (t.nextRun <= tick) due.add(t);
            queue.removeAll(due);
        }
        due.sort(Comparator.comparingLong((Task t) -> t.nextRun).thenComparingInt(t -> t.id));
        for (Task t : due) {
            if (t.cancelled) continue;
            t.run();
            if (t.period > 0 && !t.cancelled) {
                synchronized (this) {
                    t.nextRun = tick + t.period;
                    pending.add(t);
                }
            } else {
                tasks.remove(t.id);
            }
        }
    }

    /** Waits (up to the timeout) until no async task is running or queued to run now. */
    boolean awaitAsync(long timeoutMillis) {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (System.currentTimeMillis() < end) {
            boolean busy = runningAsync.get() > 0 || tasks.values().stream().anyMatch(t -> !t.sync && t.period <= 0 && !t.cancelled);
            if (!busy) return true;
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
        return false;
    }

    void shutdown() {
        for (Task t : tasks.values()) t.cancel();
        async.shutdownNow();
    }

    @Override public BukkitTask runTask(Plugin plugin, Runnable task) { return schedule(plugin, task, 0, 0, true); }
    @Override public BukkitTask runTaskLater(Plugin plugin, Runnable task, long delay) { return schedule(plugin, task, delay, 0, true); }
    @Override public BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period) { return schedule(plugin, task, delay, Math.max(1, period), true); }
    @Override public BukkitTask runTaskAsynchronously(Plugin plugin, Runnable task) { return schedule(plugin, task, 0, 0, false); }
    @Override public BukkitTask runTaskLaterAsynchronously(Plugin plugin, Runnable task, long delay) { return schedule(plugin, task, delay, 0, false); }
    @Override public BukkitTask runTaskTimerAsynchronously(Plugin plugin, Runnable task, long delay, long period) { return schedule(plugin, task, delay, Math.max(1, period), false); }

    @Override
    public void cancelTask(int taskId) {
        Task t = tasks.get(taskId);
        if (t != null) t.cancel();
    }

    @Override
    public void cancelTasks(Plugin plugin) {
        for (Task t : new ArrayList<>(tasks.values())) if (t.owner.equals(plugin)) t.cancel();
    }
}
