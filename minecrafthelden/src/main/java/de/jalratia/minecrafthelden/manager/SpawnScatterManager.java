package de.jalratia.minecrafthelden.manager;

import de.jalratia.minecrafthelden.MinecraftHelden;
import de.jalratia.minecrafthelden.utils.Msg;

import java.lang.reflect.Method;
import java.util.ArrayDeque;
import java.util.Collection;
import java.util.EnumSet;
import java.util.Queue;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.function.Consumer;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.SoundCategory;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.data.BlockData;
import org.bukkit.block.data.Waterlogged;
import org.bukkit.entity.Player;

/**
 * Scatters players to random surface spots within RANGE - MARGIN blocks of 0,0 on each axis, one
 * player at a time.
 */
public class SpawnScatterManager {

    private final MinecraftHelden plugin;
    private final Random rnd = new Random();

    public SpawnScatterManager(MinecraftHelden plugin) {
        this.plugin = plugin;
    }

    // --------- Konfig ----------
    // Quadrat +/-2500
    private static final int RANGE = 2500;     // +/- Koordinaten-Streuung
    // Ortsprüfungen
    /**
     * MARGIN keeps picks inside the range edge: with 2500 and 32, x and z fall in -2468..2468
     * inclusive.
     */
    private static final int MARGIN = 32;
    /**
     * Each attempt picks a new random column. After 40 attempts the callback receives null.
     */
    private static final int MAX_TRIES = 40;
    // --------------------------

    /** Scattert alle Spieler nacheinander (asynchrone Zielsuche). */
    public void scatterAllPlayersAsync(Collection<? extends Player> players, Runnable onDone) {
        // The collection is copied, and players are teleported one after another, not in parallel.
        // The queue is a copy that poll() drains, so later changes to the caller's collection have
        // no effect on this run.
        Queue<Player> queue = new ArrayDeque<>(players);
        scatterNext(queue, onDone);
    }

    /** Berechnet asynchron eine sichere Location (mit centered XZ, Yaw randomisiert). */
    public void computeSafeLocationAsync(World world, Consumer<Location> callback) {
        // A null world falls back to the first loaded world. That get throws if no world is
        // loaded.
        if (world == null) world = Bukkit.getWorlds().get(0);
        // Attempts are counted from 1; attempt MAX_TRIES + 1 ends with null.
        tryLocationAsync(world, 1, callback);
    }

    // --------- interne Helfer ---------

    private void scatterNext(Queue<Player> queue, Runnable onDone) {
        Player p = queue.poll();
        // An empty queue ends the run; onDone fires once and may be null.
        if (p == null) {
            if (onDone != null) onDone.run();
            return;
        }

        // Targets the first loaded world rather than the player's current world.
        World w = mainWorldOf(p);
        computeSafeLocationAsync(w, loc -> {
            // Null means every attempt failed; fall back to the world spawn, centred on its block.
            if (loc == null) loc = w.getSpawnLocation().add(0.5, 0, 0.5);

            Location to = loc.clone();
            // The next player is scheduled one tick after the teleport finishes. A failed teleport
            // also continues, so one player cannot stall the queue.
            p.teleportAsync(to).thenRun(() -> {
                Msg.send(p, "&aDu wurdest zufällig teleportiert!");
                p.playSound(p.getLocation(), Sound.UI_TOAST_CHALLENGE_COMPLETE, SoundCategory.MASTER, 0.6f, 1.2f);
                // nächsten Spieler einen Tick später
                Bukkit.getScheduler().runTaskLater(plugin, () -> scatterNext(queue, onDone), 1L);
            }).exceptionally(ex -> {
                // trotzdem weiter
                Bukkit.getScheduler().runTaskLater(plugin, () -> scatterNext(queue, onDone), 1L);
                return null;
            });
        });
    }

    private void tryLocationAsync(World w, int attempt, Consumer<Location> callback) {
        if (attempt > MAX_TRIES) {
            callback.accept(null);
            return;
        }

        int x = rndCoord();
        int z = rndCoord();
        // Block to chunk coordinates. The arithmetic shift floors negative values, so -1 gives
        // chunk -1 and -17 gives chunk -2.
        int cx = x >> 4, cz = z >> 4;

        // Chunk laden (Paper: getChunkAtAsync) -> dann SYNC entscheiden
        // Passing true makes missing chunks get generated.
        CompletableFuture<?> loaded = callChunkAtAsync(w, cx, cz, true);
        if (loaded != null) {
            // asynchrones Chunk-Laden verfügbar
            // The future may complete off the server thread, so the block checks are moved back
            // onto it. A failed chunk load uses up one attempt.
            loaded.whenComplete((ignored, err) -> {
                if (err != null) {
                    // A failed chunk load counts as an attempt, and the retry starts on the main
                    // thread.
                    Bukkit.getScheduler().runTask(plugin, () -> tryLocationAsync(w, attempt + 1, callback));
                    return;
                }
                // Auf dem Main-Thread prüfen
                Bukkit.getScheduler().runTask(plugin, () -> {
                    evaluateSpotOrRetry(w, x, z, attempt, callback);
                });
            });
            return;
        }

        // Fallback: Sync-Variante auf Main-Thread
        Bukkit.getScheduler().runTask(plugin, () -> {
            try {
                // Sync fallback when no async loader exists; load errors are ignored and the spot
                // is evaluated anyway.
                if (!w.isChunkLoaded(cx, cz)) w.getChunkAt(cx, cz);
            } catch (Throwable ignored) {
            }
            evaluateSpotOrRetry(w, x, z, attempt, callback);
        });
    }

    // wird SYNC auf dem Server-Thread ausgeführt
    private void evaluateSpotOrRetry(World w, int x, int z, int attempt, Consumer<Location> callback) {
        // The reported height is the highest non-air block; it is checked and the player stands on it.
        int y = w.getHighestBlockYAt(x, z);
        // Columns whose top is at or just above the world minimum are rejected.
        if (y <= w.getMinHeight() + 1) { // vermutlich Void/Kaputtgenerierungsfälle
            tryLocationAsync(w, attempt + 1, callback);
            return;
        }

        Block ground = w.getBlockAt(x, y, z);

        if (!isGoodTop(ground)) {
            tryLocationAsync(w, attempt + 1, callback);
            return;
        }

        // knapp über dem Boden, Blick geradeaus
        Location loc = new Location(w, x + 0.5, y + 1.0, z + 0.5);
        loc.setYaw(rnd.nextFloat() * 360f);
        loc.setPitch(0f);

        callback.accept(loc);
    }

    // ===== Utils =====

    private boolean isGoodTop(Block b) {
        Material t = b.getType();

        // direkt ungeeignet
        if (BAD_TOP.contains(t)) return false;

        // Waterlogged-Blöcke ausschließen
        BlockData bd = b.getBlockData();
        if (bd instanceof Waterlogged wl && wl.isWaterlogged()) return false;

        // The suffix check covers every leaf type without listing each one.
        // ein paar weitere explizite No-Gos
        return !t.toString().endsWith("_LEAVES")
                && t != Material.BEDROCK
                && t != Material.BARRIER
                && t != Material.END_PORTAL
                && t != Material.NETHER_PORTAL;
    }

    private int rndCoord() {
        // Zufallskoordinate im Bereich +/-(RANGE - MARGIN)
        int min = -RANGE + MARGIN;
        int max = RANGE - MARGIN;
        // Covers -2468 to 2468 inclusive, which means nextInt(4937) plus min.
        return rnd.nextInt(max - min + 1) + min;
    }

    private World mainWorldOf(Player p) {
        // The first loaded world is always preferred. The player's own world is used only when the
        // list is empty.
        World w = Bukkit.getWorlds().isEmpty() ? null : Bukkit.getWorlds().get(0);
        return w != null ? w : p.getWorld();
    }

    // ------- Kompat-Helfer -------

    /** Nutzt wenn vorhanden World#getChunkAtAsync, sonst null. */
    private CompletableFuture<?> callChunkAtAsync(World w, int cx, int cz, boolean gen) {
        try {
            // Reflection lets this run on servers without the async method. Any failure returns
            // null, which selects the sync path. gen = true allows chunk generation.
            Method m = w.getClass().getMethod("getChunkAtAsync", int.class, int.class, boolean.class);
            Object fut = m.invoke(w, cx, cz, gen);
            // A result that is not a future is also treated as unavailable.
            if (fut instanceof CompletableFuture<?> cf) return cf;
            return null;
        } catch (Throwable ignored) {
            return null;
        }
    }

    // Nicht erlaubte oberste Blöcke
    private static final java.util.Set<Material> BAD_TOP = EnumSet.of(
            Material.WATER,
            Material.KELP, Material.KELP_PLANT, Material.SEAGRASS, Material.TALL_SEAGRASS,
            Material.LAVA, Material.MAGMA_BLOCK,
            Material.CACTUS, Material.SWEET_BERRY_BUSH,
            Material.POWDER_SNOW, Material.FIRE, Material.SOUL_FIRE
    );
}
