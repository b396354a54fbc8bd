/*
 * Picks one resource pack file at startup, serves it from a small HTTP server on the configured
 * port, and sends players its URL together with a SHA-1 hash. start must run first: it sets port,
 * host and activePack and starts the server. When force-on-join is enabled, it also pushes the
 * pack to the players already online and registers the join listener. The join path and the HTTP
 * handler both read activePack, and the handler answers only for that file's name. stop shuts the
 * server down.
 */
package de.jalratia.minecrafthelden.texturepack;

import com.sun.net.httpserver.HttpServer;

import de.jalratia.minecrafthelden.Boot;
import de.jalratia.minecrafthelden.MinecraftHelden;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;

public final class TexturePackForce implements Listener {

    private static final String PREMIUM_PACK_NAME = "premium-texturepack.zip";

    private final MinecraftHelden plugin;
    private HttpServer server;
    private int port;
    private String host;
    /**
     * The file being served. start sets it, and applyPack replaces it if the file has disappeared.
     */
    private File activePack;

    public TexturePackForce(MinecraftHelden plugin) {
        this.plugin = plugin;
    }

    /* =========================================================
       START / STOP
       ========================================================= */

    public void start() {
        // The defaults are port 8080 and host localhost. The host only goes into the URL sent to
        // clients, while the server binds every local address on the port.
        port = plugin.getConfig().getInt("texturepack.port", 8080);
        host = plugin.getConfig().getString("texturepack.host", "localhost");

        if (!plugin.getDataFolder().exists()) {
            plugin.getDataFolder().mkdirs();
        }

        try {
            activePack = decidePackAtStartup();
            if (activePack == null || !activePack.exists()) {
                throw new IllegalStateException("Kein aktives Texturepack verfügbar");
            }

            startHttpServer();

            // When this is false the server still runs, but no pack is pushed to players.
            if (plugin.getConfig().getBoolean("texturepack.force-on-join", true)) {
                Bukkit.getOnlinePlayers().forEach(this::applyPack);
                Bukkit.getPluginManager().registerEvents(this, plugin);
            }

        } catch (Exception e) {
            // Any failure here, such as a missing bundled pack or a port already in use, disables
            // the whole plugin.
            plugin.getLogger().severe("TexturePackForce konnte nicht gestartet werden");
            Bukkit.getPluginManager().disablePlugin(plugin);
        }
    }

    public void stop() {
        if (server != null) server.stop(0);
    }

    /* =========================================================
       ENTSCHEIDUNGSLOGIK
       ========================================================= */

    private File decidePackAtStartup() throws IOException {
        // Order of choice: the premium pack when permanent premium is on and its file exists; then
        // the custom pack when changedefaultpack is set and its file exists; otherwise the bundled
        // base pack.
        if (Boot.isPermanentPremium()) {
            File premiumFile = getPremiumPack();
            if (premiumFile.exists()) {
                // The check only logs. A premium pack with missing entries is still used.
                logPremiumPackValidation(premiumFile);
                plugin.getLogger().info("Premium aktiv (dauerhaft) - Texturepack-Austausch wird ausgeführt.");
                plugin.getLogger().info("Aktives Texturepack beim Start: " + premiumFile.getName());
                return premiumFile;
            }
            plugin.getLogger().warning("Premium Texturepack nicht gefunden – fallback auf Basic");
        }

        // Custom-Pack nur, wenn in der Config aktiviert und vorhanden
        if (plugin.getConfig().getBoolean("texturepack.changedefaultpack")) {
            File customFile = getCustomPack();
            if (customFile.exists()) {
                plugin.getLogger().info("Aktives Texturepack beim Start: " + customFile.getName());
                return customFile;
            }
            plugin.getLogger().warning("Custom Texturepack nicht gefunden – fallback auf Basic");
        }

        File forced = getForcedPack();
        plugin.getLogger().info("Aktives Texturepack beim Start: " + forced.getName());
        return forced;
    }

    /* =========================================================
       PACK HANDLING
       ========================================================= */

    /**
     * Basis-Pack aus der JAR.
     * Wird bei jedem Aufruf neu in den Plugin-Folder kopiert und überschreibt die vorhandene Datei.
     */
    private File getForcedPack() throws IOException {
        File out = new File(plugin.getDataFolder(), "texturepack.zip");
        // Because required is true, a missing resource throws IllegalStateException, which start
        // turns into disabling the plugin.
        copyResourceToFile("texturepack.zip", out, true);
        return out;
    }

    private File getPremiumPack() throws IOException {
        File out = new File(plugin.getDataFolder(), PREMIUM_PACK_NAME);
        // An existing premium file is kept as it is. If the JAR lacks the resource, no file is
        // created and the returned File does not exist, which sends decidePackAtStartup on to the
        // fallbacks.
        if (out.exists()) return out;
        copyResourceToFile(PREMIUM_PACK_NAME, out, false);
        return out;
    }

    private void logPremiumPackValidation(File premiumFile) {
        List<String> requiredEntries = List.of(
                "pack.mcmeta",
                "assets/minecraft/items/spectral_arrow.json",
                "assets/minecraft/items/leather.json",
                "assets/minecraft/models/item/spectral_arrow.json",
                "assets/minecraft/models/item/leather.json",
                "assets/minecraft/models/item/backpack.json",
                "assets/minecraft/models/item/grabling_hook.json",
                "assets/minecraft/textures/item/backpack.png",
                "assets/minecraft/textures/item/hook_standby.png"
        );

        // Collects every entry name, then compares the names against the list. Any read error,
        // such as a corrupt zip, is logged as a warning.
        try (ZipFile zip = new ZipFile(premiumFile)) {
            Set<String> available = new HashSet<>();
            Enumeration<? extends ZipEntry> entries = zip.entries();
            while (entries.hasMoreElements()) {
                available.add(entries.nextElement().getName());
            }

            List<String> missing = new ArrayList<>();
            for (String required : requiredEntries) {
                if (!available.contains(required)) missing.add(required);
            }

            if (missing.isEmpty()) {
                plugin.getLogger().info("Premium-Pack-Check OK: alle benötigten Hook/Backpack Assets vorhanden.");
            } else {
                plugin.getLogger().warning("Premium-Pack-Check FEHLT: " + String.join(", ", missing));
            }
        } catch (Exception ex) {
            plugin.getLogger().warning("Premium-Pack-Check fehlgeschlagen: " + ex.getMessage());
        }
    }

    private void copyResourceToFile(String resourcePath, File out, boolean required) throws IOException {
        try (InputStream in = plugin.getResource(resourcePath)) {
            if (in == null) {
                if (required) {
                    throw new IllegalStateException(resourcePath + " fehlt im Resource-Folder");
                }
                return;
            }
            Files.copy(in, out.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
    }

    /**
     * Optionales Custom-Pack im Plugin-Folder
     */
    private File getCustomPack() {
        // The name is resolved inside the data folder and defaults to custom.zip.
        String name = plugin.getConfig().getString("texturepack.default-pack", "custom.zip");
        return new File(plugin.getDataFolder(), name);
    }

    /* =========================================================
       EVENTS
       ========================================================= */

    @EventHandler
    public void onJoin(PlayerJoinEvent e) {
        applyPack(e.getPlayer());
    }

    /* =========================================================
       INTERN
       ========================================================= */

    private void applyPack(Player player) {
        try {
            // Reads the field once. If the file is gone, the startup choice runs again and its
            // result is stored, so later joins and the HTTP handler use the new file.
            File pack = activePack;
            if (pack == null || !pack.exists()) {
                pack = decidePackAtStartup();
                activePack = pack;
            }

            // The hash is computed from the file on every join; the client uses it to check the
            // download.
            byte[] hash = sha1(pack);
            String url = "http://" + host + ":" + port + "/" + pack.getName();

            player.setResourcePack(
                    url,
                    hash,
                    "Texturepack wird geladen…"
            );

            plugin.getLogger().info("Texturepack gesetzt für " +
                    player.getName() + ": " + pack.getName());

        } catch (Exception e) {
            // Errors are logged for each player and do not interrupt the join.
            plugin.getLogger().log(java.util.logging.Level.WARNING, "Texturepack konnte nicht gesetzt werden", e);
        }
    }

    private void startHttpServer() throws IOException {
        try {
            // A backlog of 0 leaves the queue size to the system default. A port already in use is
            // logged and rethrown, so start fails.
            server = HttpServer.create(new InetSocketAddress(port), 0);
        } catch (BindException e) {
            plugin.getLogger().severe("Port " + port + " ist bereits belegt");
            throw e;
        }

        // Liefert das aktive Texturepack anhand des letzten Pfadsegments aus
        server.createContext("/", exchange -> {
            // Only the last path segment counts: /x/texturepack.zip and /texturepack.zip both
            // match texturepack.zip. For "/" getFileName returns null and the handler sends a 404.
            Path requested = Paths
                    .get(exchange.getRequestURI().getPath())
                    .getFileName();

            File file = activePack;
            if (requested == null || file == null
                    || !file.getName().equals(requested.toString())
                    || !file.exists()) {
                // A length of -1 sends the status with no body.
                exchange.sendResponseHeaders(404, -1);
                return;
            }

            // The length is taken from the file, whose bytes are then streamed as the body.
            exchange.sendResponseHeaders(200, file.length());
            try (OutputStream os = exchange.getResponseBody();
                 FileInputStream fis = new FileInputStream(file)) {
                fis.transferTo(os);
            }
        });

        server.start();
    }

    /**
     * Reads the file in 8 KB chunks and returns the 20-byte SHA-1 digest that is passed to
     * setResourcePack.
     */
    private static byte[] sha1(File file) throws Exception {
        MessageDigest md = MessageDigest.getInstance("SHA-1");
        try (InputStream fis = new FileInputStream(file)) {
            byte[] buf = new byte[8192];
            int r;
            while ((r = fis.read(buf)) != -1) {
                md.update(buf, 0, r);
            }
        }
        return md.digest();
    }
}
