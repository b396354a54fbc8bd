// Stand-in for the Paper API (written from the plugin's callers), not the real library.
package org.bukkit.potion;

import java.util.Locale;

import org.bukkit.Keyed;
import org.bukkit.NamespacedKey;

/** Stand-in: the effect types are plain constants with their key. */
public class PotionEffectType implements Keyed {
    public static final PotionEffectType SPEED = new PotionEffectType("speed");
    public static final PotionEffectType INVISIBILITY = new PotionEffectType("invisibility");
    public static final PotionEffectType GLOWING = new PotionEffectType("glowing");
    public static final PotionEffectType SLOW_FALLING = new PotionEffectType("slow_falling");

    private final NamespacedKey key;

    protected PotionEffectType(String key) {
        this.key = NamespacedKey.minecraft(key);
    }

    @Override public NamespacedKey getKey() { return key; }
    public String getName() { return key.getKey().toUpperCase(Locale.ROOT); }

    @Override public String toString() { return "PotionEffectType[" + key + "]"; }
}
