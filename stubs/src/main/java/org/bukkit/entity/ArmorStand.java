// Stand-in for the Paper API (written from the plugin's callers), not the real library.
package org.bukkit.entity;

import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;

public interface ArmorStand extends LivingEntity {
    void setBasePlate(boolean basePlate);
    boolean isSmall();
    void setSmall(boolean small);
    void setVisible(boolean visible);
    ItemStack getItem(EquipmentSlot slot);
    void setItem(EquipmentSlot slot, ItemStack item);
}
