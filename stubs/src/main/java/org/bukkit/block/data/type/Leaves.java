// Stand-in for the Paper API (written from the plugin's callers), not the real library.
package org.bukkit.block.data.type;

import org.bukkit.block.data.Waterlogged;

public interface Leaves extends Waterlogged {
    boolean isPersistent();
    void setPersistent(boolean persistent);
}
