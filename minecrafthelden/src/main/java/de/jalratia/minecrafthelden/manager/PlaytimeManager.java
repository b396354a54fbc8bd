/*
 * Tracks how many seconds each player has played in the current daily cycle and keeps that count
 * in playtime.yml through a YamlConfiguration held in memory. The cycle starts at a configured
 * reset time in a configured zone. handleJoin records a session start in sessionStartedAt. A
 * repeating scheduler task then adds the elapsed time to used-seconds at each interval and kicks
 * anyone at the limit. handleQuit and shutdown close the open sessions. Every read builds a fresh
 * PlayerDayData from cfg, and changes go back through writeData, mostly followed by saveNow.
 * reload must run before start, because start depends on enabled and the check interval.
 */
package de.jalratia.minecrafthelden.manager;

import de.jalratia.minecrafthelden.Boot;
import de.jalratia.minecrafthelden.MinecraftHelden;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitTask;

/**
 * Tracks daily playtime per player and stores everything inside playtime.yml.
 *
 * Data structure:
 * players:
 *   <uuid>:
 *     date: <yyyy-MM-dd>
 *     used-seconds: <seconds>
 *     last-name: Name
 *     last-join-at: <yyyy-MM-ddTHH:mm:ss>
 *     last-quit-at: <yyyy-MM-ddTHH:mm:ss>
 */
public final class PlaytimeManager {

    private static final DateTimeFormatter DATE_FORMAT = DateTimeFormatter.ISO_LOCAL_DATE;
    private static final DateTimeFormatter TIMESTAMP_FORMAT = DateTimeFormatter.ISO_LOCAL_DATE_TIME;

    private final MinecraftHelden plugin;
    private final File file;
    private final YamlConfiguration cfg;
    /**
     * Epoch second from which each online player's time is not yet counted. After each tick it
     * moves to the current time, so no span is counted twice. The entry is removed when the
     * session closes.
     */
    private final Map<UUID, Long> sessionStartedAt = new HashMap<>();

    private BukkitTask task;
    private boolean enabled;
    private int limitSeconds;
    private int checkIntervalSeconds;
    private boolean loginWindowEnabled;
    private LocalTime loginWindowStart;
    private LocalTime loginWindowEnd;
    private LocalTime resetAt;
    private String kickMessage;
    private String denyJoinMessage;
    private String denyWindowMessage;
    private ZoneId zoneId;

    /**
     * Loads whatever playtime.yml already holds and reads the settings, but schedules nothing;
     * start has to be called separately.
     */
    public PlaytimeManager(MinecraftHelden plugin) {
        this.plugin = plugin;
        this.file = new File(plugin.getDataFolder(), "playtime.yml");
        this.cfg = YamlConfiguration.loadConfiguration(file);
        reload();
    }

    public void start() {
        stopTask();
        if (!enabled) {
            return;
        }

        // Converts seconds to server ticks (20 per second), so the default 30 s gives 600 ticks.
        // reload already keeps the interval at 5 s or more.
        long period = Math.max(20L, checkIntervalSeconds * 20L);
        task = Bukkit.getScheduler().runTaskTimer(plugin, this::tick, period, period);
    }

    public void reload() {
        // Both the premium check and the config flag must be true. Settings are read only here, so
        // a config change needs reload and then start before the timer picks it up.
        this.enabled = Boot.isPremium() && plugin.getConfig().getBoolean("daily-playtime.enabled", false);
        // Converts minutes to seconds, so 180 gives 10800. Zero or a negative value becomes 0,
        // which every check treats as no limit.
        this.limitSeconds = Math.max(0, plugin.getConfig().getInt("daily-playtime.limit-minutes", 180) * 60);
        this.checkIntervalSeconds = Math.max(5, plugin.getConfig().getInt("daily-playtime.check-interval-seconds", 30));
        this.kickMessage = plugin.getConfig().getString(
            "daily-playtime.kick-message",
            "&cDeine Spielzeit fuer heute ist aufgebraucht. Versuche es nach dem Reset erneut."
        );
        this.denyJoinMessage = plugin.getConfig().getString(
            "daily-playtime.deny-join-message",
            "&cDeine Spielzeit fuer heute ist aufgebraucht. Du kannst erst nach dem täglichen Reset wieder joinen."
        );
        this.loginWindowEnabled = plugin.getConfig().getBoolean("daily-playtime.login-window.enabled", false);
        this.denyWindowMessage = plugin.getConfig().getString(
            "daily-playtime.login-window.deny-message",
            "&cJoinen ist aktuell nur zwischen %start% und %end% erlaubt."
        );
        this.loginWindowStart = parseTime(plugin.getConfig().getString("daily-playtime.login-window.start", "00:00"), LocalTime.MIN);
        this.loginWindowEnd = parseTime(plugin.getConfig().getString("daily-playtime.login-window.end", "23:59"), LocalTime.of(23, 59));
        this.resetAt = parseTime(plugin.getConfig().getString("daily-playtime.reset-at", "00:00"), LocalTime.MIDNIGHT);
        this.zoneId = parseZone(plugin.getConfig().getString("daily-playtime.timezone", ZoneId.systemDefault().getId()));
    }

    /**
     * Sessions are flushed first so online players get their last stretch counted, clamped to the
     * limit. The timer is then stopped and the file written.
     */
    public void shutdown() {
        flushOnlineSessions();
        stopTask();
        saveNow();
    }

    /**
     * Returns a colored deny message, or null to let the player in. It also rolls the player into
     * the new cycle and records a changed name, saving only when either happened. The window check
     * runs first, so its message takes precedence over the limit message.
     */
    public String getLoginBlockReason(Player player) {
        if (!enabled) {
            return null;
        }

        UUID id = player.getUniqueId();
        PlayerDayData data = getData(id);
        LocalDate today = currentCycleDate();
        boolean changed = resetIfNeeded(data, today);

        if (player.getName() != null && !player.getName().equals(data.lastName)) {
            data.lastName = player.getName();
            changed = true;
        }

        LocalTime now = LocalTime.now(zoneId);
        if (loginWindowEnabled && !isInsideLoginWindow(now)) {
            if (changed) {
                writeData(id, data);
                saveNow();
            }
            return replaceWindowPlaceholders(denyWindowMessage);
        }
        if (limitSeconds > 0 && data.usedSeconds >= limitSeconds) {
            if (changed) {
                writeData(id, data);
                saveNow();
            }
            return replaceLimitPlaceholders(denyJoinMessage);
        }

        if (changed) {
            writeData(id, data);
            saveNow();
        }
        return null;
    }

    /**
     * Starts or restarts the session clock and rolls over the cycle. It does not check the limit;
     * getLoginBlockReason is expected to have done that.
     */
    public void handleJoin(Player player) {
        if (!enabled) {
            return;
        }

        UUID id = player.getUniqueId();
        PlayerDayData data = getData(id);
        resetIfNeeded(data, currentCycleDate());
        data.lastJoinAt = LocalDateTime.now(zoneId);
        data.lastName = player.getName();
        writeData(id, data);
        sessionStartedAt.put(id, Instant.now().getEpochSecond());
        saveNow();
    }

    public void handleQuit(Player player) {
        if (!enabled) {
            return;
        }
        closeSession(player.getUniqueId(), player.getName(), false);
    }

    /**
     * Players without a session entry, such as those online before the timer started, get one now
     * and start accruing from this point.
     */
    private void tick() {
        if (!enabled) {
            return;
        }

        // A copy, since a kick below removes the player from the online list.
        for (Player player : new ArrayList<>(Bukkit.getOnlinePlayers())) {
            UUID id = player.getUniqueId();
            if (!sessionStartedAt.containsKey(id)) {
                sessionStartedAt.put(id, Instant.now().getEpochSecond());
            }

            // Adds the time since the last tick and restarts the clock, returning the new total.
            long used = refreshSessionUsage(id, player.getName(), false);
            if (limitSeconds > 0 && used >= limitSeconds) {
                // The forced close clamps an overshoot: with a limit of 10800 and 10830 counted,
                // 10800 is stored. It also removes the session entry, so the later quit event
                // finds nothing to count.
                closeSession(id, player.getName(), true);
                player.kickPlayer(replaceLimitPlaceholders(kickMessage));
            }
        }
    }

    private void flushOnlineSessions() {
        for (Player player : Bukkit.getOnlinePlayers()) {
            closeSession(player.getUniqueId(), player.getName(), true);
        }
    }

    /**
     * Does nothing when no session is open, which stops a quit after a kick or flush from counting
     * time twice.
     */
    private void closeSession(UUID id, String playerName, boolean forced) {
        if (!sessionStartedAt.containsKey(id)) {
            return;
        }

        refreshSessionUsage(id, playerName, true);
        // Re-reads from cfg because refreshSessionUsage has just written the updated count there.
        PlayerDayData data = getData(id);
        data.lastName = playerName;
        data.lastQuitAt = LocalDateTime.now(zoneId);
        if (forced && limitSeconds > 0 && data.usedSeconds > limitSeconds) {
            data.usedSeconds = limitSeconds;
        }
        writeData(id, data);
        saveNow();
    }

    /**
     * Adds now minus the recorded start: a start at 1000 and now at 1030 adds 30 s. If the clock
     * went backwards the difference is treated as 0. The cycle rollover runs first, so a session
     * crossing the reset time puts the whole span since the last tick into the new day.
     */
    private long refreshSessionUsage(UUID id, String playerName, boolean closing) {
        Long startedAt = sessionStartedAt.get(id);
        // With no open session there is nothing to add, so the stored count is returned without
        // writing.
        if (startedAt == null) {
            return getData(id).usedSeconds;
        }

        long nowEpoch = Instant.now().getEpochSecond();
        long elapsed = Math.max(0L, nowEpoch - startedAt);
        PlayerDayData data = getData(id);
        resetIfNeeded(data, currentCycleDate());
        if (playerName != null) {
            data.lastName = playerName;
        }

        if (elapsed > 0L) {
            data.usedSeconds += elapsed;
        }

        writeData(id, data);

        if (closing) {
            sessionStartedAt.remove(id);
        } else {
            sessionStartedAt.put(id, nowEpoch);
        }

        saveNow();
        return data.usedSeconds;
    }

    /**
     * Builds a new snapshot on every call. A missing or unreadable date becomes the current cycle
     * date, so an unknown player starts today with 0 s, and a negative stored count is raised to
     * 0.
     */
    private PlayerDayData getData(UUID id) {
        String base = basePath(id);
        PlayerDayData data = new PlayerDayData();
        data.date = parseDate(cfg.getString(base + ".date"), currentCycleDate());
        data.usedSeconds = Math.max(0L, cfg.getLong(base + ".used-seconds", 0L));
        data.lastName = cfg.getString(base + ".last-name", "");
        data.lastJoinAt = parseTimestamp(cfg.getString(base + ".last-join-at", null));
        data.lastQuitAt = parseTimestamp(cfg.getString(base + ".last-quit-at", null));
        return data;
    }

    /**
     * Only updates cfg in memory; the caller decides when to save. Setting null clears the
     * timestamp keys.
     */
    private void writeData(UUID id, PlayerDayData data) {
        String base = basePath(id);
        cfg.set(base + ".date", data.date.format(DATE_FORMAT));
        cfg.set(base + ".used-seconds", Math.max(0L, data.usedSeconds));
        cfg.set(base + ".last-name", data.lastName == null ? "" : data.lastName);
        cfg.set(base + ".last-join-at", data.lastJoinAt == null ? null : data.lastJoinAt.format(TIMESTAMP_FORMAT));
        cfg.set(base + ".last-quit-at", data.lastQuitAt == null ? null : data.lastQuitAt.format(TIMESTAMP_FORMAT));
    }

    /**
     * Returns whether anything changed so callers can decide whether to persist.
     */
    private boolean resetIfNeeded(PlayerDayData data, LocalDate today) {
        if (!today.equals(data.date)) {
            data.date = today;
            data.usedSeconds = 0L;
            return true;
        }
        return false;
    }

    public boolean isConfiguredEnabled() {
        return enabled;
    }

    /**
     * Returns only the counted time; the seconds since the last tick of an open session are not
     * included. It also saves the rollover and the name.
     */
    public long getUsedSeconds(UUID id, String playerName) {
        PlayerDayData data = getData(id);
        resetIfNeeded(data, currentCycleDate());
        if (playerName != null && !playerName.isBlank()) {
            data.lastName = playerName;
        }
        writeData(id, data);
        saveNow();
        return data.usedSeconds;
    }

    /**
     * Long.MAX_VALUE stands for no limit; formatDuration and describeRemaining show it as
     * unbegrenzt.
     */
    public long getRemainingSeconds(UUID id, String playerName) {
        long used = getUsedSeconds(id, playerName);
        if (limitSeconds <= 0) {
            return Long.MAX_VALUE;
        }
        return Math.max(0L, limitSeconds - used);
    }

    /**
     * Grants time by lowering the used count, never below 0, and treats a negative amount as 0.
     * Example: 9000 used plus 1800 granted gives 7200 used, so 3600 remain with a 10800 limit.
     */
    public long addExtraSeconds(UUID id, String playerName, long seconds) {
        PlayerDayData data = getData(id);
        resetIfNeeded(data, currentCycleDate());
        data.usedSeconds = Math.max(0L, data.usedSeconds - Math.max(0L, seconds));
        if (playerName != null && !playerName.isBlank()) {
            data.lastName = playerName;
        }
        writeData(id, data);
        saveNow();
        return remainingSecondsFor(data);
    }

    /**
     * Raises the used count but never above the limit, then kicks the player at once if they are
     * online and now have nothing left.
     */
    public long removeAvailableSeconds(UUID id, String playerName, long seconds) {
        PlayerDayData data = getData(id);
        resetIfNeeded(data, currentCycleDate());
        data.usedSeconds = Math.max(0L, data.usedSeconds + Math.max(0L, seconds));
        if (limitSeconds > 0) {
            data.usedSeconds = Math.min(data.usedSeconds, limitSeconds);
        }
        if (playerName != null && !playerName.isBlank()) {
            data.lastName = playerName;
        }
        writeData(id, data);
        saveNow();
        enforceLimitIfOnline(id);
        return remainingSecondsFor(data);
    }

    /**
     * Unlike the rollover check, this always sets the current cycle and zero used time.
     */
    public long resetPlayer(UUID id, String playerName) {
        PlayerDayData data = getData(id);
        data.date = currentCycleDate();
        data.usedSeconds = 0L;
        if (playerName != null && !playerName.isBlank()) {
            data.lastName = playerName;
        }
        writeData(id, data);
        saveNow();
        return remainingSecondsFor(data);
    }

    public int addExtraSecondsToAll(long seconds) {
        return adjustAll(seconds, true);
    }

    public int removeAvailableSecondsFromAll(long seconds) {
        return adjustAll(seconds, false);
    }

    public int resetAllPlayers() {
        // The keys are copied before the loop, and keys that are not UUIDs are skipped without
        // being counted.
        List<String> keys = new ArrayList<>(cfg.getConfigurationSection("players") == null
            ? List.of()
            : cfg.getConfigurationSection("players").getKeys(false));
        int changed = 0;

        for (String key : keys) {
            try {
                UUID id = UUID.fromString(key);
                resetPlayer(id, cfg.getString(basePath(id) + ".last-name", ""));
                changed++;
            } catch (IllegalArgumentException ignored) {
            }
        }

        return changed;
    }

    public String describeRemaining(UUID id, String playerName) {
        if (limitSeconds <= 0) {
            return "unbegrenzt";
        }
        return formatDuration(getRemainingSeconds(id, playerName));
    }

    public String getResetAtDisplay() {
        return resetAt.toString();
    }

    public String getNextResetDisplay() {
        return nextResetAt().format(TIMESTAMP_FORMAT);
    }

    /**
     * Times before resetAt belong to the previous calendar day: with a 06:00 reset, 03:00 still
     * counts toward yesterday's cycle. With a midnight reset the cycle date is always the calendar
     * date.
     */
    private LocalDate currentCycleDate() {
        LocalDateTime now = LocalDateTime.now(zoneId);
        if (now.toLocalTime().isBefore(resetAt)) {
            return now.toLocalDate().minusDays(1);
        }
        return now.toLocalDate();
    }

    private String basePath(UUID id) {
        return "players." + id;
    }

    /**
     * Applies a grant (true) or a removal (false) to every stored player, each saved separately,
     * and returns how many were processed.
     */
    private int adjustAll(long seconds, boolean addExtra) {
        List<String> keys = new ArrayList<>(cfg.getConfigurationSection("players") == null
            ? List.of()
            : cfg.getConfigurationSection("players").getKeys(false));
        int changed = 0;

        for (String key : keys) {
            try {
                UUID id = UUID.fromString(key);
                String playerName = cfg.getString(basePath(id) + ".last-name", "");
                if (addExtra) {
                    addExtraSeconds(id, playerName, seconds);
                } else {
                    removeAvailableSeconds(id, playerName, seconds);
                }
                changed++;
            } catch (IllegalArgumentException ignored) {
            }
        }

        return changed;
    }

    /**
     * Both ends are inclusive, and equal start and end mean the window is always open.
     */
    private boolean isInsideLoginWindow(LocalTime now) {
        if (!loginWindowEnabled) {
            return true;
        }

        if (loginWindowStart.equals(loginWindowEnd)) {
            return true;
        }

        if (loginWindowStart.isBefore(loginWindowEnd)) {
            return !now.isBefore(loginWindowStart) && !now.isAfter(loginWindowEnd);
        }

        // Overnight window, e.g. 22:00 -> 06:00
        return !(now.isBefore(loginWindowStart) && now.isAfter(loginWindowEnd));
    }

    /**
     * Expects ISO times such as 06:30; a blank value gives the fallback silently, an invalid one
     * gives it with a warning.
     */
    private LocalTime parseTime(String raw, LocalTime fallback) {
        if (raw == null || raw.isBlank()) {
            return fallback;
        }

        try {
            return LocalTime.parse(raw);
        } catch (DateTimeParseException ex) {
            plugin.getLogger().warning("Ungueltige daily-playtime Uhrzeit: " + raw + " - nutze " + fallback + ".");
            return fallback;
        }
    }

    private ZoneId parseZone(String raw) {
        try {
            // A blank value means the system zone; an unknown zone id is logged and also falls
            // back to the system zone.
            return ZoneId.of(raw == null || raw.isBlank() ? ZoneId.systemDefault().getId() : raw);
        } catch (Exception ex) {
            plugin.getLogger().warning("Ungueltige daily-playtime.timezone: " + raw + " - nutze System-Zeitzone.");
            return ZoneId.systemDefault();
        }
    }

    /**
     * Falls back silently, so a corrupt date simply starts a fresh cycle for that player.
     */
    private LocalDate parseDate(String raw, LocalDate fallback) {
        if (raw == null || raw.isBlank()) {
            return fallback;
        }

        try {
            return LocalDate.parse(raw, DATE_FORMAT);
        } catch (DateTimeParseException ex) {
            return fallback;
        }
    }

    private LocalDateTime parseTimestamp(String raw) {
        if (raw == null || raw.isBlank()) {
            return null;
        }

        try {
            return LocalDateTime.parse(raw, TIMESTAMP_FORMAT);
        } catch (DateTimeParseException ex) {
            return null;
        }
    }

    private String replaceWindowPlaceholders(String message) {
        return colorize(message)
            .replace("%start%", loginWindowStart.toString())
            .replace("%end%", loginWindowEnd.toString());
    }

    private String replaceLimitPlaceholders(String message) {
        // Splits the time until the next reset into hours and leftover minutes, so 2 h 35 m gives
        // 2h 35m. The limit is shown in whole minutes.
        Duration untilReset = Duration.between(LocalDateTime.now(zoneId), nextResetAt());
        long hours = Math.max(0L, untilReset.toHours());
        long minutes = Math.max(0L, untilReset.minusHours(hours).toMinutes());
        return colorize(message)
            .replace("%limit_minutes%", String.valueOf(limitSeconds / 60))
            .replace("%reset_in%", hours + "h " + minutes + "m")
            .replace("%reset_at%", resetAt.toString());
    }

    private long remainingSecondsFor(PlayerDayData data) {
        if (limitSeconds <= 0) {
            return Long.MAX_VALUE;
        }
        return Math.max(0L, limitSeconds - data.usedSeconds);
    }

    /**
     * Exactly at the reset time the next reset is the following day.
     */
    private LocalDateTime nextResetAt() {
        LocalDateTime now = LocalDateTime.now(zoneId);
        LocalDate candidateDate = now.toLocalDate();
        if (!now.toLocalTime().isBefore(resetAt)) {
            candidateDate = candidateDate.plusDays(1);
        }
        return candidateDate.atTime(resetAt);
    }

    private void enforceLimitIfOnline(UUID id) {
        Player player = Bukkit.getPlayer(id);
        if (player == null || !player.isOnline()) {
            return;
        }

        long remaining = getRemainingSeconds(id, player.getName());
        if (limitSeconds > 0 && remaining <= 0L) {
            closeSession(id, player.getName(), true);
            player.kickPlayer(replaceLimitPlaceholders(kickMessage));
        }
    }

    /**
     * Rounds down to whole minutes: 3725 s gives 1h 2m and 59 s gives 0m.
     */
    public String formatDuration(long seconds) {
        if (seconds == Long.MAX_VALUE) {
            return "unbegrenzt";
        }

        long totalMinutes = Math.max(0L, seconds / 60L);
        long hours = totalMinutes / 60L;
        long minutes = totalMinutes % 60L;
        if (hours <= 0L) {
            return minutes + "m";
        }
        return hours + "h " + minutes + "m";
    }

    private String colorize(String raw) {
        // Turns & codes into Minecraft's section-sign color prefix; null becomes an empty text.
        return raw == null ? "" : raw.replace('&', '\u00A7');
    }

    private void stopTask() {
        if (task != null) {
            task.cancel();
            task = null;
        }
    }

    /**
     * A failed save is only logged; the data in memory stays and is written again on the next
     * save.
     */
    private void saveNow() {
        try {
            plugin.getDataFolder().mkdirs();
            cfg.save(file);
        } catch (IOException ex) {
            plugin.getLogger().warning("Could not save playtime.yml: " + ex.getMessage());
        }
    }

    /**
     * A short-lived copy of one player's entry; getData overwrites the default date every time.
     */
    private static final class PlayerDayData {
        private LocalDate date = LocalDate.now();
        private long usedSeconds;
        private String lastName = "";
        private LocalDateTime lastJoinAt;
        private LocalDateTime lastQuitAt;
    }
}
