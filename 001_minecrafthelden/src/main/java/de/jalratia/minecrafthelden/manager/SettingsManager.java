package de.jalratia.minecrafthelden.manager;

import de.jalratia.minecrafthelden.MinecraftHelden;

import java.io.File;
import java.io.IOException;
import java.util.UUID;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

public class SettingsManager {

    private final MinecraftHelden plugin;
    private final File settingsFile;
    private final FileConfiguration settingsConfig;

    public SettingsManager(MinecraftHelden plugin) {
        this.plugin = plugin;
        this.settingsFile = new File(plugin.getDataFolder(), "settings.yml");

        if (!settingsFile.exists()) {
            // A failure is only printed. loadConfiguration then yields an empty config.
            try { settingsFile.createNewFile(); } catch (IOException e) { e.printStackTrace(); }
        }
        this.settingsConfig = YamlConfiguration.loadConfiguration(settingsFile);
    }

    // Lesen → default = true
    public boolean isArmorLockEnabled(UUID playerId) {
        // Stored under players.<uuid>.armorlockgui. A missing entry reads as true.
        return settingsConfig.getBoolean("players." + playerId + ".armorlockgui", true);
    }

    // Schreiben
    public void setArmorLock(UUID playerId, boolean enabled) {
        settingsConfig.set("players." + playerId + ".armorlockgui", enabled);
        // Rewrites the whole file on every set. On an IO error the new value stays in memory only.
        try { settingsConfig.save(settingsFile); } catch (IOException e) { e.printStackTrace(); }
    }
}
