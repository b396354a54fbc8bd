package de.jalratia.minecrafthelden.manager;

import de.jalratia.minecrafthelden.MinecraftHelden;
import de.jalratia.minecrafthelden.utils.Msg;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitTask;

public class JoinProtectionManager {

    private final MinecraftHelden plugin;
    /**
     * Holds the remaining time in milliseconds. An entry is removed as soon as it reaches zero or
     * below.
     */
    private final Map<UUID, Long> protectionTimeLeft; // Verbleibender Schutz in ms
    private final Map<UUID, Long> pausedAt;           // Wann wurde gestoppt
    /**
     * Only kept in memory, so it covers joins seen by this instance only.
     */
    private final Map<UUID, Boolean> hasJoinedBefore; // Spieler war schon online
    private BukkitTask tickTask;

    private final long protectionDurationMillis;

    public JoinProtectionManager(MinecraftHelden plugin) {
        this.plugin = plugin;
        this.protectionTimeLeft = new HashMap<>();
        this.pausedAt = new HashMap<>();
        this.hasJoinedBefore = new HashMap<>();
        int minutes = plugin.getConfig().getInt("join-protection", 120);
        // The 60L forces long arithmetic. For example, 120 minutes gives 7,200,000 ms.
        this.protectionDurationMillis = minutes * 60L * 1000L;
    }

    /**
     * Startet den Task, der Joinschutz runterzählt.
     */
    public void start() {
        stop(); // sicherheitshalber stoppen, falls schon läuft
        tickTask = Bukkit.getScheduler().runTaskTimer(plugin, () -> {
            long now = System.currentTimeMillis();

            // Iterates over a copy of the keys, because entries are removed inside the loop.
            for (UUID id : protectionTimeLeft.keySet().toArray(new UUID[0])) {
                Long left = protectionTimeLeft.get(id);
                if (left == null) continue;

                // Schutz noch aktiv → runterzählen
                left -= 1000; // 1 Sekunde abziehen
                if (left <= 0) {
                    protectionTimeLeft.remove(id);

                    Player p = Bukkit.getPlayer(id);
                    if (p != null) {
                        p.sendMessage(Msg.comp("&cDein Join-Schutz ist abgelaufen!"));
                    }
                } else {
                    protectionTimeLeft.put(id, left);

                    Player p = Bukkit.getPlayer(id);
                    if (p != null) {
                        // Rounds up to whole minutes. For example, 59,000 ms shows 1 and 60,000 ms
                        // shows 2.
                        p.sendActionBar(Msg.comp("&aJoin-Schutz: " + (left / 60000 + 1) + " Minuten übrig"));
                    }
                }
            }
        }, 20L, 20L); // 1x pro Sekunde
    }

    /**
     * Stoppt den Task.
     */
    public void stop() {
        if (tickTask != null) tickTask.cancel();
    }

    /**
     * Prüft, ob ein Spieler Joinschutz hat.
     */
    public boolean isProtected(UUID id) {
        // A missing entry counts as unprotected.
        return protectionTimeLeft.getOrDefault(id, 0L) > 0;
    }

    /**
     * Spieler aktivieren → startet den Schutz (wenn noch nie gespielt).
     */
    public void activateProtection(UUID id) {
        // Only the first activation per id grants protection. Later calls do nothing, even after
        // the protection has expired.
        if (!hasJoinedBefore.containsKey(id)) {
            protectionTimeLeft.put(id, protectionDurationMillis);
            hasJoinedBefore.put(id, true);

            Player p = Bukkit.getPlayer(id);
            if (p != null) {
                p.sendMessage(Msg.comp("&aDu bist für die ersten " + (protectionDurationMillis / 60000) + " Minuten vor PvP geschützt!"));
            }
        }
    }

    /**
     * Merkt sich, wann der Joinschutz pausiert wurde.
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
        if (pausedAt.containsKey(id)) {
            pausedAt.remove(id);
        }
    }
}
