// Stand-in for the Paper API (written from the plugin's callers), not the real library.
package org.bukkit;

public interface Chunk {
    int getX();
    int getZ();
    World getWorld();
}
