// Stand-in for the Paper API (written from the plugin's callers), not the real library.
package org.bukkit.inventory;

public interface SmithingInventory extends Inventory {
    ItemStack getResult();
    void setResult(ItemStack result);
    Recipe getRecipe();
}
