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

    // --------- Konfig ----------
    private static final int RANGE = 2500;     // +/- Koordinaten-Streuung
    /**
     * MARGIN keeps picks inside the range edge: with 2500 and 32, x and z fall in -2468..2468
     * inclusive.
     */
    private static final int MARGIN = 32;
    /**
     * After this many rejected spots the callback receives null.
     */
    private static final int MAX_TRIES = 40;
    // --------------------------

    private final MinecraftHelden plugin;
    private final Random rnd = new Random();

    public SpawnScatterManager(MinecraftHelden plugin) {
        this.plugin = plugin;
    }

    /** Scattert reihum, immer nur EIN Player gleichzeitig und wartet, bis er gelandet ist. */
    public void scatterAllPlayersAsync(Collection<? extends Player> players, Runnable onDone) {
        // The queue is a copy that poll() drains, so later changes to the caller's collection have
        // no effect on this run.
        Queue<Player> queue = new ArrayDeque<>(players);
        scatterNext(queue, onDone);
    }

    /** Berechnet eine sichere Ziel-Location – ASYNC über Chunk-Loads, dann Sync-Entscheidung. */
    public void computeSafeLocationAsync(World world, Consumer<Location> callback) {
        if (world == null) {
            world = Bukkit.getWorlds().get(0);
        }
        // Attempts are counted from 1; attempt MAX_TRIES + 1 ends with null.
        tryLocationAsync(world, 1, callback);
    }

    /* ===================== intern ===================== */

    private void scatterNext(Queue<Player> queue, Runnable onDone) {
        // An empty queue ends the run; onDone fires once and may be null.
        Player p = queue.poll();
        if (p == null) {
            if (onDone != null) onDone.run();
            return;
        }

        // Targets the first loaded world rather than the player's current world.
        World w = mainWorldOf(p);

        computeSafeLocationAsync(w, loc -> {
            // Null means every attempt failed; fall back to the world spawn, centred on its block.
            if (loc == null) loc = w.getSpawnLocation().add(0.5, 0.0, 0.5);
            final Location to = loc.clone();

            // teleportieren → dann warten, bis er gelandet ist
            p.teleportAsync(to)
                    .thenRun(() -> {
                        // The next player starts only after this teleport has finished, so only
                        // one scatter runs at a time.
                        Msg.send(p, "&aDu wurdest zufällig teleportiert!");
                        p.playSound(p.getLocation(), Sound.UI_TOAST_CHALLENGE_COMPLETE, SoundCategory.MASTER, 0.6f, 1.2f);
                        // kleine Verzögerung, dann nächster
                        Bukkit.getScheduler().runTaskLater(plugin, () -> scatterNext(queue, onDone), 1L);
                    })
                    .exceptionally(ex -> {
                        // trotzdem weiter
                        Bukkit.getScheduler().runTaskLater(plugin, () -> scatterNext(queue, onDone), 1L);
                        // A failed teleport still advances the queue so the run cannot stall.
                        return null;
                    });
        });
    }

    private void tryLocationAsync(World w, int attempt, Consumer<Location> callback) {
        if (attempt > MAX_TRIES) {
            callback.accept(null);
            return;
        }

        final int x = rndCoord();
        final int z = rndCoord();
        // Arithmetic shift floors toward minus infinity, so negative coords map correctly: x = -1
        // gives chunk -1, x = -17 gives chunk -2.
        final int cx = x >> 4;
        final int cz = z >> 4;

        // Chunk laden (Paper: getChunkAtAsync) -> dann SYNC entscheiden
        CompletableFuture<?> fut = callChunkAtAsync(w, cx, cz, true);
        if (fut != null) {
            // The future may complete off the server thread, so the block checks are moved back
            // onto it. A failed chunk load uses up one attempt.
            fut.whenComplete((ignored, ex) -> Bukkit.getScheduler().runTask(plugin, () -> {
                if (ex != null) { tryLocationAsync(w, attempt + 1, callback); return; }
                evaluateSpotOrRetry(w, x, z, attempt, callback);
            }));
        } else {
            // Fallback: sync laden und sync entscheiden
            Bukkit.getScheduler().runTask(plugin, () -> {
                // Sync fallback when no async loader exists; load errors are ignored and the spot
                // is evaluated anyway.
                try { if (!w.isChunkLoaded(cx, cz)) w.getChunkAt(cx, cz); } catch (Throwable ignored) {}
                evaluateSpotOrRetry(w, x, z, attempt, callback);
            });
        }
    }

    // wird SYNC auf dem Server-Thread ausgeführt
    private void evaluateSpotOrRetry(World w, int x, int z, int attempt, Consumer<Location> callback) {
        int topY = w.getHighestBlockYAt(x, z);
        // Columns whose top is at or just above the world minimum are rejected.
        if (topY <= w.getMinHeight() + 1) { tryLocationAsync(w, attempt + 1, callback); return; }

        Block below = w.getBlockAt(x, topY - 1, z);
        if (!isGoodTop(below)) { tryLocationAsync(w, attempt + 1, callback); return; }

        // Centred on the block, 0.1 above topY, with a random facing and a level view.
        Location loc = new Location(w, x + 0.5, topY + 0.1, z + 0.5);
        loc.setYaw(rnd.nextFloat() * 360f);
        loc.setPitch(0f);
        callback.accept(loc);
    }

    // ===== Utils =====

    private boolean isGoodTop(Block topBlock) {
        Material t = topBlock.getType();

        // harte No-Gos
        if (BAD_TOP.contains(t)) return false;

        // wasserdurchtränkte Blöcke vermeiden (Waterlogged)
        BlockData bd = topBlock.getBlockData();
        if (bd instanceof Waterlogged wl && wl.isWaterlogged()) return false;

        // alles, was mit *_LEAVES endet, raus
        if (t.toString().endsWith("_LEAVES")) return false;

        // ein paar weitere explizite No-Gos
        if (t == Material.BEDROCK || t == Material.BARRIER || t == Material.END_PORTAL || t == Material.NETHER_PORTAL) {
            return false;
        }
        return true;
    }

    private int rndCoord() {
        int min = -RANGE + MARGIN;
        int max =  RANGE - MARGIN;
        // The bound max - min + 1 (4937) makes both ends reachable.
        return rnd.nextInt(max - min + 1) + min;
    }

    private World mainWorldOf(Player p) {
        // The player's own world is used only when no worlds are listed.
        World w = Bukkit.getWorlds().isEmpty() ? null : Bukkit.getWorlds().get(0);
        return w != null ? w : p.getWorld();
    }

    /** Ruft World#getChunkAtAsync(int, int, boolean) per Reflection auf; null, wenn nicht verfügbar. */
    private CompletableFuture<?> callChunkAtAsync(World w, int cx, int cz, boolean gen) {
        try {
            // Reflection lets this run on servers without the async method. Any failure returns
            // null, which selects the sync path. gen = true allows chunk generation.
            Method m = w.getClass().getMethod("getChunkAtAsync", int.class, int.class, boolean.class);
            Object res = m.invoke(w, cx, cz, gen);
            // A result that is not a future is also treated as unavailable.
            return (res instanceof CompletableFuture<?> f) ? f : null;
        } catch (Throwable ignored) {
            return null;
        }
    }

    private static final Set<Material> BAD_TOP = EnumSet.of(
            Material.WATER,
            Material.KELP, Material.KELP_PLANT, Material.SEAGRASS, Material.TALL_SEAGRASS,
            Material.LAVA, Material.MAGMA_BLOCK, Material.CACTUS,
            Material.SWEET_BERRY_BUSH, Material.POWDER_SNOW,
            Material.FIRE, Material.SOUL_FIRE
    );
}
