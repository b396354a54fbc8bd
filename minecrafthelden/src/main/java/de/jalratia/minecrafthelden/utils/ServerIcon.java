/*
 * Copies an icon PNG from the plugin data folder to server-icon.png in the world container,
 * controlled by three config keys. With change-default-icon false, the bundled icon.png is
 * extracted over any existing copy and used. With it true, the custom file is used, and icon.png
 * is extracted only if that file is missing.
 */
package de.jalratia.minecrafthelden.utils;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.bukkit.Bukkit;
import org.bukkit.plugin.java.JavaPlugin;

public class ServerIcon {

    private final JavaPlugin plugin;

    public ServerIcon(JavaPlugin plugin) {
        this.plugin = plugin;
    }

    public void applyServerIcon() {
        // Lies aus config.yml, ob das Feature aktiv sein soll
        boolean useIcon = plugin.getConfig().getBoolean("use-server-icon", true);
        boolean changeDefault = plugin.getConfig().getBoolean("change-default-icon", false); // false = JAR-Version erzwingen
        String customIconName = plugin.getConfig().getString("custom-icon-file", "icon.png");

        if (!useIcon) {
            plugin.getLogger().info("Server icon feature is disabled in config.");
            return;
        }

        File pluginFolderIcon = new File(plugin.getDataFolder(), customIconName);
        if (!changeDefault) {
            // immer default icon aus JAR kopieren
            plugin.saveResource("icon.png", true);
            plugin.getLogger().info("Default icon.png from JAR copied to plugin folder (forced).");
            // In forced mode the custom-icon-file name is ignored, so the path must point back to
            // icon.png.
            pluginFolderIcon = new File(plugin.getDataFolder(), "icon.png");
        } else {
            // changeDefault true -> default nur, falls die Custom-Datei nicht existiert
            if (!pluginFolderIcon.exists()) {
                plugin.getLogger().warning("Custom icon file '" + customIconName + "' not found. Creating default icon.png...");
                // With replace false, an icon.png already in the data folder is kept.
                plugin.saveResource("icon.png", false);
                pluginFolderIcon = new File(plugin.getDataFolder(), "icon.png");
            }
        }

        // Runs after both branches; returning here skips the copy and leaves any existing
        // server-icon.png untouched.
        if (!pluginFolderIcon.exists()) {
            plugin.getLogger().severe("Icon file in plugin folder does not exist: " + pluginFolderIcon.getName());
            return;
        }

        // Zielpfad server-icon.png
        File serverIcon = new File(Bukkit.getWorldContainer(), "server-icon.png");

        try {
            // REPLACE_EXISTING overwrites a previous server-icon.png; an IOException is only
            // logged, not rethrown.
            Files.copy(pluginFolderIcon.toPath(), serverIcon.toPath(), StandardCopyOption.REPLACE_EXISTING);
            plugin.getLogger().info("Server icon successfully applied from plugin folder!");
        } catch (IOException e) {
            plugin.getLogger().severe("Failed to copy server icon: " + e.getMessage());
        }
    }
}
