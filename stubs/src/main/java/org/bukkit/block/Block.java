// Stand-in for the Paper API (written from the plugin's callers), not the real library.
package org.bukkit.block;

import java.util.Collection;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.data.BlockData;
import org.bukkit.inventory.ItemStack;

public interface Block {
    Material getType();
    void setType(Material type);
    BlockData getBlockData();
    void setBlockData(BlockData data);
    BlockState getState();
    World getWorld();
    Location getLocation();
    int getX();
    int getY();
    int getZ();
    Block getRelative(BlockFace face);
    Block getRelative(int dx, int dy, int dz);
    boolean isEmpty();
    boolean breakNaturally();
    Collection<ItemStack> getDrops();
}
