/*
 * Tells a player who their linked partner is. The command is refused for console senders and when
 * LinkedHeart is disabled. The player's lives from the plugin's lives store then decide whether
 * the partner is revealed, and only at zero or fewer lives is the partner looked up in the
 * linked-hearts store and shown by name.
 */
package de.jalratia.minecrafthelden.commands;

import de.jalratia.minecrafthelden.MinecraftHelden;
import de.jalratia.minecrafthelden.utils.Msg;

import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class LinkedHeartCommand implements CommandExecutor {

    private final MinecraftHelden plugin;

    public LinkedHeartCommand(MinecraftHelden plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
        if (!(sender instanceof Player)) {
            Msg.send(sender, "&cNur ingame.");
            return true;
        }
        if (!plugin.isLinkedHeartEnabled()) {
            Msg.send(sender, "&cLinkedHeart ist derzeit deaktiviert.");
            return true;
        }

        Player player = (Player) sender;
        UUID self = player.getUniqueId();

        // Leben prüfen
        int lives = plugin.lives().getLives(self);
        // The partner stays hidden while any lives remain; a count of 0 or below falls through to
        // the partner lookup.
        if (lives > 0) {
            Msg.send(player, "&eDu hast noch &a" + lives + " &eHerzen. Dein Linked-Partner wird erst bei &f0 &eangezeigt.");
            return true;
        }

        // Partner holen
        UUID partner = plugin.linkedHearts().getPartner(self);
        // A null partner means none has been recorded for this player yet.
        if (partner == null) {
            Msg.send(player, "&6♥ &7&lNoch nicht aktiv");
            return true;
        }

        OfflinePlayer offlinePartner = Bukkit.getOfflinePlayer(partner);
        // Falls back to the UUID text when no name is known for it, so the message never shows
        // null.
        String partnerName = (offlinePartner != null && offlinePartner.getName() != null)
                ? offlinePartner.getName()
                : partner.toString();

        Msg.send(player, "&aDein Linked-Partner ist: &6♥ &7&l" + partnerName);
        return true;
    }
}
