package de.jalratia.minecrafthelden;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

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
    @TempDir
    Path dir;
    Helden h;
    StandInPlayer alice, bob;
    World world;
    int ground;

    @BeforeEach
    void start() {
        h = new Helden(dir);
        h.server.op("Alice");
        alice = h.join("Alice");
        bob = h.join("Bob");
        world = alice.getWorld();
        ground = world.getSpawnLocation().getBlockY() - 1;
    }

    @AfterEach
    void stop() {
        h.close();
    }

    private static int count(Player p, Material m) {
        int n = 0;
        for (ItemStack s : p.getInventory().getContents()) if (s != null && s.getType() == m) n += s.getAmount();
        return n;
    }

    private static boolean cancelled(Event e) {
        e.callEvent();
        return ((Cancellable) e).isCancelled();
    }

    private int lives(Player p) {
        return h.plugin.lives().getLives(p.getUniqueId());
    }

    private String since(StandInPlayer p, int from) {
        return String.join("\n", p.messages().subList(from, p.messages().size()));
    }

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
        ItemStack bag = alice.getInventory().getItem(alice.getInventory().first(Material.LEATHER)).clone();
        alice.getInventory().setItemInMainHand(bag);
        h.server.use(alice, Material.LEATHER);
        assertTrue(Helden.all(alice).contains("(inventory) Backpack: cmd-"), Helden.all(alice));
        alice.getOpenInventory().getTopInventory().setItem(0, new ItemStack(Material.DIAMOND, 5));
        assertEquals(54, alice.getOpenInventory().getTopInventory().getSize());

        h.close();
        h = new Helden(dir);
        StandInPlayer again = h.join("Alice");
        again.getInventory().setItemInMainHand(bag);
        int before = again.messages().size();
        h.server.use(again, Material.LEATHER);
        assertTrue(since(again, before).contains("0=DIAMOND x5"), since(again, before));
    }

    @Test
    void D2_grapplingHookTakesAnArrowAndPullsAfterASecond() {
        h.config().set("grablinghook.enabled", true);
        new GrablingHook(h.plugin);
        alice.getInventory().setItem(5, new ItemStack(Material.ARROW, 2));
        h.server.use(alice, Material.SPECTRAL_ARROW);
        assertEquals(1, count(alice, Material.ARROW));
        h.server.tick(19);
        assertEquals(0, alice.getVelocity().length(), 1e-9, "not before 20 ticks");
        h.server.tick(4);
        assertTrue(alice.getVelocity().length() > 0, "pulled");
        assertTrue(world.getEntitiesByClass(Arrow.class).isEmpty(), "hook arrow removed");
    }

    @Test
    void D3_adminGivesBackpacksAndHooks() {
        assertTrue(h.as(alice, "helden giveitem backpack Bob 2").contains("2 Backpack(s) an Bob gegeben."));
        assertTrue(Helden.all(bob).contains("Du hast 2 Backpack(s) erhalten."));
        assertEquals(2, count(bob, Material.LEATHER));
        NamespacedKey key = new NamespacedKey(h.plugin, "backpack_id");
        ItemStack first = bob.getInventory().getItem(bob.getInventory().first(Material.LEATHER));
        assertTrue(first.getItemMeta().getPersistentDataContainer().get(key, PersistentDataType.STRING).startsWith("cmd-"));
        assertTrue(h.as(alice, "helden give hook Bob 100").contains("64 Grappling Hook(s) an Bob gegeben."));
        assertEquals(64, count(bob, Material.SPECTRAL_ARROW));
    }

    @Test
    void D4_horseHornBindsToANamedHorseAndCallsIt() {
        h.config().set("horseHornTeleporter.enabled", true);
        bob.teleport(new Location(world, 50, ground + 1, 50));
        Horse horse = world.spawn(alice.getLocation().add(0, 0, 2), Horse.class);
        horse.setCustomName("Blitz");
        alice.getInventory().setItemInMainHand(new ItemStack(Material.PLAYER_HEAD));
        alice.setSneaking(true);
        new PlayerToggleSneakEvent(alice, true).callEvent();
        h.server.tick(101);
        assertTrue(Helden.all(alice).contains("Dein Horn ist nun mit dem Pferd verbunden!"));
        alice.setSneaking(false);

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
        alice.setSneaking(true);
        rightClick(alice, chest, null);
        assertTrue(Helden.all(alice).contains("Du trägst jetzt chest."));
        assertEquals(Material.AIR, chest.getType());
        h.server.tick(3);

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
        new PlayerInteractEntityEvent(alice, pig, EquipmentSlot.HAND).callEvent();
        assertTrue(Helden.all(alice).contains("Du trägst jetzt pig."));
        h.server.tick(20);
        assertTrue(pig.isValid(), "still in the world");
        assertTrue(alice.getPassengers().contains(pig), "still carried");

        h.server.use(alice, Material.AIR);
        assertTrue(Helden.all(alice).contains("Abgestellt."));
        assertTrue(pig.isValid() && pig.getVehicle() == null);
    }

    @Test
    void D7_adminGivesALifestealer() {
        h.config().set("lifestealer-enabled", true);
        assertTrue(h.as(alice, "lifestealer give Bob").contains("Lifestealer an Bob gegeben."));
        assertTrue(Helden.all(bob).contains("Du hast einen Lifestealer erhalten."));
        assertEquals(1, count(bob, Material.NETHER_STAR));
    }

    @Test
    void D8_lifestealerTakesAHeartFromTheClickedPlayer() {
        h.config().set("lifestealer-enabled", true);
        h.as(alice, "lifestealer give Bob");
        bob.getInventory().setItemInMainHand(bob.getInventory().getItem(bob.getInventory().first(Material.NETHER_STAR)));
        h.as(alice, "helden setlives Bob 2");
        StandInPlayer carol = h.join("Carol");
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
        assertTrue(cancelled(new PlayerItemConsumeEvent(bob, new ItemStack(Material.ENCHANTED_GOLDEN_APPLE), EquipmentSlot.HAND)));
        assertTrue(Helden.all(bob).contains("OP-Gapples sind deaktiviert!"));
        assertFalse(cancelled(new PlayerItemConsumeEvent(bob, new ItemStack(Material.GOLDEN_APPLE), EquipmentSlot.HAND)));
    }

    @Test
    void D12_totemsDoNotSave() {
        bob.getInventory().setItemInMainHand(new ItemStack(Material.TOTEM_OF_UNDYING));
        h.server.kill(bob, null);
        assertEquals(2, lives(bob), "died");
        assertTrue(Helden.all(bob).contains("Totems sind deaktiviert!"));
    }

    @Test
    void D13_netheriteCannotBeCraftedOrSmithed() {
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
        Map<Enchantment, Integer> adds = new HashMap<>(Map.of(e, 1, Enchantment.UNBREAKING, 3));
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
        assertTrue(rightClick(bob, world.getBlockAt(0, ground, 0), new ItemStack(Material.FIREWORK_ROCKET)).isCancelled());
        assertTrue(Helden.all(bob).contains("Feuerwerk ist deaktiviert!"));
        assertTrue(rightClick(bob, null, new ItemStack(Material.FIREWORK_ROCKET)).useItemInHand() != Event.Result.DENY, "elytra boost");
    }

    @Test
    void D17_fireworksCannotBeLoadedOrShotFromCrossbows() {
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
        assertTrue(cancelled(new PlayerPortalEvent(bob, from, Bukkit.getWorld("world_nether").getSpawnLocation(), TeleportCause.NETHER_PORTAL)));
        assertTrue(Helden.all(bob).contains("Der Nether ist deaktiviert!"));
    }

    @Test
    void D19_villagerTradesDoNotOpen() {
        assertNull(bob.openInventory(Bukkit.createInventory(null, InventoryType.MERCHANT)));
        assertTrue(Helden.all(bob).contains("Handeln mit Dorfbewohnern ist deaktiviert!"));
    }

    @Test
    void D20_maceDealsNoDamage() {
        alice.getInventory().setItemInMainHand(new ItemStack(Material.MACE));
        double health = bob.getHealth();
        assertFalse(h.server.damage(bob, alice, 4));
        assertEquals(health, bob.getHealth());
        assertTrue(Helden.all(alice).contains("Mace-Schaden ist deaktiviert!"));
    }

    @Test
    void D21_crystalAndAnchorExplosionsDoNotHurtPlayers() {
        Entity crystal = world.spawnEntity(bob.getLocation().add(2, 0, 0), EntityType.END_CRYSTAL);
        assertTrue(cancelled(new EntityDamageByEntityEvent(crystal, bob, DamageCause.ENTITY_EXPLOSION, 10)));
        assertTrue(cancelled(new EntityDamageEvent(bob, DamageCause.BLOCK_EXPLOSION, 10)));
    }

    @Test
    void D22_cutOffLeavesDecayAtOnce() {
        assertTrue(h.server.log().stream().anyMatch(l -> l.contains("InstaLeafDecay aktiviert!")));
        int y = ground + 1;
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

        new BlockBreakEvent(log, alice).callEvent();
        log.setType(Material.AIR); // the server removes the log after the event
        h.server.tick(1);
        assertEquals(Material.AIR, leaf.getType());
        assertEquals(Material.OAK_LEAVES, placed.getType(), "player-placed leaves stay");
        assertEquals(Material.OAK_LEAVES, held.getType(), "leaves near another log stay");
    }
}
