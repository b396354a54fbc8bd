/*
 * Tests combat tagging, combat-log handling, armour-slot locks and duels through the same Helden
 * fixture, with Alice and Bob joined as a and b before every test. Setup writes config.yml from
 * the built target/classes copy with a free texture-pack port. Config changes are made either live
 * through h.config() or by restart, which rewrites the file, rebuilds the server and rejoins both
 * players. Optional parts are wired in by reflection into the plugin's private fields, and events
 * are fired straight through the plugin manager, with call reporting whether they stayed
 * uncancelled. A local HTTP server catches the combat-log webhook.
 */
package de.jalratia.minecrafthelden;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import com.sun.net.httpserver.HttpServer;
import de.jalratia.minecrafthelden.gui.ArmorLockGUI;
import de.jalratia.minecrafthelden.manager.ArmorLockManager;
import de.jalratia.minecrafthelden.manager.DuelManager;
import de.oliver.fancynpcs.api.FancyNpcsPlugin;
import de.oliver.fancynpcs.api.actions.ActionTrigger;
import de.oliver.fancynpcs.api.events.NpcInteractEvent;
import de.oliver.fancynpcs.api.npc.Npc;
import de.oliver.fancynpcs.api.npc.NpcManager;
import org.bukkit.BanList;
import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Arrow;
import org.bukkit.entity.EnderPearl;
import org.bukkit.entity.EntityType;
import org.bukkit.event.Event;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryAction;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.event.entity.ProjectileLaunchEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerItemConsumeEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.StandInPlayer;

/** Area B: combat, combat-log dummies, armour lock, duels (JOBS.md B1–B17, issue 8). */
class AreaBTest {
    /**
     * A fresh folder for each test, so settings.yml, armorlock.yml and duels.yml always start
     * absent.
     */
    @TempDir
    Path dir;
    Helden h;
    /**
     * Reassigned after every restart, because the old player objects belong to the closed server.
     */
    StandInPlayer a, b;

    @BeforeEach
    void start() throws Exception {
        // the shipped config with a free texture-pack port (other servers may hold 8080)
        YamlConfiguration c = YamlConfiguration.loadConfiguration(new File("target/classes/config.yml"));
        c.set("texturepack.port", freePort());
        // YamlConfiguration.save creates the missing plugin folder before writing.
        c.save(data("config.yml"));
        h = new Helden(dir);
        a = h.join("Alice");
        b = h.join("Bob");
    }

    @AfterEach
    void stop() {
        h.close();
    }

    // ---- helpers ----

    File data(String name) { return new File(dir.toFile(), "plugins/MinecraftHelden/" + name); }

    /** The admin changes config.yml and restarts the server. */
    void restart(String key, Object value) throws Exception {
        // The config is edited on disk between close and the new instance, so the new server
        // starts with the changed value.
        h.close();
        YamlConfiguration c = YamlConfiguration.loadConfiguration(data("config.yml"));
        c.set(key, value);
        c.save(data("config.yml"));
        h = new Helden(dir);
        a = h.join("Alice");
        b = h.join("Bob");
    }

    /**
     * Removes § together with the character after it, which strips legacy colour codes.
     */
    static String all(StandInPlayer p) { return Helden.all(p).replaceAll("§.", ""); }

    /**
     * Counts output lines that contain the text, which is how tests prove a message came exactly
     * once.
     */
    static long count(StandInPlayer p, String text) { return all(p).lines().filter(l -> l.contains(text)).count(); }

    int lives(StandInPlayer p) { return h.plugin.lives().getLives(p.getUniqueId()); }

    boolean call(Event e) {
        h.server.getPluginManager().callEvent(e);
        // True when the event cannot be cancelled or was left uncancelled; the pattern variable c
        // holds the cast.
        return !(e instanceof org.bukkit.event.Cancellable c) || !c.isCancelled();
    }

    /**
     * Works only on a field declared by the object's own class, since getDeclaredField does not
     * search superclasses; a non-null value is written first, and passing null only reads the
     * field.
     */
    static Object field(Object o, String name, Object value) throws Exception {
        var f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        if (value != null) f.set(o, value);
        return f.get(o);
    }

    /** What onEnable builds under armorlock.enabled (premium): manager, GUI, listener. */
    void armorLock() throws Exception {
        // The flag is set live, then a new manager and GUI are put into the plugin's fields.
        h.config().set("armorlock.enabled", true);
        field(h.plugin, "armorLockManager", new ArmorLockManager(h.plugin));
        field(h.plugin, "armorLockGUI", new ArmorLockGUI(h.plugin));
        // The listener already held by the plugin is read, not created, and registered so armour
        // clicks reach it.
        h.server.getPluginManager().registerEvents((Listener) field(h.plugin, "armorLockListener", null), h.plugin);
    }

    void duel(StandInPlayer from, StandInPlayer to) {
        // A challenge followed by an accept; this raises the challenger's duel count by one.
        h.as(from, "duel " + to.getName());
        h.as(to, "duel accept");
    }

    static int freePort() throws Exception {
        // The socket closes before the number is used, so another process could take the port in
        // between.
        try (ServerSocket s = new ServerSocket(0)) { return s.getLocalPort(); }
    }

    // ---- one test per job ----

    @Test
    void B1_pvpHitTagsBothAndTellsThem() {
        // damage returns true when the hit went through, and both players end up tagged.
        assertTrue(h.server.damage(a, b, 1));
        assertTrue(h.plugin.combat().isInCombat(a.getUniqueId()) && h.plugin.combat().isInCombat(b.getUniqueId()));
        assertTrue(all(a).contains("Du wurdest von Bob angegriffen!"));
        assertTrue(all(b).contains("Du hast Alice angegriffen!"));
    }

    @Test
    void B2_hudCountsDownAndSaysSafeWhenTheTagRunsOut() throws Exception {
        // A 2-second combat duration is set through a restart.
        restart("combatduration", 2);
        h.server.damage(a, b, 1);
        h.server.tick(20);
        // Depending on timing the countdown shows 1 or 2 seconds left.
        assertTrue(all(a).matches("(?s).*\\(actionbar\\) Im Kampf! \\([12]s übrig\\).*"));
        h.config().set("combat.bossbar.enabled", true);
        h.server.tick(20);
        assertTrue(h.server.bossBars().stream().anyMatch(x -> x.getTitle().matches("Im Kampf: [12]s") && x.getPlayers().contains(a)));
        // Real time has to pass before the tag expires; ticks alone are not enough.
        Thread.sleep(2100);
        h.server.tick(20);
        // Exactly one safe message, and the combat bossbar no longer lists Alice.
        assertEquals(1, count(a, "Du bist wieder sicher. Der Kampf ist vorbei!"));
        assertFalse(h.server.bossBars().stream().anyMatch(x -> x.getTitle().startsWith("Im Kampf") && x.getPlayers().contains(a)));
        h.server.tick(40);
        // Further ticks add no second safe message for the same combat.
        assertEquals(1, count(a, "Du bist wieder sicher."), "once per combat");
    }

    @Test
    void B3_deathEndsCombatSilently() {
        h.server.damage(a, b, 1);
        // Killing a tagged player ends combat for both sides, and no safe message follows later.
        h.server.kill(a, b);
        assertFalse(h.plugin.combat().isInCombat(a.getUniqueId()));
        assertFalse(h.plugin.combat().isInCombat(b.getUniqueId()));
        h.server.tick(40);
        assertEquals(0, count(a, "wieder sicher") + count(b, "wieder sicher"));
    }

    @Test
    void B4_eachLimitedItemUseCountsOnce() {
        h.server.damage(a, b, 1);
        // One pearl used in combat counts against a limit of 32, leaving 31.
        h.server.use(a, Material.ENDER_PEARL);
        assertEquals(1, count(a, "Enderperlen"), "one message per pearl");
        assertTrue(all(a).contains("Du hast noch 31 Enderperlen übrig."));
        EnderPearl pearl = (EnderPearl) a.getWorld().spawnEntity(a.getLocation(), EntityType.ENDER_PEARL);
        pearl.setShooter(a);
        // A pearl entity launched by Alice is not cancelled and does not count again, so the next
        // use leaves 30, not 29.
        assertTrue(call(new ProjectileLaunchEvent(pearl)));
        h.server.use(a, Material.ENDER_PEARL);
        assertTrue(all(a).contains("Du hast noch 30 Enderperlen übrig."), "the launch did not count");
        var web = a.getWorld().getBlockAt(1, 70, 1);
        web.setType(Material.COBWEB);
        // Placing a cobweb and eating a golden apple each count once against a limit of 64,
        // leaving 63 of each.
        assertTrue(call(new BlockPlaceEvent(web, null, null, new ItemStack(Material.COBWEB), a, true, EquipmentSlot.HAND)));
        assertTrue(call(new PlayerItemConsumeEvent(a, new ItemStack(Material.GOLDEN_APPLE), EquipmentSlot.HAND)));
        assertTrue(all(a).contains("Du hast noch 63 Cobwebs übrig."));
        assertTrue(all(a).contains("Du hast noch 63 Goldene Äpfel übrig."));
        assertEquals(1, count(a, "Cobwebs"));
        assertEquals(1, count(a, "Goldene Äpfel"));
    }

    @Test
    void B5_riptideIsNotEnforced() {
        h.server.damage(a, b, 1);
        int before = a.messages().size();
        // Using a trident is not denied and sends Alice no message.
        assertTrue(h.server.use(a, Material.TRIDENT).useItemInHand() != Event.Result.DENY);
        assertEquals(before, a.messages().size());
    }

    @Test
    void B6_commandsBlockedInCombatUnlessBypass() {
        // Being an op lets Bob use commands during combat while Alice's command is blocked.
        h.server.op("Bob"); // ops have heroes.combat.bypass.commands
        h.server.damage(a, b, 1);
        assertFalse(h.server.as(a, "duel Bob"));
        assertTrue(all(a).contains("Du bist im Kampf! Befehle sind vorübergehend gesperrt."));
        assertTrue(h.server.as(b, "duel Alice"));
        assertTrue(all(a).contains("Bob hat dich zu einem Duell herausgefordert!"));
    }

    @Test
    void B7_globalPvpSwitchBroadcastsSavesAndCancelsHits() {
        h.server.op("Alice");
        h.as(a, "combat pvpoff");
        assertTrue(all(b).contains("PvP wurde von Alice deaktiviert!"));
        assertTrue(all(b).contains("(sound) minecraft:block.anvil.land"));
        // The PvP switch is saved in settings.yml under pvp.enabled.
        assertFalse(YamlConfiguration.loadConfiguration(data("settings.yml")).getBoolean("pvp.enabled"));
        // With PvP off the hit is cancelled, so neither player is tagged.
        assertFalse(h.server.damage(a, b, 1), "hit cancelled");
        assertFalse(h.plugin.combat().isInCombat(a.getUniqueId()));
        assertTrue(h.as(a, "combat pvpoff").replaceAll("§.", "").contains("PvP ist bereits deaktiviert."));
        h.as(a, "combat pvpon");
        assertTrue(all(b).contains("PvP wurde von Alice aktiviert!"));
        assertTrue(h.server.damage(a, b, 1));
    }

    @Test
    void B8_quitInCombatCostsALifeAndPostsTheCombatLog() throws Exception {
        LinkedBlockingQueue<String> posted = new LinkedBlockingQueue<>();
        // Binding port 0 picks a free port; each request body is queued and answered with 204 and
        // no body.
        HttpServer hook = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        hook.createContext("/", x -> {
            posted.add(new String(x.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            x.sendResponseHeaders(204, -1);
            x.close();
        });
        hook.start();
        // The restart points webhooks.kills at the local server before the hook is enabled live.
        restart("webhooks.kills", "http://127.0.0.1:" + hook.getAddress().getPort() + "/kills");
        h.config().set("webhooks.enabled", true);
        int before = lives(a);
        h.server.damage(a, b, 1);
        // Quitting while tagged counts as a death by Bob: one life is lost and Bob is logged as
        // killer.
        h.server.quit(a);
        assertEquals(before - 1, lives(a));
        assertFalse(h.plugin.combat().isInCombat(a.getUniqueId()));
        var kills = YamlConfiguration.loadConfiguration(data("kills.yml")).getMapList("kills");
        assertEquals(b.getUniqueId().toString(), kills.get(0).get("killer"));
        // The webhook is posted in the background, so the test waits up to 5 seconds for a body.
        String body = posted.poll(5, TimeUnit.SECONDS);
        assertNotNull(body, "combatLogDeath webhook");
        assertTrue(body.contains("Bob **hat** Alice"), body);
        hook.stop(0);
    }

    @Test
    void B9_combatLogDummyStaysAndALeftClickCostsTheOwnerALife() {
        // In dummy mode a tagged quit leaves an NPC in the player's place and costs no life on the
        // spot.
        h.config().set("combat-log", "dummy");
        NpcManager npcs = FancyNpcsPlugin.get().getNpcManager();
        int before = lives(a);
        h.server.damage(a, b, 1);
        h.server.quit(a);
        assertEquals(before, lives(a), "no life lost on logout");
        // The dummy is named dummy_ followed by the player's name and wears the owner's skin.
        Npc npc = npcs.getNpc("dummy_Alice");
        assertNotNull(npc);
        assertTrue(npc.isSpawned());
        assertEquals(a.getUniqueId(), npc.getData().getSkinPlayer());
        assertEquals("Alice (Dummy)", npc.getData().getDisplayName().replaceAll("§.", ""));
        // Bob's left click is cancelled and kills the dummy: the owner loses a life and the NPC is
        // removed.
        assertFalse(call(new NpcInteractEvent(npc, b, ActionTrigger.LEFT_CLICK)), "click cancelled");
        assertTrue(all(b).contains("Bob hat den Dummy von Alice getötet!"));
        assertEquals(before - 1, lives(a));
        assertNull(npcs.getNpc("dummy_Alice"));
        // Cleared so that only the message sent on rejoin is checked.
        a.messages().clear();
        h.join("Alice");
        assertTrue(all(a).contains("Dein Dummy wurde von Bob getötet! Du hast ein ❤ verloren."));
    }

    @Test
    void B10_firstArmourSwapInCombatLocksTheSlot() throws Exception {
        armorLock();
        a.getInventory().setHelmet(new ItemStack(Material.IRON_HELMET));
        h.server.damage(a, b, 1);
        a.setItemOnCursor(new ItemStack(Material.DIAMOND_HELMET));
        // Slot 5 is the helmet slot; placing the diamond helmet from the cursor during combat
        // swaps it and locks the slot for 10 minutes.
        h.server.click(a, 5);
        // The swap is applied a tick after the click.
        h.server.tick(1);
        assertEquals(Material.DIAMOND_HELMET, a.getInventory().getHelmet().getType());
        assertTrue(all(a).contains("ArmorLock aktiv für Helm: 10 min"));
        assertTrue(h.server.click(a, 5).isCancelled());
        // Depending on the milliseconds that have passed, the remaining time reads 9 min 59 s or
        // 10 min 0 s.
        assertTrue(all(a).matches("(?s).*Du hast für den Helm noch (9 min 59|10 min 0) s ArmorLock\\..*"), all(a));
        // The lock's end is stored per slot as epoch milliseconds, so it must lie in the future.
        assertTrue(YamlConfiguration.loadConfiguration(data("armorlock.yml"))
                .getLong("players." + a.getUniqueId() + ".HELMET") > System.currentTimeMillis());
    }

    @Test
    void B11_remindersExpiryAndCooldown() throws Exception {
        long now = System.currentTimeMillis();
        YamlConfiguration locks = new YamlConfiguration();
        // The helmet lock ends 1.5 seconds from now and the chestplate lock after 330 seconds,
        // which is 5 min 30 s.
        locks.set("players." + a.getUniqueId() + ".HELMET", now + 1500);
        locks.set("players." + a.getUniqueId() + ".CHESTPLATE", now + 330_000);
        locks.save(data("armorlock.yml"));
        armorLock();
        // After waiting past the helmet's end, the next tick reports its expiry and reminds about
        // the chestplate at 5 minutes.
        Thread.sleep(1600);
        h.server.tick(20);
        assertTrue(all(a).contains("ArmorLock für Helm ist abgelaufen."));
        assertTrue(all(a).matches("(?s).*Du bist für den Brustpanzer noch 5 min \\d+ s im ArmorLock\\..*"), all(a));
        h.server.tick(200);
        // 200 more ticks send no second 5-minute reminder.
        assertEquals(1, count(a, "Brustpanzer noch 5 min"), "each mark once");
        h.server.damage(a, b, 1);
        a.setItemOnCursor(new ItemStack(Material.GOLDEN_HELMET));
        h.server.click(a, 5);
        h.server.tick(1);
        // Locking the helmet again right after expiry hits a 30-second cooldown, shown as 29 or 30
        // s left.
        assertTrue(all(a).matches("(?s).*Du musst noch (29|30) s warten, bevor du den Helm wieder sperren kannst\\..*"), all(a));
    }

    @Test
    void B12_armourLockPackServedPerJoinAndSwitchedBySettings() throws Exception {
        int port = freePort();
        h.config().set("armorlock.gui", true);
        h.config().set("armorlock.gui-port", port);
        // The folder name armolock is used as it stands; the pack files in it are served by name.
        File packs = data("armolock");
        packs.mkdirs();
        Files.writeString(new File(packs, "GGGG.zip").toPath(), "green");
        Files.writeString(new File(packs, "nothing.zip").toPath(), "none");
        armorLock();
        // Alice, with default settings, is sent GGGG.zip from the configured port.
        assertEquals("http://localhost:" + port + "/GGGG.zip", a.resourcePack());
        // The port serves the file's content.
        assertEquals("green", get("http://localhost:" + port + "/GGGG.zip"));
        // Turning the setting off is saved per player in settings.yml, and after rejoining Alice
        // is sent nothing.zip instead.
        assertTrue(h.as(a, "settings armorlockgui false").contains("ArmorLock-Texturepack deaktiviert"));
        assertFalse(YamlConfiguration.loadConfiguration(data("settings.yml")).getBoolean("players." + a.getUniqueId() + ".armorlockgui"));
        h.server.quit(a);
        h.join("Alice");
        assertEquals("http://localhost:" + port + "/nothing.zip", a.resourcePack());
    }

    static String get(String url) throws Exception {
        var c = (java.net.HttpURLConnection) URI.create(url).toURL().openConnection();
        // Any status other than 200 is returned as text so the assertion shows it.
        if (c.getResponseCode() != 200) return "HTTP " + c.getResponseCode();
        try (var in = c.getInputStream()) { return new String(in.readAllBytes(), StandardCharsets.UTF_8); }
    }

    @Test
    void B13_challengeIsStoredAndBothAreTold() {
        assertTrue(h.as(a, "duel Bob").contains("Du hast Bob herausgefordert!"));
        assertTrue(all(b).contains("Alice hat dich zu einem Duell herausgefordert!"));
        assertTrue(all(b).contains("Nimm an mit /duel accept, lehne ab mit /duel cancel."));
    }

    @Test
    void B14_acceptStartsTheDuelAndCountsIt() {
        duel(a, b);
        assertTrue(all(a).contains("Duell gestartet: Alice vs. Bob"));
        assertTrue(all(a).contains("Du bist nun im Duell mit Bob. (Kein Herzverlust)"));
        assertTrue(all(b).contains("Du bist nun im Duell mit Alice. (Kein Herzverlust)"));
        // Starting a duel adds one to Alice's counts entry in duels.yml.
        assertEquals(1, YamlConfiguration.loadConfiguration(data("duels.yml")).getInt("counts." + a.getUniqueId()));
    }

    @Test
    void B15_declineTellsBoth() {
        h.as(a, "duel Bob");
        assertTrue(h.as(b, "duel cancel").contains("Du hast die Duell-Anfrage von Alice abgelehnt."));
        assertTrue(all(a).contains("Bob hat deine Duell-Anfrage abgelehnt."));
        // Declining removes the request, so a later accept finds nothing.
        assertTrue(h.as(b, "duel accept").contains("Du hast aktuell keine offene Duell-Anfrage."));
    }

    @Test
    void B16_lostDuelCostsNoLife() {
        int before = lives(a);
        duel(a, b);
        // A death in a duel costs no life and ends the duel, so a new challenge works and the next
        // death costs a life again.
        h.server.kill(a, b);
        assertTrue(all(b).contains("(Duell) Bob hat Alice besiegt!"));
        assertEquals(before, lives(a));
        assertTrue(h.as(a, "duel Bob").contains("Du hast Bob herausgefordert!"), "duel over");
        h.server.kill(a, b);
        assertEquals(before - 1, lives(a), "a later death costs a life again");
    }

    @Test
    void B17_leavingEndsTheDuel() {
        duel(a, b);
        // Logging out ends the duel, so Bob is free to challenge Cara.
        h.server.quit(a);
        assertTrue(all(b).contains("Dein Duell wurde beendet: Alice (Logout)"));
        StandInPlayer c = h.join("Cara");
        assertTrue(h.as(b, "duel Cara").contains("Du hast Cara herausgefordert!"));
    }

    // ---- rules, branches, error paths ----

    @Test
    void cheapErrorPaths() {
        assertTrue(h.as(a, "combat pvpoff").contains("Dazu hast du keine Rechte."));
        assertTrue(h.as(a, "duel Nobody").contains("Spieler nicht gefunden."));
        assertTrue(h.as(a, "duel accept").contains("Du hast aktuell keine offene Duell-Anfrage."));
        assertTrue(h.as(a, "duel cancel").contains("Du hast keine offene Duell-Anfrage."));
        h.server.op("Alice");
        // Once opped, Alice gets the usage line instead of the permission refusal.
        assertTrue(h.as(a, "combat").contains("Usage: /combat <pvpon|pvpoff>"));
        assertTrue(h.console("duel Bob").contains("Nur ingame."));
    }

    @Test
    void combatRules_projectilesNotifyOncePerMinuteAndLogoutAtLastLifeEliminates() {
        Arrow arrow = (Arrow) a.getWorld().spawnEntity(a.getLocation(), EntityType.ARROW);
        arrow.setShooter(b);
        // An arrow shot by Bob tags the shooter and not just the arrow.
        assertTrue(h.server.damage(a, arrow, 1));
        assertTrue(h.plugin.combat().isInCombat(b.getUniqueId()), "the shooter is tagged");
        h.server.damage(a, b, 1);
        // The melee hit right after the arrow repeats no attack message, which stays at one per
        // minute.
        assertEquals(1, count(a, "Du wurdest von Bob angegriffen!"));
        h.plugin.lives().setLives(a.getUniqueId(), 1);
        // Quitting in combat on the last life takes Alice to 0 and bans her name.
        h.server.quit(a);
        assertEquals(0, lives(a));
        assertTrue(Bukkit.getBanList(BanList.Type.NAME).isBanned("Alice"));
        assertTrue(all(b).contains("Alice ist ausgeschieden!"));
    }

    @Test
    void dummyBranches_returnRightClickPvpOffAndFancyNpcsDisabled() {
        h.config().set("combat-log", "dummy");
        NpcManager npcs = FancyNpcsPlugin.get().getNpcManager();
        h.server.damage(a, b, 1);
        h.server.quit(a);
        Npc npc = npcs.getNpc("dummy_Alice");
        // A right click passes uncancelled and does nothing.
        assertTrue(call(new NpcInteractEvent(npc, b, ActionTrigger.RIGHT_CLICK)), "right click ignored");
        // With PvP off, a left click leaves the dummy standing.
        h.plugin.combat().setPvPEnabled(false, null);
        call(new NpcInteractEvent(npc, b, ActionTrigger.LEFT_CLICK));
        assertNotNull(npcs.getNpc("dummy_Alice"), "no kill while PvP is off");
        // The owner's return removes the dummy without any killed message.
        h.join("Alice");
        assertNull(npcs.getNpc("dummy_Alice"), "the owner's return removes the dummy");
        assertEquals(0, count(a, "Dein Dummy"));
        h.plugin.combat().setPvPEnabled(true, null);
        h.server.damage(a, b, 1);
        h.server.quit(a);
        assertNotNull(npcs.getNpc("dummy_Alice"));
        // Disabling FancyNpcs removes the dummies that are left.
        h.server.getPluginManager().disablePlugin(h.server.provide("FancyNpcs"));
        assertNull(npcs.getNpc("dummy_Alice"), "FancyNpcs disabled: dummies gone");
    }

    @Test
    void duelRules_limitZeroIsUnlimitedAndRefusals() throws Exception {
        // Three duels won by Alice, each ended by a kill; at the shipped limit of 0 there is no
        // cap and no limit message.
        for (int i = 0; i < 3; i++) {
            duel(a, b);
            h.server.kill(b, a);
        }
        assertEquals(3, YamlConfiguration.loadConfiguration(data("duels.yml")).getInt("counts." + a.getUniqueId()));
        assertEquals(0, count(a, "Duell-Limit"));
        assertTrue(h.as(a, "duel Alice").contains("Du kannst dich nicht selbst herausfordern."));
        StandInPlayer c = h.join("Cara");
        // Cara's pending challenge to Bob blocks Alice's challenge to him.
        h.as(c, "duel Bob");
        assertTrue(h.as(a, "duel Bob").contains("Bob hat bereits eine offene Anfrage."));
        h.server.quit(c);
        // Cara has left, so Bob accepting her request is refused.
        assertTrue(h.as(b, "duel accept").contains("Der Herausforderer ist nicht mehr online."));
        duel(a, b);
        assertTrue(h.as(a, "duel Bob").contains("Einer von euch steckt bereits in einem Duell."));
        h.config().set("duels.limit", 3); // premium: onEnable would build the manager with it
        // The manager is rebuilt so the limit of 3 is picked up, and Alice has already used 3
        // duels.
        field(h.plugin, "duelManager", new DuelManager(h.plugin));
        assertTrue(h.as(a, "duel Bob").contains("Du hast dein Duell-Limit (3) bereits verbraucht."));
    }

    @Test
    void armourLockBranches_offWithoutKeyOffOutsideCombatAndTakenPortDisables() throws Exception {
        h.server.damage(a, b, 1);
        a.setItemOnCursor(new ItemStack(Material.DIAMOND_HELMET));
        h.server.click(a, 5);
        h.server.tick(1);
        // Without armorLock the click makes no lock message and armorlock.yml is never written.
        assertEquals(0, count(a, "ArmorLock"), "a fresh config runs no armour lock");
        assertFalse(data("armorlock.yml").exists());
        armorLock();
        StandInPlayer c = h.join("Cara");
        c.setItemOnCursor(new ItemStack(Material.DIAMOND_HELMET));
        h.server.click(c, 5);
        h.server.tick(1);
        // Cara is not tagged, so the same swap makes no lock.
        assertEquals(0, count(c, "ArmorLock"), "no lock outside combat");
        try (ServerSocket taken = new ServerSocket(0)) {
            h.config().set("armorlock.gui", true);
            h.config().set("armorlock.gui-port", taken.getLocalPort());
            // The held port is still bound, so building the GUI on it disables the plugin and logs
            // that the port is taken.
            new ArmorLockGUI(h.plugin);
            assertFalse(h.plugin.isEnabled());
            assertTrue(h.server.log().stream().anyMatch(l -> l.contains("Port " + taken.getLocalPort() + " ist belegt!")));
        }
    }

    // ---- issue 22 finds ----

    @Test
    void armourLockPackUrlNamesTheConfiguredHost() throws Exception {
        int port = freePort();
        h.config().set("armorlock.gui", true);
        h.config().set("armorlock.gui-port", port);
        h.config().set("texturepack.host", "helden.example.org");
        data("armolock").mkdirs();
        Files.writeString(data("armolock/nothing.zip").toPath(), "none");
        armorLock();
        // The configured host replaces localhost in the pack URL.
        assertEquals("http://helden.example.org:" + port + "/nothing.zip", a.resourcePack());
    }

    @Test
    void numberKeyOntoAnEmptyLockedSlotIsRefused() throws Exception {
        armorLock();
        // The helmet slot is locked directly while it is empty.
        h.plugin.armorLock().startLock(a, ArmorLockManager.ArmorSlot.HELMET);
        a.getInventory().setItem(0, new ItemStack(Material.DIAMOND_HELMET));
        // A number-key swap from hotbar 0 onto slot 5 would put a helmet into the locked slot;
        // call returns false when the click is cancelled.
        assertFalse(call(new InventoryClickEvent(a.getOpenInventory(), InventoryType.SlotType.ARMOR, 5,
                ClickType.NUMBER_KEY, InventoryAction.HOTBAR_SWAP, 0)), "number key onto the empty locked helmet slot");
    }

    @Test
    void acceptWhileTheChallengerDuelsStartsNoSecondDuel() throws Exception {
        StandInPlayer c = h.join("Cara");
        h.as(a, "duel Bob");
        h.as(a, "duel Cara");
        // Alice challenged both Bob and Cara; Bob accepts first and starts the duel.
        h.as(b, "duel accept");
        // Cara's later accept is refused, Alice stays paired with Bob, and her count stays at 1.
        assertTrue(h.as(c, "duel accept").contains("Einer von euch steckt bereits in einem Duell."));
        assertEquals(b.getUniqueId(), h.plugin.duels().getOpponent(a.getUniqueId()));
        assertFalse(h.plugin.duels().isInDuel(c.getUniqueId()));
        assertEquals(1, YamlConfiguration.loadConfiguration(data("duels.yml")).getInt("counts." + a.getUniqueId()));
    }

    @Test
    void ownArrowStartsNoCombat() {
        StandInPlayer c = h.join("Cara");
        Arrow arrow = (Arrow) c.getWorld().spawnEntity(c.getLocation(), EntityType.ARROW);
        arrow.setShooter(c);
        // The shooter and the victim are the same player, so no combat starts.
        h.server.damage(c, arrow, 1);
        assertFalse(h.plugin.combat().isInCombat(c.getUniqueId()), "own arrow: no combat with oneself");
    }

    // ---- issue 23 finds ----

    @Test
    void B4_aLeftClickWithAPearlThrowsNoneAndCountsNone() {
        h.server.damage(a, b, 1);
        // A left click in the air with a pearl fires only the interact event; it must not count,
        // so the next real use leaves 31.
        call(new PlayerInteractEvent(a, Action.LEFT_CLICK_AIR,
                new ItemStack(Material.ENDER_PEARL), null, null, EquipmentSlot.HAND));
        h.server.use(a, Material.ENDER_PEARL);
        assertEquals(1, count(a, "Enderperlen"));
        assertTrue(all(a).contains("Du hast noch 31 Enderperlen übrig."));
    }
}
