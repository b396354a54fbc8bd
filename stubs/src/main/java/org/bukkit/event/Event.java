// Stand-in for the Paper API (written from the plugin's callers), not the real library.
package org.bukkit.event;

import org.bukkit.Bukkit;

public abstract class Event {
    public enum Result { DENY, DEFAULT, ALLOW }

    private final boolean async;

    public Event() {
        this(false);
    }

    public Event(boolean isAsync) {
        this.async = isAsync;
    }

    public String getEventName() { return getClass().getSimpleName(); }
    public abstract HandlerList getHandlers();

    /** Calls this event; false if it was cancelled. */
    public boolean callEvent() {
        Bukkit.getPluginManager().callEvent(this);
        return !(this instanceof Cancellable c) || !c.isCancelled();
    }
}
