/*
 * Static helpers over the server's name-based ban list that check or lift a ban by player name.
 */
package de.jalratia.minecrafthelden.utils;

import org.bukkit.BanList;
import org.bukkit.Bukkit;

public final class BanUtil {
    private BanUtil() {}

    // Prüft den Namens-Ban (Minecraft-Name)
    public static boolean isBanned(String name) {
        // A null name counts as not banned and is ignored by pardon, so the ban list is never
        // queried with null.
        if (name == null) return false;
        return Bukkit.getBanList(BanList.Type.NAME).isBanned(name);
    }

    public static void pardon(String name) {
        if (name == null) return;
        Bukkit.getBanList(BanList.Type.NAME).pardon(name);
    }
}
