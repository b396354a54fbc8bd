/*
 * Enables and disables the plugin on a Paper/Spigot server. onEnable registers config defaults,
 * moves legacy keys to their new names and saves config.yml, writes a documentation file, runs the
 * license check, then creates commands, listeners, blockers and managers, returning early if the
 * compatibility check reports a conflict. After that check it registers events and commands and
 * starts the manager loops. Listeners and commands get this plugin instance and reach the managers
 * through the accessor methods, so the fields must be filled before their handlers run. onDisable
 * stops whatever was created, saves the lives, linked-heart and backpack data, then shuts the
 * license layer down.
 */
package de.jalratia.minecrafthelden;

import de.jalratia.minecrafthelden.blocker.CrystalBlocker;
import de.jalratia.minecrafthelden.blocker.FireworkCrossbowBlocker;
import de.jalratia.minecrafthelden.blocker.FireworkUseBlocker;
import de.jalratia.minecrafthelden.blocker.MendingEnchantBlocker;
import de.jalratia.minecrafthelden.blocker.NetheriteBlocker;
import de.jalratia.minecrafthelden.blocker.OpgapBlocker;
import de.jalratia.minecrafthelden.blocker.PunchEnchantBlocker;
import de.jalratia.minecrafthelden.blocker.TotemBlocker;
import de.jalratia.minecrafthelden.commands.AnnounceCommand;
import de.jalratia.minecrafthelden.commands.BigAnnounceCommand;
import de.jalratia.minecrafthelden.commands.CombatCommand;
import de.jalratia.minecrafthelden.commands.DuelCommand;
import de.jalratia.minecrafthelden.commands.EventCommand;
import de.jalratia.minecrafthelden.commands.HeldenCommand;
import de.jalratia.minecrafthelden.commands.LifesaverCommand;
import de.jalratia.minecrafthelden.commands.LifestealerCommand;
import de.jalratia.minecrafthelden.commands.LinkedHeartCommand;
import de.jalratia.minecrafthelden.commands.MCLC;
import de.jalratia.minecrafthelden.commands.PeaceZoneCommand;
import de.jalratia.minecrafthelden.commands.PlaytimeCommand;
import de.jalratia.minecrafthelden.commands.SettingsCommand;
import de.jalratia.minecrafthelden.commands.UUIDCommand;
import de.jalratia.minecrafthelden.events.HuntingEvent;
import de.jalratia.minecrafthelden.external.FancyNPC.FancyNpcListener;
import de.jalratia.minecrafthelden.external.InstaLeafDecay.BlockBreakEventListener;
import de.jalratia.minecrafthelden.external.InstaLeafDecay.TaxicabDistanceService;
import de.jalratia.minecrafthelden.external.carry.CarryListener;
import de.jalratia.minecrafthelden.external.carry.CarryTask;
import de.jalratia.minecrafthelden.external.carry.SimpleCarryOn;
import de.jalratia.minecrafthelden.external.placeholder.HeldenPlaceholder;
import de.jalratia.minecrafthelden.extras.Relive;
import de.jalratia.minecrafthelden.features.HorseHornTeleporter;
import de.jalratia.minecrafthelden.gui.ArmorLockGUI;
import de.jalratia.minecrafthelden.gui.ReviveGUI;
import de.jalratia.minecrafthelden.gui.TeleporterGUI;
import de.jalratia.minecrafthelden.items.BackpackItem;
import de.jalratia.minecrafthelden.items.GrablingHook;
import de.jalratia.minecrafthelden.items.LifestealerItem;
import de.jalratia.minecrafthelden.links.DiscordCommand;
import de.jalratia.minecrafthelden.listeners.AchievementListener;
import de.jalratia.minecrafthelden.listeners.ArmorLockListener;
import de.jalratia.minecrafthelden.listeners.CombatCommandBlockListener;
import de.jalratia.minecrafthelden.listeners.CombatListener;
import de.jalratia.minecrafthelden.listeners.DeathListener;
import de.jalratia.minecrafthelden.listeners.DuelListener;
import de.jalratia.minecrafthelden.listeners.DummyJoinListener;
import de.jalratia.minecrafthelden.listeners.DummyListener;
import de.jalratia.minecrafthelden.listeners.EventListener;
import de.jalratia.minecrafthelden.listeners.GameplayRestrictionsListener;
import de.jalratia.minecrafthelden.listeners.GlowLogoutListener;
import de.jalratia.minecrafthelden.listeners.GraveListener;
import de.jalratia.minecrafthelden.listeners.JoinListener;
import de.jalratia.minecrafthelden.listeners.KeepInventoryListener;
import de.jalratia.minecrafthelden.listeners.LifesaverListener;
import de.jalratia.minecrafthelden.listeners.LifestealerListener;
import de.jalratia.minecrafthelden.listeners.NametagListener;
import de.jalratia.minecrafthelden.listeners.PeaceZoneListener;
import de.jalratia.minecrafthelden.listeners.PlayerJoinListener;
import de.jalratia.minecrafthelden.listeners.QuitListener;
import de.jalratia.minecrafthelden.listeners.SpawnScatterListener;
import de.jalratia.minecrafthelden.listeners.SpectatorBypassListener;
import de.jalratia.minecrafthelden.listeners.TeleporterListener;
import de.jalratia.minecrafthelden.manager.ArmorLockManager;
import de.jalratia.minecrafthelden.manager.CombatManager;
import de.jalratia.minecrafthelden.manager.CountdownManager;
import de.jalratia.minecrafthelden.manager.Death;
import de.jalratia.minecrafthelden.manager.DuelManager;
import de.jalratia.minecrafthelden.manager.DummyManager;
import de.jalratia.minecrafthelden.manager.EventManager;
import de.jalratia.minecrafthelden.manager.GlowManager;
import de.jalratia.minecrafthelden.manager.GraveManager;
import de.jalratia.minecrafthelden.manager.HeartsService;
import de.jalratia.minecrafthelden.manager.JoinProtectionManager;
import de.jalratia.minecrafthelden.manager.NametagManager;
import de.jalratia.minecrafthelden.manager.PeaceZoneManager;
import de.jalratia.minecrafthelden.manager.PlayerSleepManager;
import de.jalratia.minecrafthelden.manager.PlaytimeManager;
import de.jalratia.minecrafthelden.manager.RulesManager;
import de.jalratia.minecrafthelden.manager.SettingsManager;
import de.jalratia.minecrafthelden.manager.SpawnScatterManager;
import de.jalratia.minecrafthelden.manager.SpectatorBypassManager;
import de.jalratia.minecrafthelden.pluginhub.PluginHUB;
import de.jalratia.minecrafthelden.premium.PremiumManager;
import de.jalratia.minecrafthelden.storage.DuelStore;
import de.jalratia.minecrafthelden.storage.LinkedHeartStore;
import de.jalratia.minecrafthelden.storage.LivesStore;
import de.jalratia.minecrafthelden.texturepack.TexturePackForce;
import de.jalratia.minecrafthelden.utils.Msg;
import de.jalratia.minecrafthelden.utils.PeaceZone;
import de.jalratia.minecrafthelden.utils.ServerIcon;
import de.jalratia.minecrafthelden.utils.SkinFetcher;
import de.jalratia.minecrafthelden.utils.TabCompleteUtil;
import de.jalratia.minecrafthelden.utils.TextureGlyphs;
import de.jalratia.minecrafthelden.webhooks.DiscordLogger;

import java.io.IOException;
import java.net.InetAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitTask;

/**
 * ======================================================================================================
 *
 * {@code MinecraftHelden} – Hauptklasse des Helden-Plugins (Paper/Spigot).
 *
 * Verantwortlich für:
 * - Initialisierung der Konfiguration (inkl. Optionen wie hearts, linkedheart, peacezones, …).
 * - Erstellung & Injection aller Manager/Services/Listener.
 * - Lifecycle (onEnable/onDisable) – inkl. sauberem Stop von Tasks und Persistenz.
 * - Optionale Integrationen (z. B. InstaLeafDecay).
 * - Zentrale Accessor-Methoden, damit andere Klassen Zugriff auf die Manager erhalten.
 *
 * This is the plugin's entry point. It prepares config defaults and migrations, then builds
 * managers, listeners and commands and starts their tasks. onDisable tears these down again.
 *
 * ======================================================================================================
 */
public final class MinecraftHelden extends JavaPlugin {

    /**
     * Most of these fields are set only in onEnable. They stay null before that, and also when the
     * compatibility check stops enabling.
     */
    // ====== MANAGERS ======
    private LivesStore livesStore;
    private HeartsService heartsService;
    private LinkedHeartStore linkedHeartStore;
    private ReviveGUI reviveGUI;
    private SpectatorBypassManager spectatorBypassManager;
    private CombatManager combatManager;
    private DuelManager duelManager;
    private DummyManager dummyManager;
    /**
     * Created and started before the compatibility check, so it can be running even when enabling
     * stops early; onDisable stops it whenever the field is set.
     */
    private Index index;
    private NametagManager nametagManager;
    /**
     * Built from the webhook URLs during config setup, before the compatibility check, so it
     * exists even when enabling stops early; onDisable shuts it down.
     */
    private DiscordLogger discordLogger;

    /**
     * Only created when armorlock.enabled is true; otherwise it stays null, and both the listener
     * registration and onDisable test it before use.
     */
    private ArmorLockManager armorLockManager;
    /**
     * Created in the same branch as armorLockManager, so onDisable stops it under that manager's
     * null check.
     */
    private ArmorLockGUI armorLockGUI;
    /**
     * Set only when carry.enabled is true; CarryListener and CarryTask are created and started
     * only when this is non-null.
     */
    private SimpleCarryOn benCarryOn;

    // ===== Countdown & Settings & Glow =====
    private CountdownManager countdownManager;
    private TexturePackForce texturePackForce;
    private SettingsManager settingsManager;
    private GlowManager glowManager;
    private NetheriteBlocker netheriteBlocker;
    private OpgapBlocker opgapBlocker;
    private TotemBlocker totemBlocker;

    // ====== COMMANDS ======
    private AnnounceCommand announceCommand;
    private BigAnnounceCommand bigAnnounceCommand;
    private CombatCommand combatCommand;
    private DuelCommand duelCommand;
    private HeldenCommand heldenCommand;
    private LinkedHeartCommand linkedHeartCommand;
    private SettingsCommand settingsCommand;

    // ======LISTENER======
    private BlockBreakEventListener blockBreakEventListener;
    private TaxicabDistanceService taxicabDistanceService;

    private ArmorLockListener armorLockListener;
    private CombatCommandBlockListener combatCommandBlockListener;
    private CombatListener combatListener;
    private DeathListener deathListener;
    private DuelListener duelListener;
    private DummyJoinListener dummyJoinListener;
    private DummyListener dummyListener;
    private GameplayRestrictionsListener gameplayRestrictionsListener;
    private GlowLogoutListener glowLogoutListener;
    private JoinListener joinListener;
    private KeepInventoryListener keepInventoryListener;
    private NametagListener nametagListener;
    private PlayerJoinListener playerJoinListener;
    private QuitListener quitListener;
    private SpawnScatterListener spawnScatterListener;
    private SpectatorBypassListener spectatorBypassListener;
    private TeleporterListener teleporterListener;

    // ====== Externals ======
    private SkinFetcher skinFetcher;
    private TabCompleteUtil tabCompleteUtil;
    private FireworkCrossbowBlocker fireworkCrossbowBlocker;
    private FireworkUseBlocker fireworkUseBlocker;
    private MendingEnchantBlocker mendingEnchantBlocker;
    private PunchEnchantBlocker punchEnchantBlocker;
    private HuntingEvent huntingEvent;
    private CarryListener carryListener;
    private CarryTask carryTask;
    private SimpleCarryOn simpleCarryOn;
    private FancyNpcListener fancyNpcListener;
    private TeleporterGUI teleporterGUI;
    private DiscordCommand discordCommand;
    private RulesManager rulesManager;
    private SpawnScatterManager spawnScatterManager;
    private PluginHUB pluginHub;
    private DuelStore duelStore;
    private GraveManager graveManager;
    private BackpackItem backpackItem;
    private GrablingHook grablingHook;

    // ====== PEACE ZONES ======
    // Liste der Friedenszonen
    private List<PeaceZone> peaceZones = new ArrayList<>();
    /** neuer EventManager */
    private EventManager eventManager;
    // Join-Schutz
    private JoinProtectionManager joinProtectionManager;
    /**
     * Created and started before the compatibility check and stopped in onDisable when set.
     */
    private HeldenBossBar heldenBossBar;
    private PlaytimeManager playtimeManager;
    /**
     * Handle of the repeating player-count check, kept so onDisable can cancel it and clear it.
     */
    private BukkitTask premiumPlayerLimitTask;

    private static final String KEY = "<SECRET_KEY>";
    private static final String IV = "<INIT_VECTOR>";
    private static final String[] ENCRYPTED_FILES = {
            "wqN0r9wRxtmD8tN7iGZJ5lWqAlrL0HgMgn0vKTFxLfU=",
            "ahxY3G6Cqk0n0XrN/6dO1fWVu2FfZ4KYDBQf+v08ZYU=",
            "XcEEC2p0o5DG2Pgrd0Zl1p07qxFQ+W5RkZ5M/3FGzXU=",
            "rKZ3Rr5XHT/5U7UjFQ5Qz0u0QChP8hC9tEqnlCnZkq0=",
            "+X1GJkRkb6FRxN4yR2h+fU8sWJ3q8j9mYVxQJ0aKp6I=",
            "iH5LwXW+X1P8N6+Wc8f4v1lqf3tZX6E7aGyk2ZfR2ZU=",
            "uD3PwEJrHb7JbK2M4XtqgF+e5YvQmWbGZ1H9hL5R0gM=",
            "DzQjHwE++aNk+H23F7VqxP1jY5sV6LR6T7u8tZQb2MI=",
            "jK4lO+fTqI0bq5T6MzvN8fY3Vj0GzX1Lx2u0bQpY8rM=",
            "vM2rJ0pX6wFqY7V1D9uTz2aH0jQyK9fE5cP8oL0n7rU="
    };

    // ==================================================================================================
    // Lifecycle
    // ==================================================================================================
    /**
     * Plugin aktivieren.
     *
     * Reihenfolge-Hinweis:
     * - Zuerst Config-Defaults setzen und Files schreiben.
     * - Dann CompatibilityCheck (ggf. Abbruch, wenn inkompatible Plugins aktiv sind).
     * - Optionale Integrationen registrieren (z. B. InstaLeafDecay).
     * - Danach Manager/Services/Listener initialisieren; Commands registrieren.
     * - Ganz am Ende Start von Loops, z. B. Combat, Health-Ticker, Dummy-Logik, Nametags (falls aktiv).
     */
    @Override
    public void onEnable () {
        int pluginId = 28861;
        // saveDefaultConfig copies the bundled config.yml only when no file exists yet, so it must
        // run before the legacy keys below are read from the file on disk.
        saveDefaultConfig();
        new Update(this).checkForUpdates();
        Msg.loadPrefix(this);

        // --- Config Defaults / Migration ---
        // Backwards compatible: old typo key "diasbleanchorpvp" still works, but new key is
        // "disableanchorpvp".
        boolean hadLegacyAnchorTypo = getConfig().isSet("diasbleanchorpvp");
        // isSet is read separately because getBoolean alone can't tell an absent key from one set
        // to true; the fallback true matches the default of the new key.
        boolean legacyAnchorTypoValue = getConfig().getBoolean("diasbleanchorpvp", true);

        // Legacy config key compatibility: older installs used "debug", new ones use "debugmode".
        boolean hadLegacyDebugKey = getConfig().isSet("debug");
        // The fallback is false, so below only an explicit debug: true counts as a request to turn
        // debug mode on.
        boolean legacyDebugValue = getConfig().getBoolean("debug", false);

        // Legacy key "version" is removed further below.
        boolean hadLegacyVersionKey = getConfig().isSet("version");

        // ===== Basis-Konfiguration (Defaults) =====
        getConfig().addDefault("master-key", "");
        // Prefix values use the '&' color codes of Minecraft chat formatting.
        getConfig().addDefault("prefix.cling", "&f");
        getConfig().addDefault("prefix.text", "&6&l");
        getConfig().addDefault("prefix.custom.enabled", false);
        getConfig().addDefault("prefix.custom.custom", "&b[CustomPrefix]");

        // Read again at the end of onEnable to choose between enabling and disabling the nametag
        // manager.
        getConfig().addDefault("nametags.enabled", true);

        getConfig().addDefault("startingLives", 3);
        getConfig().addDefault("maxLives", 3);

        // Combat / Despawn
        getConfig().addDefault("combatduration", 30);               // Sekunden Combat-Tag

        // ===== Combat Death Effekte (Sound + Partikel) =====
        getConfig().addDefault("combat-death-sound.enabled", true);
        getConfig().addDefault(
                "combat-death-sound.sound",
                "minecraft:entity.wither.shoot"
        );
        getConfig().addDefault("combat-death-sound.volume", 1.0);
        getConfig().addDefault("combat-death-sound.pitch", 1.0);

        getConfig().addDefault("combat-death-particles.enabled", true);
        getConfig().addDefault(
                "combat-death-particles.particle",
                "SCULK_SOUL"
        );
        getConfig().addDefault("combat-death-particles.amount", 10);
        getConfig().addDefault("combat-death-particles.offset-x", 0.5);
        getConfig().addDefault("combat-death-particles.offset-y", 0.25);
        getConfig().addDefault("combat-death-particles.offset-z", 0.5);
        getConfig().addDefault("combat-death-particles.speed", 0.0);

        // ===== Normale Death Effekte (Sound + Partikel) =====
        getConfig().addDefault("normal-death-sound.enabled", false);
        // The normal death effect keys use the same layout as the combat ones; only the enabled
        // defaults differ, combat effects on and normal ones off.
        getConfig().addDefault(
                "normal-death-sound.sound",
                "minecraft:entity.wither.shoot"
        );
        getConfig().addDefault("normal-death-sound.volume", 1.0);
        getConfig().addDefault("normal-death-sound.pitch", 1.0);

        getConfig().addDefault("normal-death-particles.enabled", false);
        getConfig().addDefault(
                "normal-death-particles.particle",
                "SCULK_SOUL"
        );
        getConfig().addDefault("normal-death-particles.amount", 10);
        getConfig().addDefault("normal-death-particles.offset-x", 0.5);
        getConfig().addDefault("normal-death-particles.offset-y", 0.25);
        getConfig().addDefault("normal-death-particles.offset-z", 0.5);
        getConfig().addDefault("normal-death-particles.speed", 0.0);

        // Logout im Kampf (Standard: kill-on-logout)
        getConfig().addDefault("combat-log", "kill-on-logout");

        // Hearts + glyphs
        getConfig().addDefault("hearts.use_font_glyphs", true);
        // The bar and linked_icon defaults are single characters from the Unicode private-use
        // area, so how they look depends on the font supplied by the resource pack in use.
        getConfig().addDefault("hearts.bar_0", "\uE916");
        getConfig().addDefault("hearts.bar_1", "\uE917");
        getConfig().addDefault("hearts.bar_2", "\uE918");
        getConfig().addDefault("hearts.bar_3", "\uE919");
        getConfig().addDefault("hearts.linked_icon", "\uE915");

        // Linked-Heart
        getConfig().addDefault("linkedheart.enabled", false);
        getConfig().addDefault("linkedheart.generate", "manuel");

        getConfig().addDefault("carry.enabled", true);
        // ArmorLock
        getConfig().addDefault("armorlock.enabled", false);           // Config-Schalter, standardmäßig aus

        getConfig().addDefault("armorlock.duration_seconds", 600); // 10 min default
        getConfig().addDefault("armorlock.reminders_seconds", Arrays.asList(300, 180)); // 5m, 3m

        // Nothing in this class derives one value from the other; with the defaults, 600 s / 60 =
        // 10 min, so the two keys only agree while they are edited together.
        getConfig().addDefault("armorlock.minutes", 10);             // bitte, minuten wert immer anpassen, wenn duration_seconds geändert wird
        getConfig().addDefault("armorlock.cooldown", 30);            // Cooldown in sek, nach erfolgreichem unlock
        // Eigener Port für den ArmorLockGUI-Webserver, damit er nicht mit texturepack.port kollidiert
        getConfig().addDefault("armorlock.gui-port", 8082);

        // Duels defaults
        getConfig().addDefault("duels.limit", 0); // 0 = unbegrenzt

        // Random Teleport
        // Weltgrenzen-Defaults
        getConfig().addDefault("randomTeleport.radius", 5000);

        // Textur-paket
        getConfig().addDefault("texturepack.force-on-join", true); // Erzwingen beim Join
        getConfig().addDefault("texturepack.changedefaultpack", false);
        getConfig().addDefault("texturepack.default-pack", "texturepack.zip"); // nur relevant wenn changedefaultpack true ist
        // logTexturepackSetupWarning reads this port back after the config is saved and prints it
        // in its warning.
        getConfig().addDefault("texturepack.port", 8080); //Portangabe für Server default ist 8080

        // Neue Optionen
        // Leaves deacy
        getConfig().addDefault("InstaLeafDecay.enabled",true); // Aktiviert das Plugin InstaLeafDecay

        // Gespeicherter Prozentsatz der Inventar-Items beim Tod
        getConfig().addDefault("keepInventoryPercentageCombat", 0.5);
        getConfig().addDefault("keepInventoryPercentageNatural", 0.0);

        // Graves
        getConfig().addDefault("graves.enabled", false);
        getConfig().addDefault("graves.send_location_message", true);
        getConfig().addDefault("graves.hologram_text", "&7Grab von %player%");
        getConfig().addDefault("graves.armorstand_no_gravity", true);

        // Glow
        getConfig().addDefault("glowing", false);
        getConfig().addDefault("glow-interval-minutes", 20);
        getConfig().addDefault("glow-duration-seconds", 60);
        getConfig().addDefault("glow-lose-heart-on-logout", true);

        // Discord-Link
        getConfig().addDefault("discord-link", "https://discord.gg/deinserver");

        // BLOCKS TOGGLES (FUNCTIONAL)
        getConfig().addDefault("noopgap", true);
        // The toggles differ in polarity: keys starting with "no" or "disable" default to true,
        // while the "allowed", "allow-" and "Enabled" keys default to false.
        getConfig().addDefault("nonether", true);
        getConfig().addDefault("Nototems", true);
        getConfig().addDefault("fireworkplacementallowed", false);
        getConfig().addDefault("nonetherite", true);
        getConfig().addDefault("fireworkCrossbowEnabled", false);
        getConfig().addDefault("allow-punch", false);
        getConfig().addDefault("allow-mending", false);
        // GrapplingHook
        getConfig().addDefault("grablinghook.cooldown-seconds", 2);
        // Premium-Schalter, die Boot ohne Key prüft: standardmäßig aus
        getConfig().addDefault("grablinghook.enabled", false);
        // Like grablinghook.enabled, these feature switches all default to false.
        getConfig().addDefault("horseHornTeleporter.enabled", false);
        getConfig().addDefault("playersleep.enabled", false);
        getConfig().addDefault("backpacks.enabled", false);
        getConfig().addDefault("peacezones-enabled", false);
        getConfig().addDefault("villagerTradingDisabled", true);
        getConfig().addDefault("disableMaceDamage", true);
        getConfig().addDefault("disablecrystalpvp", true);
        getConfig().addDefault("disableanchorpvp", true);
        getConfig().addDefault("crystalcooldown", 60);
        getConfig().addDefault("anchorcooldown", 60);

        // Webhooks (Embeds)
        getConfig().addDefault("webhooks.enabled", false);
        // The admin and kills URLs are read only once, further below, when DiscordLogger is
        // constructed.
        getConfig().addDefault("webhooks.admin",
                "https://discord.com/api/webhooks/<WEBHOOK_ID>/<WEBHOOK_TOKEN>");
        getConfig().addDefault("webhooks.kills",
                "https://discord.com/api/webhooks/<WEBHOOK_ID>/<WEBHOOK_TOKEN>");

        // Command Toggles
        getConfig().addDefault("commands.discord", true);
        getConfig().addDefault("commands.dc", true);
        getConfig().addDefault("commands.mobilestars", true);
        getConfig().addDefault("commands.fernsehheft", true);
        getConfig().addDefault("commands.youtube", true);
        getConfig().addDefault("commands.yt", true);
        getConfig().addDefault("commands.instagram", true);
        getConfig().addDefault("commands.insta", true);
        getConfig().addDefault("commands.tiktok", true);
        getConfig().addDefault("commands.paypal", true);
        getConfig().addDefault("commands.license", true);
        getConfig().addDefault("commands.version", true);

        // relive
        getConfig().addDefault("relive.enabled", false);
        getConfig().addDefault("relive.auto", true);
        getConfig().addDefault("relive.pointsNeeded", 3);
        // Debugmode
        getConfig().addDefault("debugmode", false);
        //Bossbar für Spieler im Kampf für gegner verfügbar machen
        getConfig().addDefault("combat.bossbar.enabled", false);
        // Achievements
        getConfig().addDefault("achievements.announce", true);
        getConfig().addDefault("achievements.only_player", false);
        getConfig().addDefault("daily-playtime.enabled", false);
        getConfig().addDefault("daily-playtime.limit-minutes", 180);
        getConfig().addDefault("daily-playtime.check-interval-seconds", 30);
        // The default is taken from the JVM zone at the first start; once copyDefaults has written
        // it to config.yml it stays fixed even if the host zone changes later.
        getConfig().addDefault("daily-playtime.timezone", ZoneId.systemDefault().getId());
        getConfig().addDefault("daily-playtime.reset-at", "00:00");
        getConfig().addDefault("daily-playtime.kick-message",
                "&cDeine Spielzeit fuer heute ist aufgebraucht. Versuche es nach dem taeglichen Reset erneut. (%reset_in%)");
        getConfig().addDefault("daily-playtime.deny-join-message",
                "&cDeine Spielzeit fuer heute ist aufgebraucht. Du kannst erst nach dem taeglichen Reset wieder joinen. (%reset_in%)");
        getConfig().addDefault("daily-playtime.login-window.enabled", false);
        getConfig().addDefault("daily-playtime.login-window.start", "00:00");
        getConfig().addDefault("daily-playtime.login-window.end", "23:59");
        getConfig().addDefault("daily-playtime.login-window.deny-message",
                "&cJoinen ist aktuell nur zwischen %start% und %end% erlaubt.");

        // This must come after every addDefault above and before the saveConfig below. Then
        // missing keys are written into config.yml, and existing values are never overwritten.
        getConfig().options().copyDefaults(true);
        // The typo key's value always wins, even when the file also holds the new key:
        // diasbleanchorpvp: false together with disableanchorpvp: true ends up false.
        if (hadLegacyAnchorTypo) {
            // Write the new key to the config.
            getConfig().set("disableanchorpvp", legacyAnchorTypoValue);

        }
        // Setting a path to null removes it, so the typo key disappears from config.yml with the
        // saveConfig below.
        if (hadLegacyAnchorTypo) {
            // Remove legacy key.
            getConfig().set("diasbleanchorpvp", null);

        }

        // Debug migration (debug -> debugmode)
        if (hadLegacyDebugKey && !getConfig().getBoolean("debugmode", false)
                && legacyDebugValue) {
            // Only migrate if legacy key explicitly enabled debug.
            getConfig().set("debugmode", true);

        }
        // The migration above can only turn debug mode on: debug: true with debugmode false gives
        // debugmode true, while debug: false never switches off debugmode: true. In both cases the
        // old key is removed here.
        if (hadLegacyDebugKey) {
            // Remove legacy key.
            getConfig().set("debug", null);

        }
        // The version key is dropped without moving its value anywhere.
        if (hadLegacyVersionKey) {
            // Remove legacy key.
            getConfig().set("version", null);

        }

        // Built after migration so it sees the final webhook values. An empty string is the
        // fallback when a key is absent.
        // This is built after the defaults are registered and before the config is saved. Webhook
        // URLs changed later in the file are read only when the plugin is enabled again.
        discordLogger = new DiscordLogger(
                getConfig().getString("webhooks.admin", ""),
                getConfig().getString("webhooks.kills", ""));

        // Defaults and migrations become permanent only through this write; everything after it
        // reads the in-memory config.
        saveConfig();
        // Runs on every start, so the documentation file is recreated even if it was edited or
        // deleted.
        writeRuntimeDocumentationFiles();
        // Printed on every start, whether or not the texturepack values were already changed.
        logTexturepackSetupWarning();

        // --- Boot / Keys ---
        Boot.verify(this); // Lizenz prüfen

        // ---- Commands, Listener & Blocker instanziieren ----
        // These objects only get the plugin reference. The managers they reach through its
        // accessors are created further down, after the compatibility check, so the accessors
        // still return null at this point. They are registered as listeners only later, once those
        // managers exist.
        announceCommand = new AnnounceCommand();
        bigAnnounceCommand = new BigAnnounceCommand();
        combatCommand = new CombatCommand(this);
        duelCommand = new DuelCommand(this);
        heldenCommand = new HeldenCommand(this);
        linkedHeartCommand = new LinkedHeartCommand(this);
        settingsCommand = new SettingsCommand(this);

        blockBreakEventListener = new BlockBreakEventListener();
        taxicabDistanceService = new TaxicabDistanceService();

        armorLockListener = new ArmorLockListener(this);
        combatCommandBlockListener = new CombatCommandBlockListener(this);
        combatListener = new CombatListener(this);
        deathListener = new DeathListener(this);
        duelListener = new DuelListener(this);
        dummyJoinListener = new DummyJoinListener(this);
        dummyListener = new DummyListener(this);
        gameplayRestrictionsListener = new GameplayRestrictionsListener(this);
        glowLogoutListener = new GlowLogoutListener(this);
        joinListener = new JoinListener(this);
        keepInventoryListener = new KeepInventoryListener(this);
        nametagListener = new NametagListener(this);
        playerJoinListener = new PlayerJoinListener(this);
        quitListener = new QuitListener(this);
        spawnScatterListener = new SpawnScatterListener(this);
        spectatorBypassListener = new SpectatorBypassListener(this);
        teleporterListener = new TeleporterListener(this);

        fireworkCrossbowBlocker = new FireworkCrossbowBlocker(this);
        fireworkUseBlocker = new FireworkUseBlocker(this);
        mendingEnchantBlocker = new MendingEnchantBlocker(this);
        netheriteBlocker = new NetheriteBlocker(this);
        opgapBlocker = new OpgapBlocker(this);
        punchEnchantBlocker = new PunchEnchantBlocker(this);
        totemBlocker = new TotemBlocker(this);

        // globale Boss-Bar
        heldenBossBar = new HeldenBossBar(this);
        // Started immediately, before the compatibility check.
        heldenBossBar.start();
        index = new Index(this);
        // Started before the compatibility check as well; onDisable stops it.
        index.start();

        // Custom Icons für texturepack laden
        TextureGlyphs.loadFromConfig(this);

        // Ohne Premium: Plugin deaktivieren, sobald mehr als 10 Spieler online sind
        premiumPlayerLimitTask = Bukkit.getScheduler().runTaskTimer(this, () -> {
            // Boot.isPremium is asked on every run rather than once, so the check follows whatever
            // premium state is current at that moment.
            if (Boot.isPremium()) {
                return;
            }

            int playerCount = Bukkit.getOnlinePlayers().size();
            // The limit is strictly greater than 10: ten players change nothing, an eleventh
            // triggers disabling on the next run. The timer first fires after 100 ticks and then
            // every 100 ticks, which is 5 seconds at the normal 20 ticks per second.
            if (playerCount > 10) {
                getLogger().warning("Spielerlimit überschritten. Plugin wird deaktiviert!");
                // Disabling calls onDisable, which cancels this very task and clears its handle.
                Bukkit.getPluginManager().disablePlugin(this);
            }
        }, 100L, 100L);

        // These two are created before the compatibility check, so they exist even when enabling
        // stops early. playtimeManager is only started further below.
        // === Settings laden ===
        settingsManager = new SettingsManager(this);
        playtimeManager = new PlaytimeManager(this);

        // When the check reports a conflict the method returns here, and every manager created
        // below stays null, so onDisable and any caller of the accessors have to cope with null
        // fields.
        if (CompatibilityCheck.checkAndDisableIfConflict(this)) {
            return;
        }
        // Read after migration, so a legacy debug: true also triggers this output.
        if (getConfig().getBoolean("debugmode", false)) {
            new Debug(this).send();
        }

        // ===== Optionale Integrationen (InstaLeafDecay per Config) =====
        if (getConfig().getBoolean("InstaLeafDecay.enabled")) {
            // Deine InstaLeafDecay-Implementierung als EventListener
            getServer().getPluginManager().registerEvents(new BlockBreakEventListener(), this);
            getLogger().info("InstaLeafDecay aktiviert!");
        } else {
            // The key has a registered default of true, so this branch runs only when the file
            // sets it to false.
            getLogger().info("InstaLeafDecay deaktiviert.");
        }

        // ===== Kernservices initialisieren =====
        livesStore = new LivesStore(this);            // Lebensstand pro Spieler
        // Created here, but its ticker is only started near the end of onEnable with startTicker.
        heartsService = new HeartsService(this);      // Anzeige/Initialisierung der Herzen
        linkedHeartStore = new LinkedHeartStore(this);
        reviveGUI = new ReviveGUI(this);
        spectatorBypassManager = new SpectatorBypassManager(this); // Spectating-Ausnahmen
        duelManager = new DuelManager(this);
        dummyManager = new DummyManager(this);
        nametagManager = new NametagManager(this);
        texturePackForce = new TexturePackForce(this);
        // Started right away; onDisable stops it.
        texturePackForce.start();

        glowManager = new GlowManager(this);
        // Must exist before the Death listener is registered below, because that listener receives
        // it through combat(); its loop is started only after all registrations with start().
        combatManager = new CombatManager(this);
        // Kept in a local variable only; the same instance is passed to LifestealerCommand and
        // LifestealerListener below so both work with one object.
        LifestealerItem lifestealer = new LifestealerItem(this);

        backpackItem = new BackpackItem(this);
        grablingHook = new GrablingHook(this);
        // No reference is kept, so nothing in this class can stop or reach it later.
        new HorseHornTeleporter(this);

        // ===== Schlaf-Manager =====
        // No reference is kept, so nothing in this class can stop or reach this manager later.
        new PlayerSleepManager(this);

        // Manager and GUI are created together or not at all; onDisable relies on that pairing.
        if (getConfig().getBoolean("armorlock.enabled", false)) {
            armorLockManager = new ArmorLockManager(this);
            armorLockGUI = new ArmorLockGUI(this);
        }

        if (getConfig().getBoolean("carry.enabled", true)) {
            benCarryOn = new SimpleCarryOn(this);
        }

        // Countdown-Manager
        countdownManager = new CountdownManager(this);

        // Graves und Join-Schutz
        graveManager = new GraveManager(this);

        // JoinProtection Manager
        joinProtectionManager = new JoinProtectionManager(this);
        // Started immediately and stopped in onDisable.
        joinProtectionManager.start();

        // Neuer EventManager
        eventManager = new EventManager(this);

        // No default for events-enabled is registered in this class, so when the key is missing
        // from config.yml the false fallback applies and HuntingEvent is not created.
        if (getConfig().getBoolean("events-enabled", false)) {
            huntingEvent = new HuntingEvent(this);
        }

        // Created before the compatibility check but started only here, so when enabling stops
        // early it exists without having been started and onDisable still calls shutdown on it.
        playtimeManager.start();

        // Friedenszonen laden
        // Loaded after saveConfig, from the in-memory config.
        loadPeaceZones();

        // The placeholder expansion is registered only when that plugin is enabled at this point.
        if (Bukkit.getPluginManager().isPluginEnabled("PlaceholderAPI")) {
            new HeldenPlaceholder(this).register();
        }

        // ---- Registrierungen ----
        // GraveListener is given the manager directly and not the plugin, so graveManager has to
        // be created before this line.
        getServer().getPluginManager().registerEvents(new GraveListener(graveManager), this);
        // Registered regardless of any config switch.
        getServer().getPluginManager().registerEvents(new LifesaverListener(this), this);

        // Bukkit requires an outgoing channel to be registered before the plugin can send messages
        // on it.
        getServer().getMessenger().registerOutgoingPluginChannel(this, "BungeeCord");

        // ===== Listener registrieren =====
        PluginManager pm = getServer().getPluginManager();
        pm.registerEvents(joinListener, this);
        pm.registerEvents(deathListener, this);
        pm.registerEvents(spectatorBypassListener, this);
        pm.registerEvents(combatListener, this);
        pm.registerEvents(duelListener, this);
        pm.registerEvents(dummyListener, this);
        pm.registerEvents(quitListener, this);
        // === FancyNPCs optional anbinden ===
        try {
            // Throwable is caught rather than Exception because a missing dependency shows up as a
            // linkage error such as NoClassDefFoundError, which catch (Exception) would not catch.
            pm.registerEvents(new FancyNpcListener(this), this);
        } catch (Throwable ignored) {

            getLogger().warning("FancyNPCs nicht gefunden – Die Dummy-Funktion mit FancyNPCs ist deaktiviert.");
            getLogger().warning("Installiere das FancyNPCs-Plugin, wenn du NPCs als Dummys nutzen möchtest.");
        }
        pm.registerEvents(nametagListener, this);
        pm.registerEvents(teleporterListener, this);
        pm.registerEvents(combatCommandBlockListener, this);
        pm.registerEvents(playerJoinListener, this);

        pm.registerEvents(keepInventoryListener, this);
        pm.registerEvents(glowLogoutListener, this);
        pm.registerEvents(netheriteBlocker, this);
        pm.registerEvents(opgapBlocker, this);
        pm.registerEvents(totemBlocker, this);
        pm.registerEvents(mendingEnchantBlocker, this);
        pm.registerEvents(fireworkCrossbowBlocker, this);
        pm.registerEvents(fireworkUseBlocker, this);
        pm.registerEvents(punchEnchantBlocker, this);
        pm.registerEvents(gameplayRestrictionsListener, this);
        pm.registerEvents(dummyJoinListener, this);
        // Not stored in a field, so only the event system holds this blocker.
        pm.registerEvents(new CrystalBlocker(this), this);
        pm.registerEvents(new EventListener(this), this);
        // combat() returns the manager created above, so this line has to stay below
        // combatManager's construction.
        pm.registerEvents(new Death(this, combat()), this);

        pm.registerEvents(new AchievementListener(this), this);

        // ===== Commands registrieren =====
        // Lifesaver
        PluginCommand lifesaver = getCommand("lifesaver");
        // getCommand returns null when plugin.yml does not declare the command, so each
        // registration below checks for null and otherwise skips the command.
        if (lifesaver != null)
            lifesaver.setExecutor(new LifesaverCommand(this));

        // MCLC
        PluginCommand cmdmclc = getCommand("mclc");
        if (cmdmclc != null)
            cmdmclc.setExecutor(new MCLC());

        // ArmorLock Listener nur, wenn Manager aktiv
        if (armorLockManager != null) {
            // Registered only with a manager present, so its handlers never run while armorLock()
            // returns null.
            getServer().getPluginManager().registerEvents(armorLockListener, this);
        }

        // PluginHub Commands registrieren
        pluginHub = new PluginHUB(this);

        // pluginhub
        if (getCommand("pluginhub") != null) {
            getCommand("pluginhub").setExecutor(pluginHub);
            getCommand("pluginhub").setTabCompleter(pluginHub);
        }

        // phub KURZBEFEHL
        if (getCommand("phub") != null) {
            getCommand("phub").setExecutor(pluginHub);
            getCommand("phub").setTabCompleter(pluginHub);
        }

        // license
        if (getCommand("license") != null) {
            getCommand("license").setExecutor(pluginHub);
            getCommand("license").setTabCompleter(pluginHub);
        }

        PluginCommand lifestealerCommand = getCommand("lifestealer");
        if (lifestealerCommand != null) {
            // The same object handles execution and tab completion, and shares the LifestealerItem
            // created earlier.
            var exec = new LifestealerCommand(this, lifestealer);
            lifestealerCommand.setExecutor(exec);
            lifestealerCommand.setTabCompleter(exec);
        }
        // The listener is registered even when the lifestealer command is not declared.
        Bukkit.getPluginManager().registerEvents(
                new LifestealerListener(this, lifestealer), this);

        // Server-Icon aktualisieren
        ServerIcon serverIcon = new ServerIcon(this);
        // Applied once per enable.
        serverIcon.applyServerIcon();

        // Spawn-Scatter Listener registrieren
        pm.registerEvents(spawnScatterListener, this);

        if (benCarryOn != null) {
            getServer().getPluginManager().registerEvents(new CarryListener(benCarryOn), this);
            // Delay 0 and period 1 make the task run on every tick from the first one, 20 times
            // per second at normal speed; no handle is kept, and Bukkit cancels a plugin's tasks
            // when it is disabled.
            new CarryTask(benCarryOn).runTaskTimer(this, 0L, 1L); // jede Tick
        }

        // ===== Commands =====
        // /helden registrieren
        PluginCommand helden = getCommand("helden");
        if (helden != null) {
            var cmd = new HeldenCommand(this);
            helden.setExecutor(cmd);
            helden.setTabCompleter(cmd);
        }

        PluginCommand spielzeit = getCommand("spielzeit");
        if (spielzeit != null) {
            spielzeit.setExecutor(new PlaytimeCommand(this));
        }

        // Friedenszonen (per Config-Flag, Standard: false)
        if (getConfig().getBoolean("peacezones-enabled", false)) {
            // Created only when peacezones-enabled is true and shared by the command and the
            // listener. loadPeaceZones runs regardless of this flag, so isInPeaceZone can return
            // true while the flag is false.
            PeaceZoneManager pzm = new PeaceZoneManager(this);
            PluginCommand pzc = getCommand("friedenszone");
            if (pzc != null) {
                pzc.setExecutor(
                        new PeaceZoneCommand(this, pzm));
            }
            pm.registerEvents(
                    new PeaceZoneListener(this, pzm), this);
        }

        // EventCommand
        EventCommand eventCmd = new EventCommand(this);

        PluginCommand event = getCommand("event");
        if (event != null) {
            // One EventCommand instance is both executor and tab completer.
            event.setExecutor(eventCmd);
            event.setTabCompleter(eventCmd);
        }

        //Discord Command
        PluginCommand discord = getCommand("discord");
        if (discord != null) {
            // Stored in the field only when the command is declared; otherwise discordCommand
            // stays null.
            discordCommand = new DiscordCommand(this);
            discord.setExecutor(discordCommand);
        }

        // ---- Commands registrieren ----
        //Settings Command
        PluginCommand settings = getCommand("settings");
        if (settings != null)
            settings.setExecutor(new SettingsCommand(this));

        PluginCommand linked = getCommand("linkedheart");
        if (linked != null)
            linked.setExecutor(new LinkedHeartCommand(this));

        // /combat (mit Tab)
        PluginCommand combat = getCommand("combat");
        if (combat != null) {
            var cc = new CombatCommand(this);
            combat.setExecutor(cc);
            combat.setTabCompleter(cc);
        }

        // /duel (mit Tab)
        PluginCommand duel = getCommand("duel");
        if (duel != null) {
            var dc = new DuelCommand(this);
            duel.setExecutor(dc);
            duel.setTabCompleter(dc);
        }

        // Announce-Kommandos
        PluginCommand announce = getCommand("announce");
        if (announce != null) {
            announce.setExecutor(new AnnounceCommand());
        }
        PluginCommand bigannounce = getCommand("bigannounce");
        if (bigannounce != null) {
            bigannounce.setExecutor(new BigAnnounceCommand());
        }

        PluginCommand uuid = getCommand("uuid");
        if (uuid != null) {
            uuid.setExecutor(new UUIDCommand());
        }

        // ===== Loops/Manager starten (nach Initialisierung) =====
        combatManager.start();
        // The loops start only after every listener and command is registered: combat first, then
        // the hearts ticker, then the dummies.
        heartsService.startTicker();
        // Stopped in onDisable with stop().
        dummyManager.start();

        // Nametags: Start abhängig von Config + initiales Reapply
        boolean ntEnabled = getConfig().getBoolean("nametags.enabled", true);
        // Any error in the nametag setup is swallowed so the remaining steps of onEnable still
        // run.
        try {
            if (ntEnabled) {
                nametagManager.enable();
            } else {
                nametagManager.disable();
            }
            // Players already online, for example after a reload, get no join event, so their
            // nametags are applied here.
            nametagManager.reapplyAllOnline();
        } catch (Throwable ignored) {
        }

        // Nach dem Start: Spectator-Bypass-Flag auf alle aktuell Online-Spieler anwenden (Reload-sicher)
        try {
            // The inner try keeps one failing player from stopping the loop for the rest; the
            // outer try covers the iteration itself.
            getServer().getOnlinePlayers().forEach(p -> {
                try {
                    if (spectatorBypassManager.hasBypassFlag(p)) {
                        spectatorBypassManager.apply(p);
                    }
                } catch (Throwable ignored) {
                }
            });
        } catch (Throwable ignored) {
        }

        // ---- Abschluss ----
        getLogger().info("======================================");
        getLogger().info("  Helden Plugin v" + getDescription().getVersion());
        getLogger().info("  Developed by: " + String.join(", ", getDescription().getAuthors()));
        getLogger().info("  Status: Enabled ✓");
        // Computed once and reused in the warning below.
        String premiumLine = buildPremiumStatusLine();
        getLogger().info("  Premium: " + premiumLine);
        getLogger().info("======================================");

        // Only printed without premium; the status line tells which reason was reported.
        if (!Boot.isPremium()) {
            getLogger().warning("Premium ist nicht aktiv: " + premiumLine);
            getLogger().warning("Trage einen gültigen Key unter 'master-key' in der config.yml ein.");
        }

        // Relive
        Relive relive = new Relive(this);
        // The Relive object is created even when no relive command is declared.
        PluginCommand reliveCmd = getCommand("relive");
        if (reliveCmd != null) {
            reliveCmd.setExecutor(relive);
        }

    }

    /**
     * Plugin deaktivieren.
     *
     * - Health-Ticker wird bei Shutdown sauber gestoppt.
     * - Persistenz für LivesStore und LinkedHeartStore wird blockierend gespeichert,
     *   damit beim Shutdown keine Daten verloren gehen.
     */
    @Override
    public void onDisable () {

        // Each step checks for null because onDisable can follow an onEnable that returned at the
        // compatibility check or failed partway.
        if (heldenBossBar != null) {
            heldenBossBar.stop();
        }
        if (index != null) {
            index.stop();
        }
        // Clearing the handle after cancelling keeps a second pass from cancelling the task again.
        if (premiumPlayerLimitTask != null) {
            premiumPlayerLimitTask.cancel();
            premiumPlayerLimitTask = null;
        }

        if (texturePackForce != null) {
            texturePackForce.stop();
        }

        // Nur Ticker stoppen. Anwenden/entfernen übernimmt der HeartsService.
        if (heartsService != null) {
            heartsService.stopTicker();
        }
        if (combatManager != null) {
            // Shut down before the stores are saved.
            combatManager.shutdown();
        }
        if (dummyManager != null) {
            dummyManager.stop();
        }
        if (joinProtectionManager != null) {
            joinProtectionManager.stop();
        }
        if (discordLogger != null) {
            discordLogger.shutdown();
        }
        if (armorLockManager != null) {
            armorLockManager.shutdown();
            // Safe to call without its own check only because the GUI is always created together
            // with the manager.
            armorLockGUI.stop();
        }
        if (playtimeManager != null) {
            playtimeManager.shutdown();
        }
        // Nametags
        try {
            if (nametagManager != null)
                nametags().enable();
        } catch (Throwable ignored) {
        }

        // The stores are flushed after the tickers and managers above have been stopped.
        // LivesStore persistieren (blockierend, um Shutdown-Datenverlust zu vermeiden)
        if (livesStore != null)
            livesStore.saveNow();
        // LinkedHeartStore persistieren (blockierend, um Shutdown-Datenverlust zu vermeiden)
        if (linkedHeartStore != null)
            linkedHeartStore.saveNow();

        // Backpack data speichern
        if (backpackItem != null) {
            // Saved after the lives and linked-heart stores.
            backpackItem.saveBackpacks();
        }

        // Laufende Countdowns stoppen
        // Errors while stopping countdowns are swallowed so the remaining shutdown steps still
        // run.
        try {
            // Inside its own try so a failure here still lets the final shutdown steps run.
            if (countdownManager != null) {
                countdownManager.stop();
            }
        } catch (Throwable ignored) {
            // Ignoriere Fehler beim Stoppen von Manager
        }
        //Stop Glowing
        glowManager = null;
        // Runs last, after all data has been saved.
        Boot.shutdown(this);
        getLogger().info("======================================");
        getLogger().info("  Helden Plugin Disabled X");
        getLogger().info("======================================");

    }

    // ====== PEACE ZONE Methode ======
    public void loadPeaceZones () {
        // Clearing first means a second call replaces the zones instead of adding duplicates.
        peaceZones.clear();

        // Without a peacezones section the list stays empty and isInPeaceZone always returns
        // false.
        if (getConfig().isConfigurationSection("peacezones")) {
            // getKeys(false) returns only the direct children, and each child is read as one zone.
            for (String key : getConfig().getConfigurationSection("peacezones").getKeys(false)) {
                ConfigurationSection section = getConfig()
                        .getConfigurationSection("peacezones." + key);
                // A child that is a plain value rather than a section is skipped.
                if (section == null)
                    continue;

                // Missing values fall back as follows: the name to the section key, enabled to
                // true, world to "world", every coordinate to 0 except y2, which is 256. A zone
                // that lists only its x and z corners therefore gets y1 0 and y2 256.
                PeaceZone zone = new PeaceZone(
                        section.getString("name", key),
                        section.getBoolean("enabled", true),
                        section.getString("world", "world"),
                        section.getInt("x1", 0),
                        section.getInt("y1", 0),
                        section.getInt("z1", 0),
                        section.getInt("x2", 0),
                        section.getInt("y2", 256),
                        section.getInt("z2", 0));

                // Zones are kept in config order, which is the order isInPeaceZone checks them.
                peaceZones.add(zone);
            }
        }
    }

    // ====== Accessors ======
    /**
     * Lives-Store (persistente Lebenswerte der Spieler).
     */
    public LivesStore lives () {
        // Null before onEnable creates the store and when enabling stopped at the compatibility
        // check.
        return livesStore;
    }

    /**
     * Herzen-Service (Ticker, Anzeigen).
     */
    public HeartsService hearts () {
        return heartsService;
    }

    /**
     * Linked-Heart-Store.
     */
    public LinkedHeartStore linkedHearts () {
        return linkedHeartStore;
    }

    /**
     * Revive-GUI.
     */
    public ReviveGUI reviveGui () {
        return reviveGUI;
    }

    /**
     * Spectator-Bypass (Ausnahme-Regeln).
     */
    public SpectatorBypassManager spectatorBypass () {
        return spectatorBypassManager;
    }

    /**
     * Combat-Manager (Combat-Tag, Timer).
     */
    public CombatManager combat () {
        // Null if enabling stopped at the compatibility check; the Death listener gets this value
        // during onEnable.
        return combatManager;
    }

    /**
     * Duel-Manager (aktive Duelle).
     */
    public DuelManager duels () {
        return duelManager;
    }

    /**
     * Dummy-Manager (Plugin-Dummies).
     */
    public DummyManager dummies () {
        return dummyManager;
    }

    /** Nametag-Manager. */
    public NametagManager nametags () {
        return nametagManager;
    }

    /** ArmorLockManager (Armor-Lock-Logik). */
    public ArmorLockManager armorLock () {
        // Null whenever armorlock.enabled was false at enable time.
        return armorLockManager;
    }

    /**
     * SettingsManager.
     */
    public SettingsManager settingsManager () {
        // Created before the compatibility check, so it is set even when enabling stopped early.
        return settingsManager;
    }

    /**
     * Countdown-Manager.
     */
    public CountdownManager countdown () {
        return countdownManager;

    }

    public GlowManager glow () {
        // Returns null after onDisable has cleared the field.
        return glowManager;
    }

    public NetheriteBlocker netheriteBlocker () {
        return netheriteBlocker;
    }

    public OpgapBlocker opgapBlocker () {
        return opgapBlocker;
    }

    public TotemBlocker totemBlocker () {
        return totemBlocker;
    }

    public DiscordLogger discord () {
        // Set during config setup, before the compatibility check.
        return discordLogger;
    }

    public GraveManager getGraves () {
        return graveManager;
    }

    public BackpackItem backpackItem () {
        return backpackItem;
    }

    public GrablingHook grablingHook () {
        return grablingHook;
    }

    /**
     * LivesStore getter
     */
    public LivesStore getLivesStore () {
        // Returns the same object as lives().
        return livesStore;
    }

    public JoinProtectionManager joinProtection () {
        return joinProtectionManager;
    }

    /**
     * Returns the same object as joinProtection().
     */
    public JoinProtectionManager getJoinProtectionManager () {
        return joinProtectionManager;
    }

    /**
     * EventManager-Getter
     */
    public EventManager getEventManager () {
        return eventManager;
    }

    public PlaytimeManager playtime () {
        // Created before the compatibility check, so it is set even when enabling stopped early.
        return playtimeManager;
    }

    public HeldenBossBar getHeldenBossBar () {
        return heldenBossBar;
    }

    public PremiumManager getPremiumManager () {
        // Delegates to Boot and can return null; buildPremiumStatusLine checks for that.
        return Boot.getPremiumManager();
    }

    public void debug (String msg) {
        // Reads the flag on every call, so a change to debugmode in the loaded config takes effect
        // immediately.
        if (getConfig().getBoolean("debugmode", false)) {
            getLogger().info("[DEBUG] " + msg);
        }
    }

    // WELTGRENZEN-Helfer
    /**
     * Liest radius für /randomteleport aus config. Negative Werte = 0
     */
    public int randomTeleportRadius () {
        // Negative values are clamped: -100 gives 0, and a missing key gives 5000.
        return Math.max(0, getConfig().getInt("randomTeleport.radius", 5000));
    }

    public boolean isLinkedHeartEnabled () {
        return getConfig().getBoolean("linkedheart.enabled", true);
    }

    /**
     * Prüft, ob sich ein Ort innerhalb einer definierten Friedenszone befindet
     * Returns false when no zones are loaded. It returns on the first zone that contains the
     * location.
     */
    public boolean isInPeaceZone (Location loc) {
        // Returns on the first zone whose contains accepts the location; the enabled flag is only
        // handed to PeaceZone, so whether a disabled zone matches depends on contains.
        for (PeaceZone zone : peaceZones) {
            if (zone.contains(loc)) {
                return true;
            }
        }
        return false;
    }

    private String buildPremiumStatusLine () {
        PremiumManager pm = Boot.getPremiumManager();

        // Without premium the reason comes from the manager when one exists, otherwise a fixed
        // fallback text is used.
        if (!Boot.isPremium()) {
            String reason = pm != null
                    ? translatePremiumReason(pm.getLastReason())
                    : "Kein Key konfiguriert";
            return "Inaktiv (" + reason + ")";
        }

        // Premium reported without a manager cannot be described further.
        if (pm == null) {
            return "Inaktiv (unbekannter Fehler)";
        }

        if (!pm.isTempKey()) {
            return "Aktiv (Dauerhaft)";
        }

        // When the manager reports no remaining time, the expiry timestamp is used instead to work
        // out the remaining time.
        long remainingMs = pm.getTempKeyRemainingMillis();
        if (remainingMs <= 0) {
            long expiresAt = pm.getTempKeyExpiresAt();
            // An expiry of zero or less counts as unknown, so only the plain temp-key text is
            // returned.
            if (expiresAt <= 0) {
                return "Aktiv (Temp-Key)";
            }

            // Werte unter 10^12 gelten als Sekunden, sonst als Millisekunden
            long expiresAtMs = expiresAt > 1_000_000_000_000L ? expiresAt : expiresAt * 1000L;
            // The threshold test is strictly greater than: 2_000_000_000 is read as seconds and
            // becomes 2_000_000_000_000 ms, while exactly 1_000_000_000_000 is also multiplied by
            // 1000.
            remainingMs = expiresAtMs - System.currentTimeMillis();
        }

        // This is reached either with the manager's own remaining time or with the one computed
        // from the expiry timestamp.
        if (remainingMs <= 0) {
            return "Aktiv (Temp-Key, abgelaufen)";
        }

        // formatPremiumDuration shows at most days, hours and minutes, so seconds are dropped.
        return "Aktiv (Temp-Key, läuft ab in: " + formatPremiumDuration(remainingMs) + ")";
    }

    private String translatePremiumReason (String reason) {
        // A null, empty or whitespace-only reason is treated as no key configured.
        if (reason == null || reason.isBlank()) {
            return "Kein Key konfiguriert";
        }

        // The reason is upper-cased and trimmed, so " key_expired " matches KEY_EXPIRED; the
        // checks after the switch use the untrimmed lower-case text.
        switch (reason.toUpperCase(Locale.ROOT).trim()) {
        case "OK":
            return "OK";
        // Three spellings of the same missing-key message are accepted.
        case "MASTER_KEY FEHLT":
        case "MASTER-KEY FEHLT":
        case "MASTER-KEY FEHLT.":
            return "Kein Key in der config.yml eingetragen";
        case "KEY_NOT_FOUND":
            return "Key nicht gefunden – bitte Key prüfen";
        case "KEY_EXPIRED":
            return "Temp-Key ist abgelaufen";
        case "KEY_DISABLED":
            return "Key wurde deaktiviert";
        case "KEY_BLOCKED":
            return "Key ist gesperrt";
        case "KEY_NOT_CHECKED_IN":
            return "Key ist nicht eingecheckt";
        case "SERVER_BLOCKED":
            return "Dieser Server ist gesperrt";
        case "KEY_ALREADY_IN_USE":
            return "Key wird bereits auf einem anderen Server genutzt";
        case "ADDON_NOT_ALLOWED":
            return "Addon-Zugriff verweigert";
        case "INVALID_REQUEST":
            return "Ungültige Anfrage an den Keyserver";
        case "PREMIUM_MANAGER_UNAVAILABLE":
            return "Premium-System nicht verfügbar";
        // Unmatched reasons fall through to the substring and prefix checks below.
        default:
            break;
        }

        // Catches longer messages that only contain the missing-key wording somewhere inside them.
        if (reason.toLowerCase(Locale.ROOT).contains("master-key fehlt")
                || reason.toLowerCase(Locale.ROOT).contains("master_key")) {
            return "Kein Key in der config.yml eingetragen";
        }

        // Needs a space after "http", so "HTTP 503" matches and is shown as "Keyserver nicht
        // erreichbar (HTTP 503)" with the original text kept.
        if (reason.toLowerCase(Locale.ROOT).startsWith("http ")) {
            return "Keyserver nicht erreichbar (" + reason + ")";
        }

        if (reason.toLowerCase(Locale.ROOT).startsWith("keyserver fehler")) {
            return "Keyserver nicht erreichbar";
        }

        // Any other reason is shown unchanged.
        return reason;
    }

    private String formatPremiumDuration (long millis) {
        // Integer division truncates: 90_061_000 ms gives 90061 s, which is 1 day with 3661 s
        // left, so 1 h and 1 m, and the result is "1d 1h 1m".
        long seconds = millis / 1000L;
        long days = seconds / 86400L;
        long hours = (seconds % 86400L) / 3600L;
        long minutes = (seconds % 3600L) / 60L;

        // Once days are present, hours and minutes are always printed, even when they are zero.
        if (days > 0) {
            return days + "d " + hours + "h " + minutes + "m";
        }
        if (hours > 0) {
            return hours + "h " + minutes + "m";
        }
        // Anything under a minute, such as 59_000 ms, prints as "0m".
        return minutes + "m";
    }

    private void logTexturepackSetupWarning () {
        // No default for texturepack.host is registered in this class, so the fallback is used
        // whenever the key is missing.
        String host = getConfig().getString("texturepack.host", "example.com");
        int port = getConfig().getInt("texturepack.port", 8080);
        String serverIp = resolveServerIpForLogs();

        getLogger().warning(
                "Texturepack-Hinweis: Um Helden korrekt zu spielen, musst du das Texturepack sauber aufsetzen.");
        getLogger().warning(
                "Gehe in die Config unter texturepack und setze bei port einen freien Port, z.B. " + port + ".");
        getLogger().warning(
                "Setze bei host deine Server-Domain oder IP, aktuell: " + host + " (Server-IP: " + serverIp + ").");
    }

    private String resolveServerIpForLogs () {
        // Bukkit.getIp returns the server-ip setting, which is blank when unset; in that case the
        // local host address is used instead.
        String configuredIp = Bukkit.getIp();
        if (configuredIp != null && !configuredIp.isBlank()) {
            return configuredIp;
        }

        try {
            // getLocalHost can fail on hosts whose own name doesn't resolve; any failure yields
            // the text "unbekannt".
            return InetAddress.getLocalHost().getHostAddress();
        } catch (Exception ignored) {
            return "unbekannt";
        }
    }

    private void writeRuntimeDocumentationFiles () {
        // The file sits in the plugin's data folder next to config.yml.
        Path target = this.getDataFolder().toPath().resolve("PREMIUM_FEATURES.md");
        // The trailing empty element makes the joined text end with a newline.
        String content = String.join(
                "\n",
                "# MinecraftHelden Premium Features",
                "",
                "Diese Datei wird beim Plugin-Start automatisch erzeugt.",
                "Sie erklaert die Premium-Features LinkedHeart, Lifesaver und Lifestealer kurz fuer Serverteams.",
                "",
                "## LinkedHeart",
                "- Aktivierung: linkedheart.enabled",
                "- Verbindet zwei Spieler dauerhaft miteinander.",
                "- Fällt ein Spieler auf 0 Herzen, kann der verlinkte Partner ihn einmalig wiederbeleben.",
                "- Die Daten liegen in linkedhearts.yml.",
                "",
                "## Lifesaver",
                "- Aktivierung: lifesaver-enabled",
                "- Das Item verhindert einen Herzverlust genau einmal und verbraucht sich danach.",
                "- Ausgabe ueber /lifesaver give <player>.",
                "",
                "## Lifestealer",
                "- Aktivierung: lifestealer-enabled",
                "- Spezialitem fuer Events oder Rewards.",
                "- Ausgabe ueber /lifestealer give <player>.",
                "- Das Verhalten wird ueber Listener und Item-Metadaten im Plugin gesteuert.",
                "",
                "## Hinweis",
                "- KEYSERVER_INTEGRATION.md wird absichtlich nicht beim Plugin-Start erzeugt.",
                "- Diese Datei bleibt eine Entwicklungsdokumentation im Projekt und keine Runtime-Datei im Pluginordner.",
                "");

        try {
            // createDirectories does nothing when the folder already exists.
            Files.createDirectories(target.getParent());
            // writeString creates the file or truncates an existing one and writes UTF-8, so
            // earlier content is always replaced.
            Files.writeString(target, content);
        } catch (IOException ex) {
            // A write failure is only logged; enabling continues.
            getLogger().warning("Konnte PREMIUM_FEATURES.md nicht schreiben: " + ex.getMessage());
        }
    }
}
