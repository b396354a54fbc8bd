package de.jalratia.minecrafthelden.commands;

import de.jalratia.minecrafthelden.utils.Msg;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;

/**
 * /mclc sends the download link of the MCLC client, the one the boss bar advertises.
 */
public class MCLC implements CommandExecutor {

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        Msg.send(sender, "&eLade den MCLC-Client herunter: &fhttps://mclc.client-downloads.example");
        return true;
    }
}
