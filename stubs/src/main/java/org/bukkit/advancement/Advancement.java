// Stand-in for the Paper API (written from the plugin's callers), not the real library.
package org.bukkit.advancement;

import org.bukkit.Keyed;

public interface Advancement extends Keyed {
}
