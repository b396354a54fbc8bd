/*
 * Admin lookup between player names and UUIDs in either direction, gated by the helden.admin
 * permission and requiring exactly two arguments. The mode word picks the direction. Every outcome
 * is reported as a chat message, so the method returns true on every path.
 */
package de.jalratia.minecrafthelden.commands;

import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;

public class UUIDCommand implements CommandExecutor {

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!sender.hasPermission("helden.admin")) {
            sender.sendMessage("§cDazu hast du keine Berechtigung.");
            return true;
        }

        if (args.length != 2) {
            sender.sendMessage("§cBenutzung: /uuid <uuid|player> <wert>");
            return true;
        }

        String mode = args[0].toLowerCase();

        switch (mode) {
            case "uuid":
                try {
                    // fromString throws IllegalArgumentException for malformed text; it is caught
                    // below and reported as an invalid UUID.
                    UUID uuid = UUID.fromString(args[1]);
                    OfflinePlayer offlinePlayer = Bukkit.getOfflinePlayer(uuid);
                    // A null name means the server has no record for this UUID.
                    if (offlinePlayer.getName() == null) {
                        sender.sendMessage("§cKein Spieler mit dieser UUID bekannt.");
                    } else {
                        sender.sendMessage("§aSpielername: §e" + offlinePlayer.getName());
                    }
                } catch (IllegalArgumentException e) {
                    sender.sendMessage("§cUngültige UUID.");
                }
                break;

            case "player":
                String playerName = args[1];
                OfflinePlayer offlinePlayer = Bukkit.getOfflinePlayer(playerName);
                // Lookup by name yields a player object even for unknown names, so only a player
                // who has played here before or is online counts as found.
                if (!offlinePlayer.hasPlayedBefore() && !offlinePlayer.isOnline()) {
                    sender.sendMessage("§cSpieler nicht gefunden.");
                } else {
                    sender.sendMessage("§aUUID: §e" + offlinePlayer.getUniqueId());
                }
                break;

            default:
                sender.sendMessage("§cBenutzung: /uuid <uuid|player> <wert>");
                break;
        }

        return true;
    }
}
