// Stand-in server behind the Paper API stand-in (plain, for tests and the console start), not a real server.
package standin;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.block.BlockState;
import org.bukkit.block.data.BlockData;
import org.bukkit.inventory.ItemStack;

/** A handle on one position of a stand-in world. */
public class StandInBlock implements Block {
    private final StandInWorld world;
    private final int x, y, z;

    public StandInBlock(StandInWorld world, int x, int y, int z) {
        this.world = world;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    @Override public Material getType() { return world.typeAt(x, y, z); }
    @Override public void setType(Material type) { world.setBlock(x, y, z, StandInBlockData.of(type)); }
    @Override public BlockData getBlockData() { return world.dataAt(x, y, z).clone(); }
    @Override public void setBlockData(BlockData data) { world.setBlock(x, y, z, data.clone()); }
    @Override public BlockState getState() { return StandInBlockState.of(this, world.tileAt(x, y, z, false)); }
    @Override public World getWorld() { return world; }
    @Override public Location getLocation() { return new Location(world, x, y, z); }
    @Override public int getX() { return x; }
    @Override public int getY() { return y; }
    @Override public int getZ() { return z; }
    @Override public Block getRelative(BlockFace face) { return getRelative(face.getModX(), face.getModY(), face.getModZ()); }
    @Override public Block getRelative(int dx, int dy, int dz) { return new StandInBlock(world, x + dx, y + dy, z + dz); }
    @Override public boolean isEmpty() { return getType().isAir(); }

    @Override
    public boolean breakNaturally() {
        if (isEmpty()) return false;
        Collection<ItemStack> drops = getDrops();
        setType(Material.AIR);
        for (ItemStack d : drops) world.dropItemNaturally(getLocation().add(0.5, 0.5, 0.5), d);
        return true;
    }

    @Override
    public Collection<ItemStack> getDrops() {
        List<ItemStack> out = new ArrayList<>();
        Material t = getType();
        // Drops are just one of the block's own item, or none for bedrock and blocks with no item
        // form; Bukkit goes by loot tables, so there stone drops cobblestone and glass drops
        // nothing.
        if (t.isItem() && t != Material.BEDROCK) out.add(new ItemStack(t));
        return out;
    }

    @Override public boolean equals(Object o) { return o instanceof StandInBlock b && b.world == world && b.x == x && b.y == y && b.z == z; }
    @Override public int hashCode() { return ((x * 31 + y) * 31 + z) * 31 + world.hashCode(); }
    @Override public String toString() { return "Block{" + world.getName() + "," + x + "," + y + "," + z + "=" + getType() + "}"; }
}
