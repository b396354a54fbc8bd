package de.jalratia.minecrafthelden.manager;

import de.jalratia.minecrafthelden.MinecraftHelden;
import de.jalratia.minecrafthelden.utils.Msg;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitTask;

public class JoinProtectionManager {
	private final MinecraftHelden plugin;
    /**
     * Remaining protection in ms per player. It only shrinks while the tick task runs.
     * Holds the remaining time in milliseconds. An entry is removed as soon as it reaches zero or
     * below.
     */
    private final Map<UUID, Long> protectionTimeLeft; // Verbleibender Schutz in ms
    private final Map<UUID, Long> pausedAt;           // Wann wurde gestoppt
    private final Map<UUID, Boolean> hasJoinedBefore; // Spieler war schon online
    private BukkitTask tickTask;
    private final long protectionDurationMillis;

    // Persistente Speicherung
    private final File protectionFile;
    private FileConfiguration protectionConfig;

    public JoinProtectionManager(MinecraftHelden plugin) {
        this.plugin = plugin;
        this.protectionTimeLeft = new HashMap<>();
        this.pausedAt = new HashMap<>();
        this.hasJoinedBefore = new HashMap<>();
        this.protectionFile = new File(plugin.getDataFolder(), "joinprotection.yml");

        int minutes = plugin.getConfig().getInt("join-protection", 120);
        // Minutes are widened to long milliseconds, so the default 120 gives 7,200,000.
        this.protectionDurationMillis = minutes * 60L * 1000L;

        loadProtection();
    }

    /**
     * Startet den Task, der Joinschutz runterzählt.
     */
    public void start() {
        stop(); // sicherheitshalber stoppen, falls schon läuft
        tickTask = Bukkit.getScheduler().runTaskTimer(plugin, () -> {
            long now = System.currentTimeMillis();
            // Keys are copied into an array because the loop removes expired entries.
            for (UUID id : protectionTimeLeft.keySet().toArray(new UUID[0])) {
                Long left = protectionTimeLeft.get(id);
                // Paused protection (player offline) is not counted down.
                if (left == null || pausedAt.containsKey(id)) continue;
                // Schutz noch aktiv → runterzählen
                // Decrement every second.
                left -= 1000L;
                if (left <= 0) {
                    protectionTimeLeft.remove(id);
                    Player p = Bukkit.getPlayer(id);
                    if (p != null) p.sendMessage(Msg.comp("&cDein Join-Schutz ist abgelaufen!"));
                } else {
                    protectionTimeLeft.put(id, left);
                    Player p = Bukkit.getPlayer(id);
                    // Minutes are shown rounded up: 59,000 ms and exactly 60,000 show 1, 60,001 shows 2.
                    if (p != null) p.sendActionBar(Msg.comp("&aJoin-Schutz: " + ((left + 59999L) / 60000L) + " Minuten übrig"));
                }
            }
        }, 20L, 20L); // 1x pro Sekunde
    }

    /**
     * Stoppt den Task.
     */
    public void stop() {
        if (tickTask != null) tickTask.cancel();
        // start() calls stop(), so every start also writes the file.
        saveProtection();
    }

    /** Speichert alle aktuellen Zustände in joinprotection.yml */
    public void saveProtection() {
        try {
            // The config is null when the file did not exist at load time.
            if (protectionConfig == null) {
                protectionConfig = new org.bukkit.configuration.file.YamlConfiguration();
            }
            // Joined-Flags speichern
            for (Map.Entry<UUID, Boolean> e : hasJoinedBefore.entrySet()) {
                // Joined flags are only ever added, never removed.
                protectionConfig.set("joined." + e.getKey().toString(), true);
            }
            // Abgelaufene Einträge nicht mitspeichern
            protectionConfig.set("protection", null);
            // Schutzzeit speichern (nur >0)
            for (Map.Entry<UUID, Long> e : protectionTimeLeft.entrySet()) {
                long ms = e.getValue();
                if (ms > 0) protectionConfig.set("protection." + e.getKey().toString(), ms);
            }
            protectionConfig.save(protectionFile);
        } catch (IOException e) {
            plugin.getLogger().severe("[JoinProtection] Konnte Schutzdaten nicht speichern: " + e.getMessage());
        }
    }

    /** Lädt Zustände aus joinprotection.yml */
    private void loadProtection() {
        // A new empty file is created and nothing is loaded. The config stays null until the first
        // save.
        if (!protectionFile.exists()) {
            // Datei/Ordner anlegen
            try {
                plugin.getDataFolder().mkdirs();
                protectionFile.createNewFile();
            } catch (IOException e) {
                plugin.getLogger().severe("[JoinProtection] Konnte Datei nicht erstellen: " + e.getMessage());
            }
            return;
        }
        protectionConfig = org.bukkit.configuration.file.YamlConfiguration.loadConfiguration(protectionFile);

        // hasJoinedBefore laden
        if (protectionConfig.isConfigurationSection("joined")) {
            for (String raw : protectionConfig.getConfigurationSection("joined").getKeys(false)) {
                try {
                    UUID id = UUID.fromString(raw);
                    hasJoinedBefore.put(id, true);
                } catch (IllegalArgumentException ignored) {}
            }
        }

        // protectionTimeLeft laden
        if (protectionConfig.isConfigurationSection("protection")) {
            for (String raw : protectionConfig.getConfigurationSection("protection").getKeys(false)) {
                try {
                    UUID id = UUID.fromString(raw);
                    long ms = protectionConfig.getLong("protection." + raw);
                    if (ms > 0) protectionTimeLeft.put(id, ms);
                } catch (IllegalArgumentException ignored) {}
            }
        }
    }

    // === Public API ===

    /**
     * Prüft, ob ein Spieler Joinschutz hat.
     */
    public boolean isProtected(UUID id) {
        // A missing entry counts as unprotected.
        long left = protectionTimeLeft.getOrDefault(id, 0L);
        return left > 0;
    }

    /**
     * Spieler aktivieren → startet den Schutz (wenn noch nie gespielt).
     */
    public void activateProtection(UUID id) {
        // Only the first activation per id grants protection. Later calls do nothing, even after
        // the protection has expired.
        if (hasJoinedBefore.containsKey(id)) return;
        protectionTimeLeft.put(id, protectionDurationMillis);
        hasJoinedBefore.put(id, true);

        Player p = Bukkit.getPlayer(id);
        if (p != null) {
            p.sendMessage(Msg.comp("&aDu bist für die ersten " + (protectionDurationMillis / 60000L)
                    + " Minuten vor PvP geschützt!"));
        }
        // Sofort persistieren
        saveProtection();
    }

    /**
     * Merkt sich, wann der Joinschutz pausiert wurde.
     * pausedAt is only set and cleared in this class. The tick loop skips paused players, so the
     * countdown stops until resumeProtection.
     */
    public void pauseProtection(UUID id) {
        // A pause is only recorded while the player still has a protection entry.
        if (protectionTimeLeft.containsKey(id)) {
            pausedAt.put(id, System.currentTimeMillis());
        }
    }

    /**
     * Hebt die Pause des Joinschutzes wieder auf.
     */
    public void resumeProtection(UUID id) {
        // Es wird keine Verlängerung hinzugefügt.
        if (pausedAt.containsKey(id)) {
            pausedAt.remove(id);
        }
    }
}
