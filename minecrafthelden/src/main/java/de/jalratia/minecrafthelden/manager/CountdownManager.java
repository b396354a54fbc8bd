/*
 * Runs a one-shot pre-game countdown, then spreads every online player to random surface spots in
 * the main world. start() resets through stop(), builds a boss bar and an intro title, and
 * schedules a once-per-second timer. That timer decrements secondsLeft and pushes chat lines,
 * titles, sounds and bar progress. When the count reaches zero it announces the start, hands the
 * bar to a short fade-out timer, launches the scatter timer and cancels itself. The bar and the
 * three task fields are shared between these timers and stop(), which cancels all of them, so
 * stop() also aborts a fade or scatter already in progress.
 */
package de.jalratia.minecrafthelden.manager;

import de.jalratia.minecrafthelden.MinecraftHelden;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.minimessage.MiniMessage;
import net.kyori.adventure.title.Title;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.SoundCategory;
import org.bukkit.World;
import org.bukkit.boss.BarColor;
import org.bukkit.boss.BarStyle;
import org.bukkit.boss.BossBar;
import org.bukkit.entity.Player;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.scheduler.BukkitTask;
import org.bukkit.util.Vector;

public class CountdownManager {

    private final MinecraftHelden plugin;
    private final MiniMessage mm;

    /**
     * The boss bar and the three scheduled tasks are held in fields so stop() and the timers can
     * cancel one another. Each field is set to null when its task is cancelled, so later calls
     * only test for null.
     */
    private BossBar bar;
    private BukkitTask task;
    private BukkitTask fadeTask;
    private BukkitTask scatterTask; // nur 1 aktiver Scatter-Task

    /**
     * running gates the countdown timer body. secondsLeft counts down once per tick, while
     * totalSeconds keeps the start value as the denominator for bar progress.
     */
    private boolean running;
    private int secondsLeft;
    private int totalSeconds;

    // ===== Feinjustage Scatter =====
    public static final int SCATTER_RADIUS = 2500;          // RADIUS um 0/0/0 in Blocks
    private final Random rnd;

    public CountdownManager(MinecraftHelden plugin) {
        this.plugin = plugin;
        this.mm = MiniMessage.miniMessage();
        this.running = false;
        this.secondsLeft = 0;
        this.totalSeconds = 0;
        this.rnd = new Random();
    }

    public boolean isRunning() {
        return running;
    }

    /** Startet den Countdown und bläst am Ende ein Scatter los. */
    public void start(int seconds) {
        // Calling stop() first cancels any countdown, fade or scatter still scheduled and drops
        // the old bar, so a second start() never leaves two timers decrementing the same
        // secondsLeft.
        stop(); // sauber neu starten

        this.running = true;
        this.secondsLeft = seconds;
        this.totalSeconds = seconds;

        // Start-Visuals
        // Bossbar
        bar = Bukkit.createBossBar("§8» §6§lMinecraft-Helden startet bald§8 «",
                BarColor.YELLOW, BarStyle.SEGMENTED_20);
        // Only players online at this moment see the bar; anyone joining later is not added by
        // this class.
        for (Player p : Bukkit.getOnlinePlayers()) bar.addPlayer(p);
        updateBar();

        // Intro-Title + Sound
        broadcastTitle("<gradient:#F59E0B:#F97316><bold>HELDEN STARTET</bold></gradient>",
                "<gray>In <gold>" + formatTime(secondsLeft) + "</gold></gray>",
                500, 1000, 500);
        playAll(Sound.UI_TOAST_IN, 1f, 1.2f);

        // Haupt-Countdown (alle 20 Ticks = 1 Sekunde)
        task = Bukkit.getScheduler().runTaskTimer(plugin, () -> {
            // The timer starts after a 20-tick delay and repeats every 20 ticks, so the first
            // decrement comes one second after start(). This guard makes a run that still happens
            // after stop() do nothing.
            if (!running) return;

            // Decrements before checking, so start(0) or a negative value finishes on the first
            // tick.
            // Countdown runterzählen
            secondsLeft--;

            if (secondsLeft <= 0) {
                // Finale
                playAll(Sound.UI_TOAST_CHALLENGE_COMPLETE, 1f, 1.0f);
                broadcastTitle("<gradient:#22C55E:#16A34A><bold>JETZT GEHT'S LOS!</bold></gradient>",
                        "<gray>Viel Erfolg, Helden!</gray>", 300, 1200, 300);

                // Chat-Ansage zum Start
                String prefix = "§f[§6§lʜᴇʟᴅᴇɴ§f] ";
                for (Player player : Bukkit.getOnlinePlayers()) {
                    player.sendMessage(prefix + "§aMinecraft-Helden startet jetzt! §7Viel Erfolg!");
                }
                // Bossbar ausblenden
                fadeOutBar();

                // Scatter nur jetzt
                // Verteile ALLE Spieler zufällig in der Hauptwelt
                scatterAllPlayers();

                // Clearing running and cancelling here makes the finale run once. The bar field
                // stays set, so a later stop() still removes its players.
                running = false;
                if (task != null) {
                    task.cancel();
                    task = null;
                }
                return;
            }
            // Tick-Nachrichten & Effekte
            tickMessages();
            updateBar();
        }, 20L, 20L);
    }

    /**
     * Can be called before any start(), since every field is null-checked. It silences the
     * countdown, the bar fade and an unfinished scatter, but players already teleported stay where
     * they are.
     */
    public void stop() {
        running = false;
        if (task != null) { task.cancel(); task = null; }
        if (fadeTask != null) { fadeTask.cancel(); fadeTask = null; }
        if (scatterTask != null) { scatterTask.cancel(); scatterTask = null; } // auch Scatter stoppen
        if (bar != null) {
            bar.removeAll();
            bar = null;
        }
    }

    // ================= UI / Sound =================

    private void updateBar() {
        if (bar == null) return;
        // This is the ratio of remaining to total seconds, clamped to 0..1 because setProgress
        // only accepts that range. For example, 45 of 60 left gives 0.75, and a total of 0 divides
        // by 1 instead of zero.
        double progress = Math.max(0.0, Math.min(1.0, (double) secondsLeft / Math.max(1, totalSeconds)));
        bar.setProgress(progress);
        bar.setTitle("§8» §6§lMinecraft-Helden§7 beginnt in §f" + formatTime(secondsLeft) + " §8«");
    }

    /**
     * Animates the bar from full to empty over ten ticks, then removes all its players and cancels
     * itself. It captures the bar in b, so the animation keeps working on that bar even if the
     * field changes.
     */
    private void fadeOutBar() {
        if (bar == null) return;
        if (fadeTask != null) { fadeTask.cancel(); fadeTask = null; }
        final BossBar b = bar;
        fadeTask = Bukkit.getScheduler().runTaskTimer(plugin, new Runnable() {
            int step = 10;
            @Override public void run() {
                if (step <= 0) {
                    b.removeAll();
                    if (fadeTask != null) { fadeTask.cancel(); fadeTask = null; }
                    return;
                }
                // Step 10 gives progress 1.0 and step 1 gives 0.1. The eleventh run sees step 0
                // and removes the bar.
                b.setProgress(step / 10.0);
                step--;
            }
        }, 1L, 1L);
    }

    // Vor dem Start
private void tickMessages() {
    // Every remaining second writes a chat line to each online player, in addition to the title or
    // sound chosen below.
    String prefix = "§f[§6§lʜᴇʟᴅᴇɴ§f] ";

    // Countdown-Nachricht im Chat
    for (Player p : Bukkit.getOnlinePlayers()) {
        p.sendMessage(prefix + "§7Beginn in §e" + secondsLeft + "s§7 …");
    }

    // Meilensteine schöner grossziehen
    // Runs only while secondsLeft is above zero. Milestone titles appear at 120/90/60/30 seconds.
    // The last ten seconds show the number itself. All other seconds only play a pling.
    if (secondsLeft == 120 || secondsLeft == 90 || secondsLeft == 60 || secondsLeft == 30) {
        broadcastTitle("<gold><bold>Minecraft-Helden</bold></gold>",
                "<gray>Beginnt in <yellow>" + formatTime(secondsLeft) + "</yellow></gray>",
                300, 1100, 300);
        playAll(Sound.ENTITY_ENDER_DRAGON_GROWL, 0.8f, 0.9f);
    } else if (secondsLeft <= 10) {
        broadcastTitle("<gradient:#F59E0B:#F97316><bold>" + secondsLeft + "</bold></gradient>",
                "<gray>Bereit machen!</gray>", 0, 800, 200);
        // The pitch rises as the count nears zero: 10 seconds left gives 1.0, and 1 second gives
        // 1.0 + 9 × 0.03 = 1.27.
        playAll(Sound.BLOCK_NOTE_BLOCK_BELL, 1f, 1f + (10 - secondsLeft) * 0.03f);
    } else {
        // Alternates two pitches so consecutive seconds sound different: even seconds use 1.6 and
        // odd seconds use 1.8.
        playAll(Sound.BLOCK_NOTE_BLOCK_PLING, 0.6f, secondsLeft % 2 == 0 ? 1.6f : 1.8f);
    }
}


    /**
     * Parses both MiniMessage strings once and shows the same title to every online player. Each
     * player's call sits in its own try, so one failure does not stop the rest.
     */
    private void broadcastTitle(String mainMini, String subMini, int fadeInMs, int stayMs, int fadeOutMs) {
        Component main = mm.deserialize(mainMini);
        Component sub = mm.deserialize(subMini);
        Title.Times times = Title.Times.times(
                Duration.ofMillis(fadeInMs),
                Duration.ofMillis(stayMs),
                Duration.ofMillis(fadeOutMs)
        );
        Title title = Title.title(main, sub, times);
        for (Player p : Bukkit.getOnlinePlayers()) {
            try {
                p.showTitle(title);
            } catch (Throwable ignored) {
            }
        }
    }

    private void playAll(Sound s, float vol, float pitch) {
        for (Player p : Bukkit.getOnlinePlayers()) {
            try {
                p.playSound(p.getLocation(), s, SoundCategory.MASTER, vol, pitch);
            } catch (Throwable ignored) {
            }
        }
    }

    /**
     * Minutes are shown only when at least one full minute remains: 125 gives "2m 5" and 45 gives
     * "45". Seconds are not zero-padded, so 60 gives "1m 0".
     */
    private String formatTime(int totalSec) {
        int m = totalSec / 60;
        int s = totalSec % 60;
        return (m > 0 ? m + "m " : "") + s;
    }

    // ================= Scatter =================

    /** Verteilt ALLE Online-Spieler zufällig in der Hauptwelt (1 Spieler alle 10 Ticks). */
    public void scatterAllPlayers() {
        // The player list is copied now, so players who join during the scatter are not moved and
        // the order stays fixed for the whole run.
        final World w = mainWorld();
        final List<Player> list = new ArrayList<>(Bukkit.getOnlinePlayers());
        // This early return comes before the cancel below, so with nobody online a previous
        // scatter keeps running.
        if (list.isEmpty()) return;

        // Falls ein alter Scatter noch läuft: hart abbrechen
        if (scatterTask != null) {
            scatterTask.cancel();
            scatterTask = null;
        }

        // The first run comes after one tick, then one every 10 ticks, each teleporting one
        // player. n players take n runs plus one extra run that cancels the task; for example, 3
        // players finish 31 ticks after the call.
        scatterTask = Bukkit.getScheduler().runTaskTimer(plugin, new Runnable() {
            int idx = 0;

            @Override
            public void run() {
                if (idx >= list.size()) {
                    // fertig
                    if (scatterTask != null) {
                        scatterTask.cancel();
                        scatterTask = null;
                    }
                    return;
                }

                Player p = list.get(idx++);
                Location loc = randomSafeLocation(w, SCATTER_RADIUS, 12);
                if (loc != null) teleportAndSettle(p, loc, true);
            }
        }, 1L, 10L);
    }

    /** Hauptwelt (Name 'world' bevorzugt, sonst erste Welt). */
    public static World mainWorld() {
        // Prefers the world named "world" and otherwise takes the first world in Bukkit's list.
        World w = Bukkit.getWorld("world");
        return w != null ? w : Bukkit.getWorlds().get(0);
    }

    /**
     * Findet eine sichere Position im Quadrat [-radius..radius] in X/Z; sonst Fallback auf den Spawnpunkt.
     */
    public Location randomSafeLocation(World w, int radius, int tries) {
        final int margin = 16; // eine Chunkgröße als Puffer zum Rand
        for (int i = 0; i < tries; i++) {
            // Coordinates are uniform in [-(radius-margin), radius-margin]. With radius 2500 that
            // is nextInt(4969) - 2484, i.e. -2484..2484. A radius below 16 makes the bound
            // non-positive, and nextInt throws.
            int x = rnd.nextInt((radius - margin) * 2 + 1) - (radius - margin);
            int z = rnd.nextInt((radius - margin) * 2 + 1) - (radius - margin);

            // Loads the chunk holding the block before the height and block reads below. x >> 4
            // turns a block coordinate into its chunk coordinate, e.g. 17 becomes 1 and -1 stays
            // -1.
            w.getChunkAt(x >> 4, z >> 4); // Chunk laden

            int groundY = w.getHighestBlockYAt(x, z);
            Material below = w.getBlockAt(x, groundY, z).getType();
            Material head = w.getBlockAt(x, groundY + 1, z).getType();

            // Accepts only solid ground with no water or lava directly above it (air above is the free head room).
            if (below.isSolid() && !isBad(head)) {
                // Adding 0.5 centres the player on the block, and the extra 1.01 puts the feet
                // just above the ground block's top face.
                return new Location(w, x + 0.5, groundY + 1.01, z + 0.5);
            }
        }
        // When every try fails, the world spawn's column is used with the same centring and height
        // offset, so the method always returns a location.
        Location sp = w.getSpawnLocation().clone();
        sp.setY(w.getHighestBlockYAt(sp.getBlockX(), sp.getBlockZ()) + 1.01);
        sp.setX(sp.getBlockX() + 0.5);
        sp.setZ(sp.getBlockZ() + 0.5);
        return sp;
    }

    private boolean isBad(Material m) {
        return m == Material.LAVA || m == Material.WATER;
    }

    /** Teleportiert sauber & setzt Fallschaden/Bewegung zurück; Slow-Falling kurz drauf. */
    public void teleportAndSettle(Player p, Location to, boolean notify) {
        // teleportAsync returns a future. A false result, meaning the teleport was refused or
        // failed, ends here without touching the player.
        p.teleportAsync(to).thenAccept(success -> {
            if (!success) return;

            // direkt im Main-Thread aufräumen & Feedback senden
            Bukkit.getScheduler().runTask(plugin, () -> {
                // Resetting fall distance and motion keeps fall damage built up before the
                // teleport from being applied on landing.
                p.setFallDistance(0f);
                p.setVelocity(new Vector(0, 0, 0));
                // 60 ticks is 3 seconds of Slow Falling, set as ambient with no particles and no
                // icon.
                p.addPotionEffect(new PotionEffect(PotionEffectType.SLOW_FALLING, 60, 0, true, false, false));
                if (notify) {
                    p.playSound(to, Sound.ENTITY_ENDERMAN_TELEPORT, SoundCategory.MASTER, 0.8f, 1.2f);
                    p.sendMessage("§f[§6§lʜᴇʟᴅᴇɴ§f] §7Du wurdest zufällig in der Welt verteilt.");                }
            });
        });
    }
}
