/*
 * Handles one command that replies with link, licence-status and version text, each reply behind a
 * config switch. The constructor saves the default config and builds a coloured chat prefix once.
 * onCommand lowercases the first argument, checks the matching commands.<name> entry in the
 * config, then answers. onTabComplete offers the same names, filtered by the typed prefix and by
 * that switch.
 */
package de.jalratia.minecrafthelden.pluginhub;

import de.jalratia.minecrafthelden.Boot;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import net.md_5.bungee.api.ChatColor;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.plugin.java.JavaPlugin;

public class PluginHUB implements CommandExecutor, TabCompleter {
    private final String prefix;
    private final JavaPlugin plugin;

    public PluginHUB(JavaPlugin plugin) {
        this.plugin = plugin;
        // Writes the bundled config.yml only when none exists yet, so isEnabled has a file to read
        // from the first start on.
        plugin.saveDefaultConfig();

        // The prefix is built once; ChatColor.of accepts hex colours.
        // "[PluginHUB] " with letter gradient colors for PluginHUB
        this.prefix = "" +
                ChatColor.of("#1AE87B") + "[" +
                ChatColor.of("#05192F") + "P" +
                ChatColor.of("#0F2740") + "lugin" +
                ChatColor.of("#1A5163") + "H" +
                ChatColor.of("#236A79") + "U" +
                ChatColor.of("#246979") + "B" +
                ChatColor.of("#1AE87B") + "]" + ChatColor.RESET + " ";
    }

    private void msg(CommandSender sender, String msg) {
        sender.sendMessage(prefix + msg);
    }

    private void licenseMsg(CommandSender sender) {
        // Licence lines carry their own dark red tag instead of the shared prefix.
        String prefixLicense = ChatColor.DARK_RED + "[Lizenz] " + ChatColor.RESET;
        sender.sendMessage(prefixLicense + "All rights reserved ©ExampleAuthor");
        sender.sendMessage(prefixLicense + "PluginHUB by ExampleAuthor");
    }

    private boolean isEnabled(String cmd) {
        // A missing key counts as enabled, so a command turns off only with an explicit false;
        // aliases such as dc, yt and insta have their own keys, so disabling discord leaves dc
        // working.
        return plugin.getConfig().getBoolean("commands." + cmd, true);
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // With no arguments the command lists subcommands; this reply is not gated by config, and
        // the list leaves out the aliases.
        if (args.length == 0) {
            msg(sender, ChatColor.AQUA + "PluginHUB Commands: discord, author, partner, youtube, instagram, tiktok, paypal, license, version");
            return true;
        }

        String sub = args[0].toLowerCase();
        // The check runs before the switch, so an unknown name also passes through it: with no
        // config key it counts as enabled and reaches the default branch.
        if (!isEnabled(sub)) {
            msg(sender, ChatColor.RED + "This command is disabled in the config.");
            return true;
        }

        switch (sub) {
            case "discord":
            case "dc":
                msg(sender, ChatColor.BLUE + "Discord: " + ChatColor.WHITE + "https://discord.example/invite");
                break;
            case "author":
                msg(sender, ChatColor.GOLD + "Modrinth: " + ChatColor.WHITE + "https://modrinth.example/user/ExampleAuthor");
                msg(sender, ChatColor.GOLD + "GitHub: " + ChatColor.WHITE + "https://github.example/ExampleAuthor");
                msg(sender, ChatColor.GOLD + "PayPal: " + ChatColor.WHITE + "https://paypal.example/exampleauthor");
                break;
            case "partner":
                msg(sender, ChatColor.GREEN + "Modrinth: " + ChatColor.WHITE + "https://modrinth.example/user/ExamplePartner");
                break;
            case "youtube":
            case "yt":
                msg(sender, ChatColor.RED + "YouTube: " + ChatColor.WHITE + "https://youtube.example/@ExampleChannel");
                break;
            case "instagram":
            case "insta":
                msg(sender, ChatColor.LIGHT_PURPLE + "Instagram: " + ChatColor.WHITE + "https://instagram.example/examplechannel");
                break;
            case "tiktok":
                msg(sender, ChatColor.DARK_PURPLE + "TikTok: " + ChatColor.WHITE + "https://tiktok.example/@examplechannel");
                break;
            case "paypal":
                msg(sender, ChatColor.GOLD + "Support PluginHUB via PayPal: " + ChatColor.WHITE + "https://paypal.example/exampleauthor");
                break;
            case "license":
                // Shows the server id when premium is active, otherwise the last reason Boot
                // recorded; the licence lines follow in both cases.
                if (Boot.isPremium()) {
                    msg(sender, ChatColor.GREEN + "Premium aktiv" + ChatColor.GRAY + " | Server-ID: " + ChatColor.WHITE + Boot.getServerId());
                } else {
                    msg(sender, ChatColor.RED + "Premium nicht aktiv" + ChatColor.GRAY + " | Grund: " + ChatColor.WHITE + Boot.getLastReason());
                }
                licenseMsg(sender);
                break;
            case "version":
                // Taken from the plugin description, which Bukkit loads from plugin.yml.
                String version = plugin.getDescription().getVersion();
                msg(sender, ChatColor.GREEN + "PluginHUB Version: " + ChatColor.WHITE + version);
                break;
            default:
                msg(sender, ChatColor.RED + "Unknown subcommand.");
        }
        // Always true, so Bukkit never prints the command's usage text, even for unknown or
        // disabled subcommands.
        return true;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        // Only the first argument is completed; e.g. typing "y" yields youtube and yt, in list
        // order, when both are enabled.
        if (args.length == 1) {
            return Arrays.asList("discord", "dc", "author", "partner", "youtube", "yt", "instagram", "insta", "tiktok", "paypal", "license", "version")
                    .stream()
                    .filter(s -> s.startsWith(args[0].toLowerCase()) && isEnabled(s))
                    .collect(Collectors.toList());
        }
        // Returning null lets Bukkit fall back to its default completion for later arguments.
        return null;
    }
}
