/*
 * Implements /bigannounce: the joined arguments become the subtitle of a title shown to every
 * online player, under a fixed coloured heading, with an experience-orb sound. The title fades in
 * over 0.5 s, stays for 3.5 s and fades out over 1 s, about 5 s in all. The Times object is built
 * once and shared by every player's title.
 */
package de.jalratia.minecrafthelden.commands;

import de.jalratia.minecrafthelden.utils.Msg;

import java.time.Duration;

import net.kyori.adventure.title.Title;

import org.bukkit.Bukkit;
import org.bukkit.Sound;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class BigAnnounceCommand implements CommandExecutor {

    @Override
    public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {

        // Prüfen, ob Nachricht angegeben wurde
        if (args.length == 0) {
            Msg.send(sender, "&cBitte gib eine Nachricht an. Nutzung: /bigannounce <Nachricht>");
            return true;
        }

        // Nachricht wird die Args-Teile zusammengeführt
        String message = String.join(" ", args);

        // Für welche Zeiten der Titel angezeigt wird
        Title.Times times = Title.Times.times(
                Duration.ofMillis(500),  // fade-in
                Duration.ofMillis(3500), // stay
                Duration.ofMillis(1000)  // fade-out
        );

        for (Player p : Bukkit.getOnlinePlayers()) {

            // Titel senden
            p.showTitle(Title.title(
                    // TITEL
                    Msg.comp("&6&l>> &e&lANKÜNDIGUNG &6&l<<"),
                    // --- Nachricht ---
                    Msg.comp(message),
                    // Zeit
                    times
            ));

            // Sound abspielen
            p.playSound(p.getLocation(), Sound.ENTITY_EXPERIENCE_ORB_PICKUP, 1.0f, 1.0f);
        }

        // Every path returns true, so Bukkit never adds its own usage message.
        return true;
    }
}
