/*
 * Checks on a background task whether the running version is the latest published one. It fetches
 * the project's version list as JSON, takes the first entry's version_number and compares it with
 * the plugin's own version. On a mismatch it records the new version, prints a console banner and,
 * back on the main thread, disables the plugin unless Boot reports premium. Any exception during
 * the check takes the same premium decision, while a non-200 response only logs a warning.
 */
package de.jalratia.minecrafthelden;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.logging.Level;

import javax.net.ssl.HttpsURLConnection;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitRunnable;

public class Update {

    private final JavaPlugin plugin;
    private boolean updateAvailable = false;
    private String newVersionString;

    public Update(JavaPlugin plugin) {
        this.plugin = plugin;
    }

    // ---------------- Check for Updates ----------------
    public void checkForUpdates() {
        // The request runs asynchronously so the network wait does not block the server thread;
        // calls that change plugin state are sent back with runTask.
        new BukkitRunnable() {
            @Override
            public void run() {
                try {
                    String projectId = "BkdtFwsh";
                    // The response is a JSON array of versions, and only its first element is
                    // treated as the latest.
                    URL url = new URL("https://api.modrinth.com/v2/project/" + projectId + "/version");

                    HttpsURLConnection connection = (HttpsURLConnection) url.openConnection();
                    connection.setRequestMethod("GET");
                    connection.setRequestProperty("User-Agent", "Helden-Updater/1.0");

                    // This call sends the request and waits for the status line.
                    int responseCode = connection.getResponseCode();
                    if (responseCode == 200) {
                        try (BufferedReader in = new BufferedReader(
                                new InputStreamReader(connection.getInputStream()))) {

                            StringBuilder content = new StringBuilder();
                            String line;
                            while ((line = in.readLine()) != null) {
                                // Lines are joined without separators, which is harmless for JSON.
                                content.append(line);
                            }

                            Gson gson = new Gson();
                            JsonArray versions = gson.fromJson(content.toString(), JsonArray.class);

                            // An empty array prints nothing and changes no state.
                            if (!versions.isEmpty()) {
                                JsonObject latestVersion = versions.get(0).getAsJsonObject();
                                String latestVersionNumber = latestVersion.get("version_number").getAsString();
                                String currentVersion = plugin.getDescription().getVersion();

                                // Exact string equality: any difference counts as outdated, so a
                                // local "1.3.0" against a listed "1.2.1" triggers the banner just
                                // as "1.2.0" would.
                                if (!currentVersion.equals(latestVersionNumber)) {
                                    updateAvailable = true;
                                    newVersionString = latestVersionNumber;

                                    Bukkit.getConsoleSender().sendMessage(ChatColor.GOLD + "========================================");
                                    Bukkit.getConsoleSender().sendMessage(ChatColor.YELLOW + "Minecraft Helden is outdated!");
                                    Bukkit.getConsoleSender().sendMessage(ChatColor.RED + "Dieses Plugin ist veraltet und darf laut Lizenz nicht genutzt werden!");
                                    Bukkit.getConsoleSender().sendMessage(ChatColor.YELLOW + "Your version: " + ChatColor.RED + currentVersion);
                                    Bukkit.getConsoleSender().sendMessage(ChatColor.YELLOW + "Latest version: " + ChatColor.GREEN + newVersionString);
                                    Bukkit.getConsoleSender().sendMessage(ChatColor.YELLOW + "Download here: " + ChatColor.AQUA + "https://modrinth.com/plugin/" + projectId);
                                    Bukkit.getConsoleSender().sendMessage(ChatColor.GOLD + "========================================");

                                    // ---------------- Premium Handling ----------------
                                    Bukkit.getScheduler().runTask(plugin, () -> {
                                        // Evaluated on the main thread when the task runs, so the
                                        // result depends on Boot.verify having already set up the
                                        // manager.
                                        if (!Boot.isPremium()) {
                                            // Non-Premium → Plugin deaktivieren, keine PlayerWarnung
                                            Bukkit.getPluginManager().disablePlugin(plugin);
                                        } else {
                                            Bukkit.getConsoleSender().sendMessage(ChatColor.GREEN + "[Helden] Premium-Key aktiv – Plugin bleibt trotz veralteter Version aktiv.");
                                        }
                                    });
                                } else {
                                    // Only printed when the strings match exactly.
                                    Bukkit.getConsoleSender().sendMessage(ChatColor.GREEN + "[Helden] You are running the latest version (" + currentVersion + ").");
                                }
                            }
                        }
                    } else {
                        // A non-200 status only logs a warning; the plugin stays enabled whether
                        // or not premium is active.
                        plugin.getLogger().warning("Failed to check for updates. Response code: " + responseCode);
                    }

                } catch (Exception e) {
                    // Network errors, JSON parsing errors and a missing version_number all end
                    // here.
                    plugin.getLogger().log(Level.SEVERE, "Could not check for updates!", e);
                    Bukkit.getScheduler().runTask(plugin, () -> {
                        // Same rule as an outdated version: without active premium a failed check
                        // disables the plugin.
                        if (!Boot.isPremium()) {
                            Bukkit.getConsoleSender().sendMessage(ChatColor.RED + "[Helden] Update-Check fehlgeschlagen! Plugin wird deaktiviert.");
                            Bukkit.getPluginManager().disablePlugin(plugin);
                        } else {
                            Bukkit.getConsoleSender().sendMessage(ChatColor.YELLOW + "[Helden] Update-Check fehlgeschlagen, aber Premium-Key aktiv. Plugin bleibt aktiv.");
                        }
                    });
                }
            }
        }.runTaskAsynchronously(plugin);
    }
}
