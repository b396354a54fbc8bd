/*
 * Implements /announce: it joins all arguments into one message, puts a fixed coloured tag in
 * front, converts the result with Msg.comp and sends it to every online player with a note-block
 * ping. With no arguments it only replies with usage text.
 */
package de.jalratia.minecrafthelden.commands;

import de.jalratia.minecrafthelden.utils.Msg;

import org.bukkit.Bukkit;
import org.bukkit.Sound;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class AnnounceCommand implements CommandExecutor {

    @Override
    public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {

        // Prüfen, ob Nachricht angegeben wurde
        if (args.length == 0) {
            Msg.send(sender, "&cBitte gib eine Nachricht an. Nutzung: /announce <Nachricht>");
            // Returning true even on misuse keeps Bukkit from printing the command's own usage
            // line.
            return true;
        }

        // Nachricht wird die Args-Teile zusammengeführt
        String message = String.join(" ", args);

        // Prefix der Ankündigung
        String prefix = "&7&l[&b&lᴀɴᴋüɴᴅɪɢᴜɴɢ&7] ";

        // Nachricht zusammensetzen (Prefix + User-Nachricht)
        for (Player p : Bukkit.getOnlinePlayers()) {
            // Nachricht senden
            p.sendMessage(Msg.comp(prefix + message));

            // Sound abspielen
            p.playSound(p.getLocation(), Sound.BLOCK_NOTE_BLOCK_PLING, 1.0f, 1.0f);
        }

        return true;
    }
}
