// Stand-in for the Paper API (written from the plugin's callers), not the real library.
package org.bukkit;

import org.bukkit.entity.Entity;

public interface Chunk {
    int getX();
    int getZ();
    World getWorld();
    /** The entities in the chunk; loads those not yet loaded. */
    Entity[] getEntities();
}
