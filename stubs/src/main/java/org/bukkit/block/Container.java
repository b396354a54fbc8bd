// Stand-in for the Paper API (written from the plugin's callers), not the real library.
package org.bukkit.block;

import org.bukkit.inventory.BlockInventoryHolder;

public interface Container extends TileState, BlockInventoryHolder {
}
