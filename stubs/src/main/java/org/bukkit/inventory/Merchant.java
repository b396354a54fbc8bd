// Stand-in for the Paper API (written from the plugin's callers), not the real library.
package org.bukkit.inventory;

import org.bukkit.entity.HumanEntity;

public interface Merchant {
}
