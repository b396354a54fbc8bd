package de.jalratia.minecrafthelden.gui;

import com.sun.net.httpserver.HttpServer;

import de.jalratia.minecrafthelden.MinecraftHelden;
import de.jalratia.minecrafthelden.manager.ArmorLockManager;
import de.jalratia.minecrafthelden.utils.Msg;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;

/**
 * Sends each player a resource pack matching their locked armor slots. The packs are served from
 * the "armolock" data folder by an embedded HTTP server.
 */
public class ArmorLockGUI implements Listener {

    private final MinecraftHelden plugin;
    private final File guiFolder;
    private final Map<UUID, Boolean> playerGUIStatus;
    private HttpServer server;
    private int port;

    public ArmorLockGUI(MinecraftHelden plugin) {
        this.plugin = plugin;
        this.playerGUIStatus = new HashMap<>();
        this.guiFolder = new File(plugin.getDataFolder(), "armolock");

        // The folder is created even when the GUI is disabled.
        if (!guiFolder.exists()) guiFolder.mkdirs();

        // When armorlock.gui is false, no listener or server is set up and port stays 0.
        if (!plugin.getConfig().getBoolean("armorlock.gui", false)) return;

        // Changed in memory only; nothing here saves the config.
        plugin.getConfig().set("texturepack.force-on-join", false);
        loadPlayerStatuses();
        Bukkit.getPluginManager().registerEvents(this, plugin);

        startHttpServer();

        // Players already online when this is constructed get their pack right away.
        Bukkit.getOnlinePlayers().forEach(this::applyAppropriatePack);
    }

    public void setPlayerGUI(Player player, boolean enabled) {
        UUID id = player.getUniqueId();
        playerGUIStatus.put(id, enabled);
        savePlayerStatuses();
        applyAppropriatePack(player);
        Msg.send(player, "ArmorLock GUI ist jetzt " + (enabled ? "aktiv" : "deaktiv"));
    }

    public boolean isPlayerGUIEnabled(UUID id) {
        // Players with no stored choice default to enabled.
        return playerGUIStatus.getOrDefault(id, true);
    }

    @EventHandler
    public void onJoin(PlayerJoinEvent e) {
        applyAppropriatePack(e.getPlayer());
    }

    private void applyAppropriatePack(Player player) {
        if (!isPlayerGUIEnabled(player.getUniqueId())) {
            applyPack(player, "nothing.zip");
            return;
        }

        ArmorLockManager alm = plugin.armorLock();
        StringBuilder sb = new StringBuilder();
        // Appends one letter per ArmorSlot in enum order: R if locked, G if free. With four slots
        // and only the first locked, the name is RGGG.zip.
        for (ArmorLockManager.ArmorSlot slot : ArmorLockManager.ArmorSlot.values()) {
            sb.append(alm.isLocked(player.getUniqueId(), slot) ? 'R' : 'G');
        }
        String zipName = sb.toString() + ".zip";
        File f = new File(guiFolder, zipName);
        // A combination without a pack file falls back to nothing.zip. If that file is also
        // missing, applyPack sends nothing.
        if (!f.exists()) zipName = "nothing.zip";

        applyPack(player, zipName);
    }

    private void applyPack(Player player, String zipName) {
        try {
            File file = new File(guiFolder, zipName);
            if (!file.exists()) return;

            // The SHA-1 is recomputed from the whole file on every apply, so replacing a zip takes
            // effect on the next apply.
            byte[] hash = calculateSHA1(file);
            String url = "http://localhost:" + port + "/" + file.getName();
            player.setResourcePack(url, hash, "Applying ArmorLock GUI Texturepack: " + file.getName());

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void startHttpServer() {
        try {
            port = plugin.getConfig().getInt("texturepack.port", 8080);
            server = HttpServer.create(new InetSocketAddress(port), 0);

            server.createContext("/", exchange -> {
                // The request path, minus its leading slash, is resolved against guiFolder.
                String path = exchange.getRequestURI().getPath().substring(1);
                File file = new File(guiFolder, path);

                // Nur Dateien innerhalb des GUI-Ordners ausliefern
                if (!file.exists()
                        || !file.getCanonicalPath().startsWith(guiFolder.getCanonicalPath() + File.separator)) {
                    // Length 0 announces a chunked body. Closing at once makes that body empty.
                    exchange.sendResponseHeaders(404, 0);
                    exchange.close();
                    return;
                }

                try (FileInputStream fis = new FileInputStream(file);
                     OutputStream os = exchange.getResponseBody()) {
                    // Headers must be sent before the body is written. The exact file length is
                    // announced.
                    exchange.sendResponseHeaders(200, file.length());
                    fis.transferTo(os);
                }
            });

            server.start();
            plugin.getLogger().info("[ArmorLockGUI] HTTP Server läuft auf Port " + port);

        } catch (BindException e) {
            // A taken port disables the whole plugin. Any other IOException is only printed and
            // leaves server null.
            plugin.getLogger().severe("[ArmorLockGUI] Port " + port + " ist belegt! Plugin deaktiviert.");
            Bukkit.getPluginManager().disablePlugin(plugin);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private byte[] calculateSHA1(File file) throws Exception {
        try (FileInputStream fis = new FileInputStream(file)) {
            MessageDigest digest = MessageDigest.getInstance("SHA-1");
            byte[] buffer = new byte[8192];
            int read;
            while ((read = fis.read(buffer)) != -1) {
                digest.update(buffer, 0, read);
            }
            return digest.digest();
        }
    }

    private void loadPlayerStatuses() {
        File guiFile = new File(plugin.getDataFolder(), "gui.yml");
        if (!guiFile.exists()) return;
        try {
            YamlConfiguration cfg = YamlConfiguration.loadConfiguration(guiFile);
            for (String key : cfg.getKeys(false)) {
                // One key that is not a UUID throws and stops the loop. Entries read before it
                // stay loaded.
                UUID id = UUID.fromString(key);
                playerGUIStatus.put(id, cfg.getBoolean(key, true));
            }
        } catch (Exception e) {
            plugin.getLogger().warning("Konnte gui.yml nicht laden: " + e.getMessage());
        }
    }

    /**
     * Rewrites all of gui.yml from the map on every toggle.
     */
    private void savePlayerStatuses() {
        try {
            YamlConfiguration cfg = new YamlConfiguration();
            for (var en : playerGUIStatus.entrySet()) {
                cfg.set(en.getKey().toString(), en.getValue());
            }
            cfg.save(new File(plugin.getDataFolder(), "gui.yml"));
        } catch (Exception e) {
            plugin.getLogger().warning("Konnte gui.yml nicht speichern: " + e.getMessage());
        }
    }

    public void stop() {
        // server is null when the GUI is disabled or startup failed. Delay 0 stops without waiting
        // for open exchanges.
        if (server != null) server.stop(0);
    }
}
