/*
 * Turns '&' colour codes into section-sign codes, adds a configurable chat prefix, and builds
 * Adventure components from such text. loadPrefix rewrites the shared static prefix, so messages
 * sent before it runs use the fallback value.
 */
package de.jalratia.minecrafthelden.utils;

import de.jalratia.minecrafthelden.MinecraftHelden;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;

import org.bukkit.command.CommandSender;

public final class Msg {

    private Msg() {}

    private static final LegacyComponentSerializer LEGACY =
            LegacyComponentSerializer.legacySection();

    // Standard (Fallback)
    private static String PREFIX_RAW = "&f[&6Helden&f] ";

    public static String color(String s) {
        // Null becomes an empty string, and every '&' is replaced, including one meant literally.
        return s == null ? "" : s.replace('&', '§');
    }

    public static String withPrefix(String s) {
        // The prefix is joined before colouring, so its codes and those in s are converted in one
        // pass.
        return color(PREFIX_RAW + s);
    }

    public static void send(CommandSender to, String s) {
        to.sendMessage(withPrefix(s));
    }

    public static Component comp(String s) {
        return LEGACY.deserialize(color(s));
    }

    // Lädt den Prefix aus der Config
    public static void loadPrefix(MinecraftHelden plugin) {
        boolean customEnabled = plugin.getConfig().getBoolean("prefix.custom.enabled", false);
        String custom = plugin.getConfig().getString("prefix.custom.custom", "&6[Helden]");

        if (customEnabled) {
            // The custom string is used as is, with a trailing space so the message text does not
            // touch it.
            PREFIX_RAW = custom + " ";
            plugin.getLogger().info("Custom Prefix aktiviert: " + PREFIX_RAW);
            return;
        }

        String cling = plugin.getConfig().getString("prefix.cling", "&f");
        String text = plugin.getConfig().getString("prefix.text", "&6&l");

        // mit den Standardwerten: &f[&6&lHelden&f]
        PREFIX_RAW = cling + "[" + text + "Helden" + cling + "] ";
        plugin.getLogger().info("Standard Prefix gesetzt: " + PREFIX_RAW);
    }
}
