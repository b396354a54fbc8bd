// Stand-in for the Paper API (written from the plugin's callers), not the real library.
package org.bukkit.event;

public interface Cancellable {
    boolean isCancelled();
    void setCancelled(boolean cancel);
}
