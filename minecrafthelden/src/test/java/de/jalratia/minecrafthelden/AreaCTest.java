/*
 * Exercises the plugin's peace zones, join protection, event and hunting modes, glow cycle,
 * countdown and scatter, nametag team, advert boss bar, advancement messages, sleep rule and
 * announcements against a simulated server. Each test gets a fresh temporary data folder with a
 * config.yml written before the Helden instance is created. One operator and one ordinary player
 * are already joined when a test starts. Helpers rebuild the pieces that onEnable only creates
 * behind a config switch. Tests then drive commands, hits, item use and ticks, and check messages,
 * saved config and world state.
 */
package de.jalratia.minecrafthelden;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import de.jalratia.minecrafthelden.commands.PeaceZoneCommand;
import de.jalratia.minecrafthelden.events.HuntingEvent;
import de.jalratia.minecrafthelden.listeners.PeaceZoneListener;
import de.jalratia.minecrafthelden.manager.GlowManager;
import de.jalratia.minecrafthelden.manager.PeaceZoneManager;
import de.jalratia.minecrafthelden.manager.PlayerSleepManager;
import net.kyori.adventure.text.Component;
import org.bukkit.Bukkit;
import org.bukkit.GameRule;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.advancement.Advancement;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerAdvancementDoneEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;
import org.bukkit.event.player.PlayerItemConsumeEvent;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.scoreboard.Team;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.StandInPlayer;

/** Area C: peace zones, join protection, events, glow, countdown, scatter, nametags, boss bar, achievements, sleep, announcements. */
class AreaCTest {
    /**
     * JUnit creates a new directory for each test, so zones, join-protection files and config
     * never carry over between tests.
     */
    @TempDir
    Path dir;
    Helden h;
    StandInPlayer alice, bob;

    @BeforeEach
    void start() throws Exception {
        // The folder is nested as plugins/MinecraftHelden under the temp root, and the config file
        // goes there.
        File data = new File(dir.toFile(), "plugins/MinecraftHelden");
        data.mkdirs();
        // join-protection is not gated; 1 min keeps C5 short. A written config must list the commands.* Boot requires.
        // The pack server gets a free port: other builds on this machine may hold 8080.
        int port;
        // Port 0 asks the operating system for any free port. The try-with-resources closes the
        // socket before the number is written, so the pack server can bind it.
        try (var socket = new java.net.ServerSocket(0)) { port = socket.getLocalPort(); }
        // Builds YAML by hand with two-space indents, for example "join-protection: 1", then
        // "texturepack:" with "  port: <free port>", then "commands:" followed by one line per
        // command.
        StringBuilder cfg = new StringBuilder("join-protection: 1\ntexturepack:\n  port: " + port + "\ncommands:\n");
        // Splitting on single spaces gives twelve keys, and each is written as "  <name>: true"
        // under commands.
        for (String c : "discord dc mobilestars fernsehheft youtube yt instagram insta tiktok paypal license version".split(" "))
            cfg.append("  ").append(c).append(": true\n");
        // Written before the Helden instance is built, so the plugin's first config read already
        // sees these values.
        Files.writeString(new File(data, "config.yml").toPath(), cfg);
        h = new Helden(dir);
        // Only the first player gets op before joining. Tests count on the second player being
        // refused by permission checks.
        h.server.op("Alice");
        alice = join("Alice");
        bob = join("Bob");
    }

    @AfterEach
    void stop() {
        h.close();
    }

    /** Joins and lets the first-join scatter (C14) land, so tests can place the player afterwards. */
    StandInPlayer join(String name) {
        StandInPlayer p = h.join(name);
        h.server.tick(3);
        return p;
    }

    /** What the player was sent from message index {@code from} on, colour codes removed. */
    static String since(StandInPlayer p, int from) {
        // from must lie between 0 and the current message count, or subList throws. The pattern
        // drops the section sign and the one character after it, so "§aHallo" becomes "Hallo".
        return String.join("\n", p.messages().subList(from, p.messages().size())).replaceAll("§.", "");
    }

    static String all(StandInPlayer p) {
        return since(p, 0);
    }

    void at(StandInPlayer p, int x, int y, int z) {
        // Always targets the world named "world"; the y value is used as given.
        p.teleport(new Location(Bukkit.getWorld("world"), x, y, z));
    }

    /** What onEnable builds under peacezones-enabled (premium is set by the fixture). */
    PeaceZoneManager peaceZones() {
        // The flag is set before the manager is built, so the manager starts with zones switched
        // on.
        h.config().set("peacezones-enabled", true);
        PeaceZoneManager pzm = new PeaceZoneManager(h.plugin);
        // Binding the executor here is what makes /friedenszone answer at all. peaceZoneRules
        // shows that without this call the create command does not succeed.
        h.plugin.getCommand("friedenszone").setExecutor(new PeaceZoneCommand(h.plugin, pzm));
        // Tests call this helper once per test; each call registers one more listener with the
        // plugin manager.
        h.server.getPluginManager().registerEvents(new PeaceZoneListener(h.plugin, pzm), h.plugin);
        return pzm;
    }

    /** What onEnable builds under events-enabled. */
    void hunting(Object... config) {
        h.config().set("events-enabled", true);
        // Arguments come as key/value pairs: even indices are keys cast to String, odd indices are
        // values. For example, ("a", 2, "b", "x") sets a=2 and b="x". An odd count makes the last
        // key read past the end of the array.
        for (int i = 0; i < config.length; i += 2) h.config().set((String) config[i], config[i + 1]);
        // The instance is not stored; tests reach the running event only through commands and the
        // plugin's event manager.
        new HuntingEvent(h.plugin);
    }

    /** onEnable's GlowManager as built under glowing: true. */
    void glowing() throws Exception {
        h.config().set("glowing", true);
        // Two seconds is 40 ticks at 20 ticks per second, which is the wait C10 uses before
        // expecting the glow to end.
        h.config().set("glow-duration-seconds", 2);
        // The field is private and has no setter, so reflection swaps in a manager built after the
        // flags above are set. A renamed field makes getDeclaredField throw and the test fail.
        Field f = MinecraftHelden.class.getDeclaredField("glowManager");
        f.setAccessible(true);
        f.set(h.plugin, new GlowManager(h.plugin));
    }

    /** A right click in the air: isCancelled() reads the block result, which is always DENY there. */
    static boolean denied(org.bukkit.event.player.PlayerInteractEvent e) {
        // A handler that lets the item through leaves useItemInHand at a value other than DENY, so
        // this returns false.
        return e.useItemInHand() == org.bukkit.event.Event.Result.DENY;
    }

    String runnerOf(String broadcast) {
        // reduce keeps the last matching line, so after several handovers the newest runner wins.
        // orElseThrow fails the test if no line matches. "Bob ist jetzt der neue Runner!" yields
        // "Bob".
        return broadcast.lines().filter(l -> l.endsWith(" ist jetzt der neue Runner!")).reduce((a, b) -> b).orElseThrow()
                .replace(" ist jetzt der neue Runner!", "");
    }

    // ---------------------------------------------------------------- jobs

    @Test
    void C1_friedenszoneCreateSavesZone() {
        peaceZones();
        assertTrue(h.as(alice, "friedenszone create spawn").contains("Friedenszone spawn erstellt!"));
        // Reads config.yml back from disk rather than the in-memory config, so this proves the
        // zone was written to the file.
        var saved = org.bukkit.configuration.file.YamlConfiguration.loadConfiguration(
                new File(h.plugin.getDataFolder(), "config.yml"));
        assertTrue(saved.getBoolean("peacezones.spawn.enabled"));
        assertEquals("world", saved.getString("peacezones.spawn.world"));
        // No corner has been set yet, so the second corner still holds 0.
        assertEquals(0, saved.getInt("peacezones.spawn.x2"));
    }

    @Test
    void C2_pos1Pos2SaveTheBox() {
        peaceZones();
        h.as(alice, "friedenszone create spawn");
        at(alice, 10, 60, 10);
        // The first corner alone does not update the zone; only after pos2 is the box written,
        // here spanning x 10..20, y 60..80 and z 10..30.
        assertTrue(h.as(alice, "friedenszone spawn pos1").contains("Pos1 gesetzt!"));
        at(alice, 20, 80, 30);
        String out = h.as(alice, "friedenszone spawn pos2");
        assertTrue(out.contains("Pos2 gesetzt!") && out.contains("Friedenszone spawn aktualisiert!"), out);
        assertEquals(10, h.config().getInt("peacezones.spawn.x1"));
        assertEquals(30, h.config().getInt("peacezones.spawn.z2"));
    }

    @Test
    void C3_toggleFlipsAndSaves() {
        peaceZones();
        h.as(alice, "friedenszone create spawn");
        // A new zone starts enabled, so the first toggle switches it off and the second switches
        // it back on.
        assertTrue(h.as(alice, "friedenszone spawn toggle").contains("Friedenszone spawn ist jetzt deaktiv"));
        assertFalse(h.config().getBoolean("peacezones.spawn.enabled"));
        assertTrue(h.as(alice, "friedenszone spawn toggle").contains("ist jetzt aktiv"));
    }

    @Test
    void C4_zoneMadeByCommandStopsPvpAtOnce() {
        peaceZones();
        h.as(alice, "friedenszone create spawn");
        at(alice, 0, 60, 0);
        h.as(alice, "friedenszone spawn pos1");
        at(alice, 10, 80, 10);
        h.as(alice, "friedenszone spawn pos2");
        at(alice, 5, 65, 5);
        at(bob, 50, 65, 50); // attacker outside, victim inside
        // The server's damage call takes the victim first and the attacker second, and returns
        // false when the hit is cancelled. The victim stands at (5,65,5) inside the box, and that
        // alone is enough to block the hit.
        assertFalse(h.server.damage(alice, bob, 1), "hit cancelled");
        // A cancelled hit must not leave a combat tag on the attacker either.
        assertFalse(h.plugin.combat().isInCombat(bob.getUniqueId()), "no combat tag");
        h.as(alice, "friedenszone spawn toggle"); // off
        // With the zone off, the same positions let the hit through and tag the attacker.
        assertTrue(h.server.damage(alice, bob, 1));
        assertTrue(h.plugin.combat().isInCombat(bob.getUniqueId()));
    }

    @Test
    void C5_newPlayerIsProtectedThenExpires() {
        // Set before the new player joins, because protection is only handed out on join.
        h.config().set("join-protection-enabled", true);
        StandInPlayer carl = join("Carl");
        // Twenty ticks, one second, gives time for the welcome text and the first actionbar
        // update.
        h.server.tick(20);
        assertTrue(all(carl).contains("Du bist für die ersten 1 Minuten vor PvP geschützt!"));
        assertTrue(all(carl).contains("(actionbar) Join-Schutz: 1 Minuten übrig"));
        assertFalse(h.server.damage(carl, bob, 1), "protected");
        // Together with the 3 ticks in join and the 20 above, this makes 1203 ticks since joining,
        // just past the 1200 ticks of one minute.
        h.server.tick(1180);
        assertTrue(all(carl).contains("Dein Join-Schutz ist abgelaufen!"));
        assertTrue(h.server.damage(carl, bob, 1));
        // Protection state is kept in its own file in the data folder.
        assertTrue(new File(h.plugin.getDataFolder(), "joinprotection.yml").isFile());
    }

    @Test
    void C6_eventModeStartsWhileTaggedAndBlocksPvp() {
        h.config().set("events-enabled", true);
        // Tagging the second player first makes the event start have to clear an existing combat
        // tag.
        h.server.damage(alice, bob, 1);
        assertTrue(h.plugin.combat().isInCombat(bob.getUniqueId()));
        int b = bob.messages().size();
        String out = h.as(alice, "event start");
        // Guards against the command throwing, which the server reports as an internal error.
        assertFalse(out.contains("internal error"), out);
        assertTrue(since(bob, b).contains("Ein Event wurde gestartet! PvP/Combat ist währenddessen deaktiviert."));
        assertFalse(h.plugin.combat().isInCombat(bob.getUniqueId()), "combat cleared");
        assertFalse(h.server.damage(alice, bob, 1), "no PvP during the event");
        h.as(alice, "event stop");
        assertTrue(all(bob).contains("Das Event wurde beendet! PvP/Combat ist wieder normal."));
        assertTrue(h.server.damage(alice, bob, 1));
    }

    @Test
    void C7_huntingEventPicksRunnerAndEndsWithWinner() {
        // The winner command fills the %hunting_winner% placeholder; the later check for "Sieger
        // <runner>" proves the substitution happened.
        hunting("hunting-event.duration", 2, "hunting-event.winner-command", "announce Sieger %hunting_winner%");
        String out = h.as(alice, "huntingevent start");
        // The runner is chosen at random from the two players, so it is read back from the start
        // broadcast.
        String runner = runnerOf(out);
        StandInPlayer r = h.server.player(runner);
        assertTrue(r.isGlowing());
        assertTrue(r.getInventory().contains(Material.ENDER_PEARL) && r.getInventory().contains(Material.WIND_CHARGE)
                && r.getInventory().contains(Material.COBWEB) && r.getInventory().contains(Material.ENCHANTED_GOLDEN_APPLE));
        int b = bob.messages().size();
        // Sixty ticks are three seconds, which must be enough for the event to end on its own.
        h.server.tick(60);
        String end = since(bob, b);
        assertTrue(end.contains(runner + " hat das Hunting Event gewonnen!"), end);
        assertTrue(end.contains("Sieger " + runner), "winner command ran");
        assertFalse(r.isGlowing());
        assertFalse(h.plugin.getEventManager().isEventActive());
    }

    @Test
    void C8_runnerRolePassesOnDeathAndQuit() {
        hunting();
        String runner = runnerOf(h.as(alice, "huntingevent start"));
        // other is whichever of the two players did not become the runner.
        StandInPlayer r = h.server.player(runner), other = r == alice ? bob : alice;
        int b = other.messages().size();
        // Twenty points of damage takes a full-health player from 20 to 0.
        assertTrue(h.server.damage(r, other, 20), "PvP stays on: the hunter's hit kills the runner");
        assertEquals(other.getName(), runnerOf(since(other, b)), "killer becomes runner");
        assertTrue(other.isGlowing());
        b = r.messages().size();
        // After the new runner quits, only the first runner is online, so the role comes back to
        // them.
        h.server.quit(other);
        assertEquals(r.getName(), runnerOf(since(r, b)), "the one left takes over");
    }

    @Test
    void C9_runnerAndHunterItemRules() {
        // Allows one ender pearl for the runner and forbids a trident for the runner and a bow for
        // the hunter.
        hunting("runner.max-enderpearls", 1, "runner.forbidden-items", List.of("TRIDENT"), "hunter.forbidden-items", List.of("BOW"));
        String runner = runnerOf(h.as(alice, "huntingevent start"));
        StandInPlayer r = h.server.player(runner), hunter = r == alice ? bob : alice;
        assertTrue(denied(h.server.use(r, Material.TRIDENT)));
        assertTrue(all(r).contains("Du darfst dieses Item als Runner nicht benutzen!"));
        // The first pearl fits within the limit of 1; the second identical use goes over it and is
        // denied.
        assertFalse(denied(h.server.use(r, Material.ENDER_PEARL)));
        assertTrue(denied(h.server.use(r, Material.ENDER_PEARL)));
        assertTrue(all(r).contains("Du hast dein Limit an Enderpearls erreicht!"));
        assertTrue(denied(h.server.use(hunter, Material.BOW)));
        assertTrue(all(hunter).contains("Du darfst dieses Item als Hunter nicht benutzen!"));
        // The event is built by hand with a trident, so forbidden items are checked on eating as
        // well as on use.
        PlayerItemConsumeEvent eat = new PlayerItemConsumeEvent(r, new ItemStack(Material.TRIDENT), EquipmentSlot.HAND);
        h.server.getPluginManager().callEvent(eat);
        assertTrue(eat.isCancelled());
    }

    @Test
    void C10_glowCycleLightsPlayersThenEnds() throws Exception {
        glowing();
        // One tick lets the glow cycle start and light the online players.
        h.server.tick(1);
        assertTrue(all(bob).contains("Du leuchtest nun für 2 Sekunden!"));
        assertTrue(bob.hasPotionEffect(PotionEffectType.GLOWING));
        // Forty ticks match the 2-second duration set in glowing().
        h.server.tick(40);
        assertTrue(all(bob).contains("Dein Glow ist nun vorbei."));
        assertFalse(bob.hasPotionEffect(PotionEffectType.GLOWING));
    }

    @Test
    void C11_loggingOutWhileGlowingCostsALife() throws Exception {
        glowing();
        // After one tick the player is glowing, so the quit below happens while the glow is
        // active.
        h.server.tick(1);
        int lives = h.plugin.lives().getLives(bob.getUniqueId());
        h.server.quit(bob);
        // Exactly one life is taken. The messages list is still checked after the quit.
        assertEquals(lives - 1, h.plugin.lives().getLives(bob.getUniqueId()));
        assertTrue(all(bob).contains("Du hast beim Ausloggen ein ❤ verloren!"));
    }

    @Test
    void C12_countdownThenScatter() {
        // The non-op player can start the countdown.
        assertTrue(h.as(bob, "helden countdown start 5").contains("Countdown gestartet (5s)."), "no permission check");
        assertTrue(all(alice).contains("(bossbar) » Minecraft-Helden startet bald «"));
        // One second later the 5-second countdown shows 4.
        h.server.tick(20);
        assertTrue(all(alice).contains("[ʜᴇʟᴅᴇɴ] Beginn in 4s …"));
        // The player is put at spawn so the scatter check below can tell a moved player from one
        // left in place.
        at(alice, 0, 65, 0);
        // One hundred more ticks are five seconds, which covers the rest of the countdown and the
        // scatter.
        h.server.tick(100);
        String all = all(alice);
        assertTrue(all.contains("Minecraft-Helden startet jetzt!"));
        assertTrue(all.contains("Du wurdest zufällig in der Welt verteilt."), all);
        Location l = alice.getLocation();
        // Scattered players must land within 2485 blocks of the centre on both axes and above y
        // 64.
        assertTrue(Math.abs(l.getX()) <= 2485 && Math.abs(l.getZ()) <= 2485 && l.getY() > 64);
        assertFalse(l.getBlockX() == 0 && l.getBlockZ() == 0, "scattered, not left at spawn: " + l);
    }

    @Test
    void C13_countdownStop() {
        h.as(alice, "helden countdown start 30");
        assertTrue(h.as(alice, "helden countdown stop").contains("Countdown gestoppt."));
        int a = alice.messages().size();
        // Forty ticks after the stop, no further "Beginn in" line may arrive.
        h.server.tick(40);
        assertFalse(since(alice, a).contains("Beginn in"));
        assertFalse(h.plugin.countdown().isRunning());
        assertTrue(h.server.bossBars().stream().noneMatch(bar -> bar.getPlayers().contains(alice) && bar.getTitle().contains("beginnt")));
    }

    @Test
    void C14_firstJoinIsScatteredOnce() {
        StandInPlayer carl = join("Carl");
        assertTrue(all(carl).contains("Du wurdest zufällig teleportiert!"));
        Location l = carl.getLocation();
        // The first-join teleport uses a tighter 2468-block bound than the countdown scatter.
        assertTrue(Math.abs(l.getBlockX()) <= 2468 && Math.abs(l.getBlockZ()) <= 2468);
        // Standing one block above the highest block means the player is on the surface, not
        // inside it.
        assertEquals(l.getWorld().getHighestBlockYAt(l) + 1, l.getBlockY(), "on top of the ground");
        h.server.quit(carl);
        join("Carl");
        // Counts on the object from the first join: the second join must not teleport or message
        // again.
        assertEquals(1, carl.messages().stream().filter(m -> m.contains("zufällig teleportiert")).count(), "not again");
    }

    @Test
    void C15_nametagTeamHoldsPlayers() {
        Team t = Bukkit.getScoreboardManager().getMainScoreboard().getTeam("helden_nt");
        assertEquals(Team.OptionStatus.ALWAYS, t.getOption(Team.Option.NAME_TAG_VISIBILITY));
        assertTrue(t.hasEntry("Alice") && t.hasEntry("Bob"));
        // Nametags are hidden first, then the plugin is shut down inside the test, so the disable
        // path has to restore visibility. The team reference t stays valid after the close.
        h.as(alice, "helden nametags off");
        h.close();
        assertEquals(Team.OptionStatus.ALWAYS, t.getOption(Team.Option.NAME_TAG_VISIBILITY), "visible again on disable");
    }

    @Test
    void C16_nametagsOnOff() {
        Team t = Bukkit.getScoreboardManager().getMainScoreboard().getTeam("helden_nt");
        assertTrue(h.as(alice, "helden nametags off").contains("Nametags wurden deaktiviert. (Nur OPs sehen per Holo die Namen)"));
        assertEquals(Team.OptionStatus.NEVER, t.getOption(Team.Option.NAME_TAG_VISIBILITY));
        assertTrue(h.as(alice, "helden nametags on").contains("Nametags wurden aktiviert. (OPs sehen ohnehin alles)"));
        assertEquals(Team.OptionStatus.ALWAYS, t.getOption(Team.Option.NAME_TAG_VISIBILITY));
    }

    @Test
    void C17_advertBossBarRotatesForJoiners() {
        // Picks the bar shown to the op player; orElseThrow fails the test if no bar was added on
        // join.
        var bar = h.server.bossBars().stream().filter(b -> b.getPlayers().contains(alice)).findFirst().orElseThrow();
        assertTrue(bar.getTitle().contains("DOWNLOAD HERE"), bar.getTitle());
        // After 100 ticks the title must have rotated to the download-command text, and the second
        // joiner must be on the same bar.
        h.server.tick(100);
        assertTrue(bar.getTitle().contains("DOWNLOAD COMMAND: /helden download"), bar.getTitle());
        assertTrue(bar.getPlayers().contains(bob));
    }

    @Test
    void C18_advancementMessages() {
        // The lambda implements the interface's single abstract method and returns the key
        // story/mine_stone.
        Advancement adv = () -> NamespacedKey.minecraft("story/mine_stone");
        var e = new PlayerAdvancementDoneEvent(alice, adv, Component.text("Alice has made the advancement"));
        h.server.getPluginManager().callEvent(e);
        // By default the advancement broadcast is left in place.
        assertTrue(e.message() != null, "default: broadcast kept");
        h.config().set("achievements.only_player", true);
        e = new PlayerAdvancementDoneEvent(alice, adv, Component.text("x"));
        h.server.getPluginManager().callEvent(e);
        // With only_player set, the broadcast is cleared and the advancement is sent privately to
        // the player instead.
        assertNull(e.message());
        assertTrue(all(alice).contains("✔ Advancement erhalten: story/mine_stone"));
        h.config().set("achievements.announce", false);
        int a = alice.messages().size();
        e = new PlayerAdvancementDoneEvent(alice, adv, Component.text("x"));
        h.server.getPluginManager().callEvent(e);
        assertNull(e.message());
        // With announce also off, the broadcast stays cleared and the player receives nothing.
        assertEquals(a, alice.messages().size(), "nothing to the player either");
    }

    @Test
    void C19_sleepPercentageGamerule() {
        var world = Bukkit.getWorld("world");
        // The value before any change is kept, to show that a manager built with the default
        // config leaves the rule alone.
        Integer before = world.getGameRuleValue(GameRule.PLAYERS_SLEEPING_PERCENTAGE);
        new PlayerSleepManager(h.plugin); // default config: off, rule untouched
        assertEquals(before, world.getGameRuleValue(GameRule.PLAYERS_SLEEPING_PERCENTAGE));
        h.config().set("playersleep.enabled", true);
        h.config().set("playersleep.value", 150);
        new PlayerSleepManager(h.plugin);
        // A value of 150 percent is capped at 100.
        assertEquals(100, world.getGameRuleValue(GameRule.PLAYERS_SLEEPING_PERCENTAGE), "clamped");
        h.config().set("playersleep.value", 50);
        new PlayerSleepManager(h.plugin);
        // The rule is applied to the nether world as well as the overworld.
        assertEquals(50, Bukkit.getWorld("world_nether").getGameRuleValue(GameRule.PLAYERS_SLEEPING_PERCENTAGE));
        h.config().set("playersleep.mode", "amount");
        h.config().set("playersleep.value", 1);
        StandInPlayer carl = join("Carl"); // onEnable's manager: 3 online, 1 must sleep -> ceil(33.3)
        assertEquals(34, world.getGameRuleValue(GameRule.PLAYERS_SLEEPING_PERCENTAGE), "applied again on join");
        h.server.quit(carl);
        h.server.tick(1);
        // After the quit, one tick lets the rule be recomputed: 1 of 2 online players is 50
        // percent.
        assertEquals(50, world.getGameRuleValue(GameRule.PLAYERS_SLEEPING_PERCENTAGE), "and on quit: 1 of 2");
        h.config().set("playersleep.value", 3);
        new PlayerSleepManager(h.plugin);
        // Three sleepers out of two online players would be 150 percent, so the expected 100
        // matches the cap.
        assertEquals(100, world.getGameRuleValue(GameRule.PLAYERS_SLEEPING_PERCENTAGE));
    }

    @Test
    void C20_announceToAll() {
        int b = bob.messages().size();
        // Sent from the console, so the broadcast has no player sender.
        h.console("announce Server startet neu");
        String out = since(bob, b);
        assertTrue(out.contains("[ᴀɴᴋüɴᴅɪɢᴜɴɢ] Server startet neu"), out);
        // The sound key is checked in two parts, the prefix and "pling".
        assertTrue(out.contains("(sound) minecraft:block.note") && out.contains("pling"), out);
    }

    @Test
    void C21_bigAnnounceTitle() {
        int a = alice.messages().size();
        // The non-op player can send a big announcement; the title and sound are checked on the
        // other player.
        h.as(bob, "bigannounce Gleich geht es los");
        String out = since(alice, a);
        assertTrue(out.contains("(title) >> ANKÜNDIGUNG << | Gleich geht es los"), out);
        assertTrue(out.contains("(sound) minecraft:entity.experience") && out.contains("pickup"), out);
    }

    // ---------------------------------------------------------------- rules, branches, error paths

    @Test
    void errorPathsAnswerWithUsage() {
        // Events are off by default, so even the op player is refused.
        assertTrue(h.as(alice, "event start").contains("Events sind deaktiviert."));
        h.config().set("events-enabled", true);
        assertTrue(h.as(bob, "event start").contains("Dafür hast du keine Rechte."));
        assertTrue(h.as(alice, "event").contains("Nutze: /event <start|stop>"));
        assertTrue(h.as(alice, "event stop").contains("Kein Event aktiv!"));
        hunting();
        assertTrue(h.as(bob, "huntingevent start").contains("Du hast keine Berechtigung!"));
        assertTrue(h.as(alice, "huntingevent").contains("Nutze: /huntingevent <start|stop>"));
        assertTrue(h.as(alice, "helden countdown").contains("/helden countdown <start [sekunden]|stop>"));
        // An invalid number falls back to the 120-second default.
        assertTrue(h.as(alice, "helden countdown start abc").contains("Ungültige Zahl, nutze Standard: 120s"));
        // A one-second request is raised to the 5-second minimum.
        assertTrue(h.as(alice, "helden countdown start 1").contains("Countdown gestartet (5s)."), "at least 5 s");
        assertTrue(h.as(alice, "helden nametags maybe").contains("/helden nametags <on|off>"));
        assertTrue(h.as(alice, "announce").contains("Bitte gib eine Nachricht an. Nutzung: /announce <Nachricht>"));
        assertTrue(h.as(alice, "bigannounce").contains("Bitte gib eine Nachricht an. Nutzung: /bigannounce <Nachricht>"));
    }

    @Test
    void peaceZoneRules() {
        // Before peaceZones() the command has no executor bound, so create cannot succeed.
        assertFalse(h.as(alice, "friedenszone create spawn").contains("erstellt"), "not bound without peacezones-enabled");
        peaceZones();
        assertTrue(h.as(alice, "friedenszone nope toggle").contains("Friedenszone existiert nicht!"));
        h.as(alice, "friedenszone create spawn"); // box 0..0 (y 0..0) in world
        at(alice, 0, 0, 0);
        at(bob, 0, 0, 0);
        // Both players at (0,0,0) sit inside the 0..0 box created above.
        assertFalse(h.server.damage(alice, bob, 1), "attacker or victim inside");
        alice.teleport(new Location(Bukkit.getWorld("world_nether"), 0, 0, 0));
        bob.teleport(new Location(Bukkit.getWorld("world_nether"), 0, 0, 0));
        // The same coordinates in the nether fall outside the zone, because zones belong to one
        // world.
        assertTrue(h.server.damage(alice, bob, 1), "other world");
        at(alice, 0, 0, 0);
        // Turning the switch off at runtime disables zones, even though the listener stays
        // registered.
        h.config().set("peacezones-enabled", false);
        assertTrue(h.as(alice, "friedenszone spawn toggle").contains("Friedenszonen sind deaktiviert."));
        assertTrue(h.server.damage(alice, bob, 1), "switch off: zones ignored");
    }

    @Test
    void joinProtectionOnlyOnFirstJoinAndOnlyWhenEnabled() {
        // The second player joined during setup while the flag was off, so they got no protection
        // message.
        assertFalse(all(bob).contains("vor PvP geschützt"), "off by default");
        h.config().set("join-protection-enabled", true);
        h.server.quit(bob);
        join("Bob"); // first activation for Bob's id
        h.server.quit(bob);
        join("Bob");
        // Two rejoins with the flag on still give exactly one protection message, for the first
        // activation of this player's id.
        assertEquals(1, bob.messages().stream().filter(m -> m.contains("vor PvP geschützt")).count());
    }

    @Test
    void huntingEventBranches() {
        hunting("hunting-event.duration", 1, "hunter.forbidden-items", List.of("BOW"));
        // No hunting event is running yet, so the bow rule does not apply.
        assertFalse(denied(h.server.use(alice, Material.BOW)), "no event: no item rules");
        h.as(alice, "huntingevent start");
        // A second start while the event is running is refused.
        assertTrue(h.as(alice, "huntingevent start").contains("Das Event läuft bereits!"));
        h.server.quit(bob);
        int a = alice.messages().size();
        // Once both players are gone there is no one to take over the runner role.
        h.server.quit(alice); // nobody left to take over
        // Sixty ticks run past the one-unit duration; the event must end with no winner announced.
        h.server.tick(60);
        assertFalse(since(alice, a).contains("gewonnen"), "no winner");
        assertFalse(h.plugin.getEventManager().isEventActive());
        StandInPlayer carl = join("Carl");
        // A later joiner without op may not stop the event.
        assertTrue(h.as(carl, "huntingevent stop").contains("Du hast keine Berechtigung!"));
    }

    @Test
    void glowEndsWhenTaggedAndRespectsLogoutSwitch() throws Exception {
        // Set before the glow manager is built in glowing().
        h.config().set("glow-lose-heart-on-logout", false);
        StandInPlayer carl = join("Carl");
        glowing();
        h.server.tick(1);
        // The hit tags the attacker, the second player, and that tag is what must end their glow.
        h.server.damage(alice, bob, 1);
        h.server.tick(20);
        assertTrue(all(bob).contains("Dein Glow ist nun vorbei."), "combat ends the glow");
        // The third player was not in combat, so they are still glowing.
        assertTrue(carl.hasPotionEffect(PotionEffectType.GLOWING));
        int lives = h.plugin.lives().getLives(carl.getUniqueId());
        h.server.quit(carl);
        // With the logout switch off, quitting while glowing keeps the life count unchanged.
        assertEquals(lives, h.plugin.lives().getLives(carl.getUniqueId()), "switch off: no life lost");
        assertFalse(all(carl).contains("verloren"));
    }

    // ---- issue 22 finds ----

    @Test
    void peaceZoneCornersArePerPlayer() {
        peaceZones();
        h.as(alice, "friedenszone create spawn");
        at(alice, 10, 60, 10);
        h.as(alice, "friedenszone spawn pos1");
        // The second player has set no pos1, so their pos2 must not complete the box with the
        // first player's corner.
        at(bob, 500, 60, 500);
        assertFalse(h.as(bob, "friedenszone spawn pos2").contains("aktualisiert"), "Alice's corner is not Bob's");
        // x2 keeps its create-time value of 0, so nothing was saved.
        assertEquals(0, h.config().getInt("peacezones.spawn.x2"));
    }

    // ---- issue 23 finds ----

    @Test
    void huntingEatingRulesOnlyWhileAnEventRuns() {
        hunting("hunter.forbidden-items", List.of("GOLDEN_APPLE"));
        PlayerItemConsumeEvent eat = new PlayerItemConsumeEvent(alice, new ItemStack(Material.GOLDEN_APPLE), EquipmentSlot.HAND);
        h.server.getPluginManager().callEvent(eat);
        // No event was started, so the forbidden golden apple may be eaten.
        assertFalse(eat.isCancelled());
    }

    @Test
    void huntingRunnerQuotaCountsWindChargesAndOnlyRightClicks() {
        hunting("runner.max-windcharges", 1, "runner.max-enderpearls", 1);
        StandInPlayer r = h.server.player(runnerOf(h.as(alice, "huntingevent start")));
        assertTrue(r.getInventory().contains(Material.WIND_CHARGE));
        // The first wind charge fits the limit of 1; the second is denied.
        assertFalse(denied(h.server.use(r, Material.WIND_CHARGE)));
        assertTrue(denied(h.server.use(r, Material.WIND_CHARGE)));
        assertTrue(all(r).contains("Du hast dein Limit an Wind Charges erreicht!"));
        // A left click with a pearl is fired directly; it must not count toward the pearl quota.
        h.server.getPluginManager().callEvent(new PlayerInteractEvent(r,
                Action.LEFT_CLICK_AIR, new ItemStack(Material.ENDER_PEARL), null, null, EquipmentSlot.HAND));
        // The right click that follows is the first counted pearl, so it is allowed.
        assertFalse(denied(h.server.use(r, Material.ENDER_PEARL)), "a left click throws no pearl");
    }

    @Test
    void joinProtectionPausesWhileOffline() {
        h.config().set("join-protection-enabled", true);
        StandInPlayer carl = join("Carl");
        h.server.quit(carl);
        // 1300 offline ticks exceed the 1200 of one minute.
        h.server.tick(1300);
        join("Carl");
        // The player is still protected, so the protection time only runs while the player is
        // online.
        assertFalse(h.server.damage(carl, bob, 1), "still protected");
    }
}
