// Stand-in for the Paper API (written from the plugin's callers), not the real library.
package org.bukkit.scheduler;

public interface BukkitTask {
    int getTaskId();
    boolean isCancelled();
    void cancel();
}
