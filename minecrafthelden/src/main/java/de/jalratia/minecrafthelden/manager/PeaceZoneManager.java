/*
 * Holds named peace zones read from the peacezones section of the main plugin config and answers
 * whether a location lies in any of them. loadFromConfig rebuilds the map from the config, while
 * saveZone and toggleZone write a zone back and save the config, so map and file agree after each
 * change.
 */
package de.jalratia.minecrafthelden.manager;

import de.jalratia.minecrafthelden.MinecraftHelden;
import de.jalratia.minecrafthelden.utils.PeaceZone;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.Location;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;

public class PeaceZoneManager {

    private final Map<String, PeaceZone> zones = new HashMap<>();
    private final MinecraftHelden plugin;

    public PeaceZoneManager(MinecraftHelden plugin) {
        this.plugin = plugin;
        loadFromConfig();
    }

    public void loadFromConfig() {
        // Clearing first makes a reload replace the map, so zones deleted from the config
        // disappear.
        zones.clear();
        FileConfiguration cfg = plugin.getConfig();

        if (!cfg.isConfigurationSection("peacezones")) return;

        for (String name : cfg.getConfigurationSection("peacezones").getKeys(false)) {
            ConfigurationSection sec = cfg.getConfigurationSection("peacezones." + name);
            if (sec == null) continue;

            // Missing values fall back to enabled, world "world", corners at 0 and a top height of
            // 256.
            PeaceZone z = new PeaceZone(
                    name,
                    sec.getBoolean("enabled", true),
                    sec.getString("world", "world"),
                    sec.getInt("x1", 0),
                    sec.getInt("y1", 0),
                    sec.getInt("z1", 0),
                    sec.getInt("x2", 0),
                    sec.getInt("y2", 256),
                    sec.getInt("z2", 0)
            );
            zones.put(name, z);
        }
    }

    /**
     * Returns true as soon as one zone contains the location.
     */
    public boolean isInPeaceZone(Location loc) {
        for (PeaceZone z : zones.values()) {
            if (z.contains(loc)) return true;
        }
        return false;
    }

    /**
     * The live map is returned; changes through it affect lookups but are only written out through
     * saveZone.
     */
    public Map<String, PeaceZone> getZones() {
        return zones;
    }

    public void saveZone(PeaceZone zone) {
        zones.put(zone.getName(), zone);

        FileConfiguration cfg = plugin.getConfig();
        cfg.set("peacezones." + zone.getName() + ".enabled", zone.isEnabled());
        // A zone without a world is stored as "world", matching the load default.
        cfg.set("peacezones." + zone.getName() + ".world", zone.getWorld() == null ? "world" : zone.getWorld().getName());
        cfg.set("peacezones." + zone.getName() + ".x1", zone.getX1());
        cfg.set("peacezones." + zone.getName() + ".y1", zone.getY1());
        cfg.set("peacezones." + zone.getName() + ".z1", zone.getZ1());
        cfg.set("peacezones." + zone.getName() + ".x2", zone.getX2());
        cfg.set("peacezones." + zone.getName() + ".y2", zone.getY2());
        cfg.set("peacezones." + zone.getName() + ".z2", zone.getZ2());
        plugin.saveConfig();
    }

    public void toggleZone(String name) {
        PeaceZone z = zones.get(name);
        if (z != null) {
            z.setEnabled(!z.isEnabled());
            // Saving after the flip persists the new state to the config file.
            saveZone(z);
        }
    }
}
