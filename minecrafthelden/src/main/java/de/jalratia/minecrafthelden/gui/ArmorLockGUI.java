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
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;

/**
 * Sends each player a resource pack chosen from their ArmorLock slot states. The packs come from
 * the "armolock" folder through an embedded HTTP server. Per-player on/off choices persist in
 * settings.yml (SettingsManager, /settings armorlockgui).
 */
public class ArmorLockGUI implements Listener {
    private final MinecraftHelden plugin;
    private final File guiFolder;
    private HttpServer server;
    private int port;

    public ArmorLockGUI(MinecraftHelden plugin) {
        this.plugin = plugin;

        // Ordner für Texturepacks
        guiFolder = new File(plugin.getDataFolder(), "armolock");
        // The folder is created even when the GUI is disabled in config.
        if (!guiFolder.exists()) guiFolder.mkdirs();

        // When armorlock.gui is false, no listener or server is set up and port stays 0.
        if (!plugin.getConfig().getBoolean("armorlock.gui", false)) return;

        // Force-on-Join deaktivieren
        // Changed in memory only; nothing here saves the config.
        plugin.getConfig().set("texturepack.force-on-join", false);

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
        plugin.settingsManager().setArmorLock(id, enabled);
        applyAppropriatePack(player);

        Msg.send(player, "ArmorLock GUI ist jetzt " + (enabled ? "aktiv" : "deaktiv"));
    }

    public boolean isPlayerGUIEnabled(UUID id) {
        // Players without a stored choice count as enabled.
        return plugin.settingsManager().isArmorLockEnabled(id); // Standard: an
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
            // The SHA-1 is recomputed from the whole file on every apply, so replacing a zip takes
            // effect on the next apply.
            byte[] hash = calculateSHA1(file);
            String url = "http://" + plugin.getConfig().getString("texturepack.host", "localhost") + ":" + port + "/" + file.getName();
            player.setResourcePack(url, hash, "Applying ArmorLock GUI Texturepack: " + file.getName());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void startHttpServer() {
        try {
            // Defaults to 8082 when the config has no port.
            port = plugin.getConfig().getInt("armorlock.gui-port", 8082);
            server = HttpServer.create(new InetSocketAddress(port), 0);
            server.createContext("/", exchange -> {
                // Strips the leading "/" so the rest resolves inside guiFolder.
                String path = exchange.getRequestURI().getPath().substring(1);
                File file = new File(guiFolder, path);
                // Nur Dateien innerhalb des Texturepack-Ordners ausliefern
                boolean inside = file.getCanonicalPath().startsWith(guiFolder.getCanonicalPath() + File.separator);
                if (!inside || !file.exists()) {
                    // Length 0 announces a chunked body. Closing at once makes that body empty.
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
            while ((read = fis.read(buffer)) != -1) digest.update(buffer, 0, read);
            return digest.digest();
        }
    }

    public void stop() {
        // server is null when the GUI is disabled or startup failed. Delay 0 stops without waiting
        // for open exchanges.
        if (server != null) server.stop(0);
    }
}
