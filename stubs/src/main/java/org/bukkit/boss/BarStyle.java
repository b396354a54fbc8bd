// Stand-in for the Paper API (written from the plugin's callers), not the real library.
package org.bukkit.boss;

public enum BarStyle {
    SOLID, SEGMENTED_10, SEGMENTED_20
}
