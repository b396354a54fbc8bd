// Stand-in server behind the Paper API stand-in (plain, for tests and the console start), not a real server.
package standin;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import net.kyori.adventure.text.Component;
import org.bukkit.Chunk;
import org.bukkit.GameRule;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.SoundCategory;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.data.BlockData;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.ItemStack;
import standin.StandInEntities.StandInArmorStand;
import standin.StandInEntities.StandInArrow;
import standin.StandInEntities.StandInBlockDisplay;
import standin.StandInEntities.StandInEnderPearl;
import standin.StandInEntities.StandInFirework;
import standin.StandInEntities.StandInHorse;
import standin.StandInEntities.StandInItem;

/**
 * One flat world: bedrock at the bottom, dirt up to 63 and the top block (grass, netherrack or end stone) at y=64; above is air.
 * Blocks set by the plugin or a test are kept; nothing grows, falls or flows.
 */
public class StandInWorld implements World {
    static final int GROUND = 64;

    /** Tile data of a block: a container's inventory, a spawner's settings. */
    static class Tile {
        StandInInventory inventory;
        EntityType spawnedType = EntityType.PIG;
        int delay = 20;
        final StandInPdc pdc = new StandInPdc();
    }

    private final StandInServer server;
    private final String name;
    private final UUID uid;
    private final Environment environment;
    private final Material top;
    private final Map<Long, BlockData> blocks = new HashMap<>();
    private final Map<Long, Tile> tiles = new HashMap<>();
    private final List<Entity> entities = new CopyOnWriteArrayList<>();
    private final Map<GameRule<?>, Object> rules = new HashMap<>();
    private Location spawn;
    private long time = 1000;

    public StandInWorld(StandInServer server, String name, Environment environment) {
        this.server = server;
        this.name = name;
        this.uid = UUID.nameUUIDFromBytes(("world:" + name).getBytes());
        this.environment = environment;
        this.top = environment == Environment.NETHER ? Material.NETHERRACK : environment == Environment.THE_END ? Material.END_STONE : Material.GRASS_BLOCK;
        this.spawn = new Location(this, 0.5, GROUND + 1, 0.5);
    }

    private static long key(int x, int y, int z) { return ((long) x & 0x3FFFFFF) << 38 | ((long) z & 0x3FFFFFF) << 12 | (y & 0xFFF); }

    Material typeAt(int x, int y, int z) { return dataAt(x, y, z).getMaterial(); }

    synchronized BlockData dataAt(int x, int y, int z) {
        BlockData d = blocks.get(key(x, y, z));
        if (d != null) return d;
        Material m = y > GROUND || y < getMinHeight() ? Material.AIR : y == GROUND ? top : y == getMinHeight() ? Material.BEDROCK : Material.DIRT;
        return StandInBlockData.of(m);
    }

    synchronized void setBlock(int x, int y, int z, BlockData data) {
        long k = key(x, y, z);
        Material old = typeAt(x, y, z);
        blocks.put(k, data);
        Material m = data.getMaterial();
        if (old != m) tiles.remove(k);
        if (!tiles.containsKey(k) && isContainer(m)) {
            Tile t = new Tile();
            t.inventory = StandInInventory.of(null, containerType(m), containerType(m).getDefaultSize(), Component.text(containerType(m).getDefaultTitle()));
            tiles.put(k, t);
        }
    }

    synchronized Tile tileAt(int x, int y, int z, boolean create) {
        long k = key(x, y, z);
        return create ? tiles.computeIfAbsent(k, kk -> new Tile()) : tiles.get(k);
    }

    private static boolean isContainer(Material m) {
        return m == Material.CHEST || m == Material.TRAPPED_CHEST || m == Material.BARREL || m == Material.SHULKER_BOX || m == Material.HOPPER
                || m == Material.DISPENSER || m == Material.DROPPER || m == Material.FURNACE;
    }

    private static InventoryType containerType(Material m) {
        return switch (m) {
            case BARREL -> InventoryType.BARREL;
            case SHULKER_BOX -> InventoryType.SHULKER_BOX;
            case HOPPER -> InventoryType.HOPPER;
            case DISPENSER -> InventoryType.DISPENSER;
            case DROPPER -> InventoryType.DROPPER;
            case FURNACE -> InventoryType.FURNACE;
            default -> InventoryType.CHEST;
        };
    }

    @Override public String getName() { return name; }
    @Override public UUID getUID() { return uid; }
    @Override public int getMinHeight() { return environment == Environment.NORMAL ? -64 : 0; }
    @Override public int getMaxHeight() { return environment == Environment.NORMAL ? 320 : 256; }
    @Override public Block getBlockAt(int x, int y, int z) { return new StandInBlock(this, x, y, z); }
    @Override public Block getBlockAt(Location l) { return getBlockAt(l.getBlockX(), l.getBlockY(), l.getBlockZ()); }

    /** The highest non-air block of the column. */
    @Override
    public int getHighestBlockYAt(int x, int z) {
        // Any non-air block ends the search, so a flower or torch counts as the top here, unlike
        // Bukkit, whose default motion-blocking height map skips such blocks.
        for (int y = getMaxHeight() - 1; y > getMinHeight(); y--) if (!typeAt(x, y, z).isAir()) return y;
        return getMinHeight();
    }

    @Override public int getHighestBlockYAt(Location l) { return getHighestBlockYAt(l.getBlockX(), l.getBlockZ()); }
    @Override public Chunk getChunkAt(int x, int z) { return new StandInChunk(this, x, z); }
    /**
     * Every chunk counts as loaded in this stub, whereas a real server answers true only for
     * chunks that are currently loaded.
     */
    @Override public boolean isChunkLoaded(int x, int z) { return true; }
    @Override public Location getSpawnLocation() { return spawn.clone(); }
    void tick() { time++; }

    @SuppressWarnings("unchecked")
    @Override
    public <T> T getGameRuleValue(GameRule<T> rule) { return rules.containsKey(rule) ? (T) rules.get(rule) : rule.getDefaultValue(); }

    @Override
    public <T> boolean setGameRule(GameRule<T> rule, T value) {
        rules.put(rule, value);
        return true;
    }

    // ---- entities ----

    void addEntity(StandInEntity e) { if (!entities.contains(e)) entities.add(e); }
    void removeEntity(StandInEntity e) { entities.remove(e); }
    boolean hasEntity(Entity e) { return entities.contains(e); }

    @Override public List<Entity> getEntities() { return new ArrayList<>(entities); }

    @Override
    public List<Player> getPlayers() {
        List<Player> out = new ArrayList<>();
        for (Entity e : entities) if (e instanceof Player p) out.add(p);
        return out;
    }

    @Override
    public <T extends Entity> Collection<T> getEntitiesByClass(Class<T> cls) {
        List<T> out = new ArrayList<>();
        for (Entity e : entities) if (cls.isInstance(e)) out.add(cls.cast(e));
        return out;
    }

    /** Builds an entity of the given type without adding it to the world. */
    StandInEntity create(EntityType type, Location l) {
        Location at = l.clone();
        at.setWorld(this);
        return switch (type) {
            case ARMOR_STAND -> new StandInArmorStand(server, at);
            case HORSE -> new StandInHorse(server, at);
            case BLOCK_DISPLAY -> new StandInBlockDisplay(server, at);
            case ARROW, SPECTRAL_ARROW -> new StandInArrow(server, type, at);
            case ENDER_PEARL -> new StandInEnderPearl(server, at);
            case FIREWORK_ROCKET -> new StandInFirework(server, at);
            case ITEM -> new StandInItem(server, at, null);
            case PLAYER, UNKNOWN -> throw new IllegalArgumentException("Cannot spawn an entity of type " + type);
            default -> type.isAlive() ? new StandInLiving(server, type, UUID.randomUUID(), at, 10) : new StandInEntity(server, type, UUID.randomUUID(), at);
        };
    }

    <T extends Entity> T create(Class<? extends T> cls, Location l) {
        for (EntityType t : EntityType.values()) {
            if (t.getEntityClass() != null && cls.isAssignableFrom(t.getEntityClass()) && t.isSpawnable()) {
                StandInEntity e = create(t, l);
                if (cls.isInstance(e)) return cls.cast(e);
            }
        }
        throw new IllegalArgumentException("Cannot spawn an entity for " + cls.getName());
    }

    @Override
    public Entity spawnEntity(Location l, EntityType type) {
        StandInEntity e = create(type, l);
        addEntity(e);
        return e;
    }

    @Override public <T extends Entity> T spawn(Location l, Class<T> cls) { return spawn(l, cls, null); }

    @Override
    public <T extends Entity> T spawn(Location l, Class<T> cls, Consumer<? super T> function) {
        T e = create(cls, l);
        if (function != null) function.accept(e);
        addEntity((StandInEntity) e);
        return e;
    }

    @Override
    public Item dropItem(Location l, ItemStack item) {
        Location at = l.clone();
        at.setWorld(this);
        StandInItem e = new StandInItem(server, at, item);
        addEntity(e);
        return e;
    }

    /**
     * The item lands exactly at the given spot with no motion, unlike Bukkit, which gives it a
     * small random offset and velocity.
     */
    @Override public Item dropItemNaturally(Location l, ItemStack item) { return dropItem(l, item); }

    // A sound played in the world is heard by the players in it; particles have no listener here.
    @Override public void playSound(Location l, Sound sound, float volume, float pitch) { getPlayers().forEach(p -> p.playSound(l, sound, volume, pitch)); }
    /**
     * The category is ignored in this stub, unlike Bukkit, which plays the sound in the given
     * category.
     */
    @Override public void playSound(Location l, Sound sound, SoundCategory category, float volume, float pitch) { playSound(l, sound, volume, pitch); }
    @Override public void playSound(Location l, String sound, float volume, float pitch) { getPlayers().forEach(p -> p.playSound(l, sound, volume, pitch)); }
    /**
     * As above, the category argument is dropped here.
     */
    @Override public void playSound(Location l, String sound, SoundCategory category, float volume, float pitch) { playSound(l, sound, volume, pitch); }
    /**
     * Does nothing in this stub, whereas a real server sends the particles to nearby players.
     */
    @Override public void spawnParticle(Particle particle, Location l, int count, double x, double y, double z, double extra) { }

    @Override public String toString() { return "StandInWorld{" + name + "}"; }

    /** A chunk of the world; every chunk is loaded. */
    private record StandInChunk(StandInWorld world, int x, int z) implements Chunk {
        @Override public int getX() { return x; }
        @Override public int getZ() { return z; }
        @Override public World getWorld() { return world; }
        @Override public Entity[] getEntities() {
            return world.entities.stream().filter(e -> e.getLocation().getBlockX() >> 4 == x && e.getLocation().getBlockZ() >> 4 == z).toArray(Entity[]::new);
        }
    }
}
