/*
 * Keeps timed locks on a player's four armor slots, stored as end times in epoch milliseconds,
 * plus a cooldown after a lock expires before that slot can be locked again. The constructor reads
 * unexpired lock ends from armorlock.yml and the durations from the plugin config, then starts a
 * repeating task. That task expires locks, starts cooldowns and sends reminders at the 5 and 3
 * minute marks. startLock and the task copy a player's slots into the loaded YAML and save the
 * file each time; cooldowns and reminder state live only in memory.
 */
package de.jalratia.minecrafthelden.manager;

import de.jalratia.minecrafthelden.MinecraftHelden;
import de.jalratia.minecrafthelden.utils.Msg;

import java.io.File;
import java.io.IOException;
import java.util.EnumMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitTask;

public class ArmorLockManager {

    public enum ArmorSlot {HELMET, CHESTPLATE, LEGGINGS, BOOTS}

    private final MinecraftHelden plugin;

    /**
     * Player to slot end times; a missing slot means unlocked. Expired slots are removed only by
     * the ticker.
     */
    private final Map<UUID, EnumMap<ArmorSlot, Long>> lockEnd = new ConcurrentHashMap<>();
    /**
     * Last minute mark announced per slot, so each reminder goes out once per lock; cleared when a
     * lock starts or expires.
     */
    private final Map<UUID, EnumMap<ArmorSlot, Integer>> lastAnnouncedMinute = new ConcurrentHashMap<>();
    /**
     * Set when a lock expires and never removed before shutdown; stale values simply compare as
     * past.
     */
    private final Map<UUID, EnumMap<ArmorSlot, Long>> cooldownEnd = new ConcurrentHashMap<>();

    private boolean enabled = true;
    private BukkitTask tick;

    private int defaultMinutes;
    private int cooldownSeconds;

    // --- Persistenz ---
    private final File file;
    private FileConfiguration cfg;

    public ArmorLockManager(MinecraftHelden plugin) {
        this.plugin = plugin;
        this.file = new File(plugin.getDataFolder(), "armorlock.yml");
        // Persisted locks are loaded before the ticker starts, so restored locks expire and are
        // announced like new ones.
        loadFromDisk();
        reload();
        startTicker();
    }

    public void reload() {
        // Minutes are at least 1 and cooldown at least 0, defaulting to 10 and 30. Example:
        // armorlock.minutes 0 becomes 1; a cooldown of -5 becomes 0, which makes the ticker set no
        // cooldown.
        defaultMinutes = Math.max(1, plugin.getConfig().getInt("armorlock.minutes", 10));
        cooldownSeconds = Math.max(0, plugin.getConfig().getInt("armorlock.cooldown", 30));
    }

    public void shutdown() {
        // Saves before the maps are cleared, so running locks survive a restart.
        // Writes cfg as last updated by savePlayerSlots. The maps are not re-serialised here.
        saveNow();
        if (tick != null) {
            tick.cancel();
            tick = null;
        }
        lockEnd.clear();
        lastAnnouncedMinute.clear();
        cooldownEnd.clear();
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isLocked(UUID id, ArmorSlot slot) {
        long now = System.currentTimeMillis();
        // Unknown players get a fresh empty map, so no null check is needed and nothing is
        // inserted. A lock counts as ended once its time passes, even before the ticker removes
        // it.
        Long until = lockEnd.getOrDefault(id, new EnumMap<>(ArmorSlot.class)).get(slot);
        return until != null && until > now;
    }

    public boolean isInCooldown(UUID id, ArmorSlot slot) {
        long now = System.currentTimeMillis();
        Long until = cooldownEnd.getOrDefault(id, new EnumMap<>(ArmorSlot.class)).get(slot);
        return until != null && until > now;
    }

    /**
     * Startet einen Lock nur f\u00fcr den angegebenen Slot.
     */
    public void startLock(Player p, ArmorSlot slot) {
        if (p == null || slot == null) return;
        UUID id = p.getUniqueId();
        if (isInCooldown(id, slot)) {
            // The entry exists here because isInCooldown just found it. Division floors, so 29.9 s
            // left shows as 29 s.
            long remaining = (cooldownEnd.get(id).get(slot) - System.currentTimeMillis()) / 1000L;
            p.sendMessage(Msg.withPrefix("§cDu musst noch §f" + remaining + " s §cwarten, bevor du den §6§l" + displayName(slot) + " §cwieder sperren kannst."));
            return;
        }
        // Locking a slot that is already locked replaces its end time and restarts the full
        // duration; 10 minutes gives now + 600000 ms.
        long until = System.currentTimeMillis() + defaultMinutes * 60L * 1000L;
        lockEnd.computeIfAbsent(id, k -> new EnumMap<>(ArmorSlot.class)).put(slot, until);
        // Clearing the mark lets the 5 and 3 minute reminders fire again for the new lock.
        lastAnnouncedMinute.computeIfAbsent(id, k -> new EnumMap<>(ArmorSlot.class)).remove(slot);
        savePlayerSlots(id);
        p.sendMessage(Msg.withPrefix("§eArmorLock aktiv für §6§l" + displayName(slot) + "§e: §f" + defaultMinutes + " min"));
    }

    /**
     * Remaining time is floored to whole seconds and clamped at zero. Example: 330500 ms left
     * gives 330 s, "5 min 30 s"; 45 s left gives "45 s"; no entry gives "0 s".
     */
    public String remainingText(UUID id, ArmorSlot slot) {
        Long until = lockEnd.getOrDefault(id, new EnumMap<>(ArmorSlot.class)).get(slot);
        if (until == null) return "0 s";
        long ms = Math.max(0, until - System.currentTimeMillis());
        long totalSec = ms / 1000;
        long min = totalSec / 60;
        long sec = totalSec % 60;
        return (min > 0 ? (min + " min ") : "") + sec + " s";
    }

    /**
     * Matches only by the material name's suffix, so anything without one of the four suffixes,
     * such as CARVED_PUMPKIN, yields null.
     */
    public static ArmorSlot guessFromMaterial(Material m) {
        if (m == null) return null;
        String n = m.name();
        if (n.endsWith("_HELMET")) return ArmorSlot.HELMET;
        if (n.endsWith("_CHESTPLATE")) return ArmorSlot.CHESTPLATE;
        if (n.endsWith("_LEGGINGS")) return ArmorSlot.LEGGINGS;
        if (n.endsWith("_BOOTS")) return ArmorSlot.BOOTS;
        return null;
    }

    public static String displayName(ArmorSlot s) {
        return switch (s) {
            case HELMET -> "Helm";
            case CHESTPLATE -> "Brustpanzer";
            case LEGGINGS -> "Hose";
            case BOOTS -> "Stiefel";
        };
    }

    private void startTicker() {
        if (tick != null) tick.cancel();
        // First run after 20 ticks, then every 200 ticks, about 10 s at 20 ticks per second, so
        // each one-minute reminder window sees several runs.
        tick = Bukkit.getScheduler().runTaskTimer(plugin, () -> {
            // While disabled, nothing expires or is announced. isLocked still compares times, so
            // locks lapse regardless.
            // While disabled, expired locks stay in the map until the ticker is enabled again.
            if (!enabled) return;
            long now = System.currentTimeMillis();
            for (Map.Entry<UUID, EnumMap<ArmorSlot, Long>> en : lockEnd.entrySet()) {
                UUID id = en.getKey();
                Player p = Bukkit.getPlayer(id);
                EnumMap<ArmorSlot, Long> slotEnds = en.getValue();
                if (slotEnds == null || slotEnds.isEmpty()) continue;
                EnumMap<ArmorSlot, Integer> announced = lastAnnouncedMinute.computeIfAbsent(id, k -> new EnumMap<>(ArmorSlot.class));
                // Loops over a copy so that removing expired slots from slotEnds does not disturb
                // the iteration.
                for (Map.Entry<ArmorSlot, Long> slotEn : new EnumMap<>(slotEnds).entrySet()) {
                    ArmorSlot slot = slotEn.getKey();
                    long until = slotEn.getValue();
                    if (until <= now) {
                        // The player's map can become empty but stays in lockEnd and is skipped by
                        // the check above. The save runs once per expired slot and removes the
                        // player's YAML section when no slot is left.
                        slotEnds.remove(slot);
                        announced.remove(slot);
                        savePlayerSlots(id);
                        // A cooldown of 0 records no entry, so the slot can be locked again at
                        // once.
                        if (cooldownSeconds > 0) {
                            cooldownEnd.computeIfAbsent(id, k -> new EnumMap<>(ArmorSlot.class))
                                    .put(slot, now + (cooldownSeconds * 1000L));
                        }
                        // Offline players get no message, but expiry and cooldown still happen.
                        if (p != null && p.isOnline())
                            p.sendMessage(Msg.withPrefix("§aArmorLock für §6§l" + displayName(slot) + " §aist abgelaufen."));
                        continue;
                    }
                    long remainingSec = (until - now) / 1000L;
                    int minutes = (int) (remainingSec / 60L);
                    // Floored minutes: 5 covers 300–359 s left. Several ticks fall in that window,
                    // and the announced check stops repeats.
                    // Example: 330 s left gives minutes = 5, so the message reads "5 min 30 s".
                    if (minutes == 5 || minutes == 3) {
                        Integer last = announced.get(slot);
                        // Example: a 6 minute lock has 359 s left on one run, so 5 is announced;
                        // runs at 349 s repeat nothing; at 239 s minutes is 3, which differs, so 3
                        // is announced.
                        if (last == null || last != minutes) {
                            announced.put(slot, minutes);
                            if (p != null && p.isOnline())
                                p.sendMessage(Msg.withPrefix("§7Du bist für den §f" + displayName(slot) + " §7noch §f" + minutes + " min " + (remainingSec % 60L) + " s §7im ArmorLock."));
                        }
                    }
                }
            }
        }, 20L, 200L);
    }

    // --- Persistenz Helpers ---
    private void loadFromDisk() {
        try {
            if (!file.exists()) {
                // A missing file is created empty, so the later save has a target.
                file.getParentFile().mkdirs();
                file.createNewFile();
            }
            cfg = YamlConfiguration.loadConfiguration(file);
            if (cfg.isConfigurationSection("players")) {
                long now = System.currentTimeMillis();
                for (String suid : cfg.getConfigurationSection("players").getKeys(false)) {
                    try {
                        // Keys that are not UUIDs throw and are skipped.
                        UUID id = UUID.fromString(suid);
                        EnumMap<ArmorSlot, Long> map = new EnumMap<>(ArmorSlot.class);
                        long h = cfg.getLong("players." + suid + ".HELMET", 0L);
                        long c = cfg.getLong("players." + suid + ".CHESTPLATE", 0L);
                        long l = cfg.getLong("players." + suid + ".LEGGINGS", 0L);
                        long b = cfg.getLong("players." + suid + ".BOOTS", 0L);
                        // Only ends still in the future are kept; a missing key reads as 0 and so
                        // counts as unlocked.
                        if (h > now) map.put(ArmorSlot.HELMET, h);
                        if (c > now) map.put(ArmorSlot.CHESTPLATE, c);
                        if (l > now) map.put(ArmorSlot.LEGGINGS, l);
                        if (b > now) map.put(ArmorSlot.BOOTS, b);
                        // Players with no live slot are not loaded, but their YAML entries stay in
                        // cfg and are written back on the next save.
                        if (!map.isEmpty()) lockEnd.put(id, map);
                    } catch (IllegalArgumentException ignored) {
                    }
                }
            }
        } catch (IOException e) {
            plugin.getLogger().warning("Konnte armorlock.yml nicht laden: " + e.getMessage());
        }
    }

    /**
     * Writes all four slots, using 0 for unlocked ones, which loadFromDisk reads back as unlocked.
     * A missing or empty map removes the whole player section, then the whole file is saved at
     * once.
     */
    private void savePlayerSlots(UUID id) {
        if (cfg == null) cfg = new YamlConfiguration();
        EnumMap<ArmorSlot, Long> map = lockEnd.get(id);
        String base = "players." + id;
        if (map == null || map.isEmpty()) {
            cfg.set(base, null);
        } else {
            cfg.set(base + ".HELMET", map.getOrDefault(ArmorSlot.HELMET, 0L));
            cfg.set(base + ".CHESTPLATE", map.getOrDefault(ArmorSlot.CHESTPLATE, 0L));
            cfg.set(base + ".LEGGINGS", map.getOrDefault(ArmorSlot.LEGGINGS, 0L));
            cfg.set(base + ".BOOTS", map.getOrDefault(ArmorSlot.BOOTS, 0L));
        }
        saveNow();
    }

    private void saveNow() {
        if (cfg == null) return;
        try {
            cfg.save(file);
        } catch (IOException e) {
            plugin.getLogger().warning("Konnte armorlock.yml nicht speichern: " + e.getMessage());
        }
    }

    public EnumMap<ArmorSlot, Long> getLockedSlots(UUID playerId) {
        // Returns the stored map itself when the player has one, so changes by the caller reach
        // the manager; otherwise it returns a new empty map.
        return lockEnd.getOrDefault(playerId, new EnumMap<>(ArmorSlot.class));
    }
}
