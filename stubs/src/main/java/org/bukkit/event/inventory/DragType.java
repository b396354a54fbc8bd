// Stand-in for the Paper API (written from the plugin's callers), not the real library.
package org.bukkit.event.inventory;

public enum DragType {
    SINGLE, EVEN
}
