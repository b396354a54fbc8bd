/*
 * Keeps a two-way map of linked player UUIDs and a set of players who have used their one revive,
 * both read from linkedhearts.yml in the plugin data folder when the store is built. startLink
 * only changes memory. markRevivedOnce, clearReviveFlag, linkAllOnlineRandomly and clearAll
 * rewrite the whole file through saveNow. Each pair has two entries in the map but is written once
 * to the file.
 */
package de.jalratia.minecrafthelden.storage;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;

/**
 * Verwaltet die Herzen-Verknüpfungen und globale Flags:
 *  - UUID-Paare (a->b, b->a) in linkedhearts.yml
 *  - "revivedOnce" Marker (darf Spieler 1x wiederbelebt werden?)
 */
public class LinkedHeartStore {

    private final Plugin plugin;
    /**
     * A pair is held as two entries, a->b and b->a, so getPartner answers from either side and
     * saveNow can skip the mirror entry.
     */
    private final Map<UUID, UUID> links = new HashMap<>();
    /**
     * Presence means the player's one revive is used up; absence means a revive is still left.
     */
    private final Set<UUID> revivedOnce = new HashSet<>();

    private final File file;

    public LinkedHeartStore(Plugin plugin) {
        this.plugin = plugin;
        this.file = new File(plugin.getDataFolder(), "linkedhearts.yml");
        load();
    }

    /* ------------------- public API ------------------- */

    /** Verknüpft a<->b in beide Richtungen */
    public void startLink(UUID a, UUID b) {
        // Null IDs and self-links are ignored. The link is written both ways so getPartner answers
        // from either side. Old partners of a and b lose their link. It is not saved here; callers
        // must call saveNow.
        if (a == null || b == null || a.equals(b)) return;
        // Removes the reverse entry of each old partner; the entries for a and b are overwritten
        // below. Example: with a<->c linked, startLink(a, b) removes c->a, then sets a->b and
        // b->a, so c ends up unlinked. If there is no old partner, get returns null and remove
        // does nothing.
        links.remove(links.get(a));
        links.remove(links.get(b));
        links.put(a, b);
        links.put(b, a);
    }

    public UUID getPartner(UUID player) { return links.get(player); }

    public String getPartnerName(UUID player) {
        UUID p = links.get(player);
        if (p == null) return null;
        // The name comes from Bukkit's offline player record, so it can be null for a player the
        // server does not know by name.
        OfflinePlayer off = Bukkit.getOfflinePlayer(p);
        return (off != null) ? off.getName() : null;
    }

    public boolean hasReviveLeft(UUID player) {
        return !revivedOnce.contains(player);
    }

    /**
     * Saves on every call, even when player is null and nothing changed.
     */
    public void markRevivedOnce(UUID player) {
        if (player != null) revivedOnce.add(player);
        saveNow();
    }

    public void clearReviveFlag(UUID player) {
        revivedOnce.remove(player);
        saveNow();
    }

    /** Alle Spieler (nicht OP) zufällig sofort verlinken */
    public void linkAllOnlineRandomly() {
        List<Player> pool = new ArrayList<>();
        for (Player p : Bukkit.getOnlinePlayers()) {
            if (p.isOp()) continue; // OP-Spieler nicht verlinken
            pool.add(p);
        }
        Collections.shuffle(pool, new Random());
        // Replaces every existing link and also resets all revive flags, so everyone gets a fresh
        // revive.
        links.clear();
        revivedOnce.clear();

        // Pairs neighbours in the shuffled list. With an odd count the last player stays unlinked:
        // 5 players give (0,1) and (2,3), and index 4 is left out.
        for (int i = 0; i + 1 < pool.size(); i += 2) {
            UUID a = pool.get(i).getUniqueId();
            UUID b = pool.get(i + 1).getUniqueId();
            startLink(a, b);
        }
        saveNow();
    }

    public void clearAll() {
        links.clear();
        revivedOnce.clear();
        saveNow();
    }

    /* ------------------- persistence ------------------- */

    public void saveNow() {
        try {
            YamlConfiguration cfg = new YamlConfiguration();

            // Pairs speichern (nur einmal)
            List<String> pairs = new ArrayList<>();
            // Holds both members of each pair already written, so the mirror entry is skipped.
            Set<UUID> written = new HashSet<>();
            for (var e : links.entrySet()) {
                UUID a = e.getKey();
                UUID b = e.getValue();
                if (b == null) continue;
                if (written.contains(a) || written.contains(b)) continue;
                String sa = a.toString();
                String sb = b.toString();
                // Puts the smaller UUID string first, so a pair gives the same line whichever
                // direction is read first.
                if (sa.compareTo(sb) <= 0) {
                    pairs.add(sa + ";" + sb);
                } else {
                    pairs.add(sb + ";" + sa);
                }
                written.add(a);
                written.add(b);
            }
            cfg.set("pairs", pairs);

            // Revived once
            List<String> revived = new ArrayList<>();
            for (UUID u : revivedOnce) revived.add(u.toString());
            cfg.set("revived_once", revived);

            // Replaces the file completely; an IOException is only logged and the in-memory state
            // is kept.
            cfg.save(file);
        } catch (IOException e) {
            plugin.getLogger().severe("[LinkedHeartStore] Konnte linkedhearts.yml nicht speichern: " + e.getMessage());
        }
    }

    private void load() {
        links.clear();
        revivedOnce.clear();

        // On first start this creates the folder and the file and writes empty lists; memory stays
        // empty.
        if (!file.exists()) {
            try {
                plugin.getDataFolder().mkdirs();
                file.createNewFile();
                saveNow();
            } catch (IOException e) {
                plugin.getLogger().severe("[LinkedHeartStore] Konnte Datei nicht erstellen: " + e.getMessage());
            }
            return;
        }

        YamlConfiguration cfg = YamlConfiguration.loadConfiguration(file);
        List<String> pairs = cfg.getStringList("pairs");
        if (pairs != null) {
            for (String s : pairs) {
                // Entries that do not split into exactly two parts, or that hold an invalid UUID,
                // are skipped.
                String[] parts = s.split(";");
                if (parts.length != 2) continue;
                try {
                    UUID a = UUID.fromString(parts[0]);
                    UUID b = UUID.fromString(parts[1]);
                    // Goes through startLink so that both directions are restored; nothing is
                    // saved here.
                    startLink(a, b);
                } catch (IllegalArgumentException ignored) {}
            }
        }

        List<String> revived = cfg.getStringList("revived_once");
        if (revived != null) {
            for (String su : revived) {
                try {
                    revivedOnce.add(UUID.fromString(su));
                } catch (IllegalArgumentException ignored) {}
            }
        }
    }
}
