package de.jalratia.minecrafthelden.utils;

import org.bukkit.BanList;
import org.bukkit.Bukkit;

public final class BanUtil {

  private BanUtil() {}

  public static boolean isBanned(String name) {
    // Null counts as not banned; only name bans are checked, never IP bans.
    if (name == null) return false;
    if (Bukkit.getBanList(BanList.Type.NAME).isBanned(name)) return true;
    return false;
  }

  public static void pardon(String name) {
    if (name == null) return;
    Bukkit.getBanList(BanList.Type.NAME).pardon(name);
  }
}
