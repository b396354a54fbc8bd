// Stand-in for the Paper API (written from the plugin's callers), not the real library.
package org.bukkit.boss;

public enum BarColor {
    BLUE, RED, GREEN, YELLOW, WHITE
}
