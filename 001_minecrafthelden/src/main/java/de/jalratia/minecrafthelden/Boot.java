package de.jalratia.minecrafthelden;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitRunnable;

/**
 * Holds the plugin-wide premium state in static fields: whether the last license check passed and
 * which feature packages it unlocked. A "*" entry in the package set unlocks every package.
 */
public class Boot {
    private static boolean premiumActive = false;
    private static Set<String> activePackages = new HashSet<>();
    private static final String LICENSE_SERVER_URL = "https://license-api.example";
    private static LicenseClient licenseClient = null;
    private static final int PING_INTERVAL_SECONDS = 10;
    private static final AtomicInteger failedPingCount = new AtomicInteger(0);
    private static BukkitRunnable pingTask = null;

    /**
     * Reads "master-key" from the config. A blank or missing key, a rejected key, or any exception
     * during check-in all end in non-premium mode. In that mode every gated path is reset to its
     * locked default and the config is saved. Only a valid key starts the periodic ping.
     */
    public static void verify(Plugin plugin) {
        FileConfiguration config = plugin.getConfig();
        String providedKey = config.getString("master-key", "").trim();
        String pluginName = plugin.getName();
        if (providedKey.isEmpty()) {
            premiumActive = false;
            activePackages.clear();
            applyRestrictionsForNoKey(plugin, config);
            return;
        }
        // Replaces any client created by an earlier call to verify.
        licenseClient = new LicenseClient(plugin, LICENSE_SERVER_URL, providedKey, pluginName);
        boolean validKey;
        try {
            validKey = licenseClient.checkInPremium();
        } catch (Exception e) {
            validKey = false;
        }
        premiumActive = validKey;
        if (!validKey) {
            activePackages.clear();
            applyRestrictionsForNoKey(plugin, config);
            return;
        }
        // The package set must be loaded before the config is rewritten, because
        // applyPackagesToConfig resets only the paths of packages that hasPackage reports as
        // missing.
        activePackages = licenseClient.getPackages();
        startPingTask(plugin);
        applyPackagesToConfig(plugin, config);
    }

    /**
     * Cancels the ping, asks the license server to release the key for this server id, then clears
     * local state. Errors from the cancel and unlock steps are swallowed, so the reset at the end
     * always runs.
     */
    public static void shutdown(Plugin plugin) {
        if (pingTask != null) {
            try { pingTask.cancel(); } catch (Exception ignored) {}
            pingTask = null;
        }
        if (licenseClient != null) {
            try { licenseClient.unlock(); } catch (Exception ignored) {}
            licenseClient = null;
        }
        premiumActive = false;
        activePackages.clear();
    }

    public static boolean isPremium() {
        return premiumActive;
    }

    /**
     * "*" acts as a wildcard that grants every package name.
     */
    public static boolean hasPackage(String packageName) {
        return activePackages.contains("*") || activePackages.contains(packageName);
    }

    /**
     * Only one ping task exists at a time, so any earlier task is cancelled before a new one is
     * scheduled.
     */
    private static void startPingTask(Plugin plugin) {
        if (pingTask != null) {
            try { pingTask.cancel(); } catch (Exception ignored) {}
            pingTask = null;
        }

        pingTask = new BukkitRunnable() {
            @Override
            public void run() {
                // After shutdown has cleared the client, a still-running tick drops premium
                // instead of pinging.
                if (licenseClient == null) {
                    failedPingCount.set(0);
                    premiumActive = false;
                    activePackages.clear();
                    return;
                }
                try {
                    boolean ok = licenseClient.pingPremium();
                    if (!ok) {
                        // Premium is dropped only after three failed pings in a row, and a
                        // successful ping resets the count. At the 10-second interval that means
                        // about 30 seconds of failures.
                        int fails = failedPingCount.incrementAndGet();
                        if (fails >= 3) {
                            premiumActive = false;
                            activePackages.clear();
                        }
                    } else {
                        failedPingCount.set(0);
                        if (!premiumActive) {
                            premiumActive = true;
                        }
                        // getPackages returns a copy, so this task never shares the client's own
                        // set.
                        activePackages = licenseClient.getPackages();
                    }
                } catch (Throwable ignored) {}
            }
        };
        // Bukkit timers count in ticks at 20 per second: 20 * 10 = 200 ticks. The first ping
        // therefore runs 10 seconds after start, then every 10 seconds, off the main thread.
        pingTask.runTaskTimerAsynchronously(plugin, 20L * PING_INTERVAL_SECONDS, 20L * PING_INTERVAL_SECONDS);
    }

    /**
     * For each package not held, writes the locked default into every path it lists, logs one
     * warning per path, then saves. A path with no default (null) is left untouched.
     */
    private static void applyRestrictionsForNoKey(Plugin plugin, FileConfiguration config) {
        Map<String, List<String>> packageToPaths = definePackages();
        for (Map.Entry<String, List<String>> entry : packageToPaths.entrySet()) {
            String pkg = entry.getKey();
            List<String> paths = entry.getValue();
            if (!hasPackage(pkg)) {
                for (String path : paths) {
                    Object defaultValue = getDefaultValue(path);
                    if (defaultValue != null) {
                        logV(plugin, path, defaultValue);
                        config.set(path, defaultValue);
                    }
                }
            }
        }
        plugin.saveConfig();
    }

    /**
     * Same reset as applyRestrictionsForNoKey but without logging. It runs after a valid check-in,
     * so only packages the key lacks are reset.
     */
    private static void applyPackagesToConfig(Plugin plugin, FileConfiguration config) {
        Map<String, List<String>> packageToPaths = definePackages();
        for (Map.Entry<String, List<String>> entry : packageToPaths.entrySet()) {
            String pkg = entry.getKey();
            List<String> paths = entry.getValue();
            if (!hasPackage(pkg)) {
                for (String path : paths) {
                    Object defaultValue = getDefaultValue(path);
                    if (defaultValue != null) {
                        config.set(path, defaultValue);
                    }
                }
            }
        }
        plugin.saveConfig();
    }

    /**
     * Package names must match the strings the license server returns in "packages". A path can
     * belong to several packages; "texturepack.changedefaultpack" is under both "Servernetzwerk"
     * and "Herzen". Such a path is reset if any package listing it is missing.
     */
    private static Map<String, List<String>> definePackages() {
        Map<String, List<String>> map = new HashMap<>();
        map.put("YouTuber",
                Arrays.asList(
                        "prefix.custom.enabled",
                        "addbossbar",
                        "bossbar-interval-seconds"
                )
        );
        map.put("Servernetzwerk",
                Arrays.asList(
                        "texturepack.force-on-join",
                        "texturepack.changedefaultpack",
                        "change-default-icon"
                )
        );
        map.put("Core",
                Arrays.asList(
                        "armorlock.enabled",
                        "duels.limit",
                        "linkedheart.enabled"
                )
        );
        map.put("Items",
                Arrays.asList(
                        "lifesaver-enabled",
                        "lifestealer-enabled",
                        "grablinghook.enabled",
                        "horseHornTeleporter.enabled",
                        "backpacks.enabled"
                )
        );
        map.put("Web",
                Arrays.asList(
                        "webhooks.enabled",
                        "webpanel.enabled"
                )
        );
        map.put("Events",
                Arrays.asList(
                        "glowing",
                        "events-enabled"
                )
        );
        map.put("Relive",
                Arrays.asList(
                        "relive.enabled"
                )
        );
        map.put("Peaczones",
                Arrays.asList(
                        "join-protection-enabled",
                        "peacezones-enabled"
                )
        );
        map.put("Addons",
                Arrays.asList(
                        "playersleep.enabled",
                        "achievements.announce"
                )
        );
        map.put("Commands",
                Arrays.asList(
                        "commands.discord",
                        "commands.dc",
                        "commands.mobilestars",
                        "commands.fernsehheft",
                        "commands.youtube",
                        "commands.yt",
                        "commands.instagram",
                        "commands.insta",
                        "commands.tiktok",
                        "commands.paypal",
                        "commands.license",
                        "commands.version"
                )
        );
        map.put("Graves",
                Arrays.asList(
                        "graves.enabled",
                        "combat-death-sound.sound",
                        "normal-death-sound.sound",
                        "combat-death-particles.particle",
                        "normal-death-particles.particle"
                )
        );
        map.put("Herzen",
                Arrays.asList(
                        "hearts-in-combat",
                        "texturepack.changedefaultpack",
                        "combat.bossbar.enabled"
                )
        );
        return map;
    }

    /**
     * Locked value for each gated path. The "commands.*" paths lock to true while feature switches
     * lock to false. A path listed in definePackages without a case here returns null and is never
     * reset.
     */
    private static Object getDefaultValue(String path) {
        switch (path) {
            case "prefix.custom.enabled": return false;
            case "addbossbar": return false;
            case "bossbar-interval-seconds": return 5;
            case "duels.limit": return 0;
            case "texturepack.force-on-join": return false;
            case "texturepack.changedefaultpack": return false;
            case "change-default-icon": return false;
            case "armorlock.enabled": return false;
            case "linkedheart.enabled": return false;
            case "lifesaver-enabled": return false;
            case "lifestealer-enabled": return false;
            case "grablinghook.enabled": return false;
            case "horseHornTeleporter.enabled": return false;
            case "backpacks.enabled": return false;
            case "webhooks.enabled": return false;
            case "webpanel.enabled": return false;
            case "glowing": return false;
            case "events-enabled": return false;
            case "relive.enabled": return false;
            case "join-protection-enabled": return false;
            case "peacezones-enabled": return false;
            case "playersleep.enabled": return false;
            case "achievements.announce": return false;
            case "commands.discord": return true;
            case "commands.dc": return true;
            case "commands.mobilestars": return true;
            case "commands.fernsehheft": return true;
            case "commands.youtube": return true;
            case "commands.yt": return true;
            case "commands.instagram": return true;
            case "commands.insta": return true;
            case "commands.tiktok": return true;
            case "commands.paypal": return true;
            case "commands.license": return true;
            case "commands.version": return true;
            case "graves.enabled": return false;
            case "combat-death-sound.sound": return "minecraft:entity.wither.shoot";
            case "normal-death-sound.sound": return "minecraft:entity.wither.shoot";
            case "combat-death-particles.particle": return "SCULK_SOUL";
            case "normal-death-particles.particle": return "SCULK_SOUL";
            case "hearts-in-combat": return false;
            case "combat.bossbar.enabled": return false;
            default: return null;
        }
    }

    private static boolean logV(Plugin plugin, String path, Object defaultValue) {
        plugin.getLogger().warning("Premiumfeature nicht gekauft. Setze " + path + " zu " + defaultValue);
        return true;
    }
}
