// Stand-in for the Paper API (written from the plugin's callers), not the real library.
package org.bukkit.inventory;

import org.bukkit.block.Block;

public interface BlockInventoryHolder extends InventoryHolder {
    Block getBlock();
}
