package de.jalratia.minecrafthelden.utils;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;

/**
 * Eine Friedenszone: ein achsenparalleler Quader in einer Welt. Die Ecken dürfen in beliebiger
 * Reihenfolge kommen; beide Ecken gehören mit zur Zone.
 */
public class PeaceZone {

    private final String name;
    private boolean enabled;
    private final String worldName;
    private final int x1, y1, z1, x2, y2, z2;

    public PeaceZone(String name, boolean enabled, String worldName,
                     int x1, int y1, int z1, int x2, int y2, int z2) {
        this.name = name;
        this.enabled = enabled;
        this.worldName = worldName;
        this.x1 = x1;
        this.y1 = y1;
        this.z1 = z1;
        this.x2 = x2;
        this.y2 = y2;
        this.z2 = z2;
    }

    /**
     * False for a disabled zone and for a location in another world, since the isInPeaceZone
     * callers do not check isEnabled themselves.
     */
    public boolean contains(Location loc) {
        World world = loc.getWorld();
        if (!enabled || world == null || !world.getName().equals(worldName)) return false;

        int x = loc.getBlockX(), y = loc.getBlockY(), z = loc.getBlockZ();
        return x >= Math.min(x1, x2) && x <= Math.max(x1, x2)
                && y >= Math.min(y1, y2) && y <= Math.max(y1, y2)
                && z >= Math.min(z1, z2) && z <= Math.max(z1, z2);
    }

    public String getName() { return name; }

    public boolean isEnabled() { return enabled; }

    public void setEnabled(boolean enabled) { this.enabled = enabled; }

    /** Null, wenn die Welt nicht geladen ist. */
    public World getWorld() { return Bukkit.getWorld(worldName); }

    public int getX1() { return x1; }
    public int getY1() { return y1; }
    public int getZ1() { return z1; }
    public int getX2() { return x2; }
    public int getY2() { return y2; }
    public int getZ2() { return z2; }
}
