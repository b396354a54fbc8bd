package de.jalratia.minecrafthelden;

import de.jalratia.minecrafthelden.premium.PremiumManager;

import java.util.Objects;

import org.bukkit.Bukkit;
import org.bukkit.configuration.file.FileConfiguration;

/**
 * Zentrale Validierung der Premium-Lizenz.
 *
 * Rückgabe: isPremium(), isTempPremium(), isPermanentPremium(), getLastReason()
 */
public class Boot {

    /**
     * Set by verify and cleared by shutdown. Every getter treats null as "no premium", so calls
     * before verify or after shutdown return the fallback values.
     */
    private static PremiumManager premiumManager = null;

    /**
     * The master-key is read trimmed, and a missing key counts as empty. The manager is built
     * before the empty check so that getServerId, getLastReason and validateAddonAccess still
     * answer from it without a key.
     */
    public static void verify(MinecraftHelden plugin) {
        FileConfiguration config = plugin.getConfig();
        String providedKey = config.getString("master-key", "").trim();
        String pluginName = plugin.getName();

        // Initialize PremiumManager (always, even if key is empty)
        premiumManager = new PremiumManager(plugin, pluginName, providedKey);

        // If no key in config, skip quickly but apply log/restrictions
        if (providedKey.isEmpty()) {
            applyRestrictionsForNoKey(plugin, config);
            return;
        }

        // Try to validate key & start the manager
        boolean valid = false;
        // Any exception from validation counts as an invalid key. A failing check then takes the
        // same restriction path as a missing key and does not abort the caller.
        try {
            valid = premiumManager.validateAndStart();
        } catch (Exception ex) {
            // Exceptions shouldn't break main plugin
            valid = false;
        }

        if (!valid) {
            // If key invalid, enforce restrictions
            applyRestrictionsForNoKey(plugin, config);
        }
    }
    /**
     * Exceptions from closing the session are swallowed. The field is cleared regardless, so later
     * isPremium calls return false.
     */
    public static void shutdown(MinecraftHelden plugin) {
        if (premiumManager != null) {
            try {
                premiumManager.shutdownSession();
            } catch (Exception ignored) {}
            premiumManager = null;
        }
    }
    // ---------------- Helper getters for other classes ----------------

    public static boolean isPremium() {
        return premiumManager != null && premiumManager.isPremiumActive();
    }

    public static boolean isTempPremium() {
        // isPremium already requires a non-null manager; the repeated null check only guards the
        // field read.
        return isPremium() && premiumManager != null && premiumManager.isTempKey();
    }

    public static boolean isPermanentPremium() {
        // Permanent means active and not a temp key. With no manager both sides are false.
        return isPremium() && !isTempPremium();
    }

    public static PremiumManager getPremiumManager() {
        return premiumManager;
    }

    /** Provide serverId */
    public static String getServerId() {
        return premiumManager == null ? "unbekannt" : premiumManager.getServerId();
    }

    /** If Manager provides a reason string for invalid keys, expose it */
    public static String getLastReason() {
        return premiumManager == null ? "Premium nicht aktiviert" : premiumManager.getLastReason();
    }

    public static PremiumManager.AddonValidationResult validateAddonAccess(String addonId) {
        if (premiumManager == null) {
            return new PremiumManager.AddonValidationResult(false, "PREMIUM_MANAGER_UNAVAILABLE");
        }
        return premiumManager.validateAddonAccess(addonId);
    }

    // ---------------- Internal: restrictions & config edits ----------------

    private static void applyRestrictionsForNoKey(MinecraftHelden plugin, FileConfiguration config) {
        // Each premium-only setting that differs from its free default logs a warning naming that
        // default. Disabling waits until every check has run, so one start lists all offending
        // keys, not just the first.
        boolean hasPremium = false;

        if (config.getBoolean("prefix.custom.enabled", false)) {
            hasPremium = logV(plugin, "prefix.custom.enabled", false);
        }

        if (config.getBoolean("combat.bossbar.enabled", false)) {
            hasPremium = logV(plugin, "combat.bossbar.enabled", false);
        }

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

        // Compared case-insensitively, unlike the exact string compares for sounds and particles
        // above.
        if (!config.getString("combat-log", "kill-on-logout").equalsIgnoreCase("kill-on-logout")) {
            hasPremium = logV(plugin, "combat-log", "kill-on-logout");
        }

        if (config.getBoolean("linkedheart.enabled", false)) {
            hasPremium = logV(plugin, "linkedheart.enabled", false);
        }

        // Any positive limit is flagged; zero or negative passes.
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

        // Inverted rule: this key defaults to true and is flagged only when switched off.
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

        if (config.getBoolean("backbacks.enabled", false)) {
            hasPremium = logV(plugin, "backbacks.enabled", false);
        }

        if (config.getBoolean("playersleep.enabled", false)) {
            hasPremium = logV(plugin, "playersleep.enabled", false);
        }

        if (config.getBoolean("webpanel.enabled", false)) {
            hasPremium = logV(plugin, "webpanel.enabled", false);
        }
        if (!config.getBoolean("addbossbar", true)) {
            hasPremium = logV(plugin, "addbossbar", true);
        }

        // Any interval other than 5 is flagged, larger or smaller.
        if (config.getInt("bossbar-interval-seconds", 5) != 5) {
            hasPremium = logV(plugin, "bossbar-interval-seconds", 5);
        }

        // Only ever sets the flag to true, so an earlier hit is kept.
        if (commandsContainPremium(plugin, config)) hasPremium = true;

        if (hasPremium) {
            Bukkit.getLogger().warning("[MinecraftHelden] Premium-Funktionen sind aktiviert, aber kein gültiger Key vorhanden!");
            Bukkit.getPluginManager().disablePlugin(plugin);
        }

        // Written and saved on both the no-key and invalid-key paths, even after the plugin was
        // just disabled.
        config.set("texturepack.force-on-join", true);
        plugin.saveConfig();
    }

    /**
     * Always returns true, so "hasPremium = logV(...)" can set the flag but never clear it.
     */
    private static boolean logV(MinecraftHelden plugin, String path, Object defaultValue) {
        plugin.getLogger().warning("Premiumfeature aktiv ohne Premium. Ändere " + path + " zu " + defaultValue + " in der config");
        return true;
    }

    private static boolean commandsContainPremium(MinecraftHelden plugin, FileConfiguration config) {
        // Without a commands section nothing is flagged, even though each lookup would then read
        // false.
        if (!config.isConfigurationSection("commands")) return false;

        String[] allCommands = {
                "discord", "dc", "mobilestars", "fernsehheft",
                "youtube", "yt", "instagram", "insta",
                "tiktok", "paypal", "license", "version"
        };

        boolean hadChanges = false;
        for (String cmd : allCommands) {
            // Each listed command must be explicitly true; a missing or false key is flagged with
            // true as the expected value.
            if (!config.getBoolean("commands." + cmd, false)) {
                if (logV(plugin, "commands." + cmd, true)) hadChanges = true;
            }
        }
        return hadChanges;
    }
}
