/*
 * Runs the plugin end to end through one Helden fixture per test and checks what players see and
 * what the plugin writes to disk. Each test starts on an empty temporary folder holding the
 * shipped config.yml, joins named players, sends console or player commands, kills or damages
 * players and advances ticks. It then asserts lives, chat and action-bar text, bans, spectator
 * state and the YAML stores in the plugin folder. A restart swaps h for a new instance over the
 * same folder, so only what was written to disk carries over. Players start with 3 lives, and most
 * expected numbers follow from that.
 */
package de.jalratia.minecrafthelden;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import de.jalratia.minecrafthelden.gui.TeleporterGUI;
import de.jalratia.minecrafthelden.listeners.LifesaverListener;
import de.jalratia.minecrafthelden.utils.TextureGlyphs;
import org.bukkit.ChatColor;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerInteractAtEntityEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;
import org.bukkit.util.Vector;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.StandInPlayer;

/** Area A: lives, hearts, death, spectators, linked hearts, revive, relive, graves, keep-inventory (issue 7). */
class AreaATest {
    /**
     * JUnit makes a new empty folder for each test and deletes it afterwards, so no saved file can
     * leak from one test into another.
     */
    @TempDir
    Path dir;
    /**
     * Replaced by restart and by A1, so a test must not keep using an instance it obtained before
     * either of those.
     */
    Helden h;

    /**
     * Runs before every test and writes config.yml first, because the plugin reads its config when
     * Helden is constructed.
     */
    @BeforeEach
    void start() throws Exception {
        // the shipped config.yml, with a free texture-pack port (other builds on this machine may hold 8080)
        File cfg = new File(dir.toFile(), "plugins/MinecraftHelden/config.yml");
        // The temporary folder starts empty, so the plugin folder must be created; the result of
        // mkdirs is ignored, and a failure would only show up as an error in the write below.
        cfg.getParentFile().mkdirs();
        // Binding port 0 lets the system pick a free port; the socket closes when the try ends, so
        // the number is released again just before the plugin binds it.
        try (var in = getClass().getResourceAsStream("/config.yml"); var free = new java.net.ServerSocket(0)) {
            // The shipped text is written unchanged with a texturepack port entry appended at the
            // end; new String decodes the bytes with the platform default charset.
            Files.writeString(cfg.toPath(), new String(in.readAllBytes()) + "texturepack:\n  port: " + free.getLocalPort() + "\n");
        }
        // Everything the plugin saves lands under dir, which is what lets restart and A1 read data
        // back from a new instance.
        h = new Helden(dir);
    }

    @AfterEach
    void stop() {
        // Runs even when a test fails, so the server and its port never outlive the test; restart
        // also closes before building a new instance.
        h.close();
    }

    // ---- helpers ----

    int lives(Player p) {
        // Reads the plugin's live store rather than lives.yml, so it sees a change at once, before
        // anything is saved.
        return h.plugin.lives().getLives(p.getUniqueId());
    }

    void on(String... keys) {
        // Each key is set to true on the running plugin's config only; A3 saves explicitly before
        // restarting, so keys set here are not meant to survive a restart.
        for (String k : keys) h.config().set(k, true);
    }

    static String all(StandInPlayer p) {
        // Helden.all gathers everything the player received; stripping colour codes lets the
        // assertions match plain text.
        return ChatColor.stripColor(Helden.all(p));
    }

    File data(String name) {
        // Resolves a file name against the plugin's data folder, where the lives, deaths, kills,
        // graves and linked-heart stores are read back.
        return new File(h.plugin.getDataFolder(), name);
    }

    void restart() {
        // Only the data folder carries over, so the new instance knows exactly what the old one
        // saved on close.
        h.close();
        h = new Helden(dir);
    }

    ArmorStand grave() {
        // The first armour stand in the main world is taken to be the grave; null when there is
        // none, which graveRules checks after a death with an empty inventory.
        return h.server.getWorld("world").getEntitiesByClass(ArmorStand.class).stream().findFirst().orElse(null);
    }

    void interact(Player p, ArmorStand stand) {
        // Fires the interact-at-entity event straight through the plugin manager with the main
        // hand and a zero hit position, which is how a player opens a grave here.
        h.server.getPluginManager().callEvent(new PlayerInteractAtEntityEvent(p, stand, new Vector(), EquipmentSlot.HAND));
    }

    /** Alice and Bob online and linked, linked hearts on (premium set by the fixture). */
    StandInPlayer[] linked() {
        // Must be on before the link command, because cheapErrorPaths shows the command refuses
        // while linked hearts are off.
        on("linkedheart.enabled");
        StandInPlayer a = h.join("Alice"), b = h.join("Bob");
        // Callers rely on the order of the returned array: index 0 is Alice and index 1 is Bob.
        h.console("helden linkedheart Alice Bob");
        return new StandInPlayer[] {a, b};
    }

    // ---- one test per job ----

    @Test
    void A1_newPlayerGetsStartingLivesKeptInLivesYml() {
        // Set before the join so the new player's first record starts at 5 instead of the default
        // 3.
        h.config().set("startingLives", 5);
        StandInPlayer alice = h.join("Alice");
        assertEquals(5, lives(alice));
        // Closing saves lives.yml; the file is read directly to check the players.<uuid>.lives
        // layout and not just the in-memory value.
        h.close();
        var yml = YamlConfiguration.loadConfiguration(new File(dir.toFile(), "plugins/MinecraftHelden/lives.yml"));
        assertEquals(5, yml.getInt("players." + alice.getUniqueId() + ".lives"));
        // A new instance over the same folder must load the 5 back from disk.
        h = new Helden(dir);
        assertEquals(5, lives(alice), "read back after a restart");
    }

    @Test
    void A2_deathCostsALifeAndAtZeroTheNameIsBanned() {
        StandInPlayer alice = h.join("Alice"), bob = h.join("Bob");
        // A null killer means a natural death, and the default 3 lives drop to 2.
        h.server.kill(alice, null);
        assertEquals(2, lives(alice));
        assertTrue(all(alice).contains("Du hast ein ❤ verloren! Verbleibend: 2"));
        // Puts Alice on her last life so the next death takes her to zero.
        h.plugin.lives().setLives(alice.getUniqueId(), 1);
        h.server.kill(alice, bob);
        assertEquals(0, lives(alice));
        // Each of the two deaths appends one entry under her UUID in deaths.yml.
        assertEquals(2, YamlConfiguration.loadConfiguration(data("deaths.yml")).getStringList("players." + alice.getUniqueId()).size());
        // Entry 0 names Bob, who killed only in the second death, so the natural first death put
        // no entry ahead of it.
        assertEquals(bob.getUniqueId().toString(), YamlConfiguration.loadConfiguration(data("kills.yml")).getMapList("kills").get(0).get("killer"));
        // The ban and kick happen a tick after the death, so they are only checked after ticking.
        h.server.tick(1);
        assertTrue(alice.isBanned());
        assertFalse(alice.isOnline());
        assertTrue(all(bob).contains("Alice ist ausgeschieden!"));
    }

    @Test
    void A3_heartsHudReadsTheGlyphsWrittenUnderHearts() {
        // The glyphs are saved and the plugin restarted so the HUD reads them from config.yml on
        // disk; setting them in memory alone is not what this test checks.
        h.config().set("hearts.bar_2", "B2");
        h.config().set("hearts.linked_icon", "LI");
        h.plugin.saveConfig();
        restart();
        on("linkedheart.enabled");
        StandInPlayer alice = h.join("Alice");
        h.join("Bob");
        // At 2 lives the action bar shows the bar_2 glyph; 40 ticks give the HUD ticker time to
        // refresh at least once.
        h.plugin.lives().setLives(alice.getUniqueId(), 2);
        h.server.tick(40);
        assertTrue(all(alice).contains("(actionbar) B2"));
        // At zero lives the HUD switches to the linked icon followed by the partner state, which
        // reads Nicht Aktiv until a partner is set.
        h.plugin.lives().setLives(alice.getUniqueId(), 0);
        h.server.tick(40);
        assertTrue(all(alice).contains("(actionbar) LI | Nicht Aktiv"));
        h.console("helden linkedheart Alice Bob");
        h.server.tick(40);
        assertTrue(all(alice).contains("(actionbar) LI | Bob"));
    }

    @Test
    void A4_addliveAddsWithoutCap() {
        StandInPlayer alice = h.join("Alice");
        // 3 plus 2 gives 5, above the starting value, which shows that adding applies no cap.
        assertTrue(h.console("helden addlive Alice 2").contains("Alice hat 2 Herzen erhalten."));
        assertEquals(5, lives(alice));
    }

    @Test
    void A5_removeliveStopsAtZeroWithoutEliminating() {
        StandInPlayer alice = h.join("Alice");
        // Taking 5 from 3 stops at 0 rather than going negative.
        assertTrue(h.console("helden removelive Alice 5").contains("Alice hat 5 Herzen verloren."));
        assertEquals(0, lives(alice));
        // Two ticks cover the one-tick delay after which a death would ban, which proves that
        // removal alone does not eliminate.
        h.server.tick(2);
        assertTrue(alice.isOnline());
        assertFalse(alice.isBanned());
    }

    @Test
    void A6_setlivesSetsExactly() {
        StandInPlayer alice = h.join("Alice");
        assertTrue(h.console("helden setlives Alice 7").contains("Alice hat nun 7 Herzen."));
        assertEquals(7, lives(alice));
        // Negative values pass through unchanged, and the store must hold exactly the number the
        // reply names.
        assertTrue(h.console("helden setlives Alice -2").contains("Alice hat nun -2 Herzen."));
        assertEquals(-2, lives(alice), "the store keeps what the answer says");
    }

    @Test
    void A7_checklivesReadsLives() {
        h.join("Alice");
        assertTrue(h.console("helden checklives Alice").contains("Alice hat 3 Herzen."));
        // check works as a short alias of checklives.
        assertTrue(h.console("helden check Alice").contains("Alice hat 3 Herzen."));
    }

    @Test
    void A8_resetallResetsOnlinePlayers() {
        StandInPlayer alice = h.join("Alice"), bob = h.join("Bob");
        // One player below and one above the default show that resetall overwrites in both
        // directions.
        h.plugin.lives().setLives(alice.getUniqueId(), 0);
        h.plugin.lives().setLives(bob.getUniqueId(), 9);
        // The count of 2 covers online players only, and every one of them is told through a
        // broadcast.
        assertTrue(h.console("helden resetall").contains("Alle 2 online Spieler haben nun 3 Herzen."));
        assertEquals(3, lives(alice));
        assertEquals(3, lives(bob));
        assertTrue(all(bob).contains("[Helden] Alle Spieler wurden auf 3 Herzen zurückgesetzt!"));
    }

    @Test
    void A9_adminReviveOnlineSpectatorAndOfflineBannedPlayer() {
        // In spectator mode reaching zero makes Alice a bypassing spectator instead of banning
        // her.
        h.config().set("elimination-mode", "spectator");
        StandInPlayer alice = h.join("Alice");
        h.plugin.lives().setLives(alice.getUniqueId(), 1);
        h.server.kill(alice, null);
        assertTrue(h.plugin.spectatorBypass().isBypassing(alice.getUniqueId()));
        assertTrue(h.console("helden revive Alice").contains("Alice wurde wiederbelebt (3 Herzen)."));
        assertEquals(3, lives(alice));
        assertFalse(h.plugin.spectatorBypass().isBypassing(alice.getUniqueId()));
        assertTrue(all(alice).contains("Du wurdest von einem Admin wiederbelebt (3 Herzen)!"));

        // The mode is read at death time, so this switch affects only Bob's death that follows; he
        // is banned after one tick.
        h.config().set("elimination-mode", "ban");
        StandInPlayer bob = h.join("Bob");
        h.plugin.lives().setLives(bob.getUniqueId(), 1);
        h.server.kill(bob, null);
        h.server.tick(1);
        assertTrue(bob.isBanned());
        // Revive lifts the name ban, Bob can join again, and he is back at the default 3 lives.
        h.console("helden revive Bob");
        assertFalse(bob.isBanned());
        assertNotNull(h.join("Bob"));
        assertEquals(3, lives(bob));
    }

    @Test
    void A9_offlineRevivedSpectatorRejoinsAsAPlayer() {
        h.config().set("elimination-mode", "spectator");
        StandInPlayer alice = h.join("Alice"), bob = h.join("Bob");
        h.plugin.lives().setLives(alice.getUniqueId(), 1);
        h.server.kill(alice, null);
        // Alice quits while still a spectator, so the revive targets an offline player and has to
        // take effect on her next join.
        h.server.quit(alice);
        h.console("helden revive Alice");
        h.join("Alice");
        // On rejoin she must lose the bypass flag, be visible to Bob again and have neither flight
        // nor invisibility.
        assertFalse(h.plugin.spectatorBypass().hasBypassFlag(alice));
        assertTrue(bob.canSee(alice));
        assertFalse(alice.getAllowFlight() || alice.isInvisible());
        // After a restart Alice is no longer online or in memory, yet revive must still find her
        // as a player seen before.
        restart(); // a player who joined before the restart is still known
        assertTrue(h.console("helden revive Alice").contains("Alice wurde wiederbelebt"));
    }

    @Test
    void A9_E10_reviveAndPlaytimeRefuseANeverSeenName() {
        // Playtime is enabled, saved and reloaded so the playtime subcommands run and reach the
        // unknown-player check instead of refusing as disabled.
        h.config().set("daily-playtime.enabled", true);
        h.plugin.saveConfig();
        h.console("helden reload");
        assertTrue(h.console("helden revive Nobody").contains("Spieler nicht gefunden!"));
        for (String verb : List.of("check Nobody", "add Nobody 5", "remove Nobody 5", "reset Nobody")) {
            assertTrue(h.console("helden playtime " + verb).contains("Spieler nicht gefunden!"), verb);
        }
        // Looking up the unknown name still yields an OfflinePlayer with some UUID; that id is
        // used to prove that no record was created for it.
        String id = h.server.getOfflinePlayer("Nobody").getUniqueId().toString();
        // lives.yml is written about a second after a change, so 21 ticks plus waiting for async
        // tasks make any stray write visible before the files are read.
        h.server.tick(21); // lives.yml is written a second later
        h.server.awaitAsync(10_000);
        assertFalse(YamlConfiguration.loadConfiguration(data("lives.yml")).contains("players." + id));
        assertFalse(YamlConfiguration.loadConfiguration(data("playtime.yml")).contains("players." + id));
    }

    @Test
    void A10_eliminatedPlayerBecomesHiddenSpectatorAgainOnRejoin() {
        h.config().set("elimination-mode", "spectator");
        StandInPlayer alice = h.join("Alice"), bob = h.join("Bob");
        h.plugin.lives().setLives(alice.getUniqueId(), 1);
        // At 1 life the death eliminates Alice; the tick lets the respawn hand out the spectator
        // hotbar again.
        h.server.kill(alice, null);
        h.server.tick(1); // the respawn hands the hotbar out again after the death cleared the inventory
        assertTrue(all(alice).contains("Du hast alle Herzen verloren und bist nun Zuschauer."));
        assertTrue(all(alice).contains("(actionbar) ZUSCHAUER"));
        assertTrue(alice.getAllowFlight() && alice.isInvisible());
        assertFalse(bob.canSee(alice));
        // Membership in the eliminated team on the main scoreboard is how the elimination shows on
        // the scoreboard.
        assertTrue(h.server.getScoreboardManager().getMainScoreboard().getTeam("eliminated").hasEntry("Alice"));
        // The spectator hotbar puts the nether star in slot 7 and the paper in slot 8; slot 0
        // holds the teleporter compass only when linked hearts are on.
        assertEquals(Material.NETHER_STAR, alice.getInventory().getItem(7).getType());
        assertEquals(Material.PAPER, alice.getInventory().getItem(8).getType());
        assertNull(alice.getInventory().getItem(0), "no compass while linked hearts are off");
        h.server.quit(alice);
        // Carol joins while Alice is away, so the hiding must also apply to a player who never saw
        // her before.
        StandInPlayer carol = h.join("Carol");
        h.join("Alice");
        assertTrue(h.plugin.spectatorBypass().isBypassing(alice.getUniqueId()));
        assertFalse(carol.canSee(alice));
        assertTrue(h.server.getScoreboardManager().getMainScoreboard().getTeam("eliminated").hasEntry("Alice"), "still eliminated");
        h.console("helden revive Alice");
        // Revive makes Alice visible again to players who were online before and takes flight
        // away.
        assertTrue(bob.canSee(alice));
        assertFalse(alice.getAllowFlight());
    }

    @Test
    void A11_compassTeleportsToThePartner() {
        StandInPlayer[] ab = linked();
        StandInPlayer alice = ab[0], bob = ab[1];
        // Spectator bypass with linked hearts on gives Alice the compass, and using it opens the
        // teleporter menu.
        h.plugin.spectatorBypass().apply(alice);
        bob.teleport(new Location(h.server.getWorld("world"), 100, 70, 100));
        h.server.use(alice, Material.COMPASS);
        assertEquals(TeleporterGUI.TITLE, alice.getOpenInventory().getTitle());
        // Slot 4 holds the partner entry; the click is cancelled so no item moves, and Alice is
        // moved to Bob's x of 100.
        assertTrue(h.server.click(alice, 4).isCancelled());
        assertEquals(100, alice.getLocation().getBlockX());
        // With Bob offline the same click only tells Alice that her partner is offline.
        h.server.quit(bob);
        h.server.use(alice, Material.COMPASS);
        h.server.click(alice, 4);
        assertTrue(all(alice).contains("Dein Partner ist aktuell offline."));
        // The enabled flag is read at use time, so turning it off takes effect without a restart.
        h.config().set("linkedheart.enabled", false);
        h.server.use(alice, Material.COMPASS);
        assertTrue(all(alice).contains("LinkedHeart ist derzeit deaktiviert."));
    }

    @Test
    void A12_netherStarSendsToTheLobby() {
        StandInPlayer alice = h.join("Alice");
        h.plugin.spectatorBypass().apply(alice);
        // The star sits in hotbar slot 7, so that slot is selected before the star is used.
        alice.getInventory().setHeldItemSlot(7);
        assertTrue(h.server.use(alice, Material.NETHER_STAR).isCancelled());
        // Using the star is cancelled and sends a proxy connect message for lobby1, which shows up
        // in the player's output as a plugin message.
        assertTrue(all(alice).contains("(plugin message) BungeeCord: Connect lobby1"));
    }

    @Test
    void A13_discordPaperShowsTheDiscordLink() {
        // The configured link is echoed back in chat exactly as it was set.
        h.config().set("discord-link", "https://discord.example/helden");
        StandInPlayer alice = h.join("Alice");
        h.plugin.spectatorBypass().apply(alice);
        alice.getInventory().setHeldItemSlot(8);
        assertTrue(h.server.use(alice, Material.PAPER).isCancelled());
        assertTrue(all(alice).contains("Discord: https://discord.example/helden"));
    }

    @Test
    void A14_linkedheartStartPairsNonOpsAtRandom() {
        on("linkedheart.enabled");
        h.config().set("linkedheart.generate", "random");
        // Four players who are not ops pair into exactly two links.
        List<StandInPlayer> ps = List.of(h.join("A1"), h.join("A2"), h.join("A3"), h.join("A4"));
        // Opped before joining so Admin is already an op when the start command runs and is left
        // out of the pairing.
        h.server.op("Admin");
        StandInPlayer admin = h.join("Admin");
        assertTrue(h.as(admin, "helden linkedheart start").contains("Alle Online-Spieler wurden zufällig verlinkt."));
        for (StandInPlayer p : ps) assertNotNull(h.plugin.linkedHearts().getPartner(p.getUniqueId()), p.getName());
        assertNull(h.plugin.linkedHearts().getPartner(admin.getUniqueId()));
        // linkedhearts.yml keeps one entry per pair, so four players give 2 entries.
        assertEquals(2, YamlConfiguration.loadConfiguration(data("linkedhearts.yml")).getStringList("pairs").size());
    }

    @Test
    void A15_linkedheartCheckShowsThePartner() {
        linked();
        h.join("Carol");
        assertTrue(h.console("helden linkedheart check Alice").contains("Partner von Alice: Bob"));
        assertTrue(h.console("helden linkedheart check Carol").contains("Carol hat keinen Partner gesetzt."));
    }

    @Test
    void A16_manualLinkRepairsOldPartners() {
        StandInPlayer alice = linked()[0];
        StandInPlayer carol = h.join("Carol"), dave = h.join("Dave");
        // Carol and Dave are linked first, so relinking Alice to Carol leaves Bob and Dave both
        // without partners, and the plugin pairs those two, keeping 2 pairs.
        h.console("helden linkedheart Carol Dave");
        assertTrue(h.console("helden linkedheart Alice Carol").contains("Alice und Carol wurden manuell verlinkt."));
        assertEquals(carol.getUniqueId(), h.plugin.linkedHearts().getPartner(alice.getUniqueId()));
        assertEquals(dave.getUniqueId(), h.plugin.linkedHearts().getPartner(h.server.player("Bob").getUniqueId()));
        assertEquals(2, YamlConfiguration.loadConfiguration(data("linkedhearts.yml")).getStringList("pairs").size());
        h.join("Eve");
        // Relinking Alice to Eve frees Carol; every other player is already paired, so Carol is
        // left with no partner.
        h.console("helden linkedheart Alice Eve");
        assertTrue(h.console("helden linkedheart check Carol").contains("Carol hat keinen Partner gesetzt."));
    }

    @Test
    void A17_playerSeesOwnPartnerOnlyAtZero() {
        StandInPlayer alice = linked()[0];
        // While Alice still has lives the player command hides her partner and says the partner
        // shows only at 0.
        assertTrue(h.as(alice, "linkedheart").contains("Du hast noch 3 Herzen. Dein Linked-Partner wird erst bei 0 angezeigt."));
        h.plugin.lives().setLives(alice.getUniqueId(), 0);
        assertTrue(h.as(alice, "linkedheart").contains("Dein Linked-Partner ist: ♥ Bob"));
        StandInPlayer carol = h.join("Carol");
        h.plugin.lives().setLives(carol.getUniqueId(), 0);
        // Carol at zero without a link sees the line saying it is not active yet instead of a
        // partner name.
        assertTrue(h.as(carol, "linkedheart").contains("♥ Noch nicht aktiv"));
    }

    @Test
    void A18_partnerRevivesWithOneHeart() {
        StandInPlayer[] ab = linked();
        StandInPlayer alice = ab[0], bob = ab[1];
        h.plugin.lives().setLives(alice.getUniqueId(), 1);
        // A linked player dying on her last life becomes a spectator and is not banned, and the
        // partner gets the revive menu at once.
        h.server.kill(alice, null);
        assertTrue(h.plugin.spectatorBypass().isBypassing(alice.getUniqueId()));
        assertFalse(alice.isBanned());
        assertEquals("Revive Menü", ChatColor.stripColor(bob.getOpenInventory().getTitle()));
        // Slot 11 accepts the revive: Bob gives one of his 3 hearts, leaving 2, and Alice comes
        // back with 1.
        h.server.click(bob, 11);
        assertEquals(2, lives(bob));
        assertTrue(all(alice).contains("Dein Partner hat dich wiederbelebt! (1 Herz)"));
        assertEquals(1, lives(alice), "the heart the message promises");
        assertFalse(h.plugin.spectatorBypass().isBypassing(alice.getUniqueId()));
        // Each player has one partner revive; once it is used, the next death at 1 life bans as
        // usual.
        assertFalse(h.plugin.linkedHearts().hasReviveLeft(alice.getUniqueId()));
        h.server.kill(alice, null);
        h.server.tick(1);
        assertTrue(alice.isBanned(), "one revive only");
    }

    @Test
    void A19_killsEarnALifeBack() {
        on("relive.enabled");
        // With 3 points needed, every third kill earns the killer one life.
        h.config().set("relive.pointsNeeded", 3); // as config.yml is written; the code's own default is 5
        StandInPlayer alice = h.join("Alice"), bob = h.join("Bob");
        // 50 lives keep Alice from ever being eliminated by the repeated kills.
        h.plugin.lives().setLives(alice.getUniqueId(), 50);
        h.plugin.lives().setLives(bob.getUniqueId(), 2);
        // Three kills by Bob reach 3 points, which turns his 2 lives into 3.
        for (int i = 0; i < 3; i++) h.server.kill(alice, bob);
        assertTrue(all(bob).contains("Du erhältst ein Leben."));
        assertEquals(3, lives(bob));
        // Three more kills reach 3 points again, but at 3 lives Bob is at the maximum, so the
        // points are spent and no life is added.
        for (int i = 0; i < 3; i++) h.server.kill(alice, bob);
        assertTrue(all(bob).contains("Du hast genug Punkte, aber bereits maximale Leben. Punkte wurden abgezogen."));
        assertEquals(3, lives(bob));
    }

    @Test
    void A20_reliveCommandRedeemsPoints() {
        on("relive.enabled");
        h.config().set("relive.pointsNeeded", 3);
        StandInPlayer alice = h.join("Alice"), bob = h.join("Bob");
        // While relive.auto is on, the command only explains that relive works on its own.
        assertTrue(h.as(bob, "relive").contains("Relive funktioniert automatisch und benötigt keinen Command."));
        // Manual mode: points pile up until the relive command redeems them.
        h.config().set("relive.auto", false);
        h.plugin.lives().setLives(alice.getUniqueId(), 50);
        h.plugin.lives().setLives(bob.getUniqueId(), 1);
        h.server.kill(alice, bob);
        assertTrue(h.as(bob, "relive").contains("Du hast 1/3 Punkte."));
        h.server.kill(alice, bob);
        h.server.kill(alice, bob);
        // The third kill brings Bob to 3/3; redeeming raises his 1 life to 2 and resets the points
        // to 0.
        assertTrue(h.as(bob, "relive").contains("Du erhältst ein Leben."));
        assertEquals(2, lives(bob));
        assertTrue(h.as(bob, "relive").contains("Du hast 0/3 Punkte."));
    }

    @Test
    void A21_dropsGoIntoAGrave() {
        on("graves.enabled");
        StandInPlayer alice = h.join("Alice"), bob = h.join("Bob");
        // Something must drop for a grave to appear; graveRules shows that an empty inventory
        // makes none.
        alice.getInventory().addItem(new ItemStack(Material.DIAMOND, 3));
        h.server.kill(alice, bob);
        ArmorStand stand = grave();
        assertNotNull(stand);
        assertTrue(stand.isInvisible() && stand.isSmall() && stand.isInvulnerable());
        assertTrue(stand.getName().contains("Grab von Alice"));
        assertEquals(Material.PLAYER_HEAD, stand.getEquipment().getHelmet().getType());
        // The drops go into the grave, so no item entities lie in the world.
        assertTrue(h.server.getWorld("world").getEntitiesByClass(Item.class).isEmpty(), "nothing dropped");
        assertTrue(alice.messages().stream().anyMatch(m -> m.contains("Dein Grab befindet sich bei X:")));
        var yml = YamlConfiguration.loadConfiguration(data("graves.yml"));
        String key = stand.getUniqueId().toString();
        assertEquals(alice.getUniqueId().toString(), yml.getString(key + ".owner"));
        assertEquals(bob.getUniqueId().toString(), yml.getString(key + ".killer"));
        // No access mode is set in this test, so only_owner is what the grave stores.
        assertEquals("only_owner", yml.getString(key + ".accessMode"));
        // Three diamonds form a single stack, so one item is stored.
        assertEquals(1, yml.getList(key + ".items").size());
    }

    @Test
    void A22_ownerLootsTheGraveOthersCannot() {
        on("graves.enabled");
        StandInPlayer alice = h.join("Alice"), bob = h.join("Bob");
        alice.getInventory().addItem(new ItemStack(Material.DIAMOND, 3));
        h.server.kill(alice, null);
        ArmorStand stand = grave();
        // Bob can open Alice's grave, but his clicks inside it are cancelled.
        interact(bob, stand);
        assertEquals("Grab von Alice", ChatColor.stripColor(bob.getOpenInventory().getTitle()));
        assertTrue(h.server.click(bob, 0).isCancelled());
        bob.closeInventory();
        interact(alice, stand);
        // The owner's click goes through and lifts the diamonds onto her cursor.
        assertFalse(h.server.click(alice, 0).isCancelled());
        assertEquals(Material.DIAMOND, alice.getItemOnCursor().getType());
        alice.closeInventory();
        // After closing, the emptied grave is removed within 21 ticks and its graves.yml entry is
        // deleted.
        h.server.tick(21);
        assertTrue(stand.isDead() || !stand.isValid(), "empty grave removed");
        assertFalse(YamlConfiguration.loadConfiguration(data("graves.yml")).contains(stand.getUniqueId().toString()));
    }

    @Test
    void A23_gravesComeBackAfterARestart() {
        on("graves.enabled");
        StandInPlayer alice = h.join("Alice");
        // Two different stacks are dropped so one stays in the grave after the diamonds are taken.
        alice.getInventory().addItem(new ItemStack(Material.DIAMOND, 3), new ItemStack(Material.IRON_INGOT));
        h.server.kill(alice, null);
        assertNotNull(grave());
        // The new instance must spawn the grave again from graves.yml.
        restart();
        ArmorStand stand = grave();
        assertNotNull(stand, "grave is back");
        assertTrue(stand.getName().contains("Grab von Alice"));
        alice = h.join("Alice");
        interact(alice, stand);
        assertEquals(Material.DIAMOND, alice.getOpenInventory().getTopInventory().getItem(0).getType());
        // Still one key after respawning, so loading does not create a duplicate entry.
        assertEquals(1, YamlConfiguration.loadConfiguration(data("graves.yml")).getKeys(false).size());
        // Taking slot 0 removes the diamonds, and closing the menu stores only the iron that is
        // left.
        h.server.click(alice, 0);
        alice.closeInventory();
        restart();
        // After a second restart only the iron stack is stored; the taken diamonds do not come
        // back.
        assertEquals(1, YamlConfiguration.loadConfiguration(data("graves.yml")).getList(grave().getUniqueId() + ".items").size(), "the taken diamonds stay out");
    }

    @Test
    void A24_keepsHalfTheStacksInCombatNoneOtherwise() {
        StandInPlayer alice = h.join("Alice"), bob = h.join("Bob");
        // Four single-item stacks; a combat death keeps half of them, 2, and drops the other 2 as
        // item entities.
        for (Material m : List.of(Material.DIAMOND, Material.IRON_INGOT, Material.GOLD_INGOT, Material.EMERALD)) {
            alice.getInventory().addItem(new ItemStack(m));
        }
        // 100 damage from Bob kills Alice, and the hit counts as combat.
        h.server.damage(alice, bob, 100);
        assertEquals(2, count(alice));
        assertEquals(2, h.server.getWorld("world").getEntitiesByClass(Item.class).size());
        // A natural death outside combat keeps none of the 2 stacks left after the respawn.
        h.server.kill(alice, null);
        assertEquals(0, count(alice), "natural death keeps nothing");
    }

    /**
     * Counts occupied slots, not item amounts; null and air slots count as empty.
     */
    int count(Player p) {
        int n = 0;
        for (ItemStack s : p.getInventory().getContents()) if (s != null && !s.getType().isAir()) n++;
        return n;
    }

    @Test
    void A25_combatDeathPlaysTheWitherSound() {
        StandInPlayer alice = h.join("Alice"), bob = h.join("Bob");
        // A natural death plays no sound to other players.
        h.server.kill(alice, null);
        assertFalse(bob.messages().stream().anyMatch(m -> m.startsWith("(sound)")), "normal death sound off");
        // An unknown particle name must fall back quietly, which the log size before and after
        // checks.
        h.config().set("combat-death-particles.particle", "NO_SUCH_PARTICLE");
        int logged = h.server.log().size();
        h.server.damage(alice, bob, 100);
        // The sound and particles come a tick or two after the death, so ticks are run before
        // checking.
        h.server.tick(2);
        assertTrue(bob.messages().stream().anyMatch(m -> m.startsWith("(sound)") && m.contains("wither.shoot")));
        assertEquals(logged, h.server.log().size(), "unknown particle falls back to SCULK_SOUL without error");
    }

    // ---- rules, branches, error paths ----

    @Test
    void cheapErrorPaths() {
        // Each wrong call is answered with a message, and none of them changes Alice's 3 lives.
        StandInPlayer alice = h.join("Alice");
        assertTrue(h.console("helden addlive Nobody 1").contains("Spieler nicht gefunden!"));
        assertTrue(h.console("helden removelive x").contains("/helden removelive <Spieler> <Anzahl>"));
        assertTrue(h.console("helden setlives Alice abc").contains("Ungültige Zahl!"));
        assertTrue(h.console("helden checklives").contains("/helden checklives <Spieler>"));
        assertTrue(h.as(alice, "helden resetall").contains("Dafür hast du keine Rechte."));
        assertTrue(h.console("helden revive").contains("/helden revive <Spieler>"));
        // Linked hearts are off in the shipped config, so start refuses here.
        assertTrue(h.console("helden linkedheart start").contains("LinkedHeart ist derzeit deaktiviert."));
        // The player-only command refuses the console.
        assertTrue(h.console("linkedheart").contains("Nur ingame."));
        assertTrue(h.as(alice, "relive").contains("Relive ist deaktiviert."));
        assertEquals(3, lives(alice));
    }

    @Test
    void linkedheartCommandRules() {
        on("linkedheart.enabled");
        h.join("Alice");
        // With generate at its shipped value, start refuses and names generate: random as the
        // setting it needs.
        assertTrue(h.console("helden linkedheart start").contains("generate: random"), "the written mode manuel refuses");
        assertTrue(h.console("helden linkedheart check Ghost").contains("Spieler nicht gefunden!"));
        // A link needs both names to have been seen on the server; an unknown name is refused, not
        // created.
        assertTrue(h.console("helden linkedheart Alice Ghost").contains("Spieler 'Ghost' wurde nie auf dem Server gesehen!"));
        assertTrue(h.console("helden linkedheart Alice Alice").contains("Ein Spieler kann nicht mit sich selbst verlinkt werden!"));
        assertTrue(h.console("helden linkedheart").contains("/helden linkedheart <start|check|<SpielerA> <SpielerB>>"));
    }

    @Test
    void deathRulesSpectatorsAndLifesaverCostNoLife() {
        h.config().set("elimination-mode", "spectator");
        StandInPlayer alice = h.join("Alice");
        h.plugin.lives().setLives(alice.getUniqueId(), 1);
        h.server.kill(alice, null);
        // A spectator's death costs nothing: lives set to 2 are still 2 after another death.
        h.plugin.lives().setLives(alice.getUniqueId(), 2);
        h.server.kill(alice, null);
        assertEquals(2, lives(alice), "a spectator loses nothing");
        h.console("helden revive Alice");
        // The lifesaver is used up to save the heart once, so the death after it costs a life
        // again.
        on("lifesaver-enabled");
        alice.getInventory().addItem(LifesaverListener.createItem());
        h.server.kill(alice, null);
        assertEquals(3, lives(alice), "the lifesaver saved the heart");
        h.server.kill(alice, null);
        assertEquals(2, lives(alice), "used up");
    }

    @Test
    void reviveMenuRefusesAPoorPartnerAndCanBeDeclined() {
        StandInPlayer[] ab = linked();
        StandInPlayer alice = ab[0], bob = ab[1];
        // Bob has only 1 heart, so he cannot give one; accepting in slot 11 is refused and Alice
        // stays at 0.
        h.plugin.lives().setLives(bob.getUniqueId(), 1);
        h.plugin.lives().setLives(alice.getUniqueId(), 1);
        h.server.kill(alice, null);
        h.server.click(bob, 11);
        assertTrue(all(bob).contains("Du hast nicht genug Herzen, um zu opfern!"));
        assertEquals(0, lives(alice));
        // The menu is opened again directly to test the decline button in slot 15.
        h.plugin.reviveGui().open(bob, alice);
        assertTrue(h.server.click(bob, 15).isCancelled());
        assertTrue(all(bob).contains("Du hast die Wiederbelebung abgelehnt."));
        // With the partner offline and the revive already offered, Alice's next death on 1 life
        // falls back to the ban mode.
        h.server.quit(bob);
        h.plugin.lives().setLives(alice.getUniqueId(), 1);
        h.console("helden revive Alice");
        h.plugin.lives().setLives(alice.getUniqueId(), 1);
        h.server.kill(alice, null);
        h.server.tick(1);
        assertTrue(alice.isBanned(), "partner offline: elimination-mode ban");
    }

    @Test
    void heartsHudBlankForSpectatorsSkippedInCombat() {
        StandInPlayer alice = h.join("Alice"), bob = h.join("Bob"), carol = h.join("Carol");
        // A spectator's action bar is blanked on each refresh; only messages after index from are
        // checked.
        h.plugin.spectatorBypass().apply(alice);
        int from = alice.messages().size();
        h.server.tick(40);
        assertTrue(alice.messages().subList(from, alice.messages().size()).contains("(actionbar) "), "blank");
        // Bob is hit by Carol and is in combat, so his action-bar messages may only be the combat
        // line, never hearts.
        h.server.damage(bob, carol, 1);
        from = bob.messages().size();
        h.server.tick(40);
        assertTrue(bob.messages().subList(from, bob.messages().size()).stream()
                .allMatch(m -> !m.startsWith("(actionbar)") || m.contains("Im Kampf")), "in combat: no hearts");
    }

    @Test
    void graveRules() {
        on("graves.enabled");
        // With only_killer the killer Bob may loot, and the owner Alice is refused.
        h.config().set("graves.access_mode", "only_killer");
        StandInPlayer alice = h.join("Alice"), bob = h.join("Bob");
        // An empty inventory and no killer leave no grave.
        h.server.kill(alice, null);
        assertNull(grave(), "no drops, no grave");
        alice.getInventory().addItem(new ItemStack(Material.DIAMOND));
        h.server.kill(alice, bob);
        ArmorStand stand = grave();
        interact(alice, stand);
        assertTrue(h.server.click(alice, 0).isCancelled(), "only the killer");
        alice.closeInventory();
        interact(bob, stand);
        assertFalse(h.server.click(bob, 0).isCancelled());
        // damage returns false when the hit is cancelled, so the stand cannot be hurt.
        assertFalse(h.server.damage(stand, bob, 5), "graves take no damage");
    }

    // ---- issue 22 finds ----

    @Test
    void heartsHudAppliesColoursAndShowsTheTitleAgainAfterARejoin() {
        StandInPlayer alice = h.join("Alice");
        h.plugin.lives().setLives(alice.getUniqueId(), 0);
        h.server.tick(40);
        // At zero without a partner the bar shows the linked icon glyph with colour codes already
        // applied, not raw codes.
        assertTrue(alice.messages().contains("(actionbar) " + TextureGlyphs.linkedIcon() + " | Nicht Aktiv"), "no raw codes");
        h.plugin.lives().setLives(alice.getUniqueId(), 1);
        // Combat hearts are turned on and the ticker restarted so the title path runs before and
        // after the rejoin.
        h.config().set("hearts-in-combat", true);
        h.plugin.hearts().startTicker();
        h.server.tick(20);
        h.server.quit(alice);
        h.join("Alice");
        h.server.tick(20);
        // Exactly two titles, one before the quit and one after the rejoin, so rejoining resets
        // whatever stops the title repeating.
        assertEquals(2, alice.messages().stream().filter(m -> m.startsWith("(title)")).count(), "title again after a rejoin");
    }

    // ---- issue 23 finds ----

    @Test
    void bypassFromSpectatorModeKeepsFlight() {
        StandInPlayer alice = h.join("Alice");
        alice.setGameMode(GameMode.SPECTATOR);
        // Bypass applied to a player in spectator game mode switches her to survival with flight
        // allowed.
        h.plugin.spectatorBypass().apply(alice);
        assertTrue(alice.getGameMode() == GameMode.SURVIVAL && alice.getAllowFlight());
        alice.setGameMode(GameMode.SPECTATOR);
        // A spectate cycle started for a player who is already bypassing must leave survival and
        // flight in place.
        h.plugin.spectatorBypass().startSpectateCycle(alice);
        assertTrue(alice.getGameMode() == GameMode.SURVIVAL && alice.getAllowFlight(), "already bypassing");
    }
}
