/*
 * Keeps config.yml in step with the plugin version stored under the "version" key. A missing file
 * is created from the bundled default and stamped with the version; a file with a different
 * version is rebuilt from the default, with old values copied back only where the default still
 * has that path, and then reloaded.
 */
package de.jalratia.minecrafthelden;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.java.JavaPlugin;

public class ConfigForce {
    private final JavaPlugin plugin;
    private final String CONFIG_VERSION_PATH = "version";

    public ConfigForce(JavaPlugin plugin) {
        this.plugin = plugin;
    }

    public void checkAndUpdateConfig() {
        File configFile = new File(plugin.getDataFolder(), "config.yml");

        if (!configFile.exists()) {
            plugin.saveDefaultConfig();
            FileConfiguration newConfig = YamlConfiguration.loadConfiguration(configFile);
            newConfig.set(CONFIG_VERSION_PATH, plugin.getDescription().getVersion());
            try {
                newConfig.save(configFile);
            } catch (IOException e) {
                e.printStackTrace();
            }
            return;
        }

        FileConfiguration currentConfig = plugin.getConfig();
        String pluginVersion = plugin.getDescription().getVersion();
        // A config without a version reads as "none", so unless the plugin version is itself
        // "none", such a file is rebuilt.
        String configVersion = currentConfig.getString(CONFIG_VERSION_PATH, "none");

        if (!pluginVersion.equals(configVersion)) {
            updateConfigWithPreservedValues(currentConfig);
        }
    }

    private void updateConfigWithPreservedValues(FileConfiguration oldConfig) {
        Map<String, Object> preservedValues = new HashMap<>();
        // The leaf values are collected before the file is deleted, since the rebuilt config is
        // loaded only from the freshly written default.
        collectValues("", oldConfig, preservedValues);

        File configFile = new File(plugin.getDataFolder(), "config.yml");
        if (configFile.exists()) {
            configFile.delete();
        }

        plugin.saveDefaultConfig();
        FileConfiguration newConfig = YamlConfiguration.loadConfiguration(configFile);

        for (Map.Entry<String, Object> entry : preservedValues.entrySet()) {
            // Keys the new default no longer has are dropped, and keys new in the default keep
            // their default value; e.g. an old settings.lang is copied only if the default still
            // has settings.lang.
            if (newConfig.contains(entry.getKey())) {
                newConfig.set(entry.getKey(), entry.getValue());
            }
        }

        newConfig.set(CONFIG_VERSION_PATH, plugin.getDescription().getVersion());
        try {
            newConfig.save(configFile);
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Reloading makes plugin.getConfig() return the merged file rather than the copy read
        // before the update.
        plugin.reloadConfig();
    }

    private void collectValues(String path, FileConfiguration config, Map<String, Object> map) {
        if (config.getConfigurationSection(path) == null) return;

        for (String key : config.getConfigurationSection(path).getKeys(false)) {
            // Builds dotted paths from the root: key "lang" under "settings" becomes
            // "settings.lang"; sections recurse, any other value is stored as a leaf.
            String fullPath = path.equals("") ? key : path + "." + key;
            if (config.isConfigurationSection(fullPath)) {
                collectValues(fullPath, config, map);
            } else {
                map.put(fullPath, config.get(fullPath));
            }
        }
    }
}
