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

/**
 * Keeps per-player, per-slot lock end times as epoch milliseconds, persists them in armorlock.yml,
 * and expires them on a repeating task. After expiry it starts a cooldown.
 */
public class ArmorLockManager {

    public enum ArmorSlot { HELMET, CHESTPLATE, LEGGINGS, BOOTS }

    private final MinecraftHelden plugin;
    private boolean enabled;
    private BukkitTask tick;

    private int defaultMinutes;
    private int cooldownSeconds;

    private final File file;
    private FileConfiguration cfg;

    public ArmorLockManager(MinecraftHelden plugin) {
        this.plugin = plugin;
        this.enabled = true;
        this.file = new File(plugin.getDataFolder(), "armorlock.yml");
        // cfg must exist before the ticker can save. reload must set durations before any lock
        // starts.
        loadFromDisk();
        reload();
        startTicker();
    }

    public void reload() {
        // Minutes are at least 1. A cooldown of 0 means no cooldown is recorded.
        this.defaultMinutes = Math.max(1, plugin.getConfig().getInt("armorlock.minutes", 10));
        this.cooldownSeconds = Math.max(0, plugin.getConfig().getInt("armorlock.cooldown", 0));
    }

    public void shutdown() {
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

    public boolean isEnabled() { return enabled; }
    public void setEnabled(boolean enabled) { this.enabled = enabled; }

    public boolean isLocked(UUID id, ArmorSlot slot) {
        long now = System.currentTimeMillis();
        // A missing player or slot reads as 0, i.e. not locked. The default map is temporary, so
        // nothing is inserted.
        long until = lockEnd.getOrDefault(id, new EnumMap<>(ArmorSlot.class)).getOrDefault(slot, 0L);
        return until > now;
    }

    public boolean isInCooldown(UUID id, ArmorSlot slot) {
        long now = System.currentTimeMillis();
        long until = cooldownEnd.getOrDefault(id, new EnumMap<>(ArmorSlot.class)).getOrDefault(slot, 0L);
        return until > now;
    }

    /**
     * Startet einen Lock nur f\u00fcr den angegebenen Slot.
     */
    public void startLock(Player p, ArmorSlot slot) {
        if (p == null || slot == null) return;
        UUID id = p.getUniqueId();
        if (isInCooldown(id, slot)) {
            // The cooldown check guarantees the entry exists. Division truncates, so 59.9 s shows
            // as 59.
            long remaining = (cooldownEnd.get(id).get(slot) - System.currentTimeMillis()) / 1000L;
            p.sendMessage(Msg.withPrefix("\u00a7cDu musst noch \u00a7f" + remaining + " s \u00a7cwarten, bevor du den \u00a76\u00a7l" + displayName(slot) + " \u00a7cwieder sperren kannst."));
            return;
        }
        // A slot that is already locked simply gets a new end time. For example, 10 min gives now
        // + 600000 ms, and the 60L keeps the product in long arithmetic.
        long until = System.currentTimeMillis() + defaultMinutes * 60L * 1000L;
        lockEnd.computeIfAbsent(id, k -> new EnumMap<>(ArmorSlot.class)).put(slot, until);
        // Clears the warning marker so the 5- and 3-minute notices fire again for the new lock.
        lastAnnouncedMinute.computeIfAbsent(id, k -> new EnumMap<>(ArmorSlot.class)).remove(slot);
        savePlayerSlots(id);
        p.sendMessage(Msg.withPrefix("\u00a7eArmorLock aktiv f\u00fcr \u00a76\u00a7l" + displayName(slot) + "\u00a7e: \u00a7f" + defaultMinutes + " min"));
    }

    public String remainingText(UUID id, ArmorSlot slot) {
        long until = lockEnd.getOrDefault(id, new EnumMap<>(ArmorSlot.class)).getOrDefault(slot, 0L);
        long ms = Math.max(0, until - System.currentTimeMillis());
        long totalSec = ms / 1000L;
        long min = totalSec / 60L;
        long sec = totalSec % 60L;
        // For example, 125000 ms gives "2 min 5 s". Under a minute only seconds show, and an
        // expired lock gives "0 s".
        return (min > 0 ? (min + " min ") : "") + sec + " s";
    }

    /** Ermittelt den Slot anhand des Materials. */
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

    /**
     * lastAnnouncedMinute holds the minute value last announced per slot, so each warning is sent
     * once.
     */
    private final Map<UUID, EnumMap<ArmorSlot, Long>> lockEnd = new ConcurrentHashMap<>();
    private final Map<UUID, EnumMap<ArmorSlot, Integer>> lastAnnouncedMinute = new ConcurrentHashMap<>();
    private final Map<UUID, EnumMap<ArmorSlot, Long>> cooldownEnd = new ConcurrentHashMap<>();

    private void startTicker() {
        if (tick != null) tick.cancel();
        // Runs on the main thread every 200 ticks after a 20-tick delay. Expiry is therefore
        // noticed up to one interval late.
        tick = Bukkit.getScheduler().runTaskTimer(plugin, () -> {
            // While disabled, nothing expires or is announced. isLocked still compares times, so
            // locks lapse regardless.
            if (!enabled) return;
            long now = System.currentTimeMillis();
            for (var en : lockEnd.entrySet()) {
                UUID id = en.getKey();
                Player p = Bukkit.getPlayer(id);
                EnumMap<ArmorSlot, Long> per = en.getValue();
                if (per == null || per.isEmpty()) continue;

                EnumMap<ArmorSlot, Integer> announced = lastAnnouncedMinute.computeIfAbsent(id, k -> new EnumMap<>(ArmorSlot.class));
                // Iterates a copy because expired slots are removed from per during the loop.
                for (var slotEn : new EnumMap<>(per).entrySet()) {
                    ArmorSlot slot = slotEn.getKey();
                    long until = slotEn.getValue();
                    if (until <= now) {
                        per.remove(slot);
                        announced.remove(slot);
                        savePlayerSlots(id);
                        if (cooldownSeconds > 0) {
                            cooldownEnd.computeIfAbsent(id, k -> new EnumMap<>(ArmorSlot.class))
                                       .put(slot, now + cooldownSeconds * 1000L);
                        }
                        if (p != null && p.isOnline()) {
                            p.sendMessage(Msg.withPrefix("\u00a7aArmorLock f\u00fcr \u00a76\u00a7l" + displayName(slot) + " \u00a7aist abgelaufen."));
                        }
                        continue;
                    }
                    long remainingSec = (until - now) / 1000L;
                    int minutes = (int) (remainingSec / 60L);
                    // Floored minutes: 5 covers 300–359 s left. Several ticks fall in that window,
                    // and the announced check stops repeats.
                    if (minutes == 5 || minutes == 3) {
                        Integer last = announced.get(slot);
                        if (last == null || last != minutes) {
                            announced.put(slot, minutes);
                            if (p != null && p.isOnline()) {
                                p.sendMessage(Msg.withPrefix("\u00a77Du bist f\u00fcr den \u00a7f" + displayName(slot) +
                                        " \u00a77noch \u00a7f" + minutes + " min " + (remainingSec % 60L) + " s \u00a77im ArmorLock."));
                            }
                        }
                    }
                }
            }
        }, 20L, 200L);
    }

    private void loadFromDisk() {
        try {
            if (!file.exists()) {
                // An empty file is created so loading and later saves have a target.
                file.getParentFile().mkdirs();
                file.createNewFile();
            }
            cfg = YamlConfiguration.loadConfiguration(file);
            if (cfg.isConfigurationSection("players")) {
                long now = System.currentTimeMillis();
                for (String suid : cfg.getConfigurationSection("players").getKeys(false)) {
                    try {
                        UUID id = UUID.fromString(suid);
                        EnumMap<ArmorSlot, Long> map = new EnumMap<>(ArmorSlot.class);
                        long h = cfg.getLong("players." + suid + ".HELMET", 0L);
                        long c = cfg.getLong("players." + suid + ".CHESTPLATE", 0L);
                        long l = cfg.getLong("players." + suid + ".LEGGINGS", 0L);
                        long b = cfg.getLong("players." + suid + ".BOOTS", 0L);
                        // Only end times still in the future are loaded, so expired entries are
                        // dropped.
                        if (h > now) map.put(ArmorSlot.HELMET, h);
                        if (c > now) map.put(ArmorSlot.CHESTPLATE, c);
                        if (l > now) map.put(ArmorSlot.LEGGINGS, l);
                        if (b > now) map.put(ArmorSlot.BOOTS, b);
                        if (!map.isEmpty()) lockEnd.put(id, map);
                    } catch (IllegalArgumentException ignored) {}
                }
            }
        } catch (IOException e) {
            plugin.getLogger().warning("Konnte armorlock.yml nicht laden: " + e.getMessage());
        }
    }

    private void savePlayerSlots(UUID id) {
        if (cfg == null) cfg = new YamlConfiguration();
        EnumMap<ArmorSlot, Long> map = lockEnd.get(id);
        String base = "players." + id;
        // A player without locks is removed from the file. Otherwise all four slots are written,
        // with 0 for unlocked.
        if (map == null || map.isEmpty()) {
            cfg.set(base, null);
        } else {
            cfg.set(base + ".HELMET", map.getOrDefault(ArmorSlot.HELMET, 0L));
            cfg.set(base + ".CHESTPLATE", map.getOrDefault(ArmorSlot.CHESTPLATE, 0L));
            cfg.set(base + ".LEGGINGS", map.getOrDefault(ArmorSlot.LEGGINGS, 0L));
            cfg.set(base + ".BOOTS", map.getOrDefault(ArmorSlot.BOOTS, 0L));
        }
        // The whole file is rewritten on every change.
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
		// Returns the stored map itself when present, so changes to it alter lockEnd. Otherwise a
		// new empty map is returned.
		return lockEnd.getOrDefault(playerId, new EnumMap<>(ArmorSlot.class));
	}
}
