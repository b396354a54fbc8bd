package de.jalratia.minecrafthelden.storage;

import de.jalratia.minecrafthelden.MinecraftHelden;

import java.io.File;
import java.io.IOException;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import org.bukkit.Bukkit;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;

/**
 * Lebensstand pro Spieler. Die Werte liegen im Speicher und stehen in lives.yml unter
 * players.<uuid>.lives (so liest sie auch das Webpanel, siehe Index). Änderungen werden
 * gesammelt und asynchron geschrieben; saveNow schreibt blockierend (onDisable).
 */
public class LivesStore {

    private final MinecraftHelden plugin;
    private final File file;
    private final Map<UUID, Integer> lives = new ConcurrentHashMap<>();

    // Höchstens ein geplanter Speicherlauf; er schreibt alle Änderungen bis zu seinem Start mit.
    private final AtomicBoolean saveQueued = new AtomicBoolean(false);
    private final Object fileLock = new Object();

    public LivesStore(MinecraftHelden plugin) {
        this.plugin = plugin;
        this.file = new File(plugin.getDataFolder(), "lives.yml");
        load();
    }

    /** Ein Spieler ohne Eintrag hat startingLives Herzen. */
    public int getLives(UUID id) {
        Integer value = lives.get(id);
        return value != null ? value : plugin.getConfig().getInt("startingLives", 3);
    }

    /** Speichert den Wert wie gegeben; Werte über maxLives sind erlaubt. */
    public void setLives(UUID id, int value) {
        lives.put(id, value);
        queueSave();
    }

    public void addLives(UUID id, int amount) {
        setLives(id, getLives(id) + amount);
    }

    /** Schreibt lives.yml sofort im aufrufenden Thread. */
    public void saveNow() {
        write();
    }

    private void queueSave() {
        if (!saveQueued.compareAndSet(false, true)) return;
        // Eine Sekunde sammeln, dann außerhalb des Hauptthreads schreiben.
        Bukkit.getScheduler().runTaskLaterAsynchronously(plugin, () -> {
            saveQueued.set(false);
            write();
        }, 20L);
    }

    private void write() {
        // Der Stand wird erst unter der Sperre gelesen, so schreibt der spätere Lauf auch den
        // neueren Stand.
        synchronized (fileLock) {
            YamlConfiguration cfg = new YamlConfiguration();
            for (Map.Entry<UUID, Integer> e : lives.entrySet()) {
                cfg.set("players." + e.getKey() + ".lives", e.getValue());
            }
            try {
                cfg.save(file);
            } catch (IOException ex) {
                plugin.getLogger().severe("[LivesStore] Konnte lives.yml nicht speichern: " + ex.getMessage());
            }
        }
    }

    private void load() {
        if (!file.exists()) return;
        YamlConfiguration cfg = YamlConfiguration.loadConfiguration(file);
        ConfigurationSection players = cfg.getConfigurationSection("players");
        if (players == null) return;
        for (String key : players.getKeys(false)) {
            if (!players.contains(key + ".lives")) continue;
            try {
                lives.put(UUID.fromString(key), players.getInt(key + ".lives"));
            } catch (IllegalArgumentException ignored) {
                // Schlüssel, die keine UUID sind, werden übergangen.
            }
        }
    }
}
