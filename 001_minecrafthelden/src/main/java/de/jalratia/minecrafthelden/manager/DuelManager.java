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
    private final Map<UUID, Integer> duelCounts;

    // Tod im Duell: Opfer merken, bis es über consumeDuelDeath abgefragt wird
    private final Set<UUID> duelDeathVictims;

    private final File duelFile;
    private FileConfiguration duelCfg;

    private int duelLimit;

    public DuelManager(MinecraftHelden plugin) {
        this.plugin = plugin;
        this.pendingRequests = new HashMap<>();
        this.activeDuels = new HashMap<>();
        this.duelCounts = new HashMap<>();
        this.duelDeathVictims = ConcurrentHashMap.newKeySet();
        this.duelFile = new File(plugin.getDataFolder(), "duels.yml");
        loadCounts();
        this.duelLimit = plugin.getConfig().getInt("duels.limit", 2);
    }

    // ======== Anfragen ========

    public void request(Player from, Player to) {
        if (from.getUniqueId().equals(to.getUniqueId())) {
            Msg.send(from, "&cDu kannst dich nicht selbst herausfordern.");
            return;
        }
        if (isInDuel(from.getUniqueId()) || isInDuel(to.getUniqueId())) {
            Msg.send(from, "&cEiner von euch steckt bereits in einem Duell.");
            return;
        }
        // The limit counts only duels this player started as challenger. Accepting a duel never
        // raises it, and counts never go down here.
        int used = duelCounts.getOrDefault(from.getUniqueId(), 0);
        if (used >= duelLimit) {
            Msg.send(from, "&cDu hast dein Duell-Limit (&f" + duelLimit + "&c) bereits verbraucht.");
            return;
        }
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

    /**
     * Returns true only when the killer is the victim's current opponent. Deaths from other
     * players or without a killer leave the duel running.
     */
    public boolean endDuelOnDeath(Player victim, Player killer) {
        if (killer == null) return false;
        UUID v = victim.getUniqueId();
        UUID k = killer.getUniqueId();
        if (!isInDuel(v) || !isInDuel(k)) return false;
        if (!Objects.equals(getOpponent(v), k)) return false;

        Bukkit.broadcast(Msg.comp("&f[&6&lʜᴇʟᴅᴇɴ&f] (Duell) &a" + killer.getName() + " &fhat &c" + victim.getName() + " &fbesiegt!"));
        stopDuel(v, k);

        // Opfer als Duell-Todesopfer markieren
        duelDeathVictims.add(v);
        return true;
    }

    /**
     * Reads and clears the mark together, so a second call for the same death returns false.
     */
    public boolean consumeDuelDeath(UUID victim) {
        return duelDeathVictims.remove(victim);
    }

    public void forceEndIfInDuel(Player p, String reason) {
        UUID a = p.getUniqueId();
        if (!isInDuel(a)) return;
        UUID b = getOpponent(a);
        Player other = Bukkit.getPlayer(b);
        stopDuel(a, b);
        if (other != null && other.isOnline()) {
            Msg.send(other, "&7Dein Duell wurde beendet: &f" + p.getName() + " &7(" + reason + ")");
        }
    }

    public boolean isInDuel(UUID id) { return activeDuels.containsKey(id); }
    public UUID getOpponent(UUID id) { return activeDuels.get(id); }
    public boolean hasPendingRequest(UUID playerId) { return pendingRequests.containsKey(playerId); }

    private void startDuel(Player a, Player b) {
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

    private void loadCounts() {
        try {
            if (!duelFile.exists()) {
                // Creates the plugin data folder on first run before the empty file.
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
