// Stand-in for the Paper API (written from the plugin's callers), not the real library.
package org.bukkit.inventory;

public interface AnvilInventory extends Inventory {
    String getRenameText();
    int getRepairCost();
    void setRepairCost(int levels);
    ItemStack getFirstItem();
    ItemStack getSecondItem();
    ItemStack getResult();
    void setResult(ItemStack result);
}
