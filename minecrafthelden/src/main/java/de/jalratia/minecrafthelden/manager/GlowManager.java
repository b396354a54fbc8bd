/*
 * Periodically makes online players glow for a configured time and ends the glow early on combat
 * or when they go offline. A repeating timer, started from the constructor only when "glowing" is
 * enabled, gives every player not in combat a Glowing effect. Each glow also gets a per-second
 * watchdog task stored in activeGlows under the player's UUID. removeGlow() clears the effect, map
 * entry and task together, and handleLogout() uses the map to decide whether a player leaving
 * while glowing loses one life.
 */
package de.jalratia.minecrafthelden.manager;

import de.jalratia.minecrafthelden.MinecraftHelden;
import de.jalratia.minecrafthelden.utils.Msg;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.scheduler.BukkitRunnable;

public class GlowManager {

    private final MinecraftHelden plugin;
    private final long intervalTicks;
    private final int durationSeconds;
    private final boolean loseHeartOnLogout;
    private boolean glowingEnabled;
    /**
     * Holds one entry per currently glowing player. The key's presence blocks a second glow and is
     * what handleLogout checks.
     */
    private final Map<UUID, BukkitRunnable> activeGlows = new HashMap<>();

    public GlowManager(MinecraftHelden plugin) {
        this.plugin = plugin;

        this.glowingEnabled = plugin.getConfig().getBoolean("glowing", false);

        long minutes = plugin.getConfig().getLong("glow-interval-minutes", 20);
        // Minutes become ticks at 20 ticks per second, so the default 20 minutes gives 24,000
        // ticks between glow rounds.
        this.intervalTicks = minutes * 60L * 20L;

        this.durationSeconds = plugin.getConfig().getInt("glow-duration-seconds", 60);

        this.loseHeartOnLogout = plugin.getConfig().getBoolean("glow-lose-heart-on-logout", true);

        if (glowingEnabled) {
            startGlowCycle();
        }
    }

    private void startGlowCycle() {
        // Runs immediately (delay 0) and then every intervalTicks.
        new BukkitRunnable() {
            @Override
            public void run() {
                for (Player player : Bukkit.getOnlinePlayers()) {
                    if (plugin.combat().isInCombat(player.getUniqueId())) continue;
                    startGlow(player);
                }
            }
        }.runTaskTimer(plugin, 0L, intervalTicks);
    }

    private void startGlow(Player player) {
        UUID id = player.getUniqueId();
        // A player still glowing from the last round is skipped, so rounds never stack timers for
        // one player.
        if (activeGlows.containsKey(id)) return;

        // The effect length and the watchdog count match: the default 60 seconds is 1200 ticks of
        // Glowing and 60 one-second runs of the task.
        int durationTicks = durationSeconds * 20;
        player.addPotionEffect(new PotionEffect(PotionEffectType.GLOWING, durationTicks, 0, false, false, true));
        Msg.send(player, "&eDu leuchtest nun für &f" + durationSeconds + " Sekunden!");

        BukkitRunnable task = new BukkitRunnable() {
            int timeLeft = durationSeconds;
            @Override
            public void run() {
                // The watchdog checks once per second, starting one second after the glow begins.
                // Going offline or entering combat ends the glow at once instead of waiting for
                // timeLeft.
                if (!player.isOnline() || plugin.combat().isInCombat(id)) {
                    removeGlow(player);
                    cancel();
                    return;
                }
                timeLeft--;
                // With durationSeconds of 0 or less, the first run drops timeLeft to 0 or below
                // and ends the glow immediately.
                if (timeLeft <= 0) {
                    removeGlow(player);
                    cancel();
                }
            }
        };
        task.runTaskTimer(plugin, 20L, 20L);
        activeGlows.put(id, task);
    }

    public void removeGlow(Player player) {
        UUID id = player.getUniqueId();
        player.removePotionEffect(PotionEffectType.GLOWING);
        Msg.send(player, "&7Dein &eGlow &7ist nun vorbei.");
        // Removing the map entry and cancelling the task here lets callers end a glow from outside
        // the watchdog. The message is sent even when no glow was active.
        BukkitRunnable task = activeGlows.remove(id);
        if (task != null) task.cancel();
    }

    public void handleLogout(Player player) {
        UUID id = player.getUniqueId();
        // Only a player with an active glow entry is affected. The life count drops by one but
        // never below zero, e.g. 1 becomes 0 and 0 stays 0.
        if (activeGlows.containsKey(id)) {
            removeGlow(player);
            if (loseHeartOnLogout) {
                int lives = plugin.lives().getLives(id);
                plugin.lives().setLives(id, Math.max(0, lives - 1));
                Msg.send(player, "&cDu hast beim Ausloggen ein &4❤ &cverloren!");
            }
        }
    }
}
