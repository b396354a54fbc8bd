// Stand-in for the Paper API (written from the plugin's callers), not the real library.
package org.bukkit.boss;

public enum BarFlag {
    DARKEN_SKY, PLAY_BOSS_MUSIC, CREATE_FOG
}
