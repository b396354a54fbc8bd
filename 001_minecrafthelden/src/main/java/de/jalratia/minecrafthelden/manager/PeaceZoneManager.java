package de.jalratia.minecrafthelden.manager;

import de.jalratia.minecrafthelden.MinecraftHelden;
import de.jalratia.minecrafthelden.utils.PeaceZone;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.Location;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;

public class PeaceZoneManager {

    /**
     * Keyed by zone name, which is the config key. Saving a zone with the same name replaces the
     * old one.
     */
    private final Map<String, PeaceZone> zones = new HashMap<>();
    private final MinecraftHelden plugin;

    public PeaceZoneManager(MinecraftHelden plugin) {
        this.plugin = plugin;
        loadFromConfig();
    }

    public void loadFromConfig() {
        // Clearing first makes zones deleted from the config disappear on reload.
        zones.clear();
        FileConfiguration cfg = plugin.getConfig();
        if (!cfg.isConfigurationSection("peacezones")) return;

        for (String key : cfg.getConfigurationSection("peacezones").getKeys(false)) {
            ConfigurationSection section = cfg.getConfigurationSection("peacezones." + key);
            if (section == null) continue;

            // Missing values default to enabled true, world "world", and 0 for every coordinate
            // except y2, which defaults to 256.
            PeaceZone zone = new PeaceZone(
                    key,
                    section.getBoolean("enabled", true),
                    section.getString("world", "world"),
                    section.getInt("x1", 0),
                    section.getInt("y1", 0),
                    section.getInt("z1", 0),
                    section.getInt("x2", 0),
                    section.getInt("y2", 256),
                    section.getInt("z2", 0)
            );

            zones.put(key, zone);
        }
    }

    public boolean isInPeaceZone(Location loc) {
        for (PeaceZone zone : zones.values()) {
            // The first zone that contains the location ends the search.
            if (zone.contains(loc)) return true;
        }
        return false;
    }

    public Map<String, PeaceZone> getZones() {
        // Returns the live map. Changes to it affect lookups but are not written to the config.
        return zones;
    }

    public void saveZone(PeaceZone zone) {
        zones.put(zone.getName(), zone);

        FileConfiguration cfg = plugin.getConfig();
        // Writes every field and then saves the whole config file, on every call.
        cfg.set("peacezones." + zone.getName() + ".enabled", zone.isEnabled());
        cfg.set("peacezones." + zone.getName() + ".world", zone.getWorld().getName());
        cfg.set("peacezones." + zone.getName() + ".x1", zone.getX1());
        cfg.set("peacezones." + zone.getName() + ".y1", zone.getY1());
        cfg.set("peacezones." + zone.getName() + ".z1", zone.getZ1());
        cfg.set("peacezones." + zone.getName() + ".x2", zone.getX2());
        cfg.set("peacezones." + zone.getName() + ".y2", zone.getY2());
        cfg.set("peacezones." + zone.getName() + ".z2", zone.getZ2());
        plugin.saveConfig();
    }

    public void toggleZone(String name) {
        PeaceZone zone = zones.get(name);
        if (zone != null) {
            zone.setEnabled(!zone.isEnabled());
            // A toggle is saved at once. An unknown name does nothing.
            saveZone(zone);
        }
    }
}
