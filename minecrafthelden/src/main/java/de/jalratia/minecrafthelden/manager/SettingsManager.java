/*
 * Keeps a server-wide PvP switch and a per-player armor lock flag in settings.yml. The constructor
 * creates the file if it is missing and writes pvp.enabled as true when it is absent. Each setter
 * saves straight away, and failures are only logged.
 */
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

		plugin.getDataFolder().mkdirs();

		// If creating the file fails, loading still goes ahead with an empty configuration.
		if (!settingsFile.exists()) {
			try {
				settingsFile.createNewFile();
			} catch (IOException e) {
				plugin.getLogger().severe("[SettingsManager] Konnte settings.yml nicht erstellen: " + e.getMessage());
			}
		}

		this.settingsConfig = YamlConfiguration.loadConfiguration(settingsFile);

		if (!settingsConfig.contains("pvp.enabled")) {
			settingsConfig.set("pvp.enabled", true);
			saveSettings();
		}
	}

	// Lesen → default = true
	public boolean isArmorLockEnabled(UUID playerId) {
		// A player without an entry counts as enabled.
		return settingsConfig.getBoolean("players." + playerId + ".armorlockgui", true);
	}

	// Schreiben
	public void setArmorLock(UUID playerId, boolean enabled) {
		settingsConfig.set("players." + playerId + ".armorlockgui", enabled);
		saveSettings();
	}

	public boolean isPvPEnabled() {
		return settingsConfig.getBoolean("pvp.enabled", true);
	}

	public void setPvPEnabled(boolean enabled) {
		settingsConfig.set("pvp.enabled", enabled);
		saveSettings();
	}

	private void saveSettings() {
		try {
			settingsConfig.save(settingsFile);
		} catch (IOException e) {
			plugin.getLogger().severe("[SettingsManager] Konnte settings.yml nicht speichern: " + e.getMessage());
		}
	}
}
