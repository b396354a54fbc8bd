package de.jalratia.minecrafthelden.external.InstaLeafDecay;

import de.jalratia.minecrafthelden.MinecraftHelden;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.Tag;
import org.bukkit.block.Block;
import org.bukkit.block.data.type.Leaves;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * InstaLeafDecay: when a log is broken, the leaves it held up decay at once instead of waiting
 * for the game's random ticks. A leaf stays while a log is within 6 blocks taxicab distance, the
 * range in which the game keeps leaves alive. Leaves placed by players are persistent and stay.
 */
public class BlockBreakEventListener implements Listener {

    private static final int LEAF_RANGE = 6;

    private final TaxicabDistanceService distance = new TaxicabDistanceService();

    @EventHandler(ignoreCancelled = true)
    public void onBlockBreak(BlockBreakEvent e) {
        Block broken = e.getBlock();
        if (!Tag.LOGS.isTagged(broken.getType())) return;

        // The log is still in place while the event runs, so the check waits one tick.
        Bukkit.getScheduler().runTask(JavaPlugin.getPlugin(MinecraftHelden.class), () -> decayAround(broken));
    }

    private void decayAround(Block broken) {
        // Only leaves within range of the broken log can have depended on it. Their supporting
        // logs lie at most twice the range away from it.
        List<Block> leaves = new ArrayList<>();
        List<Block> logs = new ArrayList<>();
        int reach = LEAF_RANGE * 2;
        for (int x = -reach; x <= reach; x++) {
            for (int y = -reach; y <= reach; y++) {
                for (int z = -reach; z <= reach; z++) {
                    Block b = broken.getRelative(x, y, z);
                    if (Tag.LOGS.isTagged(b.getType())) {
                        logs.add(b);
                    } else if (Tag.LEAVES.isTagged(b.getType()) && distance.distance(b, broken) <= LEAF_RANGE
                            && b.getBlockData() instanceof Leaves leaf && !leaf.isPersistent()) {
                        leaves.add(b);
                    }
                }
            }
        }

        for (Block leaf : leaves) {
            boolean held = false;
            for (Block log : logs) {
                if (distance.distance(leaf, log) <= LEAF_RANGE) {
                    held = true;
                    break;
                }
            }
            // breakNaturally drops saplings and apples like normal leaf decay.
            if (!held) leaf.breakNaturally();
        }
    }
}
