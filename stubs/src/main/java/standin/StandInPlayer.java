// Stand-in server behind the Paper API stand-in (plain, for tests and the console start), not a real server.
package standin;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;
import net.kyori.adventure.title.Title;
import org.bukkit.ChatColor;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.SoundCategory;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.inventory.InventoryOpenEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.event.player.PlayerTeleportEvent;
import org.bukkit.inventory.EntityEquipment;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.messaging.ChannelNotRegisteredException;
import org.bukkit.scoreboard.Scoreboard;

/**
 * A stand-in player. Everything the server or a plugin sends it is printed as "[name] text" and kept in {@link #messages()}:
 * chat as plain text, the rest with a tag, e.g. "(actionbar) ...", "(title) title | subtitle", "(sound) name",
 * "(resourcepack) url", "(plugin message) channel: ...", "(kicked) reason", "(inventory) title: slots".
 */
public class StandInPlayer extends StandInLiving implements Player {
    private final String name;
    private final List<String> messages = Collections.synchronizedList(new ArrayList<>());
    private final StandInPlayerInventory inventory;
    private final StandInInventory enderChest;
    private final StandInInventory crafting;
    private final Set<UUID> hidden = new HashSet<>();
    private StandInView openView;
    private ItemStack cursor;
    private boolean op, online, playedBefore, sneaking, flying, allowFlight;
    private long firstPlayed, lastPlayed;
    private GameMode gameMode = GameMode.SURVIVAL;
    private int food = 20, level;
    private float exp;
    private Component displayName;
    private Location bedSpawn;
    private Scoreboard scoreboard;
    private String resourcePack;

    public StandInPlayer(StandInServer server, String name, Location location) {
        super(server, EntityType.PLAYER, StandInServer.offlineUuid(name), location, 20);
        this.name = name;
        this.inventory = new StandInPlayerInventory(this);
        this.enderChest = new StandInInventory(this, InventoryType.ENDER_CHEST, 27, Component.text("Ender Chest"));
        this.crafting = StandInInventory.of(this, InventoryType.CRAFTING, 5, Component.text("Crafting"));
    }

    @Override protected EntityEquipment createEquipment() { return null; }

    // ---- what the player is sent ----

    /** Everything this player was sent, oldest first. */
    public List<String> messages() { return messages; }

    /** The resource pack URL last sent, or null. */
    public String resourcePack() { return resourcePack; }

    void record(String tag, String text) {
        String line = tag == null ? text : "(" + tag + ") " + text;
        messages.add(line);
        server.out("[" + name + "] " + line);
    }

    static String plain(Component c) { return c == null ? "" : PlainTextComponentSerializer.plainText().serialize(c); }

    @Override public void sendMessage(String message) { if (message != null) record(null, ChatColor.stripColor(message)); }
    @Override public void sendMessage(Component message) { record(null, plain(message)); }
    @Override public void sendActionBar(Component message) { record("actionbar", plain(message)); }
    @Override public void showTitle(Title title) { record("title", plain(title.title()) + " | " + plain(title.subtitle())); }
    /**
     * Empty here, and nothing is recorded; on a server this clears the title shown to the client.
     */
    @Override public void clearTitle() { }

    @Override public void playSound(net.kyori.adventure.sound.Sound sound) { record("sound", sound.name().asString()); }
    @Override public void playSound(Location location, Sound sound, float volume, float pitch) { record("sound", sound.getKey().toString()); }
    /**
     * The sound category is dropped, so the record is the same as without it; on a server the
     * sound plays in that category.
     */
    @Override public void playSound(Location location, Sound sound, SoundCategory category, float volume, float pitch) { playSound(location, sound, volume, pitch); }
    @Override public void playSound(Location location, String sound, float volume, float pitch) { record("sound", sound); }
    @Override public void playSound(Location location, String sound, SoundCategory category, float volume, float pitch) { record("sound", sound); }
    /**
     * Empty here, so particles leave no record; on a server they are sent to the client.
     */
    @Override public void spawnParticle(Particle particle, Location location, int count, double x, double y, double z, double extra) { }

    @Override public void setResourcePack(String url, byte[] hash, String prompt) { setResourcePack(url, hash, prompt, false); }

    @Override
    public void setResourcePack(String url, byte[] hash, String prompt, boolean force) {
        resourcePack = url;
        record("resourcepack", url + (force ? " (forced)" : "") + (prompt != null && !prompt.isEmpty() ? " - " + ChatColor.stripColor(prompt) : ""));
    }

    @Override
    public void sendPluginMessage(Plugin source, String channel, byte[] message) {
        if (!server.getMessenger().isOutgoingChannelRegistered(source, channel)) throw new ChannelNotRegisteredException(channel);
        List<String> words = new ArrayList<>();
        try (DataInputStream in = new DataInputStream(new ByteArrayInputStream(message))) {
            while (in.available() > 0) words.add(in.readUTF());
        } catch (IOException e) {
            words = List.of(message.length + " bytes");
        }
        record("plugin message", channel + ": " + String.join(" ", words));
    }

    // ---- identity, permissions ----

    @Override public String getName() { return name; }
    @Override public boolean isOp() { return op; }
    @Override public void setOp(boolean value) { op = value; }

    @Override
    public boolean hasPermission(String perm) {
        Boolean byDefault = server.permissionDefault(perm, op);
        return byDefault != null ? byDefault : op;
    }

    @Override public boolean isOnline() { return online; }
    @Override public Player getPlayer() { return online ? this : null; }
    @Override public boolean hasPlayedBefore() { return playedBefore; }
    @Override public long getFirstPlayed() { return firstPlayed; }
    @Override public long getLastPlayed() { return lastPlayed; }
    @Override public boolean isBanned() { return server.getBanList(org.bukkit.BanList.Type.NAME).isBanned(name); }

    void setOnline(boolean online) {
        long now = System.currentTimeMillis();
        if (online && firstPlayed == 0) firstPlayed = now;
        if (!online && this.online) playedBefore = true;
        lastPlayed = now;
        this.online = online;
    }

    /** A player known from the server folder's player data: has played before, at these times. */
    void restore(long first, long last) {
        playedBefore = true;
        firstPlayed = first;
        lastPlayed = last;
    }

    @Override public String getDisplayName() { return displayName == null ? name : LegacyComponentSerializer.legacySection().serialize(displayName); }
    @Override public void setDisplayName(String n) { displayName = n == null ? null : LegacyComponentSerializer.legacySection().deserialize(n); }
    @Override public Component displayName() { return displayName == null ? Component.text(name) : displayName; }
    @Override public void displayName(Component n) { displayName = n; }
    /**
     * Fixed values here; on a server the address is the connected client's and the brand name is
     * the one the client reports.
     */
    @Override public InetSocketAddress getAddress() { return new InetSocketAddress("127.0.0.1", 25565); }
    @Override public String getClientBrandName() { return "vanilla"; }

    // ---- actions ----

    @Override public void kickPlayer(String message) { server.kick(this, LegacyComponentSerializer.legacySection().deserialize(message == null ? "" : message)); }
    @Override public void kick(Component message) { server.kick(this, message); }

    @Override
    public boolean teleport(Location target) {
        PlayerTeleportEvent e = new PlayerTeleportEvent(this, getLocation(), target.clone(), PlayerTeleportEvent.TeleportCause.PLUGIN);
        if (online && !e.callEvent()) return false;
        if (isInsideVehicle()) leaveVehicle();
        moveTo(e.getTo());
        return true;
    }

    @Override public boolean isSneaking() { return sneaking; }
    @Override public void setSneaking(boolean sneak) { sneaking = sneak; }

    @Override
    public void setFlying(boolean value) {
        if (value && !allowFlight) throw new IllegalArgumentException("Cannot make player fly if getAllowFlight() is false");
        flying = value;
    }

    @Override public boolean getAllowFlight() { return allowFlight; }

    @Override
    public void setAllowFlight(boolean flight) {
        if (!flight) flying = false;
        allowFlight = flight;
    }

    @Override public int getFoodLevel() { return food; }
    @Override public void setFoodLevel(int value) { food = value; }
    @Override public float getExp() { return exp; }
    @Override public int getLevel() { return level; }
    @Override public Location getBedSpawnLocation() { return bedSpawn; }
    @Override public Location getRespawnLocation() { return bedSpawn; }
    @Override public void hidePlayer(Plugin plugin, Player player) { hidden.add(player.getUniqueId()); }
    @Override public void showPlayer(Plugin plugin, Player player) { hidden.remove(player.getUniqueId()); }
    @Override public boolean canSee(Player player) { return !hidden.contains(player.getUniqueId()); }
    /**
     * Empty here; on a server this sends the whole inventory to the client again.
     */
    @Override public void updateInventory() { }

    // ---- inventory ----

    @Override public PlayerInventory getInventory() { return inventory; }
    @Override public EntityEquipment getEquipment() { return inventory; }

    @Override
    public InventoryView openInventory(Inventory inv) {
        if (openView != null) closeInventory();
        StandInInventory top = (StandInInventory) inv;
        StandInView view = new StandInView(this, top, top.title());
        if (!new InventoryOpenEvent(view).callEvent()) return null;
        openView = view;
        top.getViewers().add(this);
        record("inventory", view.plainTitle() + ": " + view.describeTop());
        return view;
    }

    @Override
    public void closeInventory() {
        StandInView view = openView;
        if (view == null) return;
        new InventoryCloseEvent(view).callEvent();
        view.getTopInventory().getViewers().remove(this);
        if (openView == view) openView = null;
    }

    @Override public InventoryView getOpenInventory() { return openView != null ? openView : new StandInView(this, crafting, Component.text("Crafting")); }
    @Override public ItemStack getItemOnCursor() { return cursor == null ? new ItemStack(Material.AIR) : cursor; }
    @Override public void setItemOnCursor(ItemStack item) { cursor = item == null || item.getType().isAir() ? null : item.clone(); }
    @Override public GameMode getGameMode() { return gameMode; }
    /** As on a server, a change of game mode sets flight: survival and adventure take it away, creative and spectator allow it. */
    @Override
    public void setGameMode(GameMode mode) {
        if (mode != gameMode) {
            allowFlight = mode == GameMode.CREATIVE || mode == GameMode.SPECTATOR;
            flying = mode == GameMode.SPECTATOR || allowFlight && flying;
        }
        gameMode = mode;
    }

    @Override public String toString() { return "StandInPlayer{" + name + "}"; }
}
