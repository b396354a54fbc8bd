package de.jalratia.minecrafthelden.manager;

import de.jalratia.minecrafthelden.MinecraftHelden;
import de.jalratia.minecrafthelden.utils.Msg;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;

/**
 * Only the duel counts are written to duels.yml. Pending requests, active duels and death marks
 * live in memory only.
 * Handles duel requests, active duel pairs and per-player duel counts stored in duels.yml. Only
 * duelDeathVictims is a concurrent set; the other maps are plain HashMaps.
 */
public class DuelManager {

    private final MinecraftHelden plugin;

    /**
     * Keyed by the challenged player, with the challenger as value. A player can hold one incoming
     * request, but one challenger can have requests open with several targets.
     */
    private final Map<UUID, UUID> pendingRequests;
    /**
     * Each duel is stored in both directions, so either participant maps to the other. stopDuel
     * must remove both entries.
     */
    private final Map<UUID, UUID> activeDuels;
    /** Persistenz der Duell-Zähler */
    private final Map<UUID, Integer> duelCounts;

    // Tod im Duell: Opfer merken, bis es über consumeDuelDeath abgefragt wird
    /** markiert, dass der Tod soeben ein Duell-Tod war (verhindert Heart-Loss) */
    private final Set<UUID> duelDeathVictims;

    private final File duelFile;
    private FileConfiguration duelCfg;

    /** Limit aus config.yml */
    private int duelLimit;

    /**
     * Counts are loaded before the limit is read. The limit is read once, so later config changes
     * do not affect this instance.
     */
    public DuelManager(MinecraftHelden plugin) {
        this.plugin = plugin;
        this.pendingRequests = new HashMap<>();
        this.activeDuels = new HashMap<>();
        this.duelCounts = new HashMap<>();
        this.duelDeathVictims = ConcurrentHashMap.newKeySet();
        this.duelFile = new File(plugin.getDataFolder(), "duels.yml");
        loadCounts();

        // Limit aus config.yml lesen (Default 0 = unbegrenzt, wie der registrierte Default)
        this.duelLimit = plugin.getConfig().getInt("duels.limit", 0);
    }

    /* ================= Anfrage / Annahme / Ablehnung ================= */

    public void request(Player from, Player to) {
        if (from.getUniqueId().equals(to.getUniqueId())) {
            Msg.send(from, "&cDu kannst dich nicht selbst herausfordern.");
            return;
        }
        // Checks run in order: self, already dueling, the requester's limit, then an open request.
        // Only the requester's count is limited.
        if (isInDuel(from.getUniqueId()) || isInDuel(to.getUniqueId())) {
            Msg.send(from, "&cEiner von euch steckt bereits in einem Duell.");
            return;
        }
        // The limit counts only duels this player started as challenger. Accepting a duel never
        // raises it, and counts never go down here.
        int used = duelCounts.getOrDefault(from.getUniqueId(), 0);
        if (duelLimit > 0 && used >= duelLimit) {
            Msg.send(from, "&cDu hast dein Duell-Limit (&f" + duelLimit + "&c) bereits verbraucht.");
            return;
        }
        // Requests are keyed by target, so each target holds at most one open request. A requester
        // may still have requests open at several targets.
        if (pendingRequests.containsKey(to.getUniqueId())) {
            Msg.send(from, "&c" + to.getName() + " hat bereits eine offene Anfrage.");
            return;
        }

        // The limit is checked only when a request is made. Requests still open when the count
        // reaches the limit can still be accepted.
        pendingRequests.put(to.getUniqueId(), from.getUniqueId());
        Msg.send(from, "&aDu hast &f" + to.getName() + " &aherausgefordert!");
        Msg.send(to, "&f" + from.getName() + " &ahat dich zu einem &6Duell &aherausgefordert!");
        Msg.send(to, "&7Nimm an mit &e/duel accept&7, lehne ab mit &e/duel cancel&7.");
    }

    public void accept(Player acceptor) {
        UUID target = acceptor.getUniqueId();
        UUID requester = pendingRequests.get(target);
        if (requester == null) {
            Msg.send(acceptor, "&cDu hast aktuell keine offene Duell-Anfrage.");
            return;
        }
        Player req = Bukkit.getPlayer(requester);
        // A request from an offline challenger is dropped, not kept for later.
        if (req == null || !req.isOnline()) {
            pendingRequests.remove(target);
            Msg.send(acceptor, "&cDer Herausforderer ist nicht mehr online.");
            return;
        }

        pendingRequests.remove(target);
        // The challenger may have been accepted elsewhere meanwhile, or the acceptor may have
        // started another duel since the request.
        if (isInDuel(requester) || isInDuel(target)) {
            Msg.send(acceptor, "&cEiner von euch steckt bereits in einem Duell.");
            return;
        }
        startDuel(req, acceptor);
    }

    public void cancel(Player targetPlayer) {
        UUID target = targetPlayer.getUniqueId();
        // remove clears the request and returns the challenger in one step. Null means there was
        // nothing to decline.
        UUID requester = pendingRequests.remove(target);
        if (requester == null) {
            Msg.send(targetPlayer, "&cDu hast keine offene Duell-Anfrage.");
            return;
        }

        OfflinePlayer req = Bukkit.getOfflinePlayer(requester);
        // getName can be null for a player the server has never seen, so the UUID is shown
        // instead.
        Msg.send(targetPlayer, "&7Du hast die Duell-Anfrage von &f" + (req.getName() != null ? req.getName() : requester) + " &7abgelehnt.");
        if (req.isOnline()) {
            Msg.send(req.getPlayer(), "&c" + targetPlayer.getName() + " &7hat deine Duell-Anfrage abgelehnt.");
        }
    }

    /* ================= Tod / Duellende ================= */

    /**
     * Returns true only when the killer is the victim's current opponent. Deaths from other
     * players or without a killer leave the duel running.
     *
     * @return true, wenn dieser Tod als Duell gewertet wurde (=> kein Lives-Verlust).
     */
    public boolean endDuelOnDeath(Player victim, Player killer) {
        // Deaths without a player killer never count as duel deaths.
        if (killer == null) return false;
        UUID v = victim.getUniqueId();
        UUID k = killer.getUniqueId();
        // Both players must be dueling each other. A kill by an unrelated third party is a
        // normal death.
        if (!isInDuel(v) || !isInDuel(k)) return false;
        if (!Objects.equals(getOpponent(v), k)) return false;

        Bukkit.broadcast(Msg.comp("&f[&6&lʜᴇʟᴅᴇɴ&f] (Duell) &a" + killer.getName() + " &fhat &c" + victim.getName() + " &fbesiegt!"));
        stopDuel(v, k);

        // Opfer als Duell-Todesopfer markieren
        // One-shot flag that consumeDuelDeath clears, so it affects only this death.
        duelDeathVictims.add(v);
        return true;
    }

    /**
     * Reads and clears the mark together, so a second call for the same death returns false.
     * Bei Gesundheitsverlust-Logik nutzen: true, wenn der Tod soeben ein Duell-Tod war (Flag wird dabei entfernt).
     */
    public boolean consumeDuelDeath(UUID victim) {
        return duelDeathVictims.remove(victim);
    }

    /* ================= Duell sauber beenden ================= */

    /**
     * Beendet ein laufendes Duell des Spielers und informiert den Gegner.
     */
    public void forceEndIfInDuel(Player p, String reason) {
        UUID a = p.getUniqueId();
        if (!isInDuel(a)) return;

        // Non-null because isInDuel(a) was true. The opponent may still be offline.
        UUID b = getOpponent(a);
        Player other = Bukkit.getPlayer(b);
        stopDuel(a, b);
        if (other != null && other.isOnline()) {
            Msg.send(other, "&7Dein Duell wurde beendet: &f" + p.getName() + " &7(" + reason + ")");
        }
    }

    /* ================= Query / Duell-Zustand ================= */

    public boolean isInDuel(UUID id) { return activeDuels.containsKey(id); }
    public UUID getOpponent(UUID id) { return activeDuels.get(id); }
    public boolean hasPendingRequest(UUID playerId) { return pendingRequests.containsKey(playerId); }

    /* ================= Intern ================= */

    private void startDuel(Player a, Player b) {
        // Pairs are stored in both directions so isInDuel and getOpponent work from either side.
        // stopDuel removes both entries.
        activeDuels.put(a.getUniqueId(), b.getUniqueId());
        activeDuels.put(b.getUniqueId(), a.getUniqueId());

        // Only the challenger's count rises. It is saved at every start so the count survives a
        // restart.
        duelCounts.put(a.getUniqueId(), duelCounts.getOrDefault(a.getUniqueId(), 0) + 1);
        saveCounts();

        Bukkit.broadcast(Msg.comp("&f[&6&lʜᴇʟᴅᴇɴ&f] &aDuell gestartet: &f" + a.getName() + " &7vs. &f" + b.getName()));
        Msg.send(a, "&7Du bist nun im Duell mit &f" + b.getName() + "&7. (Kein Herzverlust)");
        Msg.send(b, "&7Du bist nun im Duell mit &f" + a.getName() + "&7. (Kein Herzverlust)");
    }

    private void stopDuel(UUID a, UUID b) {
        activeDuels.remove(a);
        activeDuels.remove(b);
    }

    /* ================= Persistenz (duels.yml) ================= */

    private void loadCounts() {
        try {
            if (!duelFile.exists()) {
                // Creates the folder and an empty file so later saves have a target.
                duelFile.getParentFile().mkdirs();
                duelFile.createNewFile();
            }
            duelCfg = YamlConfiguration.loadConfiguration(duelFile);

            if (duelCfg.isConfigurationSection("counts")) {
                for (String key : duelCfg.getConfigurationSection("counts").getKeys(false)) {
                    try {
                        // Keys that are not valid UUIDs are skipped, not loaded.
                        UUID id = UUID.fromString(key);
                        int c = duelCfg.getInt("counts." + key, 0);
                        duelCounts.put(id, c);
                    } catch (IllegalArgumentException ignored) {}
                }
            }
        } catch (IOException e) {
            plugin.getLogger().warning("Konnte duels.yml nicht laden: " + e.getMessage());
        }
    }

    private void saveCounts() {
        // duelCfg is still null if creating the file threw before loading.
        if (duelCfg == null) duelCfg = new YamlConfiguration();
        // Clearing the section first drops stale entries before the map is rewritten.
        duelCfg.set("counts", null);
        for (Map.Entry<UUID, Integer> en : duelCounts.entrySet()) {
            duelCfg.set("counts." + en.getKey().toString(), en.getValue());
        }
        try {
            duelCfg.save(duelFile);
        } catch (IOException e) {
            plugin.getLogger().warning("Konnte duels.yml nicht speichern: " + e.getMessage());
        }
    }
}
