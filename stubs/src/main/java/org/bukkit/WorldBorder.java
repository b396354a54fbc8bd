// Stand-in for the Paper API (written from the plugin's callers), not the real library.
package org.bukkit;

public interface WorldBorder {
    Location getCenter();
    void setCenter(Location location);
    void setCenter(double x, double z);
    double getSize();
    void setSize(double size);
    boolean isInside(Location location);
}
