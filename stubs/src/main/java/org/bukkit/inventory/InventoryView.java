// Stand-in for the Paper API (written from the plugin's callers), not the real library.
package org.bukkit.inventory;

import net.kyori.adventure.text.Component;
import org.bukkit.entity.HumanEntity;
import org.bukkit.event.inventory.InventoryType;

public interface InventoryView {
    int OUTSIDE = -999;

    Inventory getTopInventory();
    Inventory getBottomInventory();
    HumanEntity getPlayer();
    InventoryType getType();
    String getTitle();
    Component title();
    ItemStack getItem(int slot);
    void setItem(int slot, ItemStack item);
    ItemStack getCursor();
    void setCursor(ItemStack item);
    Inventory getInventory(int rawSlot);
    int convertSlot(int rawSlot);
    InventoryType.SlotType getSlotType(int slot);
    int countSlots();
    void close();
}
