// Stand-in for the Paper API (written from the plugin's callers), not the real library.
package org.bukkit.inventory.meta;

public interface CrossbowMeta extends ItemMeta {
    @Override CrossbowMeta clone();
}
