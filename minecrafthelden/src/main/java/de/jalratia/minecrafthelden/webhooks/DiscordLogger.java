/*
 * Sends admin-command and PvP-kill notices as Discord-style embed JSON to two separate webhook
 * URLs, one per channel. Public methods build an embed with baseEmbed and addField, then hand it
 * to post, which sends it asynchronously and ignores the response and any error. The kill path
 * first drops a repeated killer/victim pair seen within the last three seconds, using a shared
 * concurrent key set that a background task clears. The combat-log and dummy variants all delegate
 * to pvPKill with eliminated set to false.
 */
package de.jalratia.minecrafthelden.webhooks;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.OffsetDateTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Webhook-Logger (zwei Kanäle: admin / kill)
 */
public class DiscordLogger {
    /**
     * A null or blank URL disables that channel: adminCommand returns before building anything.
     */
    private final String adminUrl;
    /**
     * Same rule as adminUrl, checked at the start of pvPKill.
     */
    private final String killUrl;
    private final HttpClient http;
    /**
     * Two threads serve the HttpClient's async work; shutdown stops them, so no sends should
     * follow it.
     */
    private final ExecutorService pool = Executors.newFixedThreadPool(2);

    // Deduplizierung innerhalb eines kurzen Zeitfensters
    private final Set<String> recentKillKeys = ConcurrentHashMap.newKeySet();
    /**
     * Window during which the same killer/victim pair is posted only once.
     */
    private static final long DEDUP_MS = 3000; // 3 Sekunden

    public DiscordLogger(String adminUrl, String killUrl) {
        this.adminUrl = adminUrl;
        this.killUrl = killUrl;
        this.http = HttpClient.newBuilder().executor(pool).build();
    }

    public void shutdown() { pool.shutdownNow(); }

    // ------------------------------------------------------------
    // ADMIN LOG
    // ------------------------------------------------------------
    public void adminCommand(String player, String command, String extraOrNull) {
        // Return before any JSON is built when the admin channel is not configured.
        if (adminUrl == null || adminUrl.isBlank()) return;
        JsonObject embed = baseEmbed(0xF1C40F, "ADMIN LOG \ud83d\udd27", null);
        addField(embed, "ADMIN", safe(player), true);
        // The command is wrapped in a code block so Discord shows it verbatim.
        addField(embed, "COMMAND", "```" + safe(command) + "```", false);
        if (extraOrNull != null && !extraOrNull.isBlank()) {
            addField(embed, "DETAILS", safe(extraOrNull), false);
        }
        post(adminUrl, embed);
    }

    // ------------------------------------------------------------
    // KILL LOG
    // ------------------------------------------------------------
    public void pvPKill(String killer, String victim, int livesLeft) {
        pvPKill(killer, victim, livesLeft, false, null);
    }

    public void pvPKill(String killer, String victim, int livesLeft, boolean eliminated) {
        pvPKill(killer, victim, livesLeft, eliminated, null);
    }

    public void pvPKill(String killer,
                        String victim,
                        int livesLeft,
                        boolean eliminated,
                        String overrideDate /* optional */) {

        // A missing kill URL also skips deduplication, so no keys accumulate.
        if (killUrl == null || killUrl.isBlank()) return;

        // Null names get placeholders before sanitising, so the dedup key is never built from
        // null.
        String k = safe(killer == null ? "unbekannt" : killer);
        String v = safe(Objects.requireNonNullElse(victim, "???"));

        // Dedup nach Paar (killer+victim)
        String key = k + "|" + v;
        // add returns false when the key is already present. Example: A kills B at t=0 and posts;
        // A kills B again at t=1s and is dropped; after about 3s the key is gone and it would post
        // again.
        if (!recentKillKeys.add(key)) return; // schon gepostet in diesem Zeitfenster

        // No executor is given, so this sleep runs on the common ForkJoinPool. The key is removed
        // even if the sleep is interrupted.
        CompletableFuture.runAsync(() -> {
            try { Thread.sleep(DEDUP_MS); } catch (InterruptedException ignored) {}
            recentKillKeys.remove(key);
        });

        LocalDateTime nowBerlin = LocalDateTime.now(BERLIN);
        // An override is used verbatim; the "heute um" line below always uses the current Berlin
        // time.
        String dateLine = (overrideDate != null) ? overrideDate : DATE_FULL.format(nowBerlin);
        String pretty = "heute um " + TIME_PRETTY.format(nowBerlin) + " Uhr";

        JsonObject embed = baseEmbed(0xED4245, "KILL LOG \ud83d\udde1\ufe0f", null);
        // When eliminated is true, livesLeft is ignored and the text shows "0 (AUSGESCHIEDEN)".
        addField(embed, k + " **hat** " + v + " **get\u00f6tet**",
                "\ud83d\udc94 **Leben \u00fcbrig:** " + (eliminated ? "0 (AUSGESCHIEDEN)" : livesLeft),
                false);
        addField(embed, "DATUM", dateLine, true);
        // Empty field name, so this inline value appears beside DATUM without its own heading.
        addField(embed, "", pretty, true);

        post(killUrl, embed);
    }

    // ------------------------------------------------------------
    // Kompat-Methoden (Combat-Events erzeugen keine Ausgabe)
    // ------------------------------------------------------------
    public void combatEnter(String player, int seconds) { /* keine Ausgabe */ }
    public void combatExit(String player, String reason) { /* keine Ausgabe */ }

    public void combatLogDeath(String killer, String victim, int livesLeft) {
        pvPKill(killer, victim, livesLeft, false);
    }
    public void combatLogDeath(String killer, String victim, int livesLeft, String dateFormatted) {
        pvPKill(killer, victim, livesLeft, false, dateFormatted);
    }
    public void dummyKill(String killer, String victimOwner, int livesLeft) {
        pvPKill(killer, victimOwner, livesLeft, false);
    }
    public void dummyKill(String killer, String victimOwner, int livesLeft, String dateFormatted) {
        pvPKill(killer, victimOwner, livesLeft, false, dateFormatted);
    }

    // ------------------------------------------------------------
    // Helpers
    // ------------------------------------------------------------
    private JsonObject baseEmbed(int color, String title, String description) {
        JsonObject embed = new JsonObject();
        embed.addProperty("title", title);
        if (description != null) embed.addProperty("description", description);
        embed.addProperty("color", color);
        embed.addProperty("timestamp", OffsetDateTime.now(ZoneOffset.UTC).toString());
        return embed;
    }

    private void addField(JsonObject embed, String name, String value, boolean inline) {
        // The first call creates the array. Later calls append to the same array, and re-adding it
        // under "fields" keeps the field order.
        JsonArray fields = embed.has("fields") ? embed.getAsJsonArray("fields") : new JsonArray();
        JsonObject f = new JsonObject();
        f.addProperty("name", name == null ? "" : name);
        f.addProperty("value", value == null ? "" : value);
        f.addProperty("inline", inline);
        fields.add(f);
        embed.add("fields", fields);
    }

    private void post(String url, JsonObject embed) {
        try {
            JsonObject payload = new JsonObject();
            JsonArray embeds = new JsonArray();
            embeds.add(embed);
            payload.add("embeds", embeds);

            HttpRequest req = HttpRequest.newBuilder(URI.create(url))
                    .header("Content-Type", "application/json")
                    .POST(HttpRequest.BodyPublishers.ofString(payload.toString(), StandardCharsets.UTF_8))
                    .build();
            // The future is not kept, so delivery failures and HTTP status codes go unseen.
            http.sendAsync(req, HttpResponse.BodyHandlers.discarding());
        } catch (Exception ignored) {}
    }

    private String safe(String s) {
        if (s == null) return "";
        // The inserted space stops Discord from treating these texts as mass mentions.
        return s.replace("@everyone", "@ everyone").replace("@here", "@ here");
    }

    // ---------------- Zeitformate (Europe/Berlin) ----------------
    private static final ZoneId BERLIN = ZoneId.of("Europe/Berlin");
    /**
     * Formats e.g. 14:05:09 local time with the date first, ISO-style with a space.
     */
    private static final DateTimeFormatter DATE_FULL  = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    /**
     * Hours and minutes only, e.g. "14:05", used in the "heute um ... Uhr" text.
     */
    private static final DateTimeFormatter TIME_PRETTY = DateTimeFormatter.ofPattern("HH:mm");
}
