package de.jalratia.minecrafthelden.commands;

import de.jalratia.minecrafthelden.MinecraftHelden;
import de.jalratia.minecrafthelden.utils.Msg;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * /spielzeit shows the player's own daily playtime: used, remaining and the next reset.
 */
public class PlaytimeCommand implements CommandExecutor {

    private final MinecraftHelden plugin;

    public PlaytimeCommand(MinecraftHelden plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!(sender instanceof Player player)) {
            Msg.send(sender, "&cNur ingame.");
            return true;
        }
        // A missing or disabled playtime service shows "deaktiviert" instead of a value.
        if (plugin.playtime() == null || !plugin.playtime().isConfiguredEnabled()) {
            Msg.send(player, "&eDeine Spielzeit: &fdeaktiviert");
            return true;
        }

        long used = plugin.playtime().getUsedSeconds(player.getUniqueId(), player.getName());
        String remaining = plugin.playtime().describeRemaining(player.getUniqueId(), player.getName());
        Msg.send(player, "&aDeine Spielzeit heute: benutzt &f" + plugin.playtime().formatDuration(used)
                + "&a, verbleibend &f" + remaining + "&a. Nächster Reset: &f" + plugin.playtime().getNextResetDisplay());
        return true;
    }
}
