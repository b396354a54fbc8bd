// Stand-in server behind the Paper API stand-in (plain, for tests and the console start), not a real server.
package standin;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.BlockState;
import org.bukkit.block.Chest;
import org.bukkit.block.CreatureSpawner;
import org.bukkit.block.data.BlockData;
import org.bukkit.entity.EntityType;
import org.bukkit.inventory.Inventory;
import org.bukkit.persistence.PersistentDataContainer;

/** A snapshot of a block; update() writes it back. Containers and spawners carry their tile data. */
public class StandInBlockState implements BlockState {
    protected final StandInBlock block;
    protected BlockData data;

    StandInBlockState(StandInBlock block) {
        this.block = block;
        this.data = block.getBlockData();
    }

    static BlockState of(StandInBlock block, StandInWorld.Tile tile) {
        Material t = block.getType();
        // Any tile with an inventory yields a ContainerState, which is a Chest, so a barrel or
        // furnace state passes instanceof Chest here, unlike Bukkit, which gives each container
        // its own state type.
        if (tile != null && tile.inventory != null) return new ContainerState(block, tile);
        if (t == Material.SPAWNER) return new Spawner(block, tile);
        return new StandInBlockState(block);
    }

    @Override public Block getBlock() { return block; }
    @Override public Material getType() { return data.getMaterial(); }
    @Override public void setType(Material type) { data = StandInBlockData.of(type); }
    @Override public BlockData getBlockData() { return data.clone(); }
    @Override public void setBlockData(BlockData data) { this.data = data.clone(); }
    @Override public World getWorld() { return block.getWorld(); }
    @Override public Location getLocation() { return block.getLocation(); }
    @Override public int getX() { return block.getX(); }
    @Override public int getY() { return block.getY(); }
    @Override public int getZ() { return block.getZ(); }
    @Override public boolean update() { return update(false); }
    @Override public boolean update(boolean force) { return update(force, true); }

    /**
     * The applyPhysics argument is ignored and no neighbour is updated, whereas Bukkit with true
     * runs block physics on the change.
     */
    @Override
    public boolean update(boolean force, boolean applyPhysics) {
        if (!force && block.getType() != getType()) return false;
        if (block.getType() != getType() || !block.getBlockData().equals(data)) block.setBlockData(data);
        writeTile();
        return true;
    }

    protected void writeTile() { }

    /** A chest, barrel or other container; its inventory stays readable after the block is gone. */
    static class ContainerState extends StandInBlockState implements Chest {
        private final StandInWorld.Tile tile;

        ContainerState(StandInBlock block, StandInWorld.Tile tile) {
            super(block);
            this.tile = tile;
        }

        @Override public Inventory getInventory() { return tile.inventory; }

        @Override public PersistentDataContainer getPersistentDataContainer() { return tile.pdc; }
    }

    /** A mob spawner. */
    static class Spawner extends StandInBlockState implements CreatureSpawner {
        private final StandInWorld.Tile tile;
        private EntityType spawnedType;
        private int delay;

        Spawner(StandInBlock block, StandInWorld.Tile tile) {
            super(block);
            this.tile = tile;
            this.spawnedType = tile == null ? EntityType.PIG : tile.spawnedType;
            this.delay = tile == null ? 20 : tile.delay;
        }

        @Override public EntityType getSpawnedType() { return spawnedType; }
        @Override public void setSpawnedType(EntityType type) { spawnedType = type; }
        @Override public int getDelay() { return delay; }
        @Override public void setDelay(int delay) { this.delay = delay; }
        @Override public PersistentDataContainer getPersistentDataContainer() { return tile != null ? tile.pdc : new StandInPdc(); }

        @Override
        protected void writeTile() {
            StandInWorld.Tile t = ((StandInWorld) block.getWorld()).tileAt(block.getX(), block.getY(), block.getZ(), true);
            t.spawnedType = spawnedType;
            t.delay = delay;
        }
    }
}
