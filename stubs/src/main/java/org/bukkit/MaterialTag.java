// Stand-in for the Paper API (written from the plugin's callers), not the real library.
package org.bukkit;

import java.util.EnumSet;
import java.util.Set;

/** Stand-in: a material tag matched by name suffix. */
final class MaterialTag implements Tag<Material> {
    private final NamespacedKey key;
    private final Set<Material> values = EnumSet.noneOf(Material.class);

    MaterialTag(String name, String... suffixes) {
        key = NamespacedKey.minecraft(name);
        for (Material m : Material.values()) {
            for (String s : suffixes) {
                if (m.name().endsWith(s)) values.add(m);
            }
        }
    }

    @Override public boolean isTagged(Material item) { return values.contains(item); }
    @Override public NamespacedKey getKey() { return key; }
}
