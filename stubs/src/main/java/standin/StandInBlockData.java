// Stand-in server behind the Paper API stand-in (plain, for tests and the console start), not a real server.
package standin;


import org.bukkit.Material;
import org.bukkit.block.data.BlockData;
import org.bukkit.block.data.Waterlogged;
import org.bukkit.block.data.type.Leaves;

/** Block data: the material, plus the leaves' and waterlogged state where the block has them. */
public class StandInBlockData implements BlockData {
    protected final Material material;

    protected StandInBlockData(Material material) {
        this.material = material;
    }

    public static BlockData of(Material material) {
        return material.name().endsWith("_LEAVES") ? new LeavesData(material) : new StandInBlockData(material);
    }

    @Override public Material getMaterial() { return material; }
    @Override public String getAsString() { return material.getKey().toString(); }

    @Override
    public StandInBlockData clone() {
        try {
            return (StandInBlockData) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    @Override public boolean equals(Object o) { return o instanceof StandInBlockData d && d.getAsString().equals(getAsString()); }
    @Override public int hashCode() { return getAsString().hashCode(); }
    @Override public String toString() { return "BlockData{" + getAsString() + "}"; }

    /** Leaves: distance to the nearest log (7 = none), persistence, waterlogging. */
    public static class LeavesData extends StandInBlockData implements Leaves, Waterlogged {
        private boolean persistent, waterlogged;
        private int distance = 7;

        LeavesData(Material material) {
            super(material);
        }

        @Override public boolean isPersistent() { return persistent; }
        @Override public void setPersistent(boolean persistent) { this.persistent = persistent; }
        @Override public boolean isWaterlogged() { return waterlogged; }

        @Override
        public String getAsString() {
            return material.getKey() + "[distance=" + distance + ",persistent=" + persistent + ",waterlogged=" + waterlogged + "]";
        }
    }
}
