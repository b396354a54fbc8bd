/*
 * Reads the license key from the config, builds one PremiumManager for it and decides which
 * premium settings the config may keep. With an empty or rejected key it checks a fixed list of
 * settings against their locked values, logs a warning for each one that differs and disables the
 * plugin if any did. With an accepted key it stores the package set the manager reports and resets
 * the paths of every package not in it to their locked values. The manager and package set are
 * static and shared by the getters, so these report no premium until verify has run and again
 * after shutdown.
 */
package de.jalratia.minecrafthelden;

import de.jalratia.minecrafthelden.premium.PremiumManager;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.bukkit.Bukkit;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.plugin.Plugin;

/**
 * Zentrale Validierung der Premium-Lizenz.
 *
 * Rückgabe: isPremium(), isTempPremium(), isPermanentPremium(), getLastReason()
 *
 * Holds the plugin-wide premium state in static fields: whether the last license check passed and
 * which feature packages it unlocked. A "*" entry in the package set unlocks every package.
 */
public class Boot {

    /**
     * Null before verify and after shutdown; each getter below treats null as "no premium" or
     * returns a fixed fallback instead of calling through.
     */
    private static PremiumManager premiumManager = null;
    /**
     * Read by hasPackage. It is replaced by the manager's set only after a valid check-in, and
     * emptied by shutdown.
     */
    private static Set<String> activePackages = new HashSet<>();

    /**
     * Must run before any getter is expected to report premium. Every return path leaves
     * premiumManager set, so getServerId and getLastReason can answer from the manager even when
     * the key is missing or rejected.
     */
    public static void verify(MinecraftHelden plugin) {
        FileConfiguration config = plugin.getConfig();
        // Trimming makes a key of only spaces count as empty, so it takes the no-key path below
        // without a validation attempt.
        String providedKey = config.getString("master-key", "").trim();
        String pluginName = plugin.getName();

        // Initialize PremiumManager (always, even if key is empty)
        premiumManager = new PremiumManager(plugin, pluginName, providedKey);

        // If no key in config, skip quickly but apply log/restrictions
        if (providedKey.isEmpty()) {
            // No key at all is handled exactly like a rejected key: same config scan, same
            // warnings, same possible disable.
            applyRestrictionsForNoKey(plugin, config);
            return;
        }

        // Try to validate key & start the manager
        boolean valid = false;
        try {
            // Any exception from validation is turned into false, so a failed check-in falls into
            // the restricted path instead of aborting plugin startup.
            valid = premiumManager.validateAndStart();
        } catch (Exception ex) {
            // Exceptions shouldn't break main plugin
            valid = false;
        }

        if (!valid) {
            // If key invalid, enforce restrictions
            applyRestrictionsForNoKey(plugin, config);
            return;
        }
        // An empty set here leaves every gated path untouched, which is why the reset below is
        // skipped. For example, packages {"Web"} resets the paths of every other package, while
        // {"*"} resets nothing because hasPackage then returns true for each name.
        activePackages = premiumManager.getPackages();
        // A response without "packages" leaves the config as it is.
        if (!activePackages.isEmpty()) {
            applyPackagesToConfig(plugin, config);
        }
    }
    /**
     * Exceptions from ending the session are ignored so unloading always reaches the reset lines.
     * Nulling the manager makes isPremium return false from here on.
     */
    public static void shutdown(MinecraftHelden plugin) {
        if (premiumManager != null) {
            try {
                premiumManager.shutdownSession();
            } catch (Exception ignored) {}
            premiumManager = null;
        }
        // After this, hasPackage returns false for every name, including those that "*" used to
        // cover.
        activePackages.clear();
    }
    // ---------------- Helper getters for other classes ----------------

    public static boolean isPremium() {
        // True only while a manager exists and it reports the license active; a rejected key
        // leaves the manager in place, so the result depends on the manager's own state.
        return premiumManager != null && premiumManager.isPremiumActive();
    }

    public static boolean isTempPremium() {
        // Premium is checked first, so a temporary key that is not active counts as neither
        // temporary nor premium.
        return isPremium() && premiumManager != null && premiumManager.isTempKey();
    }

    public static boolean isPermanentPremium() {
        // Any active key that the manager does not mark as temporary counts as permanent.
        return isPremium() && !isTempPremium();
    }

    public static boolean hasPackage(String packageName) {
        // The wildcard unlocks all names. Matching is exact and case-sensitive, so with {"Items"}
        // hasPackage("items") is false.
        return activePackages.contains("*") || activePackages.contains(packageName);
    }

    public static PremiumManager getPremiumManager() {
        return premiumManager;
    }

    /** Provide serverId */
    public static String getServerId() {
        // Falls back to a fixed text only when verify has never run or shutdown has cleared the
        // manager.
        return premiumManager == null ? "unbekannt" : premiumManager.getServerId();
    }

    /** If Manager provides a reason string for invalid keys, expose it */
    public static String getLastReason() {
        // Same fallback rule as getServerId; once a manager exists its own reason string is
        // returned, whatever it is.
        return premiumManager == null ? "Premium nicht aktiviert" : premiumManager.getLastReason();
    }

    /**
     * Without a manager the caller gets a denial with a fixed code rather than null, so callers
     * need no null check.
     */
    public static PremiumManager.AddonValidationResult validateAddonAccess(String addonId) {
        if (premiumManager == null) {
            // The code string is what callers can branch on when the manager is missing.
            return new PremiumManager.AddonValidationResult(false, "PREMIUM_MANAGER_UNAVAILABLE");
        }
        return premiumManager.validateAddonAccess(addonId);
    }

    // ---------------- Internal: restrictions & config edits ----------------

    private static void applyRestrictionsForNoKey(MinecraftHelden plugin, FileConfiguration config) {
        // Each check below that finds a non-locked value calls logV, which always returns true, so
        // the flag becomes true once any check fires and no later check sets it back to false.
        boolean hasPremium = false;

        // Boolean switches default to false, so a path missing from the config passes the check.
        if (config.getBoolean("prefix.custom.enabled", false)) {
            hasPremium = logV(plugin, "prefix.custom.enabled", false);
        }

        if (config.getBoolean("combat.bossbar.enabled", false)) {
            hasPremium = logV(plugin, "combat.bossbar.enabled", false);
        }

        // String checks pass when the path is missing, because getString then returns the same
        // default it is compared against.
        if (!Objects.equals(config.getString("combat-death-sound.sound", "minecraft:entity.wither.shoot"),
                "minecraft:entity.wither.shoot")) {
            hasPremium = logV(plugin, "combat-death-sound.sound", "minecraft:entity.wither.shoot");
        }

        if (!Objects.equals(config.getString("combat-death-particles.particle", "SCULK_SOUL"), "SCULK_SOUL")) {
            hasPremium = logV(plugin, "combat-death-particles.particle", "SCULK_SOUL");
        }

        if (!Objects.equals(config.getString("normal-death-sound.sound", "minecraft:entity.wither.shoot"),
                "minecraft:entity.wither.shoot")) {
            hasPremium = logV(plugin, "normal-death-sound.sound", "minecraft:entity.wither.shoot");
        }

        if (!Objects.equals(config.getString("normal-death-particles.particle", "SCULK_SOUL"), "SCULK_SOUL")) {
            hasPremium = logV(plugin, "normal-death-particles.particle", "SCULK_SOUL");
        }

        // The comparison ignores case, so "Kill-On-Logout" passes while "drop-items" is flagged.
        if (!config.getString("combat-log", "kill-on-logout").equalsIgnoreCase("kill-on-logout")) {
            hasPremium = logV(plugin, "combat-log", "kill-on-logout");
        }

        if (config.getBoolean("linkedheart.enabled", false)) {
            hasPremium = logV(plugin, "linkedheart.enabled", false);
        }

        // Any positive limit is flagged; 0 or a negative number passes.
        if (config.getInt("duels.limit", 0) > 0) {
            hasPremium = logV(plugin, "duels.limit", 0);
        }

        if (config.getBoolean("armorlock.enabled", false)) {
            hasPremium = logV(plugin, "armorlock.enabled", false);
        }

        if (config.getBoolean("armorlock.gui", false)) {
            hasPremium = logV(plugin, "armorlock.gui", false);
        }

        if (config.getBoolean("texturepack.changedefaultpack", false)) {
            hasPremium = logV(plugin, "texturepack.changedefaultpack", false);
        }

        if (config.getBoolean("glowing", false)) {
            hasPremium = logV(plugin, "glowing", false);
        }

        if (config.getBoolean("graves.enabled", false)) {
            hasPremium = logV(plugin, "graves.enabled", false);
        }

        if (config.getBoolean("webhooks.enabled", false)) {
            hasPremium = logV(plugin, "webhooks.enabled", false);
        }

        if (config.getBoolean("relive.enabled", false)) {
            hasPremium = logV(plugin, "relive.enabled", false);
        }

        if (config.getBoolean("peacezones-enabled", false)) {
            hasPremium = logV(plugin, "peacezones-enabled", false);
        }

        if (config.getBoolean("join-protection-enabled", false)) {
            hasPremium = logV(plugin, "join-protection-enabled", false);
        }

        if (config.getBoolean("events-enabled", false)) {
            hasPremium = logV(plugin, "events-enabled", false);
        }

        if (config.getBoolean("daily-playtime.enabled", false)) {
            hasPremium = logV(plugin, "daily-playtime.enabled", false);
        }

        if (config.getBoolean("change-default-icon", false)) {
            hasPremium = logV(plugin, "change-default-icon", false);
        }

        // For this path and addbossbar the locked value is true, so the check is inverted: only an
        // explicit false is flagged.
        if (!config.getBoolean("achievements.announce", true)) {
            hasPremium = logV(plugin, "achievements.announce", true);
        }

        if (config.getBoolean("achievements.only_player", false)) {
            hasPremium = logV(plugin, "achievements.only_player", false);
        }

        if (config.getBoolean("grablinghook.enabled", false)) {
            hasPremium = logV(plugin, "grablinghook.enabled", false);
        }

        if (config.getBoolean("horseHornTeleporter.enabled", false)) {
            hasPremium = logV(plugin, "horseHornTeleporter.enabled", false);
        }

        if (config.getBoolean("backpacks.enabled", false)) {
            hasPremium = logV(plugin, "backpacks.enabled", false);
        }

        if (config.getBoolean("playersleep.enabled", false)) {
            hasPremium = logV(plugin, "playersleep.enabled", false);
        }

        if (config.getBoolean("hearts-in-combat", false)) {
            hasPremium = logV(plugin, "hearts-in-combat", false);
        }

        if (config.getBoolean("lifesaver-enabled", false)) {
            hasPremium = logV(plugin, "lifesaver-enabled", false);
        }

        if (config.getBoolean("lifestealer-enabled", false)) {
            hasPremium = logV(plugin, "lifestealer-enabled", false);
        }

        if (config.getBoolean("webpanel.enabled", false)) {
            hasPremium = logV(plugin, "webpanel.enabled", false);
        }
        if (!config.getBoolean("addbossbar", true)) {
            hasPremium = logV(plugin, "addbossbar", true);
        }

        // Any interval other than 5 is flagged, for example 10; a missing path reads as 5 and
        // passes.
        if (config.getInt("bossbar-interval-seconds", 5) != 5) {
            hasPremium = logV(plugin, "bossbar-interval-seconds", 5);
        }

        // Command entries are checked separately and only set the flag, never clear it.
        if (commandsContainPremium(plugin, config)) hasPremium = true;

        // Flagged values are only reported, not rewritten; each warning names the value to set,
        // and the whole plugin is disabled.
        if (hasPremium) {
            Bukkit.getLogger().warning("[MinecraftHelden] Premium-Funktionen sind aktiviert, aber kein gültiger Key vorhanden!");
            Bukkit.getPluginManager().disablePlugin(plugin);
        }

        // Runs on every no-key or rejected-key pass, whether or not the plugin was just disabled,
        // and the change is written to disk at once.
        config.set("texturepack.force-on-join", true);
        plugin.saveConfig();
    }

    /**
     * Always returns true, so callers can use the call as both the log step and the flag
     * assignment. The message gives the path and the value it must be changed to.
     */
    private static boolean logV(MinecraftHelden plugin, String path, Object defaultValue) {
        plugin.getLogger().warning("Premiumfeature aktiv ohne Premium. Ändere " + path + " zu " + defaultValue + " in der config");
        return true;
    }

    /**
     * Resets the paths of missing packages, without logging. It runs after a valid check-in,
     * so only packages the key lacks are reset.
     */
    private static void applyPackagesToConfig(Plugin plugin, FileConfiguration config) {
        // The map is rebuilt on each call, so a change to the package lists takes effect on the
        // next verify.
        Map<String, List<String>> packageToPaths = definePackages();
        for (Map.Entry<String, List<String>> entry : packageToPaths.entrySet()) {
            String pkg = entry.getKey();
            List<String> paths = entry.getValue();
            // A path listed under two packages, such as texturepack.changedefaultpack under
            // Servernetzwerk and Herzen, is reset if either one is missing from the key.
            if (!hasPackage(pkg)) {
                for (String path : paths) {
                    Object defaultValue = getDefaultValue(path);
                    // Paths without a locked value are skipped, so they keep whatever the config
                    // holds.
                    if (defaultValue != null) {
                        config.set(path, defaultValue);
                    }
                }
            }
        }
        // Saves even when no path was changed, for example with the "*" package.
        plugin.saveConfig();
    }

    /**
     * Keys must match the package names the manager returns character for character, since
     * hasPackage compares exact strings.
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
        // This package also carries texturepack.force-on-join, which locks to true, so without it
        // that setting is switched back on.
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
        // The key is compared exactly as written here, so the license must list the package under
        // this same spelling.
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
        // Every command path locks to true, matching the no-key check, which flags any command
        // that is not true.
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
        // Besides the switch, the death sound and particle paths reset to the same strings the
        // no-key check treats as allowed.
        map.put("Graves",
                Arrays.asList(
                        "graves.enabled",
                        "combat-death-sound.sound",
                        "normal-death-sound.sound",
                        "combat-death-particles.particle",
                        "normal-death-particles.particle"
                )
        );
        // Shares texturepack.changedefaultpack with Servernetzwerk, so that switch stays only when
        // both packages are held.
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
     * reset. addbossbar, achievements.announce and texturepack.force-on-join lock to true, the
     * values the no-key check requires.
     */
    private static Object getDefaultValue(String path) {
        switch (path) {
            case "prefix.custom.enabled": return false;
            case "addbossbar": return true;
            // The integer 5 equals the default read by the no-key check and by the boss bar timer,
            // so a reset value passes that check.
            case "bossbar-interval-seconds": return 5;
            case "duels.limit": return 0;
            case "texturepack.force-on-join": return true;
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
            case "achievements.announce": return true;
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
            // These strings equal the defaults compared against in applyRestrictionsForNoKey, so a
            // reset config is not flagged again.
            case "combat-death-sound.sound": return "minecraft:entity.wither.shoot";
            case "normal-death-sound.sound": return "minecraft:entity.wither.shoot";
            case "combat-death-particles.particle": return "SCULK_SOUL";
            case "normal-death-particles.particle": return "SCULK_SOUL";
            case "hearts-in-combat": return false;
            case "combat.bossbar.enabled": return false;
            // Any path without a case, including one added to definePackages later, returns null
            // and is never reset.
            default: return null;
        }
    }

    /**
     * Only runs the checks when a "commands" section exists; without one nothing is flagged.
     * Inside a section, a missing entry reads as false and is flagged. For example, a section
     * holding only discord: true produces eleven warnings and returns true.
     */
    private static boolean commandsContainPremium(MinecraftHelden plugin, FileConfiguration config) {
        if (!config.isConfigurationSection("commands")) return false;

        String[] allCommands = {
                "discord", "dc", "mobilestars", "fernsehheft",
                "youtube", "yt", "instagram", "insta",
                "tiktok", "paypal", "license", "version"
        };

        boolean hadChanges = false;
        for (String cmd : allCommands) {
            if (!config.getBoolean("commands." + cmd, false)) {
                // logV always returns true, so each flagged command sets hadChanges and gets its
                // own warning.
                if (logV(plugin, "commands." + cmd, true)) hadChanges = true;
            }
        }
        return hadChanges;
    }
}
