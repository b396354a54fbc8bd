// Stand-in for the Paper API (written from the plugin's callers), not the real library.
package org.bukkit.entity;

import org.bukkit.inventory.ItemStack;

public interface AbstractArrow extends Projectile {
    enum PickupStatus { DISALLOWED, ALLOWED }

    void setPickupStatus(PickupStatus status);
    ItemStack getItem();
}
