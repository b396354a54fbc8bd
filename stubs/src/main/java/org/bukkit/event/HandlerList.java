// Stand-in for the Paper API (written from the plugin's callers), not the real library.
package org.bukkit.event;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.RegisteredListener;

/**
 * Registering the same listener twice just adds a second entry in this stub, whereas Bukkit's
 * HandlerList throws IllegalStateException for a duplicate registration.
 */
public class HandlerList {
    private static final List<HandlerList> ALL = new ArrayList<>();
    private final List<RegisteredListener> handlers = new ArrayList<>();

    public HandlerList() {
        synchronized (ALL) {
            ALL.add(this);
        }
    }

    /** Keeps priority order; equal priorities stay in registration order. */
    public synchronized void register(RegisteredListener listener) {
        handlers.add(listener);
        handlers.sort(Comparator.comparing(RegisteredListener::getPriority));
    }

    public synchronized void unregister(Plugin plugin) { handlers.removeIf(r -> r.getPlugin().equals(plugin)); }
    public synchronized void unregister(Listener listener) { handlers.removeIf(r -> r.getListener().equals(listener)); }
    public synchronized RegisteredListener[] getRegisteredListeners() { return handlers.toArray(new RegisteredListener[0]); }

    public static ArrayList<HandlerList> getHandlerLists() {
        synchronized (ALL) {
            return new ArrayList<>(ALL);
        }
    }

    public static void unregisterAll() { for (HandlerList h : getHandlerLists()) synchronized (h) { h.handlers.clear(); } }
    public static void unregisterAll(Plugin plugin) { for (HandlerList h : getHandlerLists()) h.unregister(plugin); }
    public static void unregisterAll(Listener listener) { for (HandlerList h : getHandlerLists()) h.unregister(listener); }
}
