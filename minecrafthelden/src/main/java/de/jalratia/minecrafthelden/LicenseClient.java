/*
 * Talks to a license server with JSON POST requests under the base URL plus "/api", identifying
 * this server by an ID kept in server-id.txt in the plugin data folder. A check-in validates the
 * key and stores the returned package names, pings count consecutive failures, and unlock sends
 * the same payload to a third endpoint. JSON is built by string concatenation and read back with
 * substring searches instead of a parser, and request and response logging depends on the
 * debugmode config flag.
 */
package de.jalratia.minecrafthelden;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import org.bukkit.plugin.Plugin;

public class LicenseClient {
    private final Plugin plugin;
    private final String apiBase;
    private final String key;
    private final String pluginName;
    private final Path serverIdFile;
    private String serverId;
    /**
     * Consecutive ping failures; any successful ping resets it to zero.
     */
    private int failCount = 0;
    /**
     * Packages from the last valid check-in; replaced as a whole on each valid check-in and kept
     * as is when a check-in fails.
     */
    private Set<String> packages = new HashSet<>();

    public LicenseClient(Plugin plugin, String licenseServerBaseUrl, String key, String pluginName) {
        this.plugin = plugin;
        // Only one trailing slash is removed, so "host/" and "host" both give "host/api", and each
        // endpoint supplies its own leading slash.
        String base = licenseServerBaseUrl.endsWith("/")
                ? licenseServerBaseUrl.substring(0, licenseServerBaseUrl.length() - 1)
                : licenseServerBaseUrl;
        this.apiBase = base + "/api";
        this.key = key;
        this.pluginName = pluginName;
        this.serverIdFile = Paths.get(plugin.getDataFolder().getPath(), "server-id.txt");

        debug("LicenseClient initialisiert");
        debug("API Base: " + apiBase);

        ensureServerId();
    }

    private void ensureServerId() {
        try {
            Files.createDirectories(serverIdFile.getParent());
            if (Files.exists(serverIdFile)) {
                String s = Files.readString(serverIdFile).trim();
                // A file that exists but is blank is treated like a missing one and overwritten
                // with a new ID.
                if (!s.isEmpty()) {
                    this.serverId = s;
                    debug("Server-ID geladen: " + serverId);
                    return;
                }
            }
            this.serverId = UUID.randomUUID().toString();
            Files.writeString(serverIdFile, serverId);
            debug("Neue Server-ID erzeugt: " + serverId);
        } catch (Exception e) {
            // When the folder or file cannot be read or written, a random ID is used for this run
            // and not saved here, so the next start may get another one.
            this.serverId = UUID.randomUUID().toString();
            debug("Fallback Server-ID: " + serverId);
        }
    }

    private String postJson(String endpoint, String payload) throws Exception {
        URL url = new URL(apiBase + endpoint);
        debug("POST " + endpoint);
        // the master key is masked before the payload is logged
        debug("Payload: " + (key == null || key.isEmpty() ? payload : payload.replace(escape(key), "***")));

        HttpURLConnection con = (HttpURLConnection) url.openConnection();
        con.setRequestMethod("POST");
        con.setConnectTimeout(5000);
        con.setReadTimeout(5000);
        con.setDoOutput(true);
        con.setRequestProperty("Content-Type", "application/json; charset=utf-8");

        // The body is written as UTF-8 to match the declared charset; getResponseCode then waits
        // for the reply, bounded by the 5-second connect and read timeouts.
        try (OutputStream os = con.getOutputStream()) {
            os.write(payload.getBytes("UTF-8"));
        }

        int code = con.getResponseCode();
        debug("HTTP Code: " + code);

        try (BufferedReader br = new BufferedReader(
                new InputStreamReader(code >= 400 ? con.getErrorStream() : con.getInputStream(), "UTF-8"))) {
            StringBuilder sb = new StringBuilder();
            String line;
            while ((line = br.readLine()) != null) sb.append(line);
            debug("Response: " + sb);
            return sb.toString();
        }
    }

    public boolean checkInPremium() {
        try {
            String payload = "{\"plugin\":\"" + escape(pluginName) +
                    "\",\"key\":\"" + escape(key) +
                    "\",\"serverId\":\"" + escape(serverId) + "\"}";
            String resp = postJson("/check-in", payload);

            // A missing or non-true "valid" field, including an empty or non-JSON body, counts as
            // rejection and falls through to the reason lookup.
            boolean valid = parseBooleanField(resp, "valid");
            if (valid) {
                plugin.getLogger().info("Master-Key akzeptiert | Premium aktiviert | Server-ID: " + serverId);
                Set<String> pkgs = parsePackages(resp);
                packages.clear();
                packages.addAll(pkgs);
                return true;
            } else {
                String reason = parseStringField(resp, "reason");
                if ("KEY_DISABLED".equalsIgnoreCase(reason)) {
                    plugin.getLogger().severe("Master-Key wurde deaktiviert oder gebannt.");
                } else if ("KEY_BLOCKED".equalsIgnoreCase(reason)) {
                    plugin.getLogger().severe("Master-Key ist aktuell aktiv und auf einem anderen Server in Benutzung.");
                } else if ("NOT_FOUND".equalsIgnoreCase(reason)) {
                    plugin.getLogger().severe("Master-Key existiert nicht.");
                } else {
                    // reason is null when the response has no string "reason" field, and the log
                    // message then ends in "null".
                    plugin.getLogger().severe("Lizenzserver: Unbekannter Fehler → " + reason);
                }
                return false;
            }
        } catch (Exception e) {
            plugin.getLogger().severe("Lizenzprüfung fehlgeschlagen: " + e.getMessage());
            return false;
        }
    }

    public boolean pingPremium() {
        try {
            String payload = "{\"plugin\":\"" + escape(pluginName) +
                    "\",\"key\":\"" + escape(key) +
                    "\",\"serverId\":\"" + escape(serverId) + "\"}";
            String resp = postJson("/ping", payload);

            boolean ok = parseBooleanField(resp, "ok");
            if (!ok) {
                failCount++;
                // The severe message appears on the third consecutive failure and on each one
                // after it until a success resets the count; e.g. fail, fail, ok, fail leaves
                // failCount at 1.
                if (failCount >= 3) {
                    plugin.getLogger().severe("Premium deaktiviert: Lizenzserver hat den Ping abgelehnt.");
                }
            } else {
                failCount = 0;
            }
            return ok;
        } catch (Exception e) {
            failCount++;
            if (failCount >= 3) {
                plugin.getLogger().severe("Premium deaktiviert: API nicht erreichbar.");
            }
            return false;
        }
    }

    public boolean unlock() {
        try {
            String payload = "{\"plugin\":\"" + escape(pluginName) +
                    "\",\"key\":\"" + escape(key) +
                    "\",\"serverId\":\"" + escape(serverId) + "\"}";
            String resp = postJson("/unlock", payload);
            return parseBooleanField(resp, "ok");
        } catch (Exception e) {
            debug("unlock Fehler: " + e.getMessage());
            return false;
        }
    }

    public Set<String> getPackages() {
        // Returns a copy so that callers cannot change the stored set.
        return new HashSet<>(packages);
    }

    public static Set<String> parsePackages(String json) {
        Set<String> result = new HashSet<>();
        if (json == null) return result;
        String marker = "\"packages\":[";
        int idx = json.indexOf(marker);
        if (idx == -1) return result;
        int start = idx + marker.length();
        // Takes the text up to the first "]" after the marker and splits it on commas; e.g.
        // {"packages":["a", "b",""]} gives {a, b}, because items are trimmed, quotes stripped, and
        // empty or unquoted items dropped. The marker must match exactly, with no space after the
        // colon.
        int end = json.indexOf("]", start);
        if (end == -1) return result;
        String inside = json.substring(start, end);
        String[] items = inside.split(",");
        for (String item : items) {
            item = item.trim();
            if (item.startsWith("\"") && item.endsWith("\"")) {
                item = item.substring(1, item.length() - 1);
                if (!item.isEmpty()) {
                    result.add(item);
                }
            }
        }
        return result;
    }

    private static boolean parseBooleanField(String json, String field) {
        if (json == null) return false;
        String marker = "\"" + field + "\":";
        int idx = json.indexOf(marker);
        if (idx == -1) return false;
        int start = idx + marker.length();
        // Only the text right after the colon is checked, so "valid":true gives true while
        // "valid": true with a space gives false.
        return json.startsWith("true", start);
    }

    private static String parseStringField(String json, String field) {
        if (json == null) return null;
        String marker = "\"" + field + "\":\"";
        int idx = json.indexOf(marker);
        if (idx == -1) return null;
        int start = idx + marker.length();
        int end = json.indexOf("\"", start);
        if (end == -1) return null;
        // Returns the text up to the next quote, e.g. "reason":"NOT_FOUND" gives NOT_FOUND.
        return json.substring(start, end);
    }

    private static String escape(String s) {
        // Backslashes are doubled before quotes are escaped; in the other order the backslash
        // added for each quote would be doubled too, turning a"b into a\\"b instead of a\"b.
        return s.replace("\\", "\\\\").replace("\"", "\\\"");
    }

    private void debug(String msg) {
        try {
            // The flag is read on every call, so a config reload changes logging at once; any
            // error is swallowed so that logging never breaks a license call.
            if (plugin.getConfig().getBoolean("debugmode", false)) {
                plugin.getLogger().info("[DEBUG] " + msg);
            }
        } catch (Throwable ignored) {}
    }

    public String getServerId() {
        return serverId;
    }
}
