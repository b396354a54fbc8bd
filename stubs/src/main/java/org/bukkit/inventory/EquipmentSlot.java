// Stand-in for the Paper API (written from the plugin's callers), not the real library.
package org.bukkit.inventory;

public enum EquipmentSlot {
    HAND, OFF_HAND, FEET, LEGS, CHEST, HEAD, BODY;

    public boolean isHand() { return this == HAND || this == OFF_HAND; }
    public boolean isArmor() { return this == FEET || this == LEGS || this == CHEST || this == HEAD || this == BODY; }
}
