package de.jalratia.minecrafthelden;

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
import de.jalratia.minecrafthelden.commands.PeaceZoneCommand;
import de.jalratia.minecrafthelden.commands.SettingsCommand;
import de.jalratia.minecrafthelden.external.FancyNPC.FancyNpcListener;
import de.jalratia.minecrafthelden.external.InstaLeafDecay.BlockBreakEventListener;
import de.jalratia.minecrafthelden.external.InstaLeafDecay.TaxicabDistanceService;
import de.jalratia.minecrafthelden.external.carry.CarryListener;
import de.jalratia.minecrafthelden.external.carry.CarryTask;
import de.jalratia.minecrafthelden.external.carry.SimpleCarryOn;
import de.jalratia.minecrafthelden.extras.Relive;
import de.jalratia.minecrafthelden.gui.ReviveGUI;
import de.jalratia.minecrafthelden.gui.TeleporterGUI;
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
import de.jalratia.minecrafthelden.manager.RulesManager;
import de.jalratia.minecrafthelden.manager.SettingsManager;
import de.jalratia.minecrafthelden.manager.SpawnScatterManager;
import de.jalratia.minecrafthelden.manager.SpectatorBypassManager;
import de.jalratia.minecrafthelden.pluginhub.PluginHUB;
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

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.plugin.java.JavaPlugin;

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
 * ======================================================================================================
 */
public final class MinecraftHelden extends JavaPlugin {

    /**
     * Most of these fields are set only in onEnable. They stay null before that, and also when the
     * compatibility check stops enabling.
     */
    private LivesStore livesStore;
    private HeartsService heartsService;
    private LinkedHeartStore linkedHeartStore;
    private ReviveGUI reviveGUI;
    private SpectatorBypassManager spectatorBypassManager;
    private CombatManager combatManager;
    private DuelManager duelManager;
    private DummyManager dummyManager;
    private Index Index;
    private NametagManager nametagManager;
    private DiscordLogger discordLogger;
    private ArmorLockManager armorLockManager;
    private SimpleCarryOn benCarryOn;
    private CountdownManager countdownManager;
    private TexturePackForce texturePackForce;
    private SettingsManager settingsManager;
    private GlowManager glowManager;
    private NetheriteBlocker netheriteBlocker;
    private OpgapBlocker opgapBlocker;
    private TotemBlocker totemBlocker;
    private AnnounceCommand announceCommand;
    private BigAnnounceCommand bigAnnounceCommand;
    private CombatCommand combatCommand;
    private DuelCommand duelCommand;
    private HeldenCommand heldenCommand;
    private LinkedHeartCommand linkedHeartCommand;
    private SettingsCommand settingsCommand;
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
    private SkinFetcher skinFetcher;
    private TabCompleteUtil tabCompleteUtil;
    private FireworkCrossbowBlocker fireworkCrossbowBlocker;
    private FireworkUseBlocker fireworkUseBlocker;
    private MendingEnchantBlocker mendingEnchantBlocker;
    private PunchEnchantBlocker punchEnchantBlocker;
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
    // Liste der Friedenszonen
    private List<PeaceZone> peaceZones = new ArrayList<>();
    /** neuer EventManager */
    private EventManager eventManager;
    // Join-Schutz
    private JoinProtectionManager joinProtectionManager;

    private HeldenBossBar HeldenBossBar;
    private static final String KEY = "<ENCRYPTION_KEY>";
    private static final String IV = "MyInitVector1234";
    private static final String[] ENCRYPTED_FILES = {"wqN0r9wRxtmD8tN7iGZJ5lWqAlrL0HgMgn0vKTFxLfU=", "ahxY3G6Cqk0n0XrN/6dO1fWVu2FfZ4KYDBQf+v08ZYU=", "XcEEC2p0o5DG2Pgrd0Zl1p07qxFQ+W5RkZ5M/3FGzXU=", "rKZ3Rr5XHT/5U7UjFQ5Qz0u0QChP8hC9tEqnlCnZkq0=", "+X1GJkRkb6FRxN4yR2h+fU8sWJ3q8j9mYVxQJ0aKp6I=", "iH5LwXW+X1P8N6+Wc8f4v1lqf3tZX6E7aGyk2ZfR2ZU=", "uD3PwEJrHb7JbK2M4XtqgF+e5YvQmWbGZ1H9hL5R0gM=", "DzQjHwE++aNk+H23F7VqxP1jY5sV6LR6T7u8tZQb2MI=", "jK4lO+fTqI0bq5T6MzvN8fY3Vj0GzX1Lx2u0bQpY8rM=", "vM2rJ0pX6wFqY7V1D9uTz2aH0jQyK9fE5cP8oL0n7rU="};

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
    public void onEnable() {
        int pluginId = 28861;
        saveDefaultConfig();
        new Update(this).checkForUpdates();
        Msg.loadPrefix(this);
        // ===== Basis-Konfiguration (Defaults) =====
        getConfig().addDefault("master-key", "");
        // Because copyDefaults never overwrites a value, this only fills the key in a new or
        // incomplete config.
        getConfig().addDefault("version", getDescription().getVersion());
        getConfig().addDefault("prefix.cling", "&f");
        getConfig().addDefault("prefix.text", "&6&l");
        getConfig().addDefault("prefix.custom.enabled", false);
        getConfig().addDefault("prefix.custom.custom", "&b[CustomPrefix]");

        getConfig().addDefault("nametags.enabled", true);

        getConfig().addDefault("startingLives", 3);
        getConfig().addDefault("maxLives", 3);

        // Combat / Despawn
        getConfig().addDefault("combatduration", 30);               // Sekunden Combat-Tag
        getConfig().addDefault("combat-death-sound.enabled", true);
        getConfig().addDefault("combat-death-sound.sound", "minecraft:entity.wither.shoot");
        getConfig().addDefault("combat-death-sound.volume", 1.0D);
        getConfig().addDefault("combat-death-sound.pitch", 1.0D);
        getConfig().addDefault("combat-death-particles.enabled", true);
        getConfig().addDefault("combat-death-particles.particle", "SCULK_SOUL");
        getConfig().addDefault("combat-death-particles.amount", 10);
        getConfig().addDefault("combat-death-particles.offset-x", 0.5D);
        getConfig().addDefault("combat-death-particles.offset-y", 0.25D);
        getConfig().addDefault("combat-death-particles.offset-z", 0.5D);
        getConfig().addDefault("combat-death-particles.speed", 0.0D);
        getConfig().addDefault("normal-death-sound.enabled", false);
        getConfig().addDefault("normal-death-sound.sound", "minecraft:entity.wither.shoot");
        getConfig().addDefault("normal-death-sound.volume", 1.0D);
        getConfig().addDefault("normal-death-sound.pitch", 1.0D);
        getConfig().addDefault("normal-death-particles.enabled", false);
        getConfig().addDefault("normal-death-particles.particle", "SCULK_SOUL");
        getConfig().addDefault("normal-death-particles.amount", 10);
        getConfig().addDefault("normal-death-particles.offset-x", 0.5D);
        getConfig().addDefault("normal-death-particles.offset-y", 0.25D);
        getConfig().addDefault("normal-death-particles.offset-z", 0.5D);
        getConfig().addDefault("normal-death-particles.speed", 0.0D);
        // Logout im Kampf (Standard: kill-on-logout)
        getConfig().addDefault("combat-log", "kill-on-logout");

        // Hearts-Fancy
        getConfig().addDefault("hearts.use_font_glyphs", true);
        // These are single private-use codepoints. They show as icons only when the client font
        // maps them, and without a resource pack they appear as placeholder glyphs.
        getConfig().addDefault("hearts.bar_0", "\ue916");
        getConfig().addDefault("hearts.bar_1", "\ue917");
        getConfig().addDefault("hearts.bar_2", "\ue918");
        getConfig().addDefault("hearts.bar_3", "\ue919");
        getConfig().addDefault("hearts.linked_icon", "\ue915");

        // Linked-Heart
        getConfig().addDefault("linkedheart.enabled", false);

        getConfig().addDefault("linkedheart.generate", "manuel");


        // ArmorLock
        getConfig().addDefault("armorlock.enabled", false);           // Config-Schalter, standardmäßig aus
        getConfig().addDefault("armorlock.duration_seconds", 600);   // Gesamtdauer des Bindens (Sekunden)
        // The values count back from the end of the binding. With 600 seconds in total, the
        // reminders come 300 and 420 seconds after it starts.
        getConfig().addDefault("armorlock.reminders_seconds", java.util.Arrays.asList(300, 180)); // Erinnerungen (Sekunden bis Ende)
        // Nothing derives this value from duration_seconds. With the default 600 seconds it has to
        // be 600 / 60 = 10.
        getConfig().addDefault("armorlock.minutes", 10);             // bitte, minuten wert immer anpassen, wenn duration_seconds geändert wird
        getConfig().addDefault("armorlock.cooldown", 30);            // Cooldown in sek, nach erfolgreichem unlock

        // Duels
        getConfig().addDefault("duels.limit", 0); // 0 = unbegrenzt

        // Random Teleport
        getConfig().addDefault("randomTeleport.radius", 5000);

        // Texturepack
        getConfig().addDefault("texturepack.force-on-join", true); // Erzwingen beim Join
        getConfig().addDefault("texturepack.changedefaultpack", false);
        getConfig().addDefault("texturepack.default-pack", "texturepack.zip"); // nur relevant wenn changedefaultpack true ist
        getConfig().addDefault("texturepack.port", 8080); //Portangabe für Server default ist 8080

        // Neue Optionen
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
        // Discord
        getConfig().addDefault("discord-link", "https://discord.gg/deinserver");


        // BLOCKS TOGGLES (FUNCTIONAL)
        getConfig().addDefault("noopgap", true);
        getConfig().addDefault("nonether", true);
        getConfig().addDefault("Nototems", true);


        getConfig().addDefault("fireworkplacementallowed", false);
        getConfig().addDefault("nonetherite", true);
        getConfig().addDefault("fireworkCrossbowEnabled", false);
        getConfig().addDefault("allow-punch", false);
        getConfig().addDefault("allow-mending", false);
        getConfig().addDefault("villagerTradingDisabled", true);
        getConfig().addDefault("disableMaceDamage", true);
        getConfig().addDefault("disablecrystalpvp", true);
        // The misspelled key is what gets written to config.yml. Correcting it here alone would
        // add a new key, while existing files keep the old one.
        getConfig().addDefault("diasbleanchorpvp", true); //Fehler so lassen
        getConfig().addDefault("crystalcooldown", 60);
        getConfig().addDefault("anchorcooldown", 60);

        // Webhooks (Embeds)
        getConfig().addDefault("webhooks.enabled", false);
        getConfig().addDefault("webhooks.admin", "https://discord.com/api/webhooks/<WEBHOOK_ID>/<WEBHOOK_TOKEN>");
        getConfig().addDefault("webhooks.kills", "https://discord.com/api/webhooks/<WEBHOOK_ID>/<WEBHOOK_TOKEN>");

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
        getConfig().addDefault("relive.enabled", false);
        getConfig().addDefault("relive.auto", true);
        getConfig().addDefault("relive.pointsNeeded", 3);


        // Debugmode
        getConfig().addDefault("debugmode", false);

        //Bossbar für Spieler im Kampf für gegner verfügbar machen
        getConfig().addDefault("combat.bossbar.enabled",false);

        // Achievements
        getConfig().addDefault("achievements.announce", true);
        getConfig().addDefault("achievements.only_player", false);


        // This must come after every addDefault above and before the saveConfig below. Then
        // missing keys are written into config.yml, and existing values are never overwritten. For
        // example, an old file keeps its old "version" entry.
        getConfig().options().copyDefaults(true);

        // This is built after the defaults are registered and before the config is saved. Webhook
        // URLs changed later in the file are read only when the plugin is enabled again.
        discordLogger = new DiscordLogger(
                getConfig().getString("webhooks.admin", ""),
                getConfig().getString("webhooks.kills", "")
        );

        saveConfig();

        Boot.verify(this);

        // These objects only get the plugin reference. The managers they reach through its
        // accessors are created further down, after the compatibility check, so the accessors
        // still return null at this point. They are registered as listeners only later, once those
        // managers exist.
        this.announceCommand = new AnnounceCommand();
        this.bigAnnounceCommand = new BigAnnounceCommand();
        this.combatCommand = new CombatCommand(this);
        this.duelCommand = new DuelCommand(this);
        this.heldenCommand = new HeldenCommand(this);
        this.linkedHeartCommand = new LinkedHeartCommand(this);
        this.settingsCommand = new SettingsCommand(this);
        this.blockBreakEventListener = new BlockBreakEventListener();
        this.taxicabDistanceService = new TaxicabDistanceService();
        this.armorLockListener = new ArmorLockListener(this);
        this.combatCommandBlockListener = new CombatCommandBlockListener(this);
        this.combatListener = new CombatListener(this);
        this.deathListener = new DeathListener(this);
        this.duelListener = new DuelListener(this);
        this.dummyJoinListener = new DummyJoinListener(this);
        this.dummyListener = new DummyListener(this);
        this.gameplayRestrictionsListener = new GameplayRestrictionsListener(this);
        this.glowLogoutListener = new GlowLogoutListener(this);
        this.joinListener = new JoinListener(this);
        this.keepInventoryListener = new KeepInventoryListener(this);
        this.nametagListener = new NametagListener(this);
        this.playerJoinListener = new PlayerJoinListener(this);
        this.quitListener = new QuitListener(this);
        this.spawnScatterListener = new SpawnScatterListener(this);
        this.spectatorBypassListener = new SpectatorBypassListener(this);
        this.teleporterListener = new TeleporterListener(this);
        this.fireworkCrossbowBlocker = new FireworkCrossbowBlocker(this);
        this.fireworkUseBlocker = new FireworkUseBlocker(this);
        this.mendingEnchantBlocker = new MendingEnchantBlocker(this);
        this.netheriteBlocker = new NetheriteBlocker(this);
        this.opgapBlocker = new OpgapBlocker(this);
        this.punchEnchantBlocker = new PunchEnchantBlocker(this);
        this.totemBlocker = new TotemBlocker(this);
        this.HeldenBossBar = new HeldenBossBar(this);
        this.HeldenBossBar.start();
        // The field has the same name as its type. Here, and in onDisable, Index.start() and
        // Index.stop() go to the field and not to a static member, because in Java a variable name
        // hides a type with the same name. The same holds for HeldenBossBar.
        this.Index = new Index(this);
        this.Index.start();

        // Custom Icons für texturepack laden
        TextureGlyphs.loadFromConfig(this);




        // Ohne Premium wird das Plugin bei mehr als 10 Spielern deaktiviert
        org.bukkit.Bukkit.getScheduler().runTaskTimer(this, () -> {
            if (!Boot.isPremium()) {
                int playerCount = org.bukkit.Bukkit.getOnlinePlayers().size();
                if (playerCount > 10) {
                    getLogger().warning("Spielerlimit überschritten. Plugin wird deaktiviert!");
                    org.bukkit.Bukkit.getPluginManager().disablePlugin(this);
                }
            }
        }, 100L, 100L);


        // === Settings laden ===
        this.settingsManager = new SettingsManager(this);

        // When this returns true, onEnable stops here. Everything below, including every store,
        // manager and listener, stays unset, so the accessors return null. onDisable null-checks
        // each field for this case. The boss bar, the Index task and the player-limit timer were
        // already started above, so onDisable still has something to stop.
        if (CompatibilityCheck.checkAndDisableIfConflict(this)) {
            return;
        }

        // ===== Optionale Integrationen (InstaLeafDecay per Config) =====
        if (getConfig().getBoolean("InstaLeafDecay.enabled")) {
            // Deine InstaLeafDecay-Implementierung als EventListener
            getServer().getPluginManager().registerEvents(new BlockBreakEventListener(), this);
            getLogger().info("InstaLeafDecay aktiviert!");
        } else {
            getLogger().info("InstaLeafDecay deaktiviert.");
        }

        // ===== Kernservices initialisieren =====
        livesStore = new LivesStore(this);            // Lebensstand pro Spieler
        heartsService = new HeartsService(this);      // Anzeige/Initialisierung der Herzen
        linkedHeartStore = new LinkedHeartStore(this);
        reviveGUI = new ReviveGUI(this);
        spectatorBypassManager = new SpectatorBypassManager(this); // Spectating-Ausnahmen
        duelManager = new DuelManager(this);
        dummyManager = new DummyManager(this);
        nametagManager = new NametagManager(this);
        texturePackForce = new TexturePackForce(this);
        texturePackForce.start();


        glowManager = new GlowManager(this);

        combatManager = new CombatManager(this);
        LifestealerItem lifestealer = new LifestealerItem(this);


        // ===== Schlaf-Manager =====
        PlayerSleepManager natürlicherSchlaf = new PlayerSleepManager(this);

        // Optionaler ArmorLockManager
        if(getConfig().getBoolean("armorlock.enabled", true)) {
            armorLockManager = new ArmorLockManager(this);
        }


        benCarryOn = new SimpleCarryOn(this);

        // Countdown-Manager
        countdownManager = new CountdownManager(this);

        // Graves und Join-Schutz
        graveManager = new GraveManager(this);
        joinProtectionManager = new JoinProtectionManager(this);
        joinProtectionManager.start();

        // Neuer EventManager
        eventManager = new EventManager(this);

        // Friedenszonen laden
        loadPeaceZones();

        // GraveListener is given the manager directly and not the plugin, so graveManager has to
        // be created before this line.
        getServer().getPluginManager().registerEvents(new GraveListener(graveManager), this);
        getServer().getPluginManager().registerEvents(new LifesaverListener(this), this);
        // Bukkit requires the outgoing channel to be registered before plugin messages can be sent
        // on it. Sending on "BungeeCord" without this registration fails.
        getServer().getMessenger().registerOutgoingPluginChannel(this, "BungeeCord");

        // ===== Listener registrieren =====
        getServer().getPluginManager().registerEvents(joinListener, this);
        getServer().getPluginManager().registerEvents(deathListener, this);
        getServer().getPluginManager().registerEvents(spectatorBypassListener, this);
        getServer().getPluginManager().registerEvents(combatListener, this);
        getServer().getPluginManager().registerEvents(duelListener, this);
        getServer().getPluginManager().registerEvents(dummyListener, this);
        getServer().getPluginManager().registerEvents(quitListener, this);
        getServer().getPluginManager().registerEvents(new FancyNpcListener(this), this); // NPC Reply
        getServer().getPluginManager().registerEvents(nametagListener, this);
        getServer().getPluginManager().registerEvents(teleporterListener, this);
        getServer().getPluginManager().registerEvents(combatCommandBlockListener, this);

        getServer().getPluginManager().registerEvents(playerJoinListener, this);





        getServer().getPluginManager().registerEvents(keepInventoryListener, this);
        getServer().getPluginManager().registerEvents(glowLogoutListener, this);
        getServer().getPluginManager().registerEvents(netheriteBlocker, this);
        getServer().getPluginManager().registerEvents(opgapBlocker, this);
        getServer().getPluginManager().registerEvents(totemBlocker, this);
        getServer().getPluginManager().registerEvents(new EventListener(this), this);
        // This relies on combatManager having been created above. Moving the CombatManager
        // construction below this line would pass null into Death.
        getServer().getPluginManager().registerEvents(new Death(this, combat()), this);
        getServer().getPluginManager().registerEvents(new AchievementListener(this), this);




        // ===== Commands registrieren =====
        org.bukkit.command.PluginCommand lifesaverCmd = getCommand("lifesaver");
        if (lifesaverCmd != null) {
            lifesaverCmd.setExecutor(new LifesaverCommand(this));
        }



        // ArmorLock Listener nur, wenn Manager aktiv
        if (armorLockManager != null) {
            getServer().getPluginManager().registerEvents(armorLockListener, this);
        }
        // PluginHub Commands registrieren
        this.pluginHub = new PluginHUB(this);
        if (getCommand("pluginhub") != null) {
            getCommand("pluginhub").setExecutor(pluginHub);
            getCommand("pluginhub").setTabCompleter(pluginHub);
        }
        if (getCommand("phub") != null) {
            getCommand("phub").setExecutor(pluginHub);
            getCommand("phub").setTabCompleter(pluginHub);
        }
        if (getCommand("license") != null) {
            getCommand("license").setExecutor(pluginHub);
            getCommand("license").setTabCompleter(pluginHub);
        }

        // "lifestealer", "event", "settings" and "friedenszone" are fetched without a null check.
        // They must be declared in plugin.yml, or onEnable ends here with a NullPointerException.
        getCommand("lifestealer").setExecutor(new LifestealerCommand(this, lifestealer));
        getCommand("lifestealer").setTabCompleter(new LifestealerCommand(this, lifestealer));

        Bukkit.getPluginManager().registerEvents(new LifestealerListener(this, lifestealer), this);

        // Server-Icon aktualisieren

        ServerIcon serverIcon = new ServerIcon(this);
        serverIcon.applyServerIcon();

        // Spawn-Scatter Listener registrieren
        getServer().getPluginManager().registerEvents(spawnScatterListener, this);

        getServer().getPluginManager().registerEvents(new CarryListener(benCarryOn), this);

        // This runs every tick with no initial delay, so it starts on the first server tick after
        // enabling.
        new CarryTask(benCarryOn).runTaskTimer(this, 0L, 1L);

        // /helden registrieren
        org.bukkit.command.PluginCommand helden = this.getCommand("helden");
        if (helden != null) {
            HeldenCommand cmd = new HeldenCommand(this);
            helden.setExecutor(cmd);
            helden.setTabCompleter(cmd);
        }



        // Friedenszonen (per Config-Flag, Standard: true)
        if (getConfig().getBoolean("peacezones-enabled", true)) {
            PeaceZoneManager peaceZoneManager = new PeaceZoneManager(this);
            getCommand("friedenszone").setExecutor(new PeaceZoneCommand(this, peaceZoneManager));
            getServer().getPluginManager().registerEvents(new PeaceZoneListener(this, peaceZoneManager), this);
        }

        // EventCommand
        EventCommand eventCommand = new EventCommand(this);
        getCommand("event").setExecutor(eventCommand);
        getCommand("event").setTabCompleter(eventCommand);

        //Discord Command
        org.bukkit.command.PluginCommand discord = getCommand("discord");
        if (discord != null) {
            this.discordCommand = new DiscordCommand(this);
            discord.setExecutor(this.discordCommand);
        }

        //Settings Command
        getCommand("settings").setExecutor(new SettingsCommand(this));

        org.bukkit.command.PluginCommand linked = getCommand("linkedheart");
        if (linked != null) {
            linked.setExecutor(new LinkedHeartCommand(this));
        }

        // /combat (mit Tab)
        org.bukkit.command.PluginCommand combat = getCommand("combat");
        if (combat != null) {
            CombatCommand cc = new CombatCommand(this);
            combat.setExecutor(cc);
            combat.setTabCompleter(cc);
        }

        // /duel (mit Tab)
        org.bukkit.command.PluginCommand duel = getCommand("duel");
        if (duel != null) {
            DuelCommand dc = new DuelCommand(this);
            duel.setExecutor(dc);
            duel.setTabCompleter(dc);
        }

        org.bukkit.command.PluginCommand announce = getCommand("announce");
        if (announce != null) {
            announce.setExecutor(new AnnounceCommand());
        }

        org.bukkit.command.PluginCommand bigannounce = getCommand("bigannounce");
        if (bigannounce != null) {
            bigannounce.setExecutor(new BigAnnounceCommand());
        }

        boolean ntEnabled = getConfig().getBoolean("nametags.enabled", true);

        // ===== Loops/Manager starten (nach Initialisierung) =====
        combatManager.start();
        heartsService.startTicker();
        dummyManager.start();

        // Nametags aktivieren bzw. deaktivieren
        try {
            if (ntEnabled) nametagManager.enable(); else nametagManager.disable();
            nametagManager.reapplyAllOnline();
        } catch (Throwable ignored) {}

        // Nach dem Start: Spectator-Bypass-Flag auf alle aktuell Online-Spieler anwenden (Reload-sicher)
        try {
            getServer().getOnlinePlayers().forEach(p -> {
                try {
                    if (spectatorBypassManager.hasBypassFlag(p)) {
                        spectatorBypassManager.apply(p);
                    }
                } catch (Throwable ignored) {}
            });
        } catch (Throwable ignored) {}

        getLogger().info("======================================");
        getLogger().info("  Helden Plugin v" + getDescription().getVersion());
        getLogger().info("  Developed by: " + String.join(", ", getDescription().getAuthors()));
        getLogger().info("  Status: Enabled ✓");
        getLogger().info("======================================");
        Relive relive = new Relive(this);
    }

    /**
     * Plugin deaktivieren.
     *
     * - Health-Ticker wird bei Shutdown sauber gestoppt.
     * - Persistenz für LivesStore und LinkedHeartStore wird blockierend gespeichert,
     *   damit beim Shutdown keine Daten verloren gehen.
     */
    @Override
    public void onDisable() {
        if (HeldenBossBar != null) {
            HeldenBossBar.stop();
        }
        if (Index != null) {
            Index.stop();
        }
        if (texturePackForce != null) {
            texturePackForce.stop();
        }
        // Nur Ticker stoppen. Anwenden/entfernen übernimmt der HeartsService.
        if (heartsService != null) {
            heartsService.stopTicker();
        }
        if (combatManager != null) {
            combatManager.shutdown();
        }
        if (dummyManager != null) {
            dummyManager.stop();
        }
        if (discordLogger != null) {
            discordLogger.shutdown();
        }
        if (armorLockManager != null) {
            armorLockManager.shutdown();
        }
        // Nametags
        try {
            if (nametagManager != null) nametags().enable();
        } catch (Throwable ignored) {}

        // LivesStore persistieren (blockierend, um Shutdown-Datenverlust zu vermeiden)
        if (livesStore != null) {
            livesStore.saveNow();
        }

        // LinkedHeartStore persistieren (blockierend, um Shutdown-Datenverlust zu vermeiden)
        if (linkedHeartStore != null) {
            linkedHeartStore.saveNow();
        }

        // Laufende Countdowns stoppen
        try {
            if (countdownManager != null) countdownManager.stop();
        } catch (Throwable ignored) {}

        //Stop Glowing
        glowManager = null;

        // Boot.shutdown runs after all managers have stopped and both stores have been saved.
        Boot.shutdown(this);

        getLogger().info("======================================");
        getLogger().info("  Helden Plugin Disabled X");
        getLogger().info("======================================");
    }

    // ==================================================================================================
    // Accessoren
    // ==================================================================================================
    // lädt die peacezones
    public void loadPeaceZones() {
        peaceZones.clear();
        if (getConfig().isConfigurationSection("peacezones")) {
            for (String key : getConfig().getConfigurationSection("peacezones").getKeys(false)) {
                ConfigurationSection sec = getConfig().getConfigurationSection("peacezones." + key);
                if (sec == null) continue;
                // Missing fields fall back to these defaults. A zone with no coordinates spans x 0
                // to 0, y 0 to 256 and z 0 to 0 in "world", and it is named after its key.
                peaceZones.add(new PeaceZone(
                    sec.getString("name", key),
                    sec.getBoolean("enabled", true),
                    sec.getString("world", "world"),
                    sec.getInt("x1", 0),
                    sec.getInt("y1", 0),
                    sec.getInt("z1", 0),
                    sec.getInt("x2", 0),
                    sec.getInt("y2", 256),
                    sec.getInt("z2", 0)
                ));
            }
        }
    }

    /**
     * Lives-Store (persistente Lebenswerte der Spieler).
     */
    public LivesStore lives() { return livesStore; }

    /**
     * Herzen-Service (Ticker, Anzeigen).
     */
    public HeartsService hearts() { return heartsService; }

    /**
     * Linked-Heart-Store.
     */
    public LinkedHeartStore linkedHearts() { return linkedHeartStore; }

    /**
     * Revive-GUI.
     */
    public ReviveGUI reviveGui() { return reviveGUI; }

    /**
     * Spectator-Bypass (Ausnahme-Regeln).
     */
    public SpectatorBypassManager spectatorBypass() {
        return spectatorBypassManager;
    }

    /**
     * Combat-Manager (Combat-Tag, Timer).
     */
    public CombatManager combat() {
        return combatManager;
    }

    /**
     * Duel-Manager (aktive Duelle).
     */
    public DuelManager duels() {
        return duelManager;
    }

    /**
     * Dummy-Manager (Plugin-Dummies).
     */
    public DummyManager dummies() {
        return dummyManager;
    }

    /** Nametag-Manager. */
    public NametagManager nametags() { return nametagManager; }

    /** ArmorLockManager (Armor-Lock-Logik). */
    public de.jalratia.minecrafthelden.manager.ArmorLockManager armorLock() { return armorLockManager; }

    /**
     * SettingsManager.
     */
    public SettingsManager settingsManager() {
        return settingsManager;
    }

    /**
     * Countdown-Manager.
     */
    public CountdownManager countdown() {
        return countdownManager;
    }

    public GlowManager glow() {
        return glowManager;
    }

    public NetheriteBlocker netheriteBlocker() {
        return netheriteBlocker;
    }

    public OpgapBlocker opgapBlocker() {
        return opgapBlocker;
    }

    public TotemBlocker totemBlocker() {
        return totemBlocker;
    }

    public DiscordLogger discord() {
        return discordLogger;
    }

    public GraveManager getGraves() {
        return graveManager;
    }

    /**
     * LivesStore getter
     */
    public LivesStore getLivesStore() {
        return livesStore;
    }

    public JoinProtectionManager joinProtection() { return joinProtectionManager; }

    public JoinProtectionManager getJoinProtectionManager() {
        return joinProtectionManager;
    }

    /**
     * EventManager-Getter
     */
    public EventManager getEventManager() {
        return this.eventManager;
    }

    public HeldenBossBar getHeldenBossBar() {
        return HeldenBossBar;
    }

    /**
     * The flag is read on every call, so after a config reload the change takes effect without a
     * restart.
     */
    public void debug(String msg) {
        if (getConfig().getBoolean("debugmode", false)) {
            getLogger().info("[DEBUG] " + msg);
        }
    }

    /**
     * Liest radius für /randomteleport aus config. Negative Werte = 0
     */
    public int randomTeleportRadius() {
        // Negative values are clamped, so a radius of -100 gives 0, and a missing key gives 5000.
        return Math.max(0, getConfig().getInt("randomTeleport.radius", 5000));
    }

    public boolean isLinkedHeartEnabled() {
        return getConfig().getBoolean("linkedheart.enabled", true);
    }


    /**
     * Prüft, ob sich ein Ort innerhalb einer definierten Friedenszone befindet
     */
    public boolean isInPeaceZone(org.bukkit.Location loc) {
        for (PeaceZone zone : peaceZones) {
            if (zone.contains(loc)) {
                return true;
            }
        }
        return false;
    }


}
