/*
 * On each player death, this listener asks the CombatManager whether the player is in combat and
 * picks the combat or the normal section of the plugin config. It then plays that section's sound
 * and spawns its particles at the death spot, and each effect only fires when its own enabled flag
 * is true.
 */
package de.jalratia.minecrafthelden.manager;

import java.util.concurrent.ThreadLocalRandom;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.SoundCategory;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.plugin.Plugin;

public class Death implements Listener {

    private final Plugin plugin;
    private final CombatManager combat;

    public Death(Plugin plugin, CombatManager combat) {
        this.plugin = plugin;
        this.combat = combat;
    }

    @EventHandler
    public void onDeath(PlayerDeathEvent e) {
        Player p = e.getEntity();
        boolean inCombat = combat.isInCombat(p.getUniqueId());
        // Snapping to the block and adding 0.5/0.1/0.5 centres the effects in the block just above
        // its floor, so a death at x=10.7 plays at x=10.5.
        Location loc = p.getLocation().getBlock().getLocation().add(0.5, 0.1, 0.5);

        // Sounds
        if (inCombat && plugin.getConfig().getBoolean("combat-death-sound.enabled")) {
            playSound(loc, "combat-death-sound");
        }
        if (!inCombat && plugin.getConfig().getBoolean("normal-death-sound.enabled")) {
            playSound(loc, "normal-death-sound");
        }

        // Partikel
        if (inCombat && plugin.getConfig().getBoolean("combat-death-particles.enabled")) {
            spawnParticles(loc, "combat-death-particles");
        }
        if (!inCombat && plugin.getConfig().getBoolean("normal-death-particles.enabled")) {
            spawnParticles(loc, "normal-death-particles");
        }
    }

    private void playSound(Location loc, String path) {
        String soundName = plugin.getConfig().getString(path + ".sound", "minecraft:entity.wither.shoot");
        float volume = (float) plugin.getConfig().getDouble(path + ".volume", 1.0);
        float pitch = (float) plugin.getConfig().getDouble(path + ".pitch", 1.0);
        try {
            // Uppercasing and stripping the namespace turns the default into ENTITY.WITHER.SHOOT
            // for valueOf. If that lookup throws, the catch plays the raw configured string as a
            // sound key in the MASTER category.
            Sound s = Sound.valueOf(soundName.toUpperCase().replace("MINECRAFT:", ""));
            loc.getWorld().playSound(loc, s, volume, pitch);
        } catch (Exception ignored) {
            loc.getWorld().playSound(loc, soundName, SoundCategory.MASTER, volume, pitch);
        }
    }

    private void spawnParticles(Location loc, String path) {
        String particleName = plugin.getConfig().getString(path + ".particle", "SCULK_SOUL");
        int amount = plugin.getConfig().getInt(path + ".amount", 10);
        double ox = plugin.getConfig().getDouble(path + ".offset-x", 0.5);
        double oy = plugin.getConfig().getDouble(path + ".offset-y", 0.25);
        double oz = plugin.getConfig().getDouble(path + ".offset-z", 0.5);
        double speed = plugin.getConfig().getDouble(path + ".speed", 0.0);

        Particle particle;
        try {
            // Any name that valueOf rejects falls back to SCULK_SOUL.
            particle = Particle.valueOf(particleName.toUpperCase());
        } catch (Exception ex) {
            particle = Particle.SCULK_SOUL;
        }

        // The lambda below needs an effectively final reference, which particle is not because the
        // catch assigns it.
        Particle finalParticle = particle;
        // Each iteration schedules one particle with its own 0 or 1 tick delay, so the burst is
        // split over two ticks. With an amount of 10, about 7 appear now and 3 one tick later, and
        // zero or a negative amount spawns nothing.
        for (int i = 0; i < amount; i++) {
            int delay = randomDelay();
            Bukkit.getScheduler().runTaskLater(plugin, () -> {
                // A count of 1 with nonzero offsets places each particle at a random point within
                // the offset box around loc.
                loc.getWorld().spawnParticle(finalParticle, loc, 1, ox, oy, oz, speed);
            }, delay);
        }
    }

    // Zufällige Verzögerung von 0 oder 1 Tick, in 8 von 11 Fällen 0
    private int randomDelay() {
        int roll = ThreadLocalRandom.current().nextInt(0, 11); // 0..10
        return (roll < 8) ? 0 : 1;
    }
}
