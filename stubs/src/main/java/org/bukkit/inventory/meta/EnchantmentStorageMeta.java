// Stand-in for the Paper API (written from the plugin's callers), not the real library.
package org.bukkit.inventory.meta;

import java.util.Map;

import org.bukkit.enchantments.Enchantment;

public interface EnchantmentStorageMeta extends ItemMeta {
    @Override EnchantmentStorageMeta clone();
}
