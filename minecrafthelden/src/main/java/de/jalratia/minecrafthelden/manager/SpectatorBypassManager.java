/*
 * Tracks eliminated players who stay in the world as hidden, flying watchers instead of using
 * spectator mode. apply adds a player to the shared bypass set, writes a persistent byte flag,
 * joins them to a no-collision scoreboard team, makes them invisible and hides them from every
 * online player; clear undoes these steps. The team is looked up one tick after construction, so
 * calls made before then skip team membership. startSpectateCycle wraps apply, and
 * stopSpectateCycle drops any per-player task and index state.
 */
package de.jalratia.minecrafthelden.manager;

import de.jalratia.minecrafthelden.MinecraftHelden;
import de.jalratia.minecrafthelden.gui.TeleporterGUI;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.kyori.adventure.text.Component;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.NamespacedKey;
import org.bukkit.entity.Player;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.scheduler.BukkitTask;
import org.bukkit.scoreboard.Scoreboard;
import org.bukkit.scoreboard.Team;

/**
 * Bypass/spectator handling.
 *
 * API:
 * - apply(Player) / clear(Player)
 * - applyBypass(Player), clearBypass(Player), startSpectateCycle(Player), stopSpectateCycle(UUID)
 * - isBypassing(UUID), isBypassSpectator(UUID), all() -> Set<UUID>
 * - hasBypassFlag(Player)
 */
public class SpectatorBypassManager {

    private final MinecraftHelden plugin;
    /**
     * Built with ConcurrentHashMap.newKeySet, so it can be read and iterated while other threads
     * change it without a ConcurrentModificationException.
     */
    private final Set<UUID> bypassing;
    /**
     * Null until setupTeam runs on the scheduler; every use checks for null first.
     */
    private Team eliminatedTeam;

    // spectate-cycle state
    private final Map<UUID, BukkitTask> cycleTasks = new HashMap<>();
    private final Map<UUID, Integer> cycleIndex = new HashMap<>();

    /**
     * Key of the persistent-data byte that marks a player as bypassing; it outlives the in-memory
     * set, so clear can still undo state for a player whose UUID is no longer in bypassing.
     */
    private final NamespacedKey BYPASS_FLAG;

    public SpectatorBypassManager(MinecraftHelden plugin) {
        this.plugin = plugin;
        this.bypassing = ConcurrentHashMap.newKeySet();
        this.BYPASS_FLAG = new NamespacedKey(plugin, "bypass_eliminated");
        // Deferred to a scheduler tick via runTask, so the main scoreboard is read on the main
        // thread once the server is running.
        Bukkit.getScheduler().runTask(plugin, this::setupTeam);
    }

    private void setupTeam() {
        Scoreboard board = Bukkit.getScoreboardManager().getMainScoreboard();
        // Reusing an existing team keeps registerNewTeam from failing on a duplicate name, e.g.
        // when an "eliminated" team already exists on the main scoreboard.
        Team existing = board.getTeam("eliminated");
        eliminatedTeam = existing != null ? existing : board.registerNewTeam("eliminated");
        // Team members never push, or get pushed by, other entities.
        eliminatedTeam.setOption(Team.Option.COLLISION_RULE, Team.OptionStatus.NEVER);
    }

    // ---------- Basic checks ----------
    public boolean isBypassing(UUID uuid) { return bypassing.contains(uuid); }
    public boolean isBypassSpectator(UUID uuid) { return isBypassing(uuid); }
    /**
     * Read-only view; it reflects later apply and clear calls rather than being a snapshot.
     */
    public Set<UUID> all() { return Collections.unmodifiableSet(bypassing); }
    public boolean hasBypassFlag(Player p) {
        try {
            Byte val = p.getPersistentDataContainer().get(BYPASS_FLAG, PersistentDataType.BYTE);
            // Only a stored value of exactly 1 counts; a missing key or any other byte gives
            // false, and any exception from the container also ends in false.
            return val != null && val == (byte)1;
        } catch (Throwable ignored) {}
        return false;
    }

    // ---------- Core API ----------
    public void apply(Player p) {
        UUID uuid = p.getUniqueId();
        // add returns false when the UUID is already present; a repeat call then only refreshes
        // the flag and hides the player again, e.g. from viewers who joined since, and skips the
        // gamemode, flight and effect setup.
        if (!bypassing.add(uuid)) {
            try { p.getPersistentDataContainer().set(BYPASS_FLAG, PersistentDataType.BYTE, (byte)1); } catch (Throwable ignored) {}
            hideFromAll(p);
            return;
        }

        try { p.getPersistentDataContainer().set(BYPASS_FLAG, PersistentDataType.BYTE, (byte)1); } catch (Throwable ignored) {}

        if (eliminatedTeam != null && p.getName() != null) eliminatedTeam.addEntry(p.getName());

        // The switch to survival resets flight, so it comes before flight is granted.
        if (p.getGameMode() == GameMode.SPECTATOR) {
            p.setGameMode(GameMode.SURVIVAL);
        }

        p.setAllowFlight(true);
        p.setFlying(true);
        // Invisibility lasting Integer.MAX_VALUE ticks at amplifier 0, with ambient, particles and
        // icon all off so no effect visuals give the player away.
        p.addPotionEffect(new PotionEffect(PotionEffectType.INVISIBILITY, Integer.MAX_VALUE, 0, false, false, false));
        try { p.setInvisible(true); } catch (Throwable ignored) {}
        try { p.setGlowing(false); } catch (Throwable ignored) {}

        // Hides the player only from those online right now; viewers who join later are handled by
        // hideAllBypassersFrom.
        hideFromAll(p);

        // Giving hotbar items is wrapped so a failure there does not stop the action-bar label or
        // undo the bypass already applied.
        try { TeleporterGUI.giveAllHotbarItems(p); } catch (Throwable ignored) {}
        p.sendActionBar(Component.text("§7§lZUSCHAUER"));
    }

    /** Alias für apply(Player). */
    public void applyBypass(Player p) { apply(p); }

    /** Stellt nur den Bypass sicher; es wird kein Cycle-Task gestartet. */
    public void startSpectateCycle(Player p) {
        // Any earlier task is cancelled first, so one UUID never keeps an old task alongside a new
        // setup.
        stopSpectateCycle(p.getUniqueId());
        apply(p);
        // apply() switches gamemode only on the first call, so an already-bypassing player relies
        // on this check, and gets back the flight that the switch resets.
        if (p.getGameMode() == GameMode.SPECTATOR) {
            p.setGameMode(GameMode.SURVIVAL);
            p.setAllowFlight(true);
            p.setFlying(true);
        }
    }

    public void stopSpectateCycle(UUID uuid) {
        // A UUID with no task just yields null and nothing is cancelled; the index entry is
        // removed either way.
        BukkitTask task = cycleTasks.remove(uuid);
        if (task != null) task.cancel();
        cycleIndex.remove(uuid);
    }

    public void clear(Player p) {
        UUID uuid = p.getUniqueId();
        stopSpectateCycle(uuid);

        // A player who is neither bypassing nor flagged keeps their visibility and flight unchanged.
        if (!bypassing.remove(uuid) && !hasBypassFlag(p)) return;

        // Once both the set entry and this flag are gone, a second clear call for the same player
        // returns early at the check above.
        try { p.getPersistentDataContainer().remove(BYPASS_FLAG); } catch (Throwable ignored) {}

        if (eliminatedTeam != null && p.getName() != null) eliminatedTeam.removeEntry(p.getName());

        try { p.setInvisible(false); } catch (Throwable ignored) {}
        p.removePotionEffect(PotionEffectType.INVISIBILITY);
        try { p.setGlowing(false); } catch (Throwable ignored) {}

        showToAll(p);

        // Spectator and creative keep flight because those modes provide it themselves; only other
        // modes lose it here.
        if (p.getGameMode() != GameMode.SPECTATOR && p.getGameMode() != GameMode.CREATIVE) {
            p.setFlying(false);
            p.setAllowFlight(false);
        }
    }

    /** Alias für clear(Player). */
    public void clearBypass(Player p) { clear(p); }

    // ---------- Helpers ----------
    private void hideFromAll(Player p) {
        for (Player viewer : Bukkit.getOnlinePlayers()) {
            if (viewer.equals(p)) continue;
            viewer.hidePlayer(plugin, p);
        }
    }

    private void showToAll(Player p) {
        for (Player viewer : Bukkit.getOnlinePlayers()) {
            if (viewer.equals(p)) continue;
            viewer.showPlayer(plugin, p);
        }
    }

    /** Verbirgt alle online Bypasser vor dem gegebenen Viewer. */
    public void hideAllBypassersFrom(Player viewer) {
        // Covers a viewer who was not online when hideFromAll ran; UUIDs of offline players are
        // skipped because getPlayer returns null for them.
        for (UUID u : bypassing) {
            Player p = Bukkit.getPlayer(u);
            if (p != null && p.isOnline() && !p.equals(viewer)) {
                viewer.hidePlayer(plugin, p);
            }
        }
    }
}
