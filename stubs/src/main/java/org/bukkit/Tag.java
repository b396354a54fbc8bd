// Stand-in for the Paper API (written from the plugin's callers), not the real library.
package org.bukkit;

public interface Tag<T extends Keyed> extends Keyed {
    String REGISTRY_BLOCKS = "blocks";
    String REGISTRY_ITEMS = "items";

    Tag<Material> LOGS = new MaterialTag("logs", "_LOG", "_WOOD", "_STEM", "_HYPHAE");
    Tag<Material> LOGS_THAT_BURN = new MaterialTag("logs_that_burn", "_LOG", "_WOOD");
    Tag<Material> LEAVES = new MaterialTag("leaves", "_LEAVES");

    boolean isTagged(T item);
}
