/*
 * Handles /combat pvpon|pvpoff for senders holding helden.combat. The on/off choice and the sender
 * are passed to setPvPEnabled on the object returned by plugin.combat(). Tab completion is
 * delegated to TabCompleteUtil.completeCombat.
 */
package de.jalratia.minecrafthelden.commands;

import de.jalratia.minecrafthelden.MinecraftHelden;
import de.jalratia.minecrafthelden.utils.TabCompleteUtil;

import java.util.List;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;

public class CombatCommand implements CommandExecutor, TabCompleter {

    private final MinecraftHelden plugin;

    public CombatCommand(MinecraftHelden plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {

        if (!sender.hasPermission("helden.combat")) {
            sender.sendMessage("§cDazu hast du keine Rechte.");
            return true;
        }

        // Exactly one argument is accepted, so "/combat pvpon x" gets the usage text.
        if (args.length != 1) {
            sender.sendMessage("§cUsage: /combat <pvpon|pvpoff>");
            return true;
        }

        // Lower-casing lets PvPOn or PVPOFF match; it uses the default locale.
        String sub = args[0].toLowerCase();

        switch (sub) {

            case "pvpon":
                plugin.combat().setPvPEnabled(true, sender);
                return true;

            case "pvpoff":
                plugin.combat().setPvPEnabled(false, sender);
                return true;

            default:
                sender.sendMessage("§cUsage: /combat <pvpon|pvpoff>");
                return true;
        }
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command cmd, String alias, String[] args) {
        return TabCompleteUtil.completeCombat(args);
    }
}
