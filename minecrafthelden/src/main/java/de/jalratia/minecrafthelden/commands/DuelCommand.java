/*
 * Handles /duel for players only. "accept" and "cancel", in any case, go to plugin.duels(); any
 * other first argument is looked up as an online player and passed with the sender to request. Tab
 * completion for the first argument offers accept/cancel while the sender has a pending request,
 * and otherwise the names of other online players that start with the typed text.
 */
package de.jalratia.minecrafthelden.commands;

import de.jalratia.minecrafthelden.MinecraftHelden;
import de.jalratia.minecrafthelden.utils.Msg;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;

public class DuelCommand implements CommandExecutor, TabCompleter {

    private final MinecraftHelden plugin;
    public DuelCommand(MinecraftHelden plugin){this.plugin=plugin;}

    @Override
    public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
        if (!(sender instanceof Player p)) { Msg.send(sender, "&cNur ingame."); return true; }

        if (args.length==0){
            Msg.send(p, "&7Nutze: &e/duel <Spieler> &7| &e/duel accept &7| &e/duel cancel");
            return true;
        }

        String sub = args[0].toLowerCase(Locale.ROOT);
        // The subcommands are checked before the name lookup, so a player named accept or cancel
        // cannot be challenged this way.
        if (sub.equals("accept")) { plugin.duels().accept(p); return true; }
        if (sub.equals("cancel")) { plugin.duels().cancel(p); return true; }

        // Only online players are found, and arguments after the name are ignored.
        Player target = Bukkit.getPlayer(args[0]);
        if (target==null){ Msg.send(p, "&cSpieler nicht gefunden."); return true; }
        plugin.duels().request(p, target);
        return true;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command cmd, String alias, String[] args) {
        // Wenn es ausstehende Duel-Anfragen für diesen Spieler gibt:
        // nur "accept" und "cancel" vorschlagen (passend zur Eingabe).
        // Sonst: Spielernamen filtern (ohne sich selbst).
        List<String> out = new ArrayList<>();
        if (!(sender instanceof Player p) || args.length!=1) return out;

        boolean hasReq = plugin.duels().hasPendingRequest(p.getUniqueId());
        if (hasReq) {
            if ("accept".startsWith(args[0].toLowerCase())) out.add("accept");
            if ("cancel".startsWith(args[0].toLowerCase())) out.add("cancel");
            return out;
        }

        String q = args[0].toLowerCase();
        for (Player pl : Bukkit.getOnlinePlayers()) {
            if (pl.equals(p)) continue;
            // Example: with "al" typed, Alex and ALBERT are both offered because matching ignores
            // case, while the sender is never offered.
            if (!pl.getName().toLowerCase().startsWith(q)) continue;
            out.add(pl.getName());
        }
        return out;
    }
}
