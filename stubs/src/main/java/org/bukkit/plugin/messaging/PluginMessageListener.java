// Stand-in for the Paper API (written from the plugin's callers), not the real library.
package org.bukkit.plugin.messaging;

import org.bukkit.entity.Player;

public interface PluginMessageListener {
}
