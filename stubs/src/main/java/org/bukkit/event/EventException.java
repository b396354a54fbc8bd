// Stand-in for the Paper API (written from the plugin's callers), not the real library.
package org.bukkit.event;

public class EventException extends Exception {
    public EventException(Throwable cause) {
        super(cause);
    }
}
