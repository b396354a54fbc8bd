// Stand-in for the Paper API (written from the plugin's callers), not the real library.
package org.bukkit.enchantments;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.bukkit.Keyed;
import org.bukkit.NamespacedKey;

/** Stand-in: the enchantments are plain constants with their key and maximum level. */
public class Enchantment implements Keyed {
    private static final List<Enchantment> ALL = new ArrayList<>();

    public static final Enchantment MENDING = new Enchantment("mending", 1);
    public static final Enchantment UNBREAKING = new Enchantment("unbreaking", 3);
    public static final Enchantment LUCK_OF_THE_SEA = new Enchantment("luck_of_the_sea", 3);
    public static final Enchantment PUNCH = new Enchantment("punch", 2);
    public static final Enchantment INFINITY = new Enchantment("infinity", 1);
    public static final Enchantment PROTECTION = new Enchantment("protection", 4);

    private final NamespacedKey key;
    private final int maxLevel;

    protected Enchantment(String key, int maxLevel) {
        this.key = NamespacedKey.minecraft(key);
        this.maxLevel = maxLevel;
        ALL.add(this);
    }

    @Override public NamespacedKey getKey() { return key; }
    public int getMaxLevel() { return maxLevel; }
    public String getName() { return key.getKey().toUpperCase(Locale.ROOT); }

    /**
     * Only the six constants declared above can be found, and any other key gives null. In the
     * server, the registry holds every enchantment.
     */
    public static Enchantment getByKey(NamespacedKey key) {
        for (Enchantment e : ALL) if (e.key.equals(key)) return e;
        return null;
    }

    @Override public String toString() { return "Enchantment[" + key + "]"; }
}
