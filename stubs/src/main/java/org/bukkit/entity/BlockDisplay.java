// Stand-in for the Paper API (written from the plugin's callers), not the real library.
package org.bukkit.entity;

import org.bukkit.block.data.BlockData;

public interface BlockDisplay extends Display {
    void setBlock(BlockData block);
}
