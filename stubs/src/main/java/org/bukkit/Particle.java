// Stand-in for the Paper API (written from the plugin's callers), not the real library.
package org.bukkit;

public enum Particle {
    SCULK_SOUL, HEART, FIREWORK, EXPLOSION, ENCHANT, NOTE, GLOW, BLOCK, ITEM
}
