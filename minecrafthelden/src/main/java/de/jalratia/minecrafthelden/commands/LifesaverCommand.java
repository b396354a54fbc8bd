/*
 * Gives one Lifesaver to an online player. It refuses, in this order, when the sender lacks
 * helden.admin, premium is inactive or lifesaver-enabled is false or unset, and only then checks
 * the give syntax.
 */
package de.jalratia.minecrafthelden.commands;

import de.jalratia.minecrafthelden.Boot;
import de.jalratia.minecrafthelden.MinecraftHelden;
import de.jalratia.minecrafthelden.listeners.LifesaverListener;
import de.jalratia.minecrafthelden.utils.Msg;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * /lifesaver give <player> hands out one Lifesaver; LifesaverListener makes and recognises the
 * item.
 */
public class LifesaverCommand implements CommandExecutor {

    private final MinecraftHelden plugin;

    public LifesaverCommand(MinecraftHelden plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!sender.hasPermission("helden.admin")) {
            Msg.send(sender, "&cDafür hast du keine Rechte.");
            return true;
        }
        if (!Boot.isPremium()) {
            Msg.send(sender, "&cDer Lifesaver ist eine Premium-Funktion. Aktiviere Premium mit /helden premium.");
            return true;
        }
        if (!plugin.getConfig().getBoolean("lifesaver-enabled", false)) {
            Msg.send(sender, "&cDer Lifesaver ist in der Config deaktiviert (lifesaver-enabled).");
            return true;
        }
        // Exactly "give" plus one player name is accepted, ignoring case.
        if (args.length != 2 || !args[0].equalsIgnoreCase("give")) {
            Msg.send(sender, "&c/lifesaver give <Spieler>");
            return true;
        }
        // Only online players can receive the item.
        Player target = Bukkit.getPlayer(args[1]);
        if (target == null) {
            Msg.send(sender, "&cSpieler nicht gefunden!");
            return true;
        }

        // A full inventory drops the item at the player's feet.
        target.getInventory().addItem(LifesaverListener.createItem()).values()
                .forEach(overflow -> target.getWorld().dropItemNaturally(target.getLocation(), overflow));
        Msg.send(sender, "&aLifesaver an &f" + target.getName() + " &agegeben.");
        // A player who gives the item to themselves gets no second message.
        if (!sender.getName().equalsIgnoreCase(target.getName())) {
            Msg.send(target, "&aDu hast einen Lifesaver erhalten.");
        }
        return true;
    }
}
