// Stand-in for the Paper API (written from the plugin's callers), not the real library.
package org.bukkit;

import net.kyori.adventure.text.Component;

public interface Nameable {
    void customName(Component customName);
    String getCustomName();
    void setCustomName(String name);
}
