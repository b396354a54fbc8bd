/*
 * Keeps a plugin's premium license alive against a remote key server. It checks in once with the
 * trimmed master key, the product name and a persistent server id, then polls on an asynchronous
 * Bukkit timer and disables the plugin after repeated or definitive failures. Request bodies are
 * hand-built JSON strings, and answers are matched as lowercased, whitespace-free text by
 * substring tests rather than parsed. The check-in, heartbeat and revoke paths share the fields
 * licenseValid, checkedIn, tempKey, heartbeatFailures and lastReason. validateAndStart creates the
 * timer, and shutdownSession stops it and sends an unlock.
 */
package de.jalratia.minecrafthelden.premium;

import de.jalratia.minecrafthelden.LicenseClient;
import de.jalratia.minecrafthelden.MinecraftHelden;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.time.Duration;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.scheduler.BukkitTask;

public class PremiumManager {

    public static final String DEFAULT_API_BASE_URL = "https://license-api.example/api";

    /**
     * 20 ticks per second times 10 gives 200 ticks, so the timer fires about every ten seconds;
     * the temp-key interval uses the same value.
     */
    private static final long HEARTBEAT_TICKS = 20L * 10L;
    private static final long TEMP_KEY_HEARTBEAT_TICKS = 20L * 10L;

    private final MinecraftHelden plugin;
    private final HttpClient httpClient;
    private final String productName;
    private final String masterKey;
    private final String serverId;

    /**
     * licenseValid is what callers see through isPremiumActive, while checkedIn gates the
     * heartbeat and the unlock call. A successful check-in sets both together, and revoke clears
     * both.
     */
    private boolean licenseValid;
    private boolean checkedIn;
    private boolean tempKey;
    private long tempKeyExpiresAt;
    /**
     * Remaining lifetime as the server computed it at the last check-in, paired with the local
     * clock reading taken then. Later countdowns then depend only on local elapsed time, not on
     * how far the local clock differs from the server's.
     */
    private long tempKeyRemainingAtSyncMs;
    private long tempKeySyncLocalMs;
    private int heartbeatFailures;
    private String lastReason;
    /**
     * Reassigned on every check-in rather than mutated, so the copy handed out by getPackages
     * reflects one answer at a time.
     */
    private Set<String> packages = new HashSet<>();
    private BukkitTask heartbeatTask;

    /**
     * Immutable outcome of an addon check; the reason is "OK", a local code such as
     * PREMIUM_INACTIVE, or a code produced by extractReason.
     */
    public static final class AddonValidationResult {
        private final boolean allowed;
        private final String reason;

        public AddonValidationResult(boolean allowed, String reason) {
            this.allowed = allowed;
            this.reason = reason;
        }

        public boolean isAllowed() {
            return allowed;
        }

        public String getReason() {
            return reason;
        }
    }

    public PremiumManager(MinecraftHelden plugin, String productName, String masterKey) {
        this.plugin = plugin;
        this.productName = productName;
        // A null key becomes the empty string, so every later isBlank test and escapeJson call can
        // rely on a non-null value.
        this.masterKey = masterKey == null ? "" : masterKey.trim();
        this.httpClient = HttpClient.newBuilder().connectTimeout(Duration.ofSeconds(5)).build();
        // Runs file I/O in the constructor, so the plugin's data folder must already be resolvable
        // when this object is built.
        this.serverId = resolveServerId();
        this.lastReason = "Premium nicht aktiviert";
    }

    /**
     * A blank key returns before any network call or timer. Otherwise startHeartbeat schedules the
     * timer only if the check-in set checkedIn, so an invalid key leaves no timer running.
     */
    public boolean validateAndStart() {
        if (masterKey.isBlank()) {
            licenseValid = false;
            checkedIn = false;
            lastReason = "master-key fehlt";
            return false;
        }

        validateLicenseCheckIn();
        startHeartbeat();

        return licenseValid;
    }

    public void shutdownSession() {
        stopHeartbeat();
        if (checkedIn && !masterKey.isBlank()) {
            // The unlock is sent only after a successful check-in, with setReasonOnError false so
            // lastReason keeps its last value. It blocks the calling thread for at most the 5 s
            // connect timeout plus the 7 s request timeout.
            postJson(DEFAULT_API_BASE_URL + "/unlock", buildPayload(), false);
            checkedIn = false;
            return;
        }
        checkedIn = false;
    }

    public boolean isPremiumActive() {
        return licenseValid;
    }

    public String getLastReason() {
        return lastReason;
    }

    public String getServerId() {
        return serverId;
    }

    public boolean isTempKey() {
        return tempKey;
    }

    public long getTempKeyExpiresAt() {
        return tempKeyExpiresAt;
    }

    /**
     * Package names from the last check-in, read from the raw body because they are
     * case-sensitive. Returns a copy.
     */
    public Set<String> getPackages() {
        return new HashSet<>(packages);
    }

    /**
     * Example: the server reports expiresAt 5,600 s and serverNow 5,000 s, which gives 600,000 ms
     * at sync. 100,000 ms later on the local clock this returns 500,000. Past expiry it clamps to
     * 0.
     */
    public long getTempKeyRemainingMillis() {
        if (!tempKey || tempKeyRemainingAtSyncMs <= 0 || tempKeySyncLocalMs <= 0) {
            return 0L;
        }
        long elapsed = System.currentTimeMillis() - tempKeySyncLocalMs;
        long remaining = tempKeyRemainingAtSyncMs - elapsed;
        return Math.max(0L, remaining);
    }

    public AddonValidationResult validateAddonAccess(String addonId) {
        // Ids are trimmed and lowercased with Locale.ROOT. A missing id is reported before an
        // inactive license is.
        String normalizedAddon = addonId == null ? "" : addonId.trim().toLowerCase(Locale.ROOT);
        if (normalizedAddon.isBlank()) {
            return new AddonValidationResult(false, "ADDON_ID_MISSING");
        }

        if (!isPremiumActive()) {
            return new AddonValidationResult(false, "PREMIUM_INACTIVE");
        }

        if (masterKey.isBlank()) {
            return new AddonValidationResult(false, "MASTER_KEY_MISSING");
        }

        // Passing false leaves lastReason untouched, and a non-2xx answer still has its body
        // parsed below.
        String body = postJson(DEFAULT_API_BASE_URL + "/addon-access", buildAddonPayload(normalizedAddon), false);
        if (body == null || body.isBlank()) {
            return new AddonValidationResult(false, "ADDON_ACCESS_UNKNOWN");
        }

        String normalized = normalize(body);
        // Because normalize strips whitespace, a body with "allowed" : true also matches this
        // pattern.
        boolean allowed = normalized.contains("\"allowed\":true");
        String reason = allowed ? "OK" : extractReason(normalized, "ADDON_NOT_ALLOWED");
        return new AddonValidationResult(allowed, reason);
    }

    private void validateLicenseCheckIn() {
        debug("CHECK-IN start");
        // With the flag set, a transport failure or a non-2xx status records its own text in
        // lastReason.
        String body = postJson(DEFAULT_API_BASE_URL + "/check-in", buildPayload(), true);
        String normalized = normalize(body);
        // The raw body is passed, not the normalized one, because normalize lowercases the package
        // names.
        packages = LicenseClient.parsePackages(body);
        licenseValid = normalized.contains("\"valid\":true");
        checkedIn = licenseValid;
        // The counter resets only on success. A failed check-in keeps the heartbeat's running
        // count, so the revoke thresholds keep counting.
        heartbeatFailures = licenseValid ? 0 : heartbeatFailures;
        // The temp flag, and therefore the expiry fields, are set only when the answer is also
        // valid.
        tempKey = licenseValid && normalized.contains("\"istemp\":true");
        tempKeyExpiresAt = tempKey ? parseLongValue(normalized, "\"expiresat\":") : 0L;

        if (tempKey) {
            long serverNow = parseLongValue(normalized, "\"servernow\":");
            // The server may send seconds or milliseconds for either field, so both values are
            // converted before they are subtracted.
            long expiresAtMs = normalizeEpochToMillis(tempKeyExpiresAt);
            long serverNowMs = normalizeEpochToMillis(serverNow);
            if (expiresAtMs > 0 && serverNowMs > 0) {
                tempKeyRemainingAtSyncMs = Math.max(0L, expiresAtMs - serverNowMs);
                tempKeySyncLocalMs = System.currentTimeMillis();
            } else {
                tempKeyRemainingAtSyncMs = 0L;
                tempKeySyncLocalMs = 0L;
            }
        } else {
            tempKeyRemainingAtSyncMs = 0L;
            tempKeySyncLocalMs = 0L;
        }

        // A failed request (no answer) keeps the reason postJson recorded for it.
        lastReason = licenseValid ? "OK" : body == null ? lastReason : extractReason(normalized, "Ungültige Antwort vom Keyserver");

        if (licenseValid && tempKey) {
            debug("CHECK-IN result: valid=true (TEMP-KEY), expiresAt=" + tempKeyExpiresAt);
        } else {
            debug("CHECK-IN result: valid=" + licenseValid + ", reason=" + lastReason);
        }
    }

    private void heartbeatOnce() {
        if (!checkedIn || masterKey.isBlank()) {
            return;
        }

        // Temp keys skip the ping and redo a full check-in on every tick, which refreshes their
        // expiry fields.
        if (tempKey) {
            debug("TEMP-KEY HEARTBEAT re-check-in start");
            validateLicenseCheckIn();
            if (licenseValid) {
                checkedIn = true;
                heartbeatFailures = 0;
                debug("TEMP-KEY HEARTBEAT re-check-in ok, expiresAt=" + tempKeyExpiresAt);
                return;
            }

            // lastReason here is an extractReason code, lowercased. KEY_NOT_FOUND contains
            // not_found, so these codes revoke at once, while any other failure only adds to the
            // counter.
            String reason = lastReason == null ? "" : lastReason.toLowerCase(Locale.ROOT);
            if (reason.contains("key_expired") || reason.contains("not_found") || reason.contains("key_disabled")) {
                revokePremiumRuntime(reason.contains("key_expired") ? "Temp-Key abgelaufen" : lastReason);
                return;
            }

            heartbeatFailures++;
            debug("TEMP-KEY HEARTBEAT re-check-in fehlgeschlagen, failures=" + heartbeatFailures + ", reason=" + lastReason);
            // Three failures in a row take about thirty seconds at the current interval.
            if (heartbeatFailures >= 3) {
                revokePremiumRuntime(lastReason == null ? "Keyserver nicht erreichbar" : lastReason);
            }
            return;
        }

        debug("HEARTBEAT ping start");
        String body = postJson(DEFAULT_API_BASE_URL + "/ping", buildPayload(), true);
        // A null body means no HTTP answer at all. A non-2xx response with a body goes on to the
        // text checks below.
        if (body == null) {
            heartbeatFailures++;
            debug("HEARTBEAT ping failed: no response, failures=" + heartbeatFailures);
            if (heartbeatFailures >= 3 && licenseValid) {
                revokePremiumRuntime("Lizenzserver nicht erreichbar");
            }
            return;
        }

        String normalized = normalize(body);
        // The answer counts as healthy if it carries either an ok or a valid flag.
        if (!normalized.contains("\"ok\":true") && !normalized.contains("\"valid\":true")) {
            // These codes are definitive, so the license is revoked without a second check-in
            // attempt.
            if (normalized.contains("not_found")
                    || normalized.contains("key_disabled")
                    || normalized.contains("key_blocked")
                    || normalized.contains("locked-by-other")
                    || normalized.contains("key_expired")) {
                revokePremiumRuntime(extractReason(normalized, "Key vom Server deaktiviert"));
                return;
            }

            // Any other negative answer triggers a full check-in. The failure counter is shared
            // with the ping timeouts above, so two mixed failures already meet this branch's
            // threshold of two.
            validateLicenseCheckIn();
            if (licenseValid) {
                checkedIn = true;
                heartbeatFailures = 0;
                debug("HEARTBEAT fallback check-in recovered license");
            } else {
                heartbeatFailures++;
                debug("HEARTBEAT fallback failed, failures=" + heartbeatFailures + ", reason=" + lastReason);
                if (heartbeatFailures >= 2) {
                    revokePremiumRuntime(lastReason == null ? "Key vom Server deaktiviert" : lastReason);
                }
            }
            return;
        }

        heartbeatFailures = 0;
        debug("HEARTBEAT ping ok");
    }

    private void revokePremiumRuntime(String reason) {
        // The guard makes repeat calls a no-op, so the log banner and the disable request happen
        // once per revocation.
        if (!licenseValid && !checkedIn) {
            return;
        }
        licenseValid = false;
        checkedIn = false;
        lastReason = reason;
        stopHeartbeat();

        plugin.getLogger().severe("======================================");
        plugin.getLogger().severe("  Premium deaktiviert: " + reason);
        plugin.getLogger().severe("  Plugin wird deaktiviert.");
        plugin.getLogger().severe("======================================");

        // The heartbeat runs off the main thread, so disabling the plugin is handed to the main
        // thread through runTask.
        Bukkit.getScheduler().runTask(plugin, () -> plugin.getServer().getPluginManager().disablePlugin(plugin));
    }

    private void startHeartbeat() {
        // The existing timer is cancelled first, so calling this twice never leaves two timers
        // running. The first run waits one full interval.
        stopHeartbeat();
        if (!checkedIn) {
            return;
        }
        long intervalTicks = tempKey ? TEMP_KEY_HEARTBEAT_TICKS : HEARTBEAT_TICKS;
        heartbeatTask = Bukkit.getScheduler().runTaskTimerAsynchronously(
                plugin,
                this::heartbeatOnce,
                intervalTicks,
                intervalTicks
        );
    }

    private void stopHeartbeat() {
        if (heartbeatTask != null) {
            heartbeatTask.cancel();
            heartbeatTask = null;
        }
    }

    /**
     * escapeJson escapes only backslashes and quotes, and it calls replace on productName, which
     * therefore must not be null.
     */
    private String buildPayload() {
        return "{" +
                "\"plugin\":\"" + escapeJson(productName) + "\"," +
                "\"key\":\"" + escapeJson(masterKey) + "\"," +
                "\"serverId\":\"" + escapeJson(serverId) + "\"" +
                "}";
    }

    private String buildAddonPayload(String addonId) {
        return "{" +
                "\"plugin\":\"" + escapeJson(productName) + "\"," +
                "\"key\":\"" + escapeJson(masterKey) + "\"," +
                "\"serverId\":\"" + escapeJson(serverId) + "\"," +
                "\"addon\":\"" + escapeJson(addonId) + "\"" +
                "}";
    }

    /**
     * Returns the body for any status code; null comes back only when send throws, for example on
     * a timeout, a connection error or an interrupt.
     */
    private String postJson(String endpoint, String payload, boolean setReasonOnError) {
        HttpRequest request = HttpRequest.newBuilder()
                .uri(URI.create(endpoint))
                .timeout(Duration.ofSeconds(7))
                .header("Content-Type", "application/json")
                .POST(HttpRequest.BodyPublishers.ofString(payload))
                .build();

        try {
            HttpResponse<String> response = httpClient.send(request, HttpResponse.BodyHandlers.ofString());
            debug("HTTP POST " + endpoint + " -> " + response.statusCode() + " body=" + shorten(response.body()));
            if ((response.statusCode() < 200 || response.statusCode() >= 300) && setReasonOnError) {
                lastReason = "HTTP " + response.statusCode();
            }
            return response.body();
        } catch (Exception ex) {
            debug("HTTP POST " + endpoint + " failed: " + ex.getMessage());
            if (setReasonOnError) {
                lastReason = "Keyserver Fehler: " + ex.getMessage();
            }
            return null;
        }
    }

    /**
     * Resolution order: if both files hold different ids, the backup wins and is written back to
     * the main file. A main file alone is copied to the backup, and a backup alone restores the
     * main file. With neither, a new UUID is written to both. An IOException on the main file
     * yields a random "fallback-" id that is not stored, so it changes on every start.
     */
    private String resolveServerId() {
        Path serverIdFile = plugin.getDataFolder().toPath().resolve("server-id.txt");
        Path backupServerIdFile = resolveBackupServerIdFile();
        try {
            Files.createDirectories(plugin.getDataFolder().toPath());

            String fileId = readStoredServerId(serverIdFile);
            String backupId = readStoredServerIdSafely(backupServerIdFile);

            if (fileId != null && backupId != null && !fileId.equals(backupId)) {
                plugin.getLogger().warning("server-id.txt wurde geändert - stelle Server-ID aus verstecktem Backup wieder her.");
                persistServerId(serverIdFile, backupId);
                protectServerIdFile(serverIdFile, false);
                protectServerIdFile(backupServerIdFile, true);
                return backupId;
            }

            if (fileId != null) {
                if (backupId == null || !backupId.equals(fileId)) {
                    // An empty or unreadable backup is rewritten best-effort; a failure here does
                    // not reach the catch below.
                    persistServerIdSafely(backupServerIdFile, fileId);
                }
                protectServerIdFile(serverIdFile, false);
                protectServerIdFile(backupServerIdFile, true);
                return fileId;
            }

            if (backupId != null) {
                plugin.getLogger().warning("server-id.txt fehlt oder ist ungültig - stelle Server-ID wieder her.");
                persistServerId(serverIdFile, backupId);
                protectServerIdFile(serverIdFile, false);
                protectServerIdFile(backupServerIdFile, true);
                return backupId;
            }

            String generatedId = UUID.randomUUID().toString();
            persistServerId(serverIdFile, generatedId);
            persistServerIdSafely(backupServerIdFile, generatedId);
            protectServerIdFile(serverIdFile, false);
            protectServerIdFile(backupServerIdFile, true);
            return generatedId;
        } catch (IOException e) {
            plugin.getLogger().warning("Konnte server-id.txt nicht lesen/schreiben, nutze Fallback-ID.");
            return "fallback-" + UUID.randomUUID();
        }
    }

    /**
     * For a data folder at root/plugins/Name, the backup goes under root/libraries/.mh-system. A
     * data folder with no parent keeps the backup inside itself, and a plugins folder at the
     * filesystem root puts it beside the data folder.
     */
    private Path resolveBackupServerIdFile() {
        Path dataFolder = plugin.getDataFolder().toPath().toAbsolutePath();
        Path pluginParent = dataFolder.getParent(); // .../plugins
        if (pluginParent != null && pluginParent.getParent() != null) {
            Path hiddenBackupDir = pluginParent.getParent().resolve("libraries").resolve(".mh-system");
            return hiddenBackupDir.resolve(".minecrafthelden-server-id.txt");
        }
        if (pluginParent == null) {
            return plugin.getDataFolder().toPath().resolve("server-id.backup.txt");
        }
        return pluginParent.resolve(".minecrafthelden-server-id.txt");
    }

    private String readStoredServerId(Path file) throws IOException {
        if (!Files.exists(file)) {
            return null;
        }
        // Surrounding whitespace is trimmed, and an empty file counts as absent, the same as a
        // missing one.
        String id = Files.readString(file, StandardCharsets.UTF_8).trim();
        return id.isEmpty() ? null : id;
    }

    private void persistServerId(Path file, String serverId) throws IOException {
        if (file.getParent() != null) {
            Files.createDirectories(file.getParent());
        }
        File ioFile = file.toFile();
        // protectServerIdFile leaves the file read-only, so write permission is restored first;
        // otherwise the truncating write below could be refused.
        if (ioFile.exists()) {
            ioFile.setWritable(true, false);
        }
        Files.writeString(
                file,
                serverId,
                StandardCharsets.UTF_8,
                StandardOpenOption.CREATE,
                StandardOpenOption.TRUNCATE_EXISTING,
                StandardOpenOption.WRITE
        );
    }

    /**
     * An unreadable backup is treated as absent, so it can never abort resolveServerId.
     */
    private String readStoredServerIdSafely(Path file) {
        try {
            return readStoredServerId(file);
        } catch (IOException ignored) {
            return null;
        }
    }

    private void persistServerIdSafely(Path file, String serverId) {
        try {
            persistServerId(file, serverId);
            protectServerIdFile(file, true);
        } catch (IOException ignored) {
            // Backup ist best effort.
        }
    }

    /**
     * Each step has its own try, so a failure in one still lets the others run. The dos attributes
     * throw on file systems without DOS attribute support, and those failures are ignored.
     */
    private void protectServerIdFile(Path file, boolean hidden) {
        try {
            File ioFile = file.toFile();
            ioFile.setReadable(true, false);
            ioFile.setWritable(false, false);
            ioFile.setExecutable(false, false);
        } catch (Exception ignored) {
            // best effort
        }

        if (hidden) {
            try {
                Files.setAttribute(file, "dos:hidden", true);
            } catch (Exception ignored) {
                // best effort
            }
        }

        try {
            Files.setAttribute(file, "dos:readonly", true);
        } catch (Exception ignored) {
            // best effort
        }
    }

    private String normalize(String body) {
        // Lowercasing makes key names such as expiresAt match as "expiresat". It also lowercases
        // values, which is why packages are read before this step.
        return body == null ? "" : body.toLowerCase(Locale.ROOT).replaceAll("\\s+", "");
    }

    private String escapeJson(String input) {
        return input.replace("\\", "\\\\").replace("\"", "\\\"");
    }

    /**
     * Reads only the digits right after the key; for example, "\"expiresat\":12345," yields 12345.
     * A quoted or negative value, or more digits than a long can hold, returns 0.
     */
    private long parseLongValue(String normalized, String key) {
        int idx = normalized.indexOf(key);
        if (idx < 0) {
            return 0L;
        }
        int start = idx + key.length();
        int end = start;
        while (end < normalized.length() && Character.isDigit(normalized.charAt(end))) {
            end++;
        }
        if (end == start) {
            return 0L;
        }
        try {
            return Long.parseLong(normalized.substring(start, end));
        } catch (NumberFormatException ex) {
            return 0L;
        }
    }

    private long normalizeEpochToMillis(long value) {
        if (value <= 0L) {
            return 0L;
        }
        // Unterstützt sowohl Sekunden als auch Millisekunden vom Server.
        return value < 1_000_000_000_000L ? value * 1000L : value;
    }

    /**
     * The first match wins, so a body containing both not_found and key_expired yields
     * KEY_NOT_FOUND. The input must already be normalized, because the tests use lowercase text.
     */
    private String extractReason(String body, String fallback) {
        if (body == null || body.isBlank()) {
            return fallback;
        }
        if (body.contains("not_found")) {
            return "KEY_NOT_FOUND";
        }
        if (body.contains("key_disabled")) {
            return "KEY_DISABLED";
        }
        if (body.contains("key_blocked")) {
            return "KEY_BLOCKED";
        }
        if (body.contains("locked-by-other")) {
            return "KEY_ALREADY_IN_USE";
        }
        if (body.contains("key_expired")) {
            return "KEY_EXPIRED";
        }
        if (body.contains("server_blocked")) {
            return "SERVER_BLOCKED";
        }
        if (body.contains("server_switch_cooldown")) {
            return "SERVER_SWITCH_COOLDOWN";
        }
        if (body.contains("server_switch_limit")) {
            return "SERVER_SWITCH_LIMIT";
        }
        if (body.contains("maintenance_mode")) {
            return "MAINTENANCE_MODE";
        }
        if (body.contains("key_not_checked_in")) {
            return "KEY_NOT_CHECKED_IN";
        }
        if (body.contains("addon_not_allowed")) {
            return "ADDON_NOT_ALLOWED";
        }
        if (body.contains("invalid_request")) {
            return "INVALID_REQUEST";
        }
        return fallback;
    }

    /**
     * Used only for debug output: whitespace runs collapse to single spaces, and anything past 180
     * characters is cut and marked with an ellipsis.
     */
    private String shorten(String body) {
        if (body == null) {
            return "null";
        }
        String sanitized = body.replaceAll("\\s+", " ").trim();
        if (sanitized.length() > 180) {
            return sanitized.substring(0, 180) + "...";
        }
        return sanitized;
    }

    private void debug(String message) {
        // The flag is read on every call, so a changed config value takes effect without
        // recreating this manager.
        if (!plugin.getConfig().getBoolean("debugmode", false)) {
            return;
        }
        plugin.getLogger().info("[LicenseDebug] " + message);
    }
}
