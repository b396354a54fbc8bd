// Stand-in for the Paper API (written from the plugin's callers), not the real library.
package org.bukkit.event;

public enum EventPriority {
    LOWEST, LOW, NORMAL, HIGHEST, MONITOR
}
