/*
 * Exercises the plugin's item features and world rules end to end. Each test builds a Helden
 * instance over a temporary folder, joins players, fires Bukkit events or commands, and checks
 * inventories, block states, lives and the chat lines players received. start places two players
 * at fixed spots after the join ticks, and stop closes whatever instance is current. Restart tests
 * close h and build a new Helden over the same folder, so saved data and config.yml carry over.
 * Config switches are flipped through h.config() mid-test, and some assertions show a switch being
 * read on each event.
 */
package de.jalratia.minecrafthelden;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

import de.jalratia.minecrafthelden.items.GrablingHook;
import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.block.Chest;
import org.bukkit.block.data.type.Leaves;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Arrow;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Firework;
import org.bukkit.entity.Horse;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.Cancellable;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.enchantment.EnchantItemEvent;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityDamageEvent.DamageCause;
import org.bukkit.event.entity.EntityShootBowEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.event.inventory.PrepareAnvilEvent;
import org.bukkit.event.inventory.PrepareItemCraftEvent;
import org.bukkit.event.inventory.PrepareSmithingEvent;
import org.bukkit.event.player.PlayerInteractEntityEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerItemConsumeEvent;
import org.bukkit.event.player.PlayerPortalEvent;
import org.bukkit.event.player.PlayerTeleportEvent.TeleportCause;
import org.bukkit.event.player.PlayerToggleSneakEvent;
import org.bukkit.inventory.CraftingInventory;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.persistence.PersistentDataType;
import io.papermc.paper.event.entity.EntityLoadCrossbowEvent;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.StandInPlayer;

/** Area D: items (backpack, grappling hook, horse horn, carry, lifestealer, lifesaver) and world rules (issue 10). */
class AreaDTest {
    /**
     * JUnit gives each test a fresh temporary folder. The Helden built in start and every Helden
     * built by a restart use this folder, which is what lets data written before a restart be read
     * after it.
     */
    @TempDir
    Path dir;
    /**
     * The current plugin instance and its server. Restart tests replace it, so the helpers read h
     * on every call instead of keeping an earlier reference.
     */
    Helden h;
    /**
     * Both players join in start. Only alice is made operator, so she may run the admin commands
     * that bob is refused.
     */
    StandInPlayer alice, bob;
    World world;
    /**
     * The block level just below the spawn point's feet, so ground + 1 is the first free block
     * above the floor. For example, a spawn Y of 65 gives ground 64, and blocks set at ground + 1
     * sit at 65.
     */
    int ground;

    @BeforeEach
    void start() {
        h = new Helden(dir);
        // Operator rights are granted by name before the join, so alice already holds them when
        // she arrives.
        h.server.op("Alice");
        alice = h.join("Alice");
        bob = h.join("Bob");
        world = alice.getWorld();
        ground = world.getSpawnLocation().getBlockY() - 1;
        h.server.tick(3); // the first-join scatter, then to fixed spots
        alice.teleport(world.getSpawnLocation());
        // bob is placed at a block centre (the .5 values), ten blocks out on both axes, away from
        // the spots near the origin where the tests build.
        bob.teleport(new Location(world, 10.5, ground + 1, 10.5));
    }

    @AfterEach
    void stop() {
        // Closes the instance held in h, which in restart tests is the rebuilt one rather than the
        // one created in start.
        h.close();
    }

    /**
     * Adds up stack amounts of one material over every inventory slot and skips empty (null)
     * slots. Stacks of 3 and 2 arrows count as 5, and none held gives 0.
     */
    private static int count(Player p, Material m) {
        int n = 0;
        for (ItemStack s : p.getInventory().getContents()) if (s != null && s.getType() == m) n += s.getAmount();
        return n;
    }

    /**
     * Dispatches the event to the listeners and reports whether it ended up cancelled. Because of
     * the cast, only events that implement Cancellable may be passed; any other event throws
     * ClassCastException.
     */
    private static boolean cancelled(Event e) {
        e.callEvent();
        return ((Cancellable) e).isCancelled();
    }

    /**
     * Looks lives up by UUID through the current plugin instance, so the value comes from the
     * plugin's own store and not from the player object.
     */
    private int lives(Player p) {
        return h.plugin.lives().getLives(p.getUniqueId());
    }

    /**
     * Joins the messages received from index from onward with newlines. A test records the size
     * before an action and then sees only what that action produced. from must not exceed the
     * current size, or subList throws.
     */
    private String since(StandInPlayer p, int from) {
        return String.join("\n", p.messages().subList(from, p.messages().size()));
    }

    /**
     * Builds a main-hand right click: a null block makes it a click into the air with no face,
     * otherwise a click on the block's top face. The event is dispatched before it is returned, so
     * callers read isCancelled or useItemInHand as the listeners left them.
     */
    private PlayerInteractEvent rightClick(Player p, Block b, ItemStack item) {
        PlayerInteractEvent e = new PlayerInteractEvent(p, b == null ? Action.RIGHT_CLICK_AIR : Action.RIGHT_CLICK_BLOCK, item, b,
                b == null ? null : BlockFace.UP, EquipmentSlot.HAND);
        e.callEvent();
        return e;
    }

    // ---- one test per job ----

    @Test
    void D1_backpackOpensAndKeepsItsContentsAcrossARestart() {
        h.as(alice, "helden giveitem backpack");
        // The given backpack is leather. A clone is kept so that the same item, carrying the same
        // id, can be held again after the restart.
        ItemStack bag = alice.getInventory().getItem(alice.getInventory().first(Material.LEATHER)).clone();
        alice.getInventory().setItemInMainHand(bag);
        // The open is checked through the text Helden.all collects, which must name the backpack
        // inventory and an id beginning with cmd-. The opened inventory has 54 slots, six rows of
        // nine.
        h.server.use(alice, Material.LEATHER);
        assertTrue(Helden.all(alice).contains("(inventory) Backpack: cmd-"), Helden.all(alice));
        // Five diamonds go into the first slot of the open bag. They can only reappear later if
        // they were stored under this bag's id.
        alice.getOpenInventory().getTopInventory().setItem(0, new ItemStack(Material.DIAMOND, 5));
        assertEquals(54, alice.getOpenInventory().getTopInventory().getSize());

        // Restart: a new Helden over the same folder, so only what the plugin saved survives.
        h.close();
        h = new Helden(dir);
        StandInPlayer again = h.join("Alice");
        again.getInventory().setItemInMainHand(bag);
        // The message count is taken before reopening, so since shows only what the restarted
        // instance reports. Slot 0 must still list the five diamonds.
        int before = again.messages().size();
        h.server.use(again, Material.LEATHER);
        assertTrue(since(again, before).contains("0=DIAMOND x5"), since(again, before));
    }

    @Test
    void D2_grapplingHookTakesAnArrowAndPullsAfterASecond() {
        // The switch is set and a GrablingHook is then constructed, the same pairing the recipe
        // test uses to make the hook's recipe appear.
        h.config().set("grablinghook.enabled", true);
        new GrablingHook(h.plugin);
        // Two plain arrows go into slot 5, and firing the spectral-arrow hook must use up exactly
        // one of them.
        alice.getInventory().setItem(5, new ItemStack(Material.ARROW, 2));
        h.server.use(alice, Material.SPECTRAL_ARROW);
        assertEquals(1, count(alice, Material.ARROW));
        // After 19 ticks the velocity is still zero. Four more ticks make 23, past the 20-tick
        // delay; by then the pull has set a velocity and the hook arrow has been removed.
        h.server.tick(19);
        assertEquals(0, alice.getVelocity().length(), 1e-9, "not before 20 ticks");
        h.server.tick(4);
        assertTrue(alice.getVelocity().length() > 0, "pulled");
        assertTrue(world.getEntitiesByClass(Arrow.class).isEmpty(), "hook arrow removed");
    }

    @Test
    void D3_adminGivesBackpacksAndHooks() {
        // A count of 2 gives bob two leather backpacks, each tagged under the plugin's backpack_id
        // key.
        assertTrue(h.as(alice, "helden giveitem backpack Bob 2").contains("2 Backpack(s) an Bob gegeben."));
        assertTrue(Helden.all(bob).contains("Du hast 2 Backpack(s) erhalten."));
        assertEquals(2, count(bob, Material.LEATHER));
        // The id is read from the item's persistent data container as a string and must begin with
        // cmd-, the same prefix seen on the backpack in the first test.
        NamespacedKey key = new NamespacedKey(h.plugin, "backpack_id");
        ItemStack first = bob.getInventory().getItem(bob.getInventory().first(Material.LEATHER));
        assertTrue(first.getItemMeta().getPersistentDataContainer().get(key, PersistentDataType.STRING).startsWith("cmd-"));
        // hook is accepted as the item name. A request for 100 is capped at 64, one full stack,
        // both in the reply and in the spectral arrows bob ends up holding.
        assertTrue(h.as(alice, "helden give hook Bob 100").contains("64 Grappling Hook(s) an Bob gegeben."));
        assertEquals(64, count(bob, Material.SPECTRAL_ARROW));
    }

    @Test
    void D4_horseHornBindsToANamedHorseAndCallsIt() {
        // Sneaking for 101 ticks while holding a player head binds the horn to the horse named
        // Blitz. A later test shows that 50 ticks are not enough.
        Horse horse = startSneakingAtHorse();
        h.server.tick(101);
        assertTrue(Helden.all(alice).contains("Dein Horn ist nun mit dem Pferd verbunden!"));
        alice.setSneaking(false);

        // The horse is moved 100 blocks away. An arrow launched by alice then triggers the call,
        // which must bring the horse to within one block of her.
        horse.teleport(new Location(world, 100, ground + 1, 100));
        alice.launchProjectile(Arrow.class);
        assertTrue(Helden.all(alice).contains("Das Pferd Blitz wurde zu dir teleportiert!"));
        assertTrue(horse.getLocation().distance(alice.getLocation()) < 1);
    }

    @Test
    void D5_carriesAChestWithItsContentsAndSetsItDown() {
        Block chest = world.getBlockAt(0, ground + 1, 3);
        chest.setType(Material.CHEST);
        ((Chest) chest.getState()).getInventory().setItem(0, new ItemStack(Material.GOLD_INGOT, 3));
        // Carrying needs sneaking and an empty hand (the helper passes no item). The chest block
        // turns to air while its contents travel with alice.
        alice.setSneaking(true);
        rightClick(alice, chest, null);
        assertTrue(Helden.all(alice).contains("Du trägst jetzt chest."));
        assertEquals(Material.AIR, chest.getType());
        h.server.tick(3);

        // Clicking the top face of the floor at 5, ground, 5 puts the chest one block above it and
        // cancels the click. The placed chest still holds its 3 gold ingots.
        assertTrue(rightClick(alice, world.getBlockAt(5, ground, 5), null).isCancelled());
        Block placed = world.getBlockAt(5, ground + 1, 5);
        assertEquals(Material.CHEST, placed.getType());
        assertEquals(3, ((Chest) placed.getState()).getInventory().getItem(0).getAmount());
        assertTrue(Helden.all(alice).contains("Abgestellt."));
    }

    @Test
    void D6_aCarriedPigStaysCarriedUntilPutDown() {
        Entity pig = world.spawnEntity(alice.getLocation().add(0, 0, 2), EntityType.PIG);
        alice.setSneaking(true);
        // A sneaking, empty-handed interaction with the pig mounts it on alice as a passenger.
        // After 20 ticks it must still exist and still be riding her.
        new PlayerInteractEntityEvent(alice, pig, EquipmentSlot.HAND).callEvent();
        assertTrue(Helden.all(alice).contains("Du trägst jetzt pig."));
        h.server.tick(20);
        assertTrue(pig.isValid(), "still in the world");
        assertTrue(alice.getPassengers().contains(pig), "still carried");

        // Using an empty hand (AIR) puts the pig down: it stays valid in the world but no longer
        // has a vehicle.
        h.server.use(alice, Material.AIR);
        assertTrue(Helden.all(alice).contains("Abgestellt."));
        assertTrue(pig.isValid() && pig.getVehicle() == null);
    }

    @Test
    void D7_adminGivesALifestealer() {
        // Lifestealer commands act only while lifestealer-enabled is true, and the item given is a
        // single nether star.
        h.config().set("lifestealer-enabled", true);
        assertTrue(h.as(alice, "lifestealer give Bob").contains("Lifestealer an Bob gegeben."));
        assertTrue(Helden.all(bob).contains("Du hast einen Lifestealer erhalten."));
        assertEquals(1, count(bob, Material.NETHER_STAR));
    }

    @Test
    void D8_lifestealerTakesAHeartFromTheClickedPlayer() {
        h.config().set("lifestealer-enabled", true);
        // bob gets the star and is set to 2 lives, so he has room to gain one. carol joins with
        // the default count, which the assertions show to be 3.
        h.as(alice, "lifestealer give Bob");
        bob.getInventory().setItemInMainHand(bob.getInventory().getItem(bob.getInventory().first(Material.NETHER_STAR)));
        h.as(alice, "helden setlives Bob 2");
        StandInPlayer carol = h.join("Carol");
        // bob clicks carol while holding the star, which moves one life: carol goes from 3 to 2,
        // bob from 2 to 3, and the star is used up.
        new PlayerInteractEntityEvent(bob, carol, EquipmentSlot.HAND).callEvent();
        assertEquals(2, lives(carol));
        assertEquals(3, lives(bob));
        assertEquals(0, count(bob, Material.NETHER_STAR), "used up");
        assertTrue(Helden.all(carol).contains("Bob hat dir mit einem Lifestealer ein Leben gestohlen!"));
    }

    @Test
    void D9_adminGivesALifesaver() {
        h.config().set("lifesaver-enabled", true);
        assertTrue(h.as(alice, "lifesaver give Bob").contains("Lifesaver an Bob gegeben."));
        assertEquals(1, count(bob, Material.HEART_OF_THE_SEA));
    }

    @Test
    void D10_lifesaverSavesOneHeartAndIsUsedUp() {
        h.config().set("lifesaver-enabled", true);
        h.as(alice, "lifesaver give Bob");
        // bob starts at 3 lives. The first death, with a lifesaver in his inventory, keeps him at
        // 3, uses up the item and leaves no dropped copy. The second death, without it, lowers him
        // to 2.
        h.server.kill(bob, alice);
        assertEquals(3, lives(bob));
        assertTrue(Helden.all(bob).contains("Dein Lifesaver hat dir ein Herz gerettet und ist verbraucht."));
        assertEquals(0, count(bob, Material.HEART_OF_THE_SEA));
        assertTrue(world.getEntities().stream().noneMatch(e -> e instanceof org.bukkit.entity.Item i
                && i.getItemStack().getType() == Material.HEART_OF_THE_SEA), "not dropped");
        h.server.kill(bob, alice);
        assertEquals(2, lives(bob));
    }

    @Test
    void D11_enchantedGoldenApplesCannotBeEaten() {
        // Only the enchanted apple is refused, with a notice; an ordinary golden apple still goes
        // through.
        assertTrue(cancelled(new PlayerItemConsumeEvent(bob, new ItemStack(Material.ENCHANTED_GOLDEN_APPLE), EquipmentSlot.HAND)));
        assertTrue(Helden.all(bob).contains("OP-Gapples sind deaktiviert!"));
        assertFalse(cancelled(new PlayerItemConsumeEvent(bob, new ItemStack(Material.GOLDEN_APPLE), EquipmentSlot.HAND)));
    }

    @Test
    void D12_totemsDoNotSave() {
        // Holding a totem does not prevent the death: bob's lives fall from 3 to 2, and he is told
        // that totems are off.
        bob.getInventory().setItemInMainHand(new ItemStack(Material.TOTEM_OF_UNDYING));
        h.server.kill(bob, null);
        assertEquals(2, lives(bob), "died");
        assertTrue(Helden.all(bob).contains("Totems sind deaktiviert!"));
    }

    @Test
    void D12_aDeathWithoutATotemIsNotAnnounced() {
        // A death without a totem must not produce the totem notice.
        h.server.kill(bob, null);
        assertFalse(Helden.all(bob).contains("Totems sind deaktiviert!"));
    }

    @Test
    void D13_netheriteCannotBeCraftedOrSmithed() {
        // The workbench's result slot already shows a netherite ingot, and after the prepare event
        // that result must be cleared. A smithing prepare that offers a netherite sword must
        // likewise end with no result.
        CraftingInventory table = (CraftingInventory) Bukkit.createInventory(null, InventoryType.WORKBENCH);
        table.setResult(new ItemStack(Material.NETHERITE_INGOT));
        InventoryView view = bob.openInventory(table);
        new PrepareItemCraftEvent(table, view, false).callEvent();
        assertNull(table.getResult());
        PrepareSmithingEvent smith = new PrepareSmithingEvent(view, new ItemStack(Material.NETHERITE_SWORD));
        smith.callEvent();
        assertNull(smith.getResult());
    }

    private EnchantItemEvent enchant(Enchantment e) {
        // The map is copied into a HashMap because Map.of is immutable, and the listener removes
        // banned enchantments from getEnchantsToAdd. Unbreaking at level 3 rides along to show
        // that other enchantments survive.
        Map<Enchantment, Integer> adds = new HashMap<>(Map.of(e, 1, Enchantment.UNBREAKING, 3));
        // bob enchants a bow at an enchanting block position, with level cost 30 and button 0.
        EnchantItemEvent ev = new EnchantItemEvent(bob, bob.getOpenInventory(), world.getBlockAt(0, ground + 1, 0),
                new ItemStack(Material.BOW), 30, adds, 0);
        ev.callEvent();
        return ev;
    }

    @Test
    void D14_mendingIsStrippedAtTheTableAndBlockedAtTheAnvil() {
        EnchantItemEvent ev = enchant(Enchantment.MENDING);
        assertFalse(ev.getEnchantsToAdd().containsKey(Enchantment.MENDING));
        assertTrue(ev.getEnchantsToAdd().containsKey(Enchantment.UNBREAKING), "others kept");
        assertTrue(Helden.all(bob).contains("Mending ist deaktiviert!"));

        // An item that already carries mending sits in anvil output slot 2. Clicking it must be
        // cancelled, so the item cannot be taken out.
        Inventory anvil = Bukkit.createInventory(null, InventoryType.ANVIL);
        ItemStack result = new ItemStack(Material.DIAMOND_SWORD);
        result.addUnsafeEnchantment(Enchantment.MENDING, 1);
        anvil.setItem(2, result);
        bob.openInventory(anvil);
        assertTrue(h.server.click(bob, 2).isCancelled());
    }

    @Test
    void D15_punchIsStrippedAtTheTableAndClearedAtTheAnvil() {
        assertFalse(enchant(Enchantment.PUNCH).getEnchantsToAdd().containsKey(Enchantment.PUNCH));
        assertTrue(Helden.all(bob).contains("Punch ist deaktiviert!"));

        // A bow and a punch book sit in the two input slots. The prepare event offers a bow as the
        // result, and that result must be cleared to null.
        Inventory anvil = Bukkit.createInventory(null, InventoryType.ANVIL);
        ItemStack book = new ItemStack(Material.ENCHANTED_BOOK);
        book.addUnsafeEnchantment(Enchantment.PUNCH, 1);
        anvil.setItem(0, new ItemStack(Material.BOW));
        anvil.setItem(1, book);
        PrepareAnvilEvent prep = new PrepareAnvilEvent(bob.openInventory(anvil), new ItemStack(Material.BOW));
        prep.callEvent();
        assertNull(prep.getResult());
    }

    @Test
    void D16_fireworksCannotBeUsedOnBlocks() {
        // Using a firework on a block is cancelled. Using one in the air must not be denied, so
        // elytra boosting keeps working.
        assertTrue(rightClick(bob, world.getBlockAt(0, ground, 0), new ItemStack(Material.FIREWORK_ROCKET)).isCancelled());
        assertTrue(Helden.all(bob).contains("Feuerwerk ist deaktiviert!"));
        assertTrue(rightClick(bob, null, new ItemStack(Material.FIREWORK_ROCKET)).useItemInHand() != Event.Result.DENY, "elytra boost");
    }

    @Test
    void D17_fireworksCannotBeLoadedOrShotFromCrossbows() {
        // The rocket in the off hand is what the crossbow would load. Both loading the crossbow
        // and a shot whose projectile is a firework are cancelled.
        bob.getInventory().setItemInOffHand(new ItemStack(Material.FIREWORK_ROCKET));
        ItemStack crossbow = new ItemStack(Material.CROSSBOW);
        assertTrue(cancelled(new EntityLoadCrossbowEvent(bob, crossbow, EquipmentSlot.HAND)));
        Firework rocket = world.spawn(bob.getLocation(), Firework.class);
        assertTrue(cancelled(new EntityShootBowEvent(bob, crossbow, null, rocket, EquipmentSlot.HAND, 1f, false)));
        assertTrue(Helden.all(bob).contains("Feuerwerk in Armbrüsten ist deaktiviert!"));
    }

    @Test
    void D18_netherPortalsDoNotTakePlayers() {
        Location from = bob.getLocation();
        // The target is the spawn of the world named world_nether, so the server must provide that
        // world for this event to be built.
        assertTrue(cancelled(new PlayerPortalEvent(bob, from, Bukkit.getWorld("world_nether").getSpawnLocation(), TeleportCause.NETHER_PORTAL)));
        assertTrue(Helden.all(bob).contains("Der Nether ist deaktiviert!"));
    }

    @Test
    void D19_villagerTradesDoNotOpen() {
        // A refused merchant open returns null instead of an inventory view.
        assertNull(bob.openInventory(Bukkit.createInventory(null, InventoryType.MERCHANT)));
        assertTrue(Helden.all(bob).contains("Handeln mit Dorfbewohnern ist deaktiviert!"));
    }

    @Test
    void D20_maceDealsNoDamage() {
        // server.damage reports whether the hit landed. With a mace it must not land, bob's health
        // stays the same, and the attacker is told why.
        alice.getInventory().setItemInMainHand(new ItemStack(Material.MACE));
        double health = bob.getHealth();
        assertFalse(h.server.damage(bob, alice, 4));
        assertEquals(health, bob.getHealth());
        assertTrue(Helden.all(alice).contains("Mace-Schaden ist deaktiviert!"));
    }

    @Test
    void D20_aBlockedMaceHitStartsNoCombat() {
        // A mace hit that was blocked must not put either player into combat or send the attack
        // notice.
        alice.getInventory().setItemInMainHand(new ItemStack(Material.MACE));
        h.server.damage(bob, alice, 4);
        assertFalse(h.plugin.combat().isInCombat(alice.getUniqueId()) || h.plugin.combat().isInCombat(bob.getUniqueId()));
        assertFalse(Helden.all(alice).contains("angegriffen"));
    }

    @Test
    void D21_crystalAndAnchorExplosionsDoNotHurtPlayers() {
        // A crystal is spawned two blocks from bob, and its explosion damage is cancelled. Plain
        // block-explosion damage, which these tests treat as the anchor case, is cancelled too.
        Entity crystal = world.spawnEntity(bob.getLocation().add(2, 0, 0), EntityType.END_CRYSTAL);
        assertTrue(cancelled(new EntityDamageByEntityEvent(crystal, bob, DamageCause.ENTITY_EXPLOSION, 10)));
        assertTrue(cancelled(new EntityDamageEvent(bob, DamageCause.BLOCK_EXPLOSION, 10)));
    }

    @Test
    void D21_eachRuleKeepsToItsExplosionAndOthersHurt() {
        // A wither's explosion is not caught by the crystal rule. With disablecrystalpvp off the
        // crystal hurts, and with disableanchorpvp off block explosions hurt as well. The crystal
        // hit just before must not have started an anchor cooldown for bob.
        Entity wither = world.spawnEntity(bob.getLocation().add(2, 0, 0), EntityType.WITHER);
        assertFalse(cancelled(new EntityDamageByEntityEvent(wither, bob, DamageCause.ENTITY_EXPLOSION, 10)), "wither");
        h.config().set("disablecrystalpvp", false);
        Entity crystal = world.spawnEntity(bob.getLocation().add(2, 0, 0), EntityType.END_CRYSTAL);
        assertFalse(cancelled(new EntityDamageByEntityEvent(crystal, bob, DamageCause.ENTITY_EXPLOSION, 10)), "crystal");
        h.config().set("disableanchorpvp", false);
        assertFalse(cancelled(new EntityDamageEvent(bob, DamageCause.BLOCK_EXPLOSION, 10)), "no anchor cooldown from the crystal");
    }

    @Test
    void D22_cutOffLeavesDecayAtOnce() {
        // The startup log must report that instant leaf decay is enabled.
        assertTrue(h.server.log().stream().anyMatch(l -> l.contains("InstaLeafDecay aktiviert!")));
        int y = ground + 1;
        // Layout: a log at 20,20 and natural leaves one block up at 20,21. Persistent leaves, set
        // the way player-placed ones are, sit at 21,20. Leaves at 24,20 have their own log two
        // blocks away at 26,20.
        Block log = world.getBlockAt(20, y, 20);
        log.setType(Material.OAK_LOG);
        Block leaf = world.getBlockAt(20, y + 1, 21), placed = world.getBlockAt(21, y + 1, 20);
        leaf.setType(Material.OAK_LEAVES);
        placed.setType(Material.OAK_LEAVES);
        Leaves data = (Leaves) placed.getBlockData();
        data.setPersistent(true);
        placed.setBlockData(data);
        Block held = world.getBlockAt(24, y + 1, 20);
        held.setType(Material.OAK_LEAVES);
        world.getBlockAt(26, y, 20).setType(Material.OAK_LOG);

        // alice breaks the log, the log is removed, and one tick passes. Only the natural leaves
        // with no log left nearby may vanish.
        new BlockBreakEvent(log, alice).callEvent();
        log.setType(Material.AIR); // the server removes the log after the event
        h.server.tick(1);
        assertEquals(Material.AIR, leaf.getType());
        assertEquals(Material.OAK_LEAVES, placed.getType(), "player-placed leaves stay");
        assertEquals(Material.OAK_LEAVES, held.getType(), "leaves near another log stay");
    }

    // ---- rules, branches and error paths ----

    @Test
    void giveCommandsRefuseWithoutPremiumRightsSwitchOrValidArguments() {
        // With premium off, each give command is refused with a premium notice before any other
        // check.
        h.premium(false);
        assertTrue(h.as(alice, "helden giveitem backpack")
                .contains("Dieser Command ist eine Premium-Funktion. Aktiviere Premium mit /helden premium."));
        assertTrue(h.as(alice, "lifestealer give Bob").contains("Der Lifestealer ist eine Premium-Funktion."));
        assertTrue(h.as(alice, "lifesaver give Bob").contains("Der Lifesaver ist eine Premium-Funktion."));
        // With premium on, lifestealer and lifesaver are still refused while their config switches
        // are false.
        h.premium(true);
        assertTrue(h.as(alice, "lifestealer give Bob").contains("in der Config deaktiviert (lifestealer-enabled)"));
        assertTrue(h.as(alice, "lifesaver give Bob").contains("in der Config deaktiviert (lifesaver-enabled)"));
        // bob is not an operator, so each of these command lines is refused for lack of rights.
        for (String line : new String[] {"lifesaver give Bob", "lifestealer give Bob", "helden giveitem backpack"})
            assertTrue(h.as(bob, line).contains("Dafür hast du keine Rechte."), line);
        h.config().set("lifesaver-enabled", true);
        h.config().set("lifestealer-enabled", true);
        // Argument checks follow: a missing player shows the usage line, an unknown player is
        // reported, and tab completion offers give. An unknown item, a non-numeric or zero amount,
        // and the console form each get their own reply.
        assertTrue(h.as(alice, "lifesaver give").contains("/lifesaver give <Spieler>"));
        assertTrue(h.as(alice, "lifestealer give Nobody").contains("Spieler nicht gefunden!"));
        assertEquals(java.util.List.of("give"), h.server.tabComplete(alice, "lifestealer g"));
        assertTrue(h.as(alice, "helden giveitem").contains("/helden giveitem <backpack|grapplinghook> [Spieler] [Anzahl]"));
        assertTrue(h.as(alice, "helden giveitem sword").contains("Unbekanntes Item. Nutze backpack oder grapplinghook."));
        assertTrue(h.as(alice, "helden giveitem bag Nobody").contains("Spieler nicht gefunden oder nicht online."));
        assertTrue(h.as(alice, "helden giveitem hook Bob x").contains("Ungültige Anzahl."));
        assertTrue(h.as(alice, "helden giveitem hook Bob 0").contains("Die Anzahl muss größer als 0 sein."));
        assertTrue(h.console("helden giveitem backpack").contains("Von Konsole: /helden giveitem"));
        // None of the refused attempts may have given bob any backpack, hook or lifestealer.
        assertEquals(0, count(bob, Material.LEATHER) + count(bob, Material.SPECTRAL_ARROW) + count(bob, Material.NETHER_STAR));
    }

    @Test
    void backpackAndHookAreRefusedInCombatUnlessAllowedAndTheHookNeedsAnArrow() {
        h.config().set("grablinghook.enabled", true);
        new GrablingHook(h.plugin);
        h.as(alice, "helden giveitem backpack");
        // Starting combat between bob and alice puts alice in combat. Her backpack is refused
        // until backpacks.allow-in-combat is set.
        h.plugin.combat().startOrRefreshCombat(bob, alice);
        h.server.use(alice, Material.LEATHER);
        assertTrue(Helden.all(alice).contains("Du kannst dein Backpack während des Kampfes nicht öffnen!"));
        h.config().set("backpacks.allow-in-combat", true);
        h.server.use(alice, Material.LEATHER);
        assertTrue(Helden.all(alice).contains("(inventory) Backpack: cmd-"));
        alice.closeInventory();

        // The hook stays refused in combat even with the backpack allowance, and the refusal takes
        // no arrow. Once combat is cleared and slot 5 is emptied, the missing arrow is reported
        // instead.
        alice.getInventory().setItem(5, new ItemStack(Material.ARROW));
        h.server.use(alice, Material.SPECTRAL_ARROW);
        assertTrue(Helden.all(alice).contains("Du kannst die Grabling Hook im Kampf nicht benutzen!"));
        assertEquals(1, count(alice, Material.ARROW), "no arrow taken");
        h.plugin.combat().clearCombat(alice.getUniqueId(), false);
        alice.getInventory().setItem(5, null);
        h.server.use(alice, Material.SPECTRAL_ARROW);
        assertTrue(Helden.all(alice).contains("Du brauchst einen Pfeil für die Grabling Hook!"));
    }

    @Test
    void recipesOnlyUnderTheirSwitchesAndTheBackpackRecipeCarriesIdDefault() {
        NamespacedKey bagKey = new NamespacedKey(h.plugin, "backpack"), hookKey = new NamespacedKey(h.plugin, "grabling_hook");
        // By default neither recipe is registered. Setting both switches and constructing
        // BackpackItem and GrablingHook registers them.
        assertFalse(h.server.recipes().containsKey(bagKey) || h.server.recipes().containsKey(hookKey), "premium switches off");
        h.config().set("backpacks.enabled", true);
        h.config().set("grablinghook.enabled", true);
        new de.jalratia.minecrafthelden.items.BackpackItem(h.plugin);
        new GrablingHook(h.plugin);
        assertTrue(h.server.recipes().containsKey(hookKey));
        // The backpack recipe's result carries the id default. A later test shows the craft
        // prepare step replacing it for each real craft.
        ItemStack crafted = h.server.recipes().get(bagKey).getResult();
        assertEquals("default", crafted.getItemMeta().getPersistentDataContainer()
                .get(new NamespacedKey(h.plugin, "backpack_id"), PersistentDataType.STRING));
    }

    @Test
    void carryNeedsSneakAndAnEmptyHandAndQuitSetsTheChestDown() {
        Block chest = world.getBlockAt(0, ground + 1, 3);
        chest.setType(Material.CHEST);
        // Not yet sneaking, the first click takes nothing. The sneaking click on the floor has
        // nothing to put down, and holding a stick blocks the pick-up.
        rightClick(alice, chest, null);
        alice.setSneaking(true);
        rightClick(alice, world.getBlockAt(0, ground, 0), null);
        alice.getInventory().setItemInMainHand(new ItemStack(Material.STICK));
        rightClick(alice, chest, alice.getInventory().getItemInMainHand());
        assertEquals(Material.CHEST, chest.getType(), "not taken");
        assertFalse(Helden.all(alice).contains("Du trägst"));

        alice.getInventory().setItemInMainHand(null);
        // With an empty hand and sneaking, the chest is now picked up. Pitch 90 looks straight
        // down, and quitting puts the carried chest down at 0, ground + 1, 0, the spot alice looks
        // at.
        rightClick(alice, chest, null);
        Location look = alice.getLocation();
        look.setPitch(90);
        alice.teleport(look);
        h.server.quit(alice);
        assertEquals(Material.CHEST, world.getBlockAt(0, ground + 1, 0).getType(), "set down where she looked");
    }

    @Test
    void lifestealerOnKillAtMaxAndSwitchedOffAndLifesaverSwitchedOff() {
        h.config().set("lifestealer-enabled", true);
        StandInPlayer carol = h.join("Carol");
        // bob gets two stars and holds one. At 2 lives he kills carol, which moves a life from
        // carol (3 to 2) to bob (2 to 3).
        h.as(alice, "lifestealer give Bob");
        h.as(alice, "lifestealer give Bob");
        bob.getInventory().setItemInMainHand(bob.getInventory().getItem(bob.getInventory().first(Material.NETHER_STAR)));
        h.as(alice, "helden setlives Bob 2");
        h.server.kill(carol, bob);
        assertEquals(2, lives(carol));
        assertEquals(3, lives(bob), "the killer gets the life");

        // At 3 lives bob is at the maximum, so his click is refused. carol keeps 2 lives and one
        // of the two stars remains.
        new PlayerInteractEntityEvent(bob, carol, EquipmentSlot.HAND).callEvent();
        assertTrue(Helden.all(bob).contains("Du hast bereits die maximale Anzahl an Leben (3)."));
        assertEquals(2, lives(carol));
        assertEquals(1, count(bob, Material.NETHER_STAR), "kept");
        // Turning the lifestealer off mid-test takes effect on the very next use.
        h.config().set("lifestealer-enabled", false);
        new PlayerInteractEntityEvent(bob, carol, EquipmentSlot.HAND).callEvent();
        assertTrue(Helden.all(bob).contains("Der Lifestealer ist deaktiviert."));

        // A lifesaver given while enabled does nothing once the switch is off: carol's death takes
        // her from 2 lives to 1.
        h.config().set("lifesaver-enabled", true);
        h.as(alice, "lifesaver give Carol");
        h.config().set("lifesaver-enabled", false);
        h.server.kill(carol, null);
        assertEquals(1, lives(carol), "no save while switched off");
    }

    @Test
    void worldRulesAllowWhatTheirSwitchesAllow() {
        // Every rule switch is turned off and fireworks on blocks are allowed. Each formerly
        // blocked action must then pass: the apple is eaten, the totem saves (lives stay 3), the
        // portal works, the merchant opens, the mace lands, the firework click goes through, and
        // no disabled notice is sent.
        for (String k : new String[] {"noopgap", "Nototems", "nonether", "villagerTradingDisabled", "disableMaceDamage"})
            h.config().set(k, false);
        h.config().set("fireworkplacementallowed", true);
        assertFalse(cancelled(new PlayerItemConsumeEvent(bob, new ItemStack(Material.ENCHANTED_GOLDEN_APPLE), EquipmentSlot.HAND)));
        bob.getInventory().setItemInMainHand(new ItemStack(Material.TOTEM_OF_UNDYING));
        h.server.kill(bob, null);
        assertEquals(3, lives(bob), "the totem saved");
        assertFalse(cancelled(new PlayerPortalEvent(bob, bob.getLocation(), bob.getLocation(), TeleportCause.NETHER_PORTAL)));
        assertTrue(bob.openInventory(Bukkit.createInventory(null, InventoryType.MERCHANT)) != null);
        alice.getInventory().setItemInMainHand(new ItemStack(Material.MACE));
        assertTrue(h.server.damage(bob, alice, 1));
        assertFalse(rightClick(bob, world.getBlockAt(0, ground, 0), new ItemStack(Material.FIREWORK_ROCKET)).isCancelled());
        assertFalse(Helden.all(bob).contains("deaktiviert"), Helden.all(bob));
    }

    @Test
    void crystalAndAnchorHitsLandOncePerCooldownWhenNotDisabled() {
        h.config().set("disablecrystalpvp", false);
        h.config().set("disableanchorpvp", false);
        Entity crystal = world.spawnEntity(bob.getLocation().add(2, 0, 0), EntityType.END_CRYSTAL);
        // The first crystal hit on bob lands and an immediate second one is cancelled by the
        // cooldown. Block explosions keep their own cooldown per victim, so alice's first hit
        // lands and her second is cancelled.
        assertFalse(cancelled(new EntityDamageByEntityEvent(crystal, bob, DamageCause.ENTITY_EXPLOSION, 10)));
        assertTrue(cancelled(new EntityDamageByEntityEvent(crystal, bob, DamageCause.ENTITY_EXPLOSION, 10)), "crystal cooldown");
        assertFalse(cancelled(new EntityDamageEvent(alice, DamageCause.BLOCK_EXPLOSION, 10)), "per victim");
        assertTrue(cancelled(new EntityDamageEvent(alice, DamageCause.BLOCK_EXPLOSION, 10)));
        // With anchorcooldown set to 0, the very next hit lands, because the value is read on each
        // event.
        h.config().set("anchorcooldown", 0);
        assertFalse(cancelled(new EntityDamageEvent(alice, DamageCause.BLOCK_EXPLOSION, 10)), "cooldown read per event");
    }

    @Test
    void horseHornReleasedEarlyOrSwitchedOffDoesNothing() {
        Horse horse = startSneakingAtHorse();
        // Releasing sneak after 50 ticks and waiting 60 more must not bind the horn.
        h.server.tick(50);
        alice.setSneaking(false);
        h.server.tick(60);
        assertFalse(Helden.all(alice).contains("verbunden"), "released after 2.5 s");

        // A fresh 101-tick sneak binds the horn. With the teleporter switched off, the arrow call
        // does nothing and the horse stays at x 100.
        alice.setSneaking(true);
        new PlayerToggleSneakEvent(alice, true).callEvent();
        h.server.tick(101);
        h.config().set("horseHornTeleporter.enabled", false);
        horse.teleport(new Location(world, 100, ground + 1, 100));
        alice.launchProjectile(Arrow.class);
        assertFalse(Helden.all(alice).contains("Blitz wurde"));
        assertEquals(100, horse.getLocation().getX(), 1e-9);
    }

    @Test
    void leafDecayOnlyForLogsAndOnlyWhenEnabledAtStart() {
        // A leaf sits on top of a stone block. Breaking the stone is not a log break, so the leaf
        // stays.
        Block leaf = world.getBlockAt(40, ground + 2, 40), stone = world.getBlockAt(40, ground + 1, 40);
        leaf.setType(Material.OAK_LEAVES);
        stone.setType(Material.STONE);
        new BlockBreakEvent(stone, alice).callEvent();
        h.server.tick(1);
        assertEquals(Material.OAK_LEAVES, leaf.getType(), "stone is no log");

        // The switch is saved to config.yml before the restart because decay is decided at
        // startup. The new log reports decay off, and breaking the block under a fresh leaf leaves
        // that leaf in place.
        h.config().set("InstaLeafDecay.enabled", false);
        h.plugin.saveConfig();
        h.close();
        h = new Helden(dir);
        assertTrue(h.server.log().stream().anyMatch(l -> l.contains("InstaLeafDecay deaktiviert.")));
        // The world is looked up again on the new server, because world belongs to the closed
        // instance.
        World w = Bukkit.getWorld("world");
        w.getBlockAt(40, ground + 2, 40).setType(Material.OAK_LEAVES);
        new BlockBreakEvent(w.getBlockAt(40, ground + 1, 40), h.join("Alice")).callEvent();
        h.server.tick(1);
        assertEquals(Material.OAK_LEAVES, w.getBlockAt(40, ground + 2, 40).getType());
    }

    @Test
    void premiumItemSwitchesMissingFromConfigYmlStayOff() throws Exception {
        File file = new File(h.plugin.getDataFolder(), "config.yml");
        YamlConfiguration c = YamlConfiguration.loadConfiguration(file);
        // Setting a key to null in YamlConfiguration removes it, so the saved file lacks all three
        // switches. After the restart neither recipe exists and sneaking at a horse does not bind
        // the horn.
        for (String k : new String[] {"grablinghook.enabled", "backpacks.enabled", "horseHornTeleporter.enabled"}) c.set(k, null);
        c.save(file);
        h.close();
        h = new Helden(dir);
        assertFalse(h.server.recipes().containsKey(new NamespacedKey(h.plugin, "backpack")), "backpack");
        assertFalse(h.server.recipes().containsKey(new NamespacedKey(h.plugin, "grabling_hook")), "hook");
        // The player and world are taken afresh from the restarted instance, since the ones from
        // start belong to the closed one.
        alice = h.join("Alice");
        world = alice.getWorld();
        h.server.tick(3);
        alice.teleport(world.getSpawnLocation());
        // sneakAtHorse is called rather than startSneakingAtHorse, so the horn switch stays absent
        // from the config.
        sneakAtHorse();
        h.server.tick(101);
        assertFalse(Helden.all(alice).contains("verbunden"), "horse horn");
    }

    /** Alice, holding a head, starts sneaking at a named horse two blocks ahead. */
    Horse startSneakingAtHorse() {
        // Turns the horn on before the shared horse setup.
        h.config().set("horseHornTeleporter.enabled", true);
        return sneakAtHorse();
    }

    /**
     * Spawns a horse named Blitz two blocks along +z from alice, gives her a player head, and sets
     * her sneaking. It also fires the sneak-toggle event and leaves the horn switch untouched.
     * Callers then let ticks pass to test how long the hold lasts.
     */
    Horse sneakAtHorse() {
        Horse horse = world.spawn(alice.getLocation().add(0, 0, 2), Horse.class);
        horse.setCustomName("Blitz");
        alice.getInventory().setItemInMainHand(new ItemStack(Material.PLAYER_HEAD));
        alice.setSneaking(true);
        new PlayerToggleSneakEvent(alice, true).callEvent();
        return horse;
    }

    // ---- issue 22 finds ----

    @Test
    void craftedBackpacksEachGetTheirOwnId() {
        h.config().set("backpacks.enabled", true);
        new de.jalratia.minecrafthelden.items.BackpackItem(h.plugin);
        // The registered recipe's result still carries the id default. Each clone sent through a
        // craft prepare event must come out with an id that is not default and differs from the
        // other one.
        ItemStack recipe = h.server.recipes().get(new NamespacedKey(h.plugin, "backpack")).getResult();
        String[] ids = new String[2];
        for (int i = 0; i < 2; i++) {
            CraftingInventory table = (CraftingInventory) Bukkit.createInventory(null, InventoryType.WORKBENCH);
            table.setResult(recipe.clone());
            new PrepareItemCraftEvent(table, alice.openInventory(table), false).callEvent();
            ids[i] = table.getResult().getItemMeta().getPersistentDataContainer()
                    .get(new NamespacedKey(h.plugin, "backpack_id"), PersistentDataType.STRING);
        }
        assertFalse(ids[0].equals("default") || ids[0].equals(ids[1]), ids[0] + " " + ids[1]);
    }

    @Test
    void carryTakesNothingDeniedAndSetsNothingOnAnotherBlock() {
        Block chest = world.getBlockAt(3, ground + 1, 0);
        chest.setType(Material.CHEST);
        Entity pig = world.spawnEntity(alice.getLocation().add(0, 0, 2), EntityType.PIG);
        alice.setSneaking(true);
        // Both interactions are cancelled before dispatch. Carrying must skip them, so the chest
        // stays in place and no carry message is sent.
        PlayerInteractEvent denied = new PlayerInteractEvent(alice, Action.RIGHT_CLICK_BLOCK, null, chest, BlockFace.UP, EquipmentSlot.HAND);
        denied.setCancelled(true);
        denied.callEvent();
        PlayerInteractEntityEvent deniedPig = new PlayerInteractEntityEvent(alice, pig, EquipmentSlot.HAND);
        deniedPig.setCancelled(true);
        deniedPig.callEvent();
        assertEquals(Material.CHEST, chest.getType(), "protected chest stays");
        assertFalse(Helden.all(alice).contains("Du trägst"), Helden.all(alice));

        // The chest is now picked up. Facing south at yaw 0 toward stone stacked at z 2, an air
        // click must not overwrite the stone. The chest stays carried until the later click on the
        // floor at 5,5 puts it there.
        rightClick(alice, chest, null);
        alice.teleport(new Location(world, 0.5, ground + 1, 0.5, 0, 0)); // looks south at a wall
        world.getBlockAt(0, ground + 2, 2).setType(Material.STONE);
        world.getBlockAt(0, ground + 3, 2).setType(Material.STONE);
        new PlayerInteractEvent(alice, Action.RIGHT_CLICK_AIR, null, null, BlockFace.UP, EquipmentSlot.HAND).callEvent();
        assertEquals(Material.STONE, world.getBlockAt(0, ground + 3, 2).getType(), "not overwritten");
        rightClick(alice, world.getBlockAt(5, ground, 5), null);
        assertEquals(Material.CHEST, world.getBlockAt(5, ground + 1, 5).getType(), "still carried");
    }

    @Test
    void grapplingHookFiresOncePerClick() {
        h.config().set("grablinghook.enabled", true);
        new GrablingHook(h.plugin);
        // The hook is in the main hand, but this event names the off hand. Bukkit can fire one
        // interact per hand, and the off-hand call must take neither arrow, so one click fires the
        // hook only once.
        alice.getInventory().setItemInMainHand(new ItemStack(Material.SPECTRAL_ARROW));
        alice.getInventory().setItem(5, new ItemStack(Material.ARROW, 2));
        new PlayerInteractEvent(alice, Action.RIGHT_CLICK_AIR, null, null, null, EquipmentSlot.OFF_HAND).callEvent();
        assertEquals(2, count(alice, Material.ARROW), "the off-hand call takes no arrow");
    }

    @Test
    void deniedExplosionHitsStartNoCooldown() {
        h.config().set("disablecrystalpvp", false);
        h.config().set("disableanchorpvp", false);
        Entity crystal = world.spawnEntity(bob.getLocation().add(2, 0, 0), EntityType.END_CRYSTAL);
        EntityDamageEvent anchor = new EntityDamageEvent(bob, DamageCause.BLOCK_EXPLOSION, 10);
        EntityDamageEvent hit = new EntityDamageByEntityEvent(crystal, bob, DamageCause.ENTITY_EXPLOSION, 10);
        // Both events are cancelled before dispatch. If they started a cooldown, the fresh hits
        // below would be cancelled, so both of those must land.
        anchor.setCancelled(true);
        hit.setCancelled(true);
        anchor.callEvent();
        hit.callEvent();
        assertFalse(cancelled(new EntityDamageEvent(bob, DamageCause.BLOCK_EXPLOSION, 10)), "anchor");
        assertFalse(cancelled(new EntityDamageByEntityEvent(crystal, bob, DamageCause.ENTITY_EXPLOSION, 10)), "crystal");
    }
}
