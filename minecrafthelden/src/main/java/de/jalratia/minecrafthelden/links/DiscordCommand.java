/*
 * Answers /discord with the invite from the discord-link config key, or with a disabled notice
 * when commands.discord is false; both paths return true, so Bukkit never prints the command's
 * usage text.
 */
package de.jalratia.minecrafthelden.links;

import de.jalratia.minecrafthelden.MinecraftHelden;
import de.jalratia.minecrafthelden.utils.Msg;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;

/**
 * /discord sends the invite from discord-link, unless commands.discord is false.
 */
public class DiscordCommand implements CommandExecutor {

    private final MinecraftHelden plugin;

    public DiscordCommand(MinecraftHelden plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // A missing commands.discord key counts as enabled.
        if (!plugin.getConfig().getBoolean("commands.discord", true)) {
            Msg.send(sender, "&cDieser Befehl ist in der Config deaktiviert.");
            return true;
        }
        // Without a discord-link key, the built-in placeholder invite is sent.
        Msg.send(sender, "&9Discord: &f" + plugin.getConfig().getString("discord-link", "https://discord.gg/deinserver"));
        return true;
    }
}
