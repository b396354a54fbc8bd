/*
 * Handles peace-zone subcommands, all blocked unless the peacezones-enabled config flag is set;
 * the flag defaults to off. A zone is first registered with create and then addressed by its name
 * for toggle, pos1 and pos2. Pos1 is held only in memory in the corners map. Pos2 combines it with
 * the player's current position and saves a replacement zone with the same enabled state through
 * the manager.
 */
package de.jalratia.minecrafthelden.commands;

import de.jalratia.minecrafthelden.MinecraftHelden;
import de.jalratia.minecrafthelden.manager.PeaceZoneManager;
import de.jalratia.minecrafthelden.utils.PeaceZone;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.Location;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class PeaceZoneCommand implements CommandExecutor {

    private final PeaceZoneManager manager;
    private final MinecraftHelden plugin;
    /** Pos1 je Spieler und Zone, damit keine fremde oder alte Ecke verwendet wird. */
    private final Map<String, Location> corners = new HashMap<>();

    public PeaceZoneCommand(MinecraftHelden plugin, PeaceZoneManager manager) {
        this.plugin = plugin;
        this.manager = manager;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Feature-Flag
        if (!plugin.getConfig().getBoolean("peacezones-enabled", false)) {
            sender.sendMessage("Friedenszonen sind deaktiviert.");
            return true;
        }

        // Returning false lets Bukkit show the command's usage text.
        if (args.length == 0) return false;

        // create only matches with exactly two arguments; with any other count the word is looked
        // up as a zone name instead.
        if (args[0].equalsIgnoreCase("create") && args.length == 2) {
            String zoneName = args[1];
            // The new zone starts enabled in world "world" with both corners at 0,0,0 until pos1
            // and pos2 are set.
            PeaceZone newZone = new PeaceZone(zoneName, true, "world", 0, 0, 0, 0, 0, 0);
            manager.saveZone(newZone);
            sender.sendMessage("§aFriedenszone §e" + zoneName + " §aerstellt!");
            return true;
        }

        String zoneName = args[0];
        PeaceZone zone = manager.getZones().get(zoneName);
        if (zone == null) {
            sender.sendMessage("§cFriedenszone existiert nicht!");
            return true;
        }

        if (args.length == 2) {
            // Subcommands match case-insensitively; an unknown word falls through to the false
            // return.
            switch (args[1].toLowerCase()) {
                case "toggle" -> {
                    manager.toggleZone(zoneName);
                    sender.sendMessage("§aFriedenszone §e" + zoneName + " §aist jetzt " + (zone.isEnabled() ? "aktiv" : "deaktiv"));
                    return true;
                }
                case "pos1" -> {
                    if (sender instanceof Player p) {
                        // The key joins player UUID and zone name, e.g. "<uuid>:spawn", so each
                        // player keeps a separate pos1 for each zone.
                        corners.put(p.getUniqueId() + ":" + zoneName, p.getLocation());
                        sender.sendMessage("§aPos1 gesetzt!");
                        return true;
                    }
                    return true;
                }
                case "pos2" -> {
                    if (sender instanceof Player p) {
                        Location pos1 = corners.get(p.getUniqueId() + ":" + zoneName), pos2 = p.getLocation();
                        sender.sendMessage("§aPos2 gesetzt!");
                        // Neue Zone speichern, wenn pos1 schon gesetzt
                        if (pos1 != null) {
                            // Block coordinates are copied from both corners in the order given,
                            // not sorted, and the world name comes from pos1.
                            PeaceZone updatedZone = new PeaceZone(
                                    zoneName,
                                    zone.isEnabled(),
                                    pos1.getWorld().getName(),
                                    pos1.getBlockX(), pos1.getBlockY(), pos1.getBlockZ(),
                                    pos2.getBlockX(), pos2.getBlockY(), pos2.getBlockZ()
                            );
                            manager.saveZone(updatedZone);
                            sender.sendMessage("§aFriedenszone §e" + zoneName + " §aaktualisiert!");
                        }
                        return true;
                    }
                    return true;
                }
            }
        }

        return false;
    }
}
