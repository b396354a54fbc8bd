/*
 * Sends a diagnostic snapshot when debugmode is true in the config: online players with UUID, name
 * and client brand, each loaded plugin with its version, and server and JVM figures. The data is
 * built as one JSON object and posted to an HTTP endpoint on the loopback address. Any failure is
 * logged and swallowed, so the caller is never interrupted.
 */
package de.jalratia.minecrafthelden;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.java.JavaPlugin;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class Debug {
    private final JavaPlugin plugin;
    private final String serverId;

    public Debug(JavaPlugin plugin) {
        this.plugin = plugin;
        // A new random id is made for each Debug instance and is not shared across restarts.
        this.serverId = UUID.randomUUID().toString();
    }

    public void send() {
        // Off unless the config sets debugmode to true; the flag is read on every call, so it can
        // be changed without a new instance.
        if (!plugin.getConfig().getBoolean("debugmode", false)) return;

        try {
            JSONObject root = new JSONObject();
            root.put("serverId", serverId);

            // Players
            JSONArray players = new JSONArray();
            for (Player p : Bukkit.getOnlinePlayers()) {
                JSONObject player = new JSONObject();
                player.put("uuid", p.getUniqueId().toString());
                player.put("name", p.getName());
                player.put("client", p.getClientBrandName());
                players.add(player);
            }
            root.put("players", players);

            // Plugins
            JSONArray plugins = new JSONArray();
            for (Plugin pl : Bukkit.getPluginManager().getPlugins()) {
                JSONObject plug = new JSONObject();
                plug.put("name", pl.getName());
                plug.put("version", pl.getDescription().getVersion());
                plugins.add(plug);
            }
            root.put("plugins", plugins);

            // System
            Runtime runtime = Runtime.getRuntime();
            JSONObject sys = new JSONObject();
            sys.put("mcVersion", Bukkit.getMinecraftVersion());
            sys.put("serverVersion", Bukkit.getVersion());
            sys.put("software", Bukkit.getName());
            // Used memory is total minus free, divided down to whole MiB. For example, 2048 MiB
            // total with 512 MiB free gives 1536.
            sys.put("ramUsedMB", (runtime.totalMemory() - runtime.freeMemory()) / 1024 / 1024);
            sys.put("ramFreeMB", runtime.freeMemory() / 1024 / 1024);
            sys.put("ramMaxMB", runtime.maxMemory() / 1024 / 1024);
            sys.put("cpuCores", runtime.availableProcessors());
            root.put("system", sys);

            // Send HTTP POST
            URL url = new URL("http://127.0.0.1:3000/debug");
            HttpURLConnection con = (HttpURLConnection) url.openConnection();
            con.setRequestMethod("POST");
            con.setRequestProperty("Content-Type", "application/json");
            con.setDoOutput(true);

            OutputStream os = con.getOutputStream();
            // JSON goes out as UTF-8, whatever the platform default charset is.
            os.write(root.toJSONString().getBytes(java.nio.charset.StandardCharsets.UTF_8));
            os.close();

            // Reading the response is what completes the exchange; an HTTP error status throws
            // here and ends in the catch below.
            con.getInputStream().close(); // discard
        } catch (Exception e) {
            // Only the exception message is logged, at severe level, and nothing is rethrown.
            plugin.getLogger().severe("Debug-Upload fehlgeschlagen: " + e.getMessage());
        }
    }
}
