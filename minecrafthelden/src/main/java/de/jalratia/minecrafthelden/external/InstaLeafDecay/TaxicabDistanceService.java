package de.jalratia.minecrafthelden.external.InstaLeafDecay;

import org.bukkit.block.Block;

/**
 * Taxicab (Manhattan) distance between two blocks: the number of single block steps along the
 * axes. The leaf decay measures the 6-block leaf range with it.
 */
public class TaxicabDistanceService {

    public int distance(Block a, Block b) {
        return Math.abs(a.getX() - b.getX()) + Math.abs(a.getY() - b.getY()) + Math.abs(a.getZ() - b.getZ());
    }
}
