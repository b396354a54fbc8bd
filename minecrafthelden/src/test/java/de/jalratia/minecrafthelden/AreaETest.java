/*
 * Tests the plugin's admin and info features end to end, through its commands, HTTP endpoints,
 * files and log. Before each test starts the plugin it calls config, which copies the bundled
 * config.yml into a temporary data folder, gives it a free texture-pack port and then applies the
 * test's key/value pairs. After that, start wraps the folder in a Helden fixture kept in h, while
 * startRaw boots a bare server kept in raw and loads the plugin from target/classes. Local HTTP
 * receivers and web panels register their shutdown in after, and close runs those first, so their
 * ports are released before the next test.
 */
package de.jalratia.minecrafthelden;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpServer;
import de.jalratia.minecrafthelden.gui.ArmorLockGUI;
import de.jalratia.minecrafthelden.utils.Msg;
import de.jalratia.minecrafthelden.utils.ServerIcon;
import me.clip.placeholderapi.PlaceholderAPI;
import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.StandInPlayer;
import standin.StandInServer;

/**
 * Area E: admin and info commands, playtime, settings, web panel, webhooks, placeholders, texture pack, server icon,
 * debug, licence and premium, start-up. Each test writes the data folder's config.yml (with a free texture-pack port),
 * then starts the plugin: {@link #start} with premium set by the fixture, {@link #startRaw} without (before any tick,
 * so the failed update check has not disabled it yet).
 */
class AreaETest {
    /**
     * JUnit creates a fresh directory for every test and deletes it afterwards; it serves as the
     * server root, and the plugin's data folder lies under it.
     */
    @TempDir
    Path dir;
    /**
     * Set by start; E34 nulls it after closing it itself, so that close does not close it a second
     * time.
     */
    Helden h;
    /**
     * Set only by startRaw; tests that use the Helden fixture leave it null.
     */
    StandInServer raw;
    /**
     * Cleanup actions run before the plugin is shut down; E30 takes the first entry out early to
     * stop its receiver in the middle of the test.
     */
    final List<Runnable> after = new ArrayList<>();

    /**
     * Order matters: the receivers and panels in after are stopped first, then the fixture, then
     * the raw server.
     */
    @AfterEach
    void close() {
        after.forEach(Runnable::run);
        if (h != null) h.close();
        if (raw != null) raw.shutdown();
    }

    /**
     * The plugin's own folder under the server root; config.yml, playtime.yml, settings.yml and
     * server-id.txt are all read or written here.
     */
    Path data() {
        return dir.resolve("plugins/MinecraftHelden");
    }

    /**
     * The arguments alternate between a String config path and its value, so an odd count fails on
     * the last index and a non-String key throws ClassCastException.
     */
    void config(Object... kv) throws Exception {
        Files.createDirectories(data());
        // the bundled config (its commands.* must be explicitly true without a key), a free texture-pack port
        YamlConfiguration c = YamlConfiguration.loadConfiguration(new File("target/classes/config.yml"));
        // This is set before the key/value loop, so a test's own texturepack.port wins, as
        // texturePackOnABusyPortDisablesThePlugin relies on.
        c.set("texturepack.port", freePort());
        for (int i = 0; i < kv.length; i += 2) c.set((String) kv[i], kv[i + 1]);
        c.save(data().resolve("config.yml").toFile());
    }

    /**
     * Writes the config and builds the fixture; the fixture is also stored in h so that close
     * shuts it down.
     */
    Helden start(Object... kv) throws Exception {
        config(kv);
        return h = new Helden(dir);
    }

    /**
     * When provide is non-null, a plugin with that name is registered before MinecraftHelden
     * loads, which is how E26 supplies PlaceholderAPI and E39 a conflicting Graves.
     */
    MinecraftHelden startRaw(String provide, Object... kv) throws Exception {
        config(kv);
        raw = StandInServer.start(dir.toFile());
        if (provide != null) raw.provide(provide);
        return (MinecraftHelden) raw.loadPlugin(new File("target/classes"));
    }

    /**
     * Counts the console messages before dispatching, so only the lines this command produced are
     * returned, joined by newlines; the result is empty if the command printed nothing.
     */
    String rawConsole(String line) {
        int before = raw.console().messages().size();
        raw.dispatch(raw.console(), line);
        return String.join("\n", raw.console().messages().subList(before, raw.console().messages().size()));
    }

    /**
     * Substring match against every log line, so a test only needs a distinctive part of a
     * message.
     */
    boolean logged(StandInServer s, String text) {
        return s.log().stream().anyMatch(l -> l.contains(text));
    }

    /**
     * Binding port 0 lets the operating system choose a free port; the socket is closed on return
     * so that the caller can bind the port itself.
     */
    static int freePort() throws Exception {
        try (ServerSocket s = new ServerSocket(0)) {
            return s.getLocalPort();
        }
    }

    /**
     * Builds the name-based UUID of "OfflinePlayer:" plus the name, the same derivation as
     * offline-mode player ids, so E8 can seed playtime.yml for Alice before she ever joins.
     */
    static UUID uuid(String name) {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(UTF_8));
    }

    /** A local HTTP receiver on 127.0.0.1; returns the bodies it is posted. */
    BlockingQueue<String> receiver(int port, String path) throws Exception {
        HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        BlockingQueue<String> bodies = new LinkedBlockingQueue<>();
        // Each request under the context path adds its body to the queue, then gets a 200 reply
        // where -1 means no response body.
        s.createContext(path, ex -> {
            bodies.add(new String(ex.getRequestBody().readAllBytes(), UTF_8));
            ex.sendResponseHeaders(200, -1);
            ex.close();
        });
        s.start();
        // Registered so that close frees the port even when an assertion fails first.
        after.add(() -> s.stop(0));
        return bodies;
    }

    /**
     * Uses a new client per call; noBody lets the same helper send an empty POST, as E19 does to
     * get the 405.
     */
    static HttpResponse<String> http(String method, int port, String path) throws Exception {
        return HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create("http://127.0.0.1:" + port + path))
                .method(method, HttpRequest.BodyPublishers.noBody()).build(), HttpResponse.BodyHandlers.ofString());
    }

    /**
     * Throws if the body is not a JSON object, which turns an unexpected error page into a test
     * failure.
     */
    static JsonObject json(HttpResponse<String> r) {
        return JsonParser.parseString(r.body()).getAsJsonObject();
    }

    /** The web panel as onEnable builds it, with webpanel.enabled (premium) on and a free port. */
    int panel() throws Exception {
        // Both settings are changed only in memory and are set before Index is built, so the panel
        // that starts reads them; stop is queued for cleanup.
        int port = freePort();
        h.config().set("webpanel.enabled", true);
        h.config().set("webpanel.port", port);
        Index index = new Index(h.plugin);
        index.start();
        after.add(index::stop);
        return port;
    }

    /** Premium daily playtime on, as an admin would: switch in config.yml, then /helden reload. */
    void playtimeOn(Object... kv) {
        // The switch is saved to config.yml before the reload because reload rereads the file (E2
        // shows this); without saveConfig these values would be lost. Extra pairs follow the same
        // alternating form as config.
        h.config().set("daily-playtime.enabled", true);
        for (int i = 0; i < kv.length; i += 2) h.config().set((String) kv[i], kv[i + 1]);
        h.plugin.saveConfig();
        h.console("helden reload");
    }

    // ---------------------------------------------------------------- jobs

    @Test
    void E1_heldenHelpAndCompletion() throws Exception {
        // Checks the usage line and tab completion. Player names come from online players, amounts
        // are offered as 1 to 3, and linkedheart offers its three modes.
        start();
        h.join("Alice");
        assertTrue(h.console("helden").contains("Nutze: /helden <addlive|removelive|setlives|checklives|resetall|"
                + "revive|linkedheart|nametags|countdown|reload|playtime|giveitem|premium|download>"));
        var console = h.server.console();
        assertTrue(h.server.tabComplete(console, "helden ").containsAll(List.of("resetall", "playtime", "giveitem")));
        assertEquals(List.of("Alice"), h.server.tabComplete(console, "helden addlive "));
        assertEquals(List.of("1", "2", "3"), h.server.tabComplete(console, "helden addlive Alice "));
        assertEquals(List.of("start", "check", "auto"), h.server.tabComplete(console, "helden linkedheart "));
    }

    @Test
    void E2_reloadRereadsTheConfig() throws Exception {
        // Edits the file on disk rather than h.config(), so the radius in the reply proves that
        // reload reread the file.
        start();
        YamlConfiguration c = YamlConfiguration.loadConfiguration(data().resolve("config.yml").toFile());
        c.set("randomTeleport.radius", 1234);
        c.save(data().resolve("config.yml").toFile());
        assertTrue(h.console("helden reload").contains("Config neu geladen. Aktueller RTP-Radius: 1234 Blöcke."));
    }

    @Test
    void E3_premiumAndDownloadLinks() throws Exception {
        // endsWith is used because the chat prefix comes before the link text.
        start();
        assertTrue(h.console("helden premium").endsWith("https://community.example/invite"));
        assertTrue(h.console("helden download").endsWith("https://downloads.example/plugin"));
    }

    @Test
    void E4_uuidLooksUpNamesAndIds() throws Exception {
        // The console may look ids up in both directions; an unknown UUID gets its own reply, and
        // a plain player is refused.
        start();
        StandInPlayer alice = h.join("Alice");
        assertEquals("UUID: " + alice.getUniqueId(), h.console("uuid player Alice"));
        assertEquals("Spielername: Alice", h.console("uuid uuid " + alice.getUniqueId()));
        assertEquals("Kein Spieler mit dieser UUID bekannt.", h.console("uuid uuid " + UUID.randomUUID()));
        assertEquals("Dazu hast du keine Berechtigung.", h.as(alice, "uuid player Alice"));
    }

    @Test
    void E5_discordPrintsTheConfiguredLink() throws Exception {
        // Turning commands.discord off only in memory takes effect with no reload, so the command
        // checks the live config on every use.
        start("discord-link", "https://discord.gg/helden");
        assertTrue(h.console("discord").endsWith("Discord: https://discord.gg/helden"));
        h.config().set("commands.discord", false);
        assertTrue(h.console("discord").endsWith("Dieser Befehl ist in der Config deaktiviert."));
    }

    @Test
    void E6_mclcPrintsTheClientLink() throws Exception {
        // The client link is printed without any config override.
        start();
        assertTrue(h.console("mclc").endsWith("Lade den MCLC-Client herunter: https://mclc.client-downloads.example"));
    }

    @Test
    void E7_pluginHubLinksAndLicenceStatus() throws Exception {
        // phub and pluginhub are both accepted; server-id.txt is written at start and trimmed of
        // its line break before it is compared with the licence status line.
        start();
        assertTrue(h.console("phub dc").endsWith("Discord: https://discord.example/invite"));
        assertTrue(h.console("pluginhub youtube").endsWith("YouTube: https://youtube.example/@ExampleChannel"));
        String id = Files.readString(data().resolve("server-id.txt")).trim();
        assertTrue(h.console("license license").contains("Premium aktiv | Server-ID: " + id));
        h.config().set("commands.youtube", false);
        assertEquals("[PluginHUB] This command is disabled in the config.", h.console("phub youtube"));
    }

    @Test
    void E8_timerKicksAtTheDailyLimit() throws Exception {
        // Seeds playtime.yml so that Alice has already used 180*60-1 = 10799 s today, one second
        // short of the 3 h limit. The sleep lets at least one second pass, and the ticks let the 5
        // s check run; it counts that second, reaches 10800, saves it and kicks her.
        Files.createDirectories(data());
        YamlConfiguration pt = new YamlConfiguration();
        pt.set("players." + uuid("Alice") + ".date", LocalDate.now().toString());
        pt.set("players." + uuid("Alice") + ".used-seconds", 180 * 60 - 1);
        pt.save(data().resolve("playtime.yml").toFile());
        start();
        playtimeOn("daily-playtime.check-interval-seconds", 5);
        StandInPlayer alice = h.join("Alice");
        assertNotNull(alice);
        Thread.sleep(1100);
        h.server.tick(100);
        assertFalse(alice.isOnline());
        assertTrue(Helden.all(alice).contains("(kicked) Deine Spielzeit fuer heute ist aufgebraucht."));
        assertEquals(10800, YamlConfiguration.loadConfiguration(data().resolve("playtime.yml").toFile())
                .getInt("players." + uuid("Alice") + ".used-seconds"));
    }

    @Test
    void E9_loginRefusedOutsideTheWindowOrWithTheLimitUsed() throws Exception {
        start();
        DateTimeFormatter hm = DateTimeFormatter.ofPattern("HH:mm");
        // The window opens two hours from now and closes three hours from now, so a join right
        // away falls outside it and is refused with both times in the message.
        String from = LocalTime.now().plusHours(2).format(hm), to = LocalTime.now().plusHours(3).format(hm);
        playtimeOn("daily-playtime.login-window.enabled", true, "daily-playtime.login-window.start", from,
                "daily-playtime.login-window.end", to);
        assertNull(h.join("Bob"));
        assertTrue(Helden.all(h.server.player("Bob"))
                .contains("(login refused) Joinen ist aktuell nur zwischen " + from + " und " + to + " erlaubt."));
        // With the window off, Bob joins and quits once so that the command can find him by name;
        // removing 180 minutes uses up the whole limit, so his next login is refused until the
        // reset.
        playtimeOn("daily-playtime.login-window.enabled", false);
        h.server.quit(h.join("Bob")); // a name the server has seen
        h.console("helden playtime remove Bob 180");
        assertNull(h.join("Bob"));
        assertTrue(Helden.all(h.server.player("Bob")).contains("Du kannst erst nach dem taeglichen Reset wieder joinen."));
    }

    @Test
    void E10_checkAPlayersPlaytime() throws Exception {
        // A fresh player has used 0m and keeps the full 3 h default, with the reset shown as
        // 00:00.
        start();
        playtimeOn();
        h.join("Alice");
        assertTrue(h.console("helden playtime check Alice")
                .endsWith("Playtime von Alice: benutzt 0m, verbleibend 3h 0m. Reset: 00:00"));
    }

    @Test
    void E11_giveExtraPlaytime() throws Exception {
        // Trace: removing 60 leaves 1h used; adding 30 gives 30m used and 2h 30m left. Adding 90
        // for all counts only Alice and would take used to -60m, but it is clamped to 0m.
        start();
        playtimeOn();
        h.join("Alice");
        h.console("helden playtime remove Alice 60");
        assertTrue(h.console("helden playtime add Alice 30").endsWith("Playtime von Alice wurde angepasst. Verbleibend: 2h 30m."));
        assertTrue(h.console("helden playtime add all 90")
                .endsWith("Für 1 Spieler wurden 90 Minuten zusätzliche verfügbare Zeit gesetzt."));
        assertTrue(h.console("helden playtime check Alice").contains("benutzt 0m"), "never below 0");
    }

    @Test
    void E12_takePlaytimeAwayKicksAtZero() throws Exception {
        // Removing 500 minutes is more than the 180 available, so 0m is left; she is kicked at
        // once, and used is stored as the 3 h limit, not 500m.
        start();
        playtimeOn();
        StandInPlayer alice = h.join("Alice");
        assertTrue(h.console("helden playtime remove Alice 500").endsWith("Verbleibend: 0m."));
        assertFalse(alice.isOnline());
        assertTrue(Helden.all(alice).contains("(kicked) Deine Spielzeit fuer heute ist aufgebraucht."));
        assertTrue(h.console("helden playtime check Alice").contains("benutzt 3h 0m"), "capped at the limit");
    }

    @Test
    void E13_resetPlaytime() throws Exception {
        // Reset brings one player back to the full 3 h, and reset all reports how many players it
        // reset (one here).
        start();
        playtimeOn();
        h.join("Alice");
        h.console("helden playtime remove Alice 60");
        assertTrue(h.console("helden playtime reset Alice").endsWith("Playtime von Alice wurde zurückgesetzt. Verbleibend: 3h 0m."));
        assertTrue(h.console("helden playtime reset all").endsWith("Playtime wurde für 1 Spieler auf den aktuellen Zyklus zurückgesetzt."));
    }

    @Test
    void E14_playerSeesOwnPlaytime() throws Exception {
        // Bob asks before daily playtime is switched on and sees the disabled text; after
        // playtimeOn, Alice gets used, remaining and the next reset.
        start();
        StandInPlayer bob = h.join("Bob");
        assertTrue(h.as(bob, "spielzeit").endsWith("Deine Spielzeit: deaktiviert"));
        playtimeOn();
        StandInPlayer alice = h.join("Alice");
        assertTrue(h.as(alice, "spielzeit").contains("Deine Spielzeit heute: benutzt 0m, verbleibend 3h 0m. Nächster Reset: "));
    }

    @Test
    void E15_settingsArmorLockGuiIsWhatArmorLockGuiReads() throws Exception {
        // The settings command and ArmorLockGUI share one per-player flag: it defaults to true,
        // and the false written by the command is saved in settings.yml under the player's UUID.
        start();
        StandInPlayer alice = h.join("Alice");
        ArmorLockGUI gui = new ArmorLockGUI(h.plugin);
        assertTrue(gui.isPlayerGUIEnabled(alice.getUniqueId()), "on by default");
        assertEquals("ArmorLock-Texturepack deaktiviert", h.as(alice, "settings armorlockgui false"));
        assertFalse(gui.isPlayerGUIEnabled(alice.getUniqueId()));
        assertFalse(YamlConfiguration.loadConfiguration(data().resolve("settings.yml").toFile())
                .getBoolean("players." + alice.getUniqueId() + ".armorlockgui"));
    }

    @Test
    void E18_chatPrefixDefaultAndCustom() throws Exception {
        // The custom prefix appears only after Msg.loadPrefix reads the changed config again.
        start();
        assertEquals("[Helden] Unbekannter Subcommand!", h.console("helden foo"));
        h.config().set("prefix.custom.enabled", true);
        h.config().set("prefix.custom.custom", "&b[Mein]");
        Msg.loadPrefix(h.plugin);
        assertEquals("[Mein] Unbekannter Subcommand!", h.console("helden foo"));
    }

    @Test
    void E19_webPanelServesThePage() throws Exception {
        // GET on the root returns the HTML page; any non-GET on an API path is answered with 405
        // and a JSON error field.
        start();
        int port = panel();
        HttpResponse<String> page = http("GET", port, "/");
        assertEquals(200, page.statusCode());
        assertTrue(page.body().contains("Helden Stats"));
        HttpResponse<String> post = http("POST", port, "/api/stats");
        assertEquals(405, post.statusCode());
        assertEquals("Method not allowed", json(post).get("error").getAsString());
    }

    @Test
    void E20_statsApiReadsLives() throws Exception {
        // Before anyone joins, the stats API returns an empty object. The ticks and awaitAsync
        // give scheduled and async work time to run after setlives, so the API shows 2 lives out
        // of the configured 3.
        start();
        int port = panel();
        assertEquals("{}", http("GET", port, "/api/stats").body());
        StandInPlayer alice = h.join("Alice");
        h.console("helden setlives Alice 2");
        h.server.tick(21);
        h.server.awaitAsync(5000);
        JsonObject a = json(http("GET", port, "/api/stats")).getAsJsonObject(alice.getUniqueId().toString());
        assertEquals("Alice", a.get("name").getAsString());
        assertEquals(2, a.get("lives").getAsInt());
        assertEquals(3, a.get("maxLives").getAsInt());
        assertTrue(a.get("online").getAsBoolean());
    }

    @Test
    void E21_killsApiListsKillsNewestFirst() throws Exception {
        // kill takes the victim first and the killer second; the 5 ms pause gives the two kills
        // different times, so Bob killing Alice is reliably first in the newest-first list.
        start();
        int port = panel();
        StandInPlayer alice = h.join("Alice"), bob = h.join("Bob");
        h.server.kill(bob, alice);
        Thread.sleep(5);
        h.server.kill(alice, bob);
        var kills = json(http("GET", port, "/api/kills")).getAsJsonArray("kills");
        assertEquals(2, kills.size());
        JsonObject newest = kills.get(0).getAsJsonObject();
        assertEquals("Bob", newest.get("killerName").getAsString());
        assertEquals("Alice", newest.get("victimName").getAsString());
        assertEquals(alice.getUniqueId().toString(), newest.get("victimUUID").getAsString());
        assertEquals("world", newest.get("world").getAsString());
    }

    @Test
    void E22_allPlayersApiSortsByKills() throws Exception {
        // Alice kills Bob once, so she sorts first with 1 kill; with 0 deaths her kd is reported
        // as 1.0, and Bob, listed second, has 1 death.
        start();
        int port = panel();
        StandInPlayer alice = h.join("Alice"), bob = h.join("Bob");
        h.server.kill(bob, alice);
        JsonObject all = json(http("GET", port, "/api/allplayers"));
        assertEquals(2, all.get("total").getAsInt());
        assertEquals(2, all.get("online").getAsInt());
        assertEquals(20, all.get("max").getAsInt());
        JsonObject first = all.getAsJsonArray("players").get(0).getAsJsonObject();
        assertEquals("Alice", first.get("name").getAsString());
        assertEquals(1, first.get("kills").getAsInt());
        assertEquals(1.0, first.get("kd").getAsDouble());
        assertEquals(1, all.getAsJsonArray("players").get(1).getAsJsonObject().get("deaths").getAsInt());
    }

    @Test
    void E23_playerApiWithHistoryAndErrors() throws Exception {
        // The per-player view includes the kill history with victim names. A malformed id gets
        // 400, and a well-formed id the server has never seen gets 404.
        start();
        int port = panel();
        StandInPlayer alice = h.join("Alice"), bob = h.join("Bob");
        h.server.kill(bob, alice);
        JsonObject a = json(http("GET", port, "/api/player/" + alice.getUniqueId()));
        assertEquals("Alice", a.get("name").getAsString());
        assertEquals(1, a.get("kills").getAsInt());
        assertEquals("Bob", a.getAsJsonArray("killHistory").get(0).getAsJsonObject().get("victimName").getAsString());
        assertEquals(1, json(http("GET", port, "/api/player/" + bob.getUniqueId())).get("deaths").getAsInt());
        HttpResponse<String> bad = http("GET", port, "/api/player/abc");
        assertEquals(400, bad.statusCode());
        assertEquals("Invalid UUID format", json(bad).get("error").getAsString());
        HttpResponse<String> unknown = http("GET", port, "/api/player/" + UUID.randomUUID());
        assertEquals(404, unknown.statusCode());
        assertEquals("Player not found", json(unknown).get("error").getAsString());
    }

    @Test
    void E24_adminLogWebhook() throws Exception {
        // The admin webhook URL points at the local receiver. Giving an item from the console
        // posts an admin log naming CONSOLE, the item, the target and the amount; poll waits up to
        // 5 s because the post is sent asynchronously.
        int port = freePort();
        BlockingQueue<String> posts = receiver(port, "/admin");
        start("webhooks.admin", "http://127.0.0.1:" + port + "/admin");
        h.join("Alice");
        assertTrue(h.console("helden giveitem hook Alice").endsWith("1 Grappling Hook(s) an Alice gegeben."));
        String body = posts.poll(5, TimeUnit.SECONDS);
        assertNotNull(body, "posted although webhooks.enabled is false: the logger never reads it");
        assertTrue(body.contains("ADMIN LOG"));
        assertTrue(body.contains("CONSOLE"));
        assertTrue(body.contains("item=grapplinghook target=Alice amount=1"));
    }

    @Test
    void E25_killLogWebhookDeduplicatesThePair() throws Exception {
        // Alice kills Bob, which takes him from 3 lives to 2, and that shows in the post. A second
        // kill by the same pair is not posted, and the 1 s poll stays inside the 3 s dedup window.
        int port = freePort();
        BlockingQueue<String> posts = receiver(port, "/kills");
        start("webhooks.kills", "http://127.0.0.1:" + port + "/kills");
        h.config().set("webhooks.enabled", true);
        StandInPlayer alice = h.join("Alice"), bob = h.join("Bob");
        h.server.kill(bob, alice);
        String body = posts.poll(5, TimeUnit.SECONDS);
        assertNotNull(body);
        assertTrue(body.contains("KILL LOG"));
        assertTrue(body.contains("Alice **hat** Bob **getötet**"));
        assertTrue(body.contains("Leben übrig:** 2"));
        h.server.kill(bob, alice);
        assertNull(posts.poll(1, TimeUnit.SECONDS), "same pair within 3 s");
    }

    @Test
    void E26_placeholdersAnswer() throws Exception {
        // With PlaceholderAPI present, three placeholders resolve in one string; playtime_used
        // gives the disabled text because daily playtime is off in the bundled config.
        MinecraftHelden plugin = startRaw("PlaceholderAPI");
        StandInPlayer alice = raw.join("Alice");
        plugin.lives().setLives(alice.getUniqueId(), 2);
        assertEquals("2 \uEA02 deaktiviert",
                PlaceholderAPI.setPlaceholders(alice, "%helden_player_hearts% %helden_player_hearts_png% %helden_playtime_used%"));
    }

    @Test
    void E27_texturePackServedAndForcedOnJoin() throws Exception {
        // Joining forces the pack from localhost on the configured port. The served bytes match
        // the bundled zip, and any other path gets 404.
        start();
        int port = h.config().getInt("texturepack.port");
        StandInPlayer alice = h.join("Alice");
        assertEquals("http://localhost:" + port + "/texturepack.zip", alice.resourcePack());
        byte[] served = HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create("http://127.0.0.1:" + port
                + "/texturepack.zip")).build(), HttpResponse.BodyHandlers.ofByteArray()).body();
        assertArrayEquals(Files.readAllBytes(Path.of("target/classes/texturepack.zip")), served);
        assertEquals(404, http("GET", port, "/other.zip").statusCode());
    }

    @Test
    void E28_serverIconFromJarOrCustomFile() throws Exception {
        // Start copies the bundled icon to server-icon.png in the server root. Once
        // change-default-icon and custom-icon-file are set, applyServerIcon replaces it with the
        // named file from the data folder.
        start();
        Path icon = dir.resolve("server-icon.png");
        assertArrayEquals(Files.readAllBytes(Path.of("target/classes/icon.png")), Files.readAllBytes(icon));
        Files.writeString(data().resolve("mine.png"), "custom");
        h.config().set("change-default-icon", true);
        h.config().set("custom-icon-file", "mine.png");
        new ServerIcon(h.plugin).applyServerIcon();
        assertEquals("custom", Files.readString(icon));
    }

    @Test
    void E30_debugUploadAndDebugLines() throws Exception {
        // With debugmode on, enable posts a JSON report to port 3000. Once the receiver, the only
        // entry in after, is stopped, a second send cannot connect and logs its failure.
        BlockingQueue<String> posts = receiver(3000, "/debug");
        start("debugmode", true);
        String body = posts.poll(1, TimeUnit.SECONDS);
        assertNotNull(body, "uploaded during enable");
        assertTrue(body.contains("\"plugins\"") && body.contains("MinecraftHelden") && body.contains("cpuCores"));
        after.remove(0).run();
        new Debug(h.plugin).send();
        assertTrue(logged(h.server, "Debug-Upload fehlgeschlagen"));
    }

    @Test
    void E31_licenceCheckInIsRefusedWithAReason() throws Exception {
        // A master key is set, but nothing answers as a key server, so the check-in fails. Premium
        // stays off with the request's own reason, and the plugin stays enabled because no premium
        // feature is switched on.
        MinecraftHelden plugin = startRaw(null, "master-key", "SOME-KEY", "debugmode", true);
        assertTrue(logged(raw, "[LicenseDebug] CHECK-IN start"));
        assertTrue(logged(raw, "[LicenseDebug] CHECK-IN result: valid=false"));
        assertFalse(Boot.isPremium());
        // no key server here: the failed request keeps its own reason
        assertTrue(rawConsole("license license").contains("Premium nicht aktiv | Grund: Keyserver Fehler"));
        assertTrue(logged(raw, "Premium: Inaktiv (Keyserver nicht erreichbar)"));
        assertTrue(plugin.isEnabled(), "no premium switch set: runs until the update check");
    }

    @Test
    void E32_premiumSwitchesWithoutValidKeyDisableThePlugin() throws Exception {
        // Enabling premium features without a valid key disables the plugin and logs one line per
        // feature. config.yml ends up with force-on-join true even though the test wrote false, so
        // start-up rewrote it.
        MinecraftHelden plugin = startRaw(null, "master-key", "SOME-KEY", "graves.enabled", true,
                "webhooks.enabled", true, "texturepack.force-on-join", false);
        assertFalse(plugin.isEnabled());
        assertTrue(logged(raw, "Premiumfeature aktiv ohne Premium. Ändere graves.enabled zu false in der config"));
        assertTrue(logged(raw, "Ändere webhooks.enabled zu false"));
        assertTrue(logged(raw, "Premium-Funktionen sind aktiviert, aber kein gültiger Key vorhanden!"));
        assertTrue(YamlConfiguration.loadConfiguration(data().resolve("config.yml").toFile())
                .getBoolean("texturepack.force-on-join"));
    }

    @Test
    void E33_noHeartbeatWithoutACheckIn() throws Exception {
        // The fixture turns premium on, but there was no check-in, so 450 ticks plus async work
        // start no heartbeat and no deactivation.
        start("master-key", "SOME-KEY", "debugmode", true);
        h.server.tick(450);
        h.server.awaitAsync(5000);
        assertFalse(logged(h.server, "HEARTBEAT"));
        assertFalse(logged(h.server, "Premium deaktiviert"));
        assertTrue(h.plugin.isEnabled());
    }

    @Test
    void E34_shutdownReleasesTheLicence() throws Exception {
        // Boot's premium state is static, so it can still be read after close: closing clears
        // premium, sets the reason, and makes addon access report the manager as unavailable. With
        // no check-in, no unlock request is logged.
        start("master-key", "SOME-KEY", "debugmode", true);
        assertTrue(Boot.isPremium());
        StandInServer server = h.server;
        h.close();
        h = null;
        assertFalse(Boot.isPremium());
        assertEquals("Premium nicht aktiviert", Boot.getLastReason());
        assertEquals("PREMIUM_MANAGER_UNAVAILABLE", Boot.validateAddonAccess("addon").getReason());
        assertFalse(logged(server, "/unlock"), "no unlock without a check-in");
    }

    @Test
    void E35_serverIdStableAcrossStartsAndRestoredFromBackup() throws Exception {
        // The server id survives a restart and is also saved under libraries/.mh-system. After the
        // data copy is overwritten, the next start restores it from that copy and logs the change;
        // the file is made writable first so the overwrite is not refused.
        start();
        Path file = data().resolve("server-id.txt");
        String id = Files.readString(file);
        h.close();
        start();
        assertEquals(id, Boot.getServerId());
        assertEquals(id, Files.readString(dir.resolve("libraries/.mh-system/.minecrafthelden-server-id.txt")));
        h.close();
        file.toFile().setWritable(true);
        Files.writeString(file, "tampered");
        start();
        assertEquals(id, Boot.getServerId());
        assertEquals(id, Files.readString(file));
        assertTrue(logged(h.server, "server-id.txt wurde geändert"));
    }

    @Test
    void E36_elevenPlayersWithoutPremiumDisableThePlugin() throws Exception {
        // With premium off, ten players run fine; the eleventh join, followed by ticks for the
        // periodic check, disables the plugin.
        start();
        h.premium(false); // after the update check: the state a server without a key has
        for (int i = 0; i < 10; i++) h.join("P" + i);
        h.server.tick(100);
        assertTrue(h.plugin.isEnabled());
        h.join("P10");
        h.server.tick(100);
        assertFalse(h.plugin.isEnabled());
        assertTrue(logged(h.server, "Spielerlimit überschritten. Plugin wird deaktiviert!"));
    }

    @Test
    void E37_addonAccessNeedsPremium() throws Exception {
        // Without premium the access is denied; a blank id is reported as missing, so that check
        // sees only whitespace as no id.
        startRaw(null);
        assertEquals("PREMIUM_INACTIVE", Boot.validateAddonAccess("addon").getReason());
        assertEquals("ADDON_ID_MISSING", Boot.validateAddonAccess(" ").getReason());
        assertFalse(Boot.validateAddonAccess("addon").isAllowed());
    }

    @Test
    void E39_conflictingPluginStopsTheEnable() throws Exception {
        // A plugin named Graves counts as a conflict; enable stops before the lives manager is
        // created, so lives() is null.
        MinecraftHelden plugin = startRaw("Graves");
        assertFalse(plugin.isEnabled());
        assertTrue(logged(raw, "Konflikt erkannt: Das Plugin \"Graves\" ist installiert!"));
        assertNull(plugin.lives());
    }

    // ---------------------------------------------------------------- rules and error paths

    @Test
    void commandErrorPaths() throws Exception {
        // Covers the refusal and usage replies: missing rights, missing arguments, unknown
        // subcommands, a bad UUID, playtime before it is enabled, zero minutes, a non-numeric
        // amount and reset with no target.
        start();
        StandInPlayer alice = h.join("Alice");
        assertEquals("[Helden] Dafür hast du keine Rechte.", h.as(alice, "helden reload"));
        assertEquals("Nutze: /settings armorlockgui true|false", h.as(alice, "settings"));
        assertEquals("[PluginHUB] Unknown subcommand.", h.console("phub foo"));
        assertEquals("Ungültige UUID.", h.console("uuid uuid abc"));
        assertTrue(h.console("helden playtime check Alice").endsWith("Daily-Playtime ist in der Config nicht aktiviert."));
        playtimeOn();
        assertTrue(h.console("helden playtime add all 0").endsWith("Die Minuten müssen größer als 0 sein."));
        assertTrue(h.console("helden playtime remove all x").endsWith("Ungültige Zahl!"));
        assertTrue(h.console("helden playtime reset").endsWith("/helden playtime reset <all|Spieler>"));
    }

    @Test
    void withoutPremiumTheGatedCommandsRefuse() throws Exception {
        // Without a key, the gated commands and the licence status give the premium-inactive
        // reasons, and the same reason is logged at start.
        startRaw(null);
        assertTrue(rawConsole("helden playtime check x")
                .endsWith("Daily-Playtime ist eine Premium-Funktion. Der Command ist nur mit aktivem Premium verfügbar."));
        assertTrue(rawConsole("helden giveitem hook x").endsWith("Dieser Command ist eine Premium-Funktion. Aktiviere Premium mit /helden premium."));
        assertTrue(rawConsole("license license").contains("Premium nicht aktiv | Grund: Premium nicht aktiviert"));
        assertTrue(logged(raw, "Premium: Inaktiv (Premium nicht aktiviert)"));
    }

    @Test
    void webPanelOnABusyPortLogsAndThePluginRunsOn() throws Exception {
        // The socket holds the port while the panel tries to bind, so start logs the failure and
        // the plugin keeps running; the disabled line comes from start-up, where webpanel.enabled
        // was still off.
        start();
        try (ServerSocket busy = new ServerSocket(0)) {
            h.config().set("webpanel.enabled", true);
            h.config().set("webpanel.port", busy.getLocalPort());
            new Index(h.plugin).start();
        }
        assertTrue(logged(h.server, "Konnte Web-Panel nicht starten"));
        assertTrue(h.plugin.isEnabled());
        assertTrue(logged(h.server, "Web-Panel ist deaktiviert."), "off without premium switch");
    }

    @Test
    void texturePackOnABusyPortDisablesThePlugin() throws Exception {
        // The port stays taken for the whole startRaw, so the texture-pack server cannot bind; the
        // plugin disables itself and logs that port number.
        try (ServerSocket busy = new ServerSocket(0)) {
            MinecraftHelden plugin = startRaw(null, "texturepack.port", busy.getLocalPort());
            assertFalse(plugin.isEnabled());
            assertTrue(logged(raw, "Port " + busy.getLocalPort() + " ist bereits belegt"));
        }
    }
}
