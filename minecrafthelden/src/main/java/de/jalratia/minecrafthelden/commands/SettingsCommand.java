/*
 * Lets a player switch the armor-lock texture-pack setting on or off via /settings armorlockgui.
 * The choice is stored per player UUID through the plugin's settings manager.
 */
package de.jalratia.minecrafthelden.commands;

import de.jalratia.minecrafthelden.MinecraftHelden;
import de.jalratia.minecrafthelden.manager.SettingsManager;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class SettingsCommand implements CommandExecutor {

    private final MinecraftHelden plugin;

    public SettingsCommand(MinecraftHelden plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (sender instanceof Player player) {
            // Fewer than two arguments gets the usage hint and returns true, so Bukkit's own usage
            // message is not shown.
            if (args.length < 2) {
                player.sendMessage("Nutze: /settings armorlockgui true|false");
                return true;
            }
            if (args[0].equalsIgnoreCase("armorlockgui")) {
                // parseBoolean yields true only for "true" in any letter case; any other word,
                // e.g. "yes" or "1", disables the setting.
                boolean enabled = Boolean.parseBoolean(args[1]);
                SettingsManager sm = plugin.settingsManager();
                sm.setArmorLock(player.getUniqueId(), enabled);
                player.sendMessage("ArmorLock-Texturepack " + (enabled ? "aktiviert" : "deaktiviert"));
                return true;
            }
            return false;
        } else {
            sender.sendMessage("Nur Spieler können diesen Befehl nutzen.");
            return true;
        }
    }
}
