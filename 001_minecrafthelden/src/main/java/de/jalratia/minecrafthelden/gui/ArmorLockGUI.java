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
 * Sends each player a resource pack chosen from their ArmorLock slot states. The packs come from
 * the "armolock" folder through an embedded HTTP server. Per-player on/off choices persist in
 * gui.yml.
 */
public class ArmorLockGUI implements Listener {
    private final MinecraftHelden plugin;
    private final File guiFolder;
    private final Map<UUID, Boolean> playerGUIStatus; // true = an, false = aus
    private HttpServer server;
    private int port;

    public ArmorLockGUI(MinecraftHelden plugin) {
        this.plugin = plugin;
        this.playerGUIStatus = new HashMap<>();

        // Ordner für Texturepacks
        guiFolder = new File(plugin.getDataFolder(), "armolock");
        // The folder is created even when the GUI is disabled in config.
        if (!guiFolder.exists()) guiFolder.mkdirs();

        // Nur starten, wenn GUI in Config aktiviert
        if (!plugin.getConfig().getBoolean("armorlock.gui", false)) return;

        // Force-on-Join deaktivieren
        plugin.getConfig().set("texturepack.force-on-join", false);

        // Statuses must be loaded before packs are applied below; otherwise every player would get
        // the default "on".
        loadPlayerStatuses();

        Bukkit.getPluginManager().registerEvents(this, plugin);
        // Must run before applying packs, because applyPack builds URLs from the port it sets.
        startHttpServer();
        // Covers players who are already online when this is constructed, since they fire no join
        // event.
        Bukkit.getOnlinePlayers().forEach(this::applyAppropriatePack);
    }

    // --- Spieler GUI toggle ---
    public void setPlayerGUI(Player player, boolean enabled) {
        UUID id = player.getUniqueId();
        playerGUIStatus.put(id, enabled);

        // Every toggle rewrites the whole gui.yml.
        savePlayerStatuses();

        applyAppropriatePack(player);

        Msg.send(player, "ArmorLock GUI ist jetzt " + (enabled ? "aktiv" : "deaktiv"));
    }

    public boolean isPlayerGUIEnabled(UUID id) {
        // Players without a stored choice count as enabled.
        return playerGUIStatus.getOrDefault(id, true); // Standard: an
    }

    @EventHandler
    public void onJoin(PlayerJoinEvent e) {
        applyAppropriatePack(e.getPlayer());
    }

    private void applyAppropriatePack(Player player) {
        // Wenn GUI vom Spieler deaktiviert → nothing.zip
        if (!isPlayerGUIEnabled(player.getUniqueId())) {
            applyPack(player, "nothing.zip");
            return;
        }

        // Pro Rüstungsslot: R = gesperrt, G = frei
        ArmorLockManager alm = plugin.armorLock();
        // One letter per ArmorSlot, in enum declaration order. With four slots where only the
        // first is locked, the file is "RGGG.zip".
        StringBuilder sb = new StringBuilder();
        for (ArmorLockManager.ArmorSlot slot : ArmorLockManager.ArmorSlot.values()) {
            sb.append(alm.isLocked(player.getUniqueId(), slot) ? 'R' : 'G');
        }
        String zipName = sb.toString() + ".zip";

        File f = new File(guiFolder, zipName);
        // Falls back when no pack exists for this combination. If nothing.zip is also missing,
        // applyPack sends nothing.
        if (!f.exists()) zipName = "nothing.zip";

        applyPack(player, zipName);
    }

    private void applyPack(Player player, String zipName) {
        try {
            File file = new File(guiFolder, zipName);
            if (!file.exists()) return;

            // The SHA-1 hash is sent along so the client can verify the download against the file.
            byte[] hash = calculateSHA1(file);
            String url = "http://localhost:" + port + "/" + file.getName();
            player.setResourcePack(url, hash, "Applying ArmorLock GUI Texturepack: " + file.getName());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void startHttpServer() {
        try {
            // Defaults to 8080 when the config has no port.
            port = plugin.getConfig().getInt("texturepack.port", 8080);
            server = HttpServer.create(new InetSocketAddress(port), 0);
            server.createContext("/", exchange -> {
                // Strips the leading "/" so the rest resolves inside guiFolder.
                String path = exchange.getRequestURI().getPath().substring(1);
                File file = new File(guiFolder, path);
                // Nur Dateien innerhalb des Texturepack-Ordners ausliefern
                boolean inside = file.getCanonicalPath().startsWith(guiFolder.getCanonicalPath() + File.separator);
                if (!inside || !file.exists()) {
                    exchange.sendResponseHeaders(404, 0);
                    exchange.close();
                    return;
                }
                try (FileInputStream fis = new FileInputStream(file);
                     OutputStream os = exchange.getResponseBody()) {
                    // Headers go out first with the exact file length, then the file body is
                    // streamed.
                    exchange.sendResponseHeaders(200, file.length());
                    fis.transferTo(os);
                }
            });
            server.start();
            plugin.getLogger().info("[ArmorLockGUI] HTTP Server läuft auf Port " + port);
        } catch (BindException e) {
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
            while ((read = fis.read(buffer)) != -1) digest.update(buffer, 0, read);
            return digest.digest();
        }
    }

    private void loadPlayerStatuses() {
        File guiFile = new File(plugin.getDataFolder(), "gui.yml");
        if (!guiFile.exists()) return;
        try {
            YamlConfiguration cfg = YamlConfiguration.loadConfiguration(guiFile);
            for (String key : cfg.getKeys(false)) {
                // A key that is not a UUID throws here and stops loading the remaining entries.
                // The catch below only logs a warning.
                UUID id = UUID.fromString(key);
                playerGUIStatus.put(id, cfg.getBoolean(key, true));
            }
        } catch (Exception e) {
            plugin.getLogger().warning("Konnte gui.yml nicht laden: " + e.getMessage());
        }
    }

    private void savePlayerStatuses() {
        try {
            YamlConfiguration cfg = new YamlConfiguration();
            for (Map.Entry<UUID, Boolean> entry : playerGUIStatus.entrySet()) {
                cfg.set(entry.getKey().toString(), entry.getValue());
            }
            cfg.save(new File(plugin.getDataFolder(), "gui.yml"));
        } catch (Exception e) {
            plugin.getLogger().warning("Konnte gui.yml nicht speichern: " + e.getMessage());
        }
    }

    public void stop() {
        // server stays null when the GUI is disabled or the server failed to start. stop(0) shuts
        // down without waiting.
        if (server != null) server.stop(0);
    }
}
