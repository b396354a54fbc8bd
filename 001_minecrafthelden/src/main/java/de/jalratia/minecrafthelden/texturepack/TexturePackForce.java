package de.jalratia.minecrafthelden.texturepack;

import com.sun.net.httpserver.HttpServer;

import de.jalratia.minecrafthelden.MinecraftHelden;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.security.MessageDigest;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;

/**
 * Serves the resource pack from a built-in HTTP server and sends players its URL and SHA-1. It
 * also acts as the join listener once it has been registered.
 */
public final class TexturePackForce implements Listener {

    private final MinecraftHelden plugin;

    private HttpServer server;
    private int port;
    private String host;

    public TexturePackForce(MinecraftHelden plugin) {
        this.plugin = plugin;
    }

    /* =========================================================
       START / STOP
       ========================================================= */

    public void start() {
        port = plugin.getConfig().getInt("texturepack.port", 8080);
        host = plugin.getConfig().getString("texturepack.host", "localhost");

        if (!plugin.getDataFolder().exists()) {
            plugin.getDataFolder().mkdirs();
        }

        try {
            // This runs before the server starts, so texturepack.zip already sits in the data
            // folder when the first request or hash needs it. If the resource is missing, startup
            // ends here.
            getForcedPack(); // Basis-Pack aus der JAR in den Plugin-Folder schreiben

            startHttpServer();

            if (plugin.getConfig().getBoolean("texturepack.force-on-join", true)) {
                // Players who are already online get the pack now, because the join listener only
                // covers players who join later.
                Bukkit.getOnlinePlayers().forEach(this::applyPack);
                Bukkit.getPluginManager().registerEvents(this, plugin);
            }

        } catch (Exception e) {
            plugin.getLogger().severe("TexturePackForce konnte nicht gestartet werden");
            // Any startup failure disables the whole plugin, including an occupied port or a
            // missing bundled pack.
            Bukkit.getPluginManager().disablePlugin(plugin);
        }
    }

    public void stop() {
        if (server != null) server.stop(0);
    }

    /* =========================================================
       ENTSCHEIDUNGSLOGIK
       ========================================================= */

    private File decidePack() throws IOException {
        // Custom-Pack nur, wenn in der Config aktiviert und vorhanden
        if (plugin.getConfig().getBoolean("texturepack.changedefaultpack")) {
            File custom = getCustomPack();
            if (custom.exists()) {
                return custom;
            } else {
                plugin.getLogger().warning("Custom Texturepack nicht gefunden – fallback auf Basic");
            }
        }

        // This runs on every apply, so the bundled pack is copied over the data-folder file each
        // time.
        return getForcedPack();
    }

    /* =========================================================
       PACK HANDLING
       ========================================================= */

    /**
     * Basis-Pack aus der JAR.
     * Wird bei jedem Aufruf neu in den Plugin-Folder kopiert und überschreibt die vorhandene Datei.
     */
    private File getForcedPack() throws IOException {
        File file = new File(plugin.getDataFolder(), "texturepack.zip");

        try (InputStream in = plugin.getResource("texturepack.zip")) {
            if (in == null) {
                throw new IllegalStateException("texturepack.zip fehlt im Resource-Folder");
            }
            Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }

        return file;
    }

    /**
     * Optionales Custom-Pack im Plugin-Folder
     */
    private File getCustomPack() {
        String name = plugin.getConfig().getString(
                "texturepack.default-pack",
                "custom.zip"
        );
        return new File(plugin.getDataFolder(), name);
    }

    /* =========================================================
       EVENTS
       ========================================================= */

    @EventHandler
    public void onJoin(PlayerJoinEvent event) {
        applyPack(event.getPlayer());
    }

    /* =========================================================
       INTERN
       ========================================================= */

    private void applyPack(Player player) {
        try {
            File pack = decidePack();
            // The client checks the download against this hash. Taking the hash from the file that
            // was just chosen keeps the hash and the served bytes in step.
            byte[] hash = sha1(pack);

            String url = "http://" + host + ":" + port + "/" + pack.getName();

            player.setResourcePack(url, hash, "Texturepack wird geladen…");

        } catch (Exception e) {
            plugin.getLogger().warning("Texturepack konnte nicht gesetzt werden");
        }
    }

    private void startHttpServer() throws IOException {
        try {
            // The server binds the port on every interface. The host setting only appears in the
            // URL sent to clients.
            server = HttpServer.create(new InetSocketAddress(port), 0);
        } catch (BindException e) {
            plugin.getLogger().severe("Port " + port + " ist bereits belegt");
            throw e;
        }

        server.createContext("/", exchange -> {
            // Only the last path segment is kept, so any directory parts of the request are
            // dropped before the name check.
            String name = Paths.get(exchange.getRequestURI().getPath())
                    .getFileName()
                    .toString();

            File file = new File(plugin.getDataFolder(), name);
            // Only the bundled name or the configured custom name is served. Anything else gets a
            // 404 with no body.
            if (!isPackName(name) || !file.exists()) {
                exchange.sendResponseHeaders(404, -1);
                return;
            }

            exchange.sendResponseHeaders(200, file.length());

            try (OutputStream os = exchange.getResponseBody();
                 FileInputStream fis = new FileInputStream(file)) {
                fis.transferTo(os);
            }
        });

        server.start();
    }

    private boolean isPackName(String name) {
        // The custom name is read from the config again on each request.
        return "texturepack.zip".equals(name) || getCustomPack().getName().equals(name);
    }

    /**
     * The file is read in 8 KB chunks, so a large pack is never held in memory whole.
     */
    private static byte[] sha1(File file) throws Exception {
        MessageDigest digest = MessageDigest.getInstance("SHA-1");
        try (InputStream fis = new FileInputStream(file)) {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = fis.read(buffer)) != -1) {
                digest.update(buffer, 0, read);
            }
        }
        return digest.digest();
    }
}
