// Stand-in for the Paper API (written from the plugin's callers), not the real library.
package org.bukkit.entity;

import org.bukkit.inventory.ItemStack;

public interface AbstractArrow extends Projectile {
    enum PickupStatus { DISALLOWED, ALLOWED, CREATIVE_ONLY }

    PickupStatus getPickupStatus();
    void setPickupStatus(PickupStatus status);
    double getDamage();
    void setDamage(double damage);
    boolean isCritical();
    void setCritical(boolean critical);
    ItemStack getItem();
}
