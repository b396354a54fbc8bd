/*
 * Cancels player-caused damage when the attacker or the victim stands in a peace zone, as reported
 * by the PeaceZoneManager passed in. It does nothing unless peacezones-enabled is set. Melee hits
 * and projectiles shot by players count, while damage from mobs, the environment and non-player
 * shooters passes through.
 */
package de.jalratia.minecrafthelden.listeners;

import de.jalratia.minecrafthelden.MinecraftHelden;
import de.jalratia.minecrafthelden.manager.PeaceZoneManager;

import org.bukkit.entity.Player;
import org.bukkit.entity.Projectile;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageByEntityEvent;

public class PeaceZoneListener implements Listener {

    private final MinecraftHelden plugin;
    private final PeaceZoneManager manager;

    public PeaceZoneListener(MinecraftHelden plugin, PeaceZoneManager manager) {
        this.plugin = plugin;
        this.manager = manager;
    }

    /**
     * LOWEST, damit der Treffer abgebrochen ist, bevor CombatListener den Kampf startet. Geprüft
     * wird die Zonen-Map des Managers, die /friedenszone ändert.
     */
    @EventHandler(priority = EventPriority.LOWEST, ignoreCancelled = true)
    public void onDamage(EntityDamageByEntityEvent e) {
        // Feature-Flag, wie bei /friedenszone
        if (!plugin.getConfig().getBoolean("peacezones-enabled", false)) return;
        if (!(e.getEntity() instanceof Player victim)) return;

        // Projectile damage is traced back to its shooter, so arrows fired into a zone from
        // outside are still blocked.
        Player attacker = null;
        if (e.getDamager() instanceof Player p) {
            attacker = p;
        } else if (e.getDamager() instanceof Projectile proj && proj.getShooter() instanceof Player p) {
            attacker = p;
        }
        if (attacker == null) return; // kein Spielerangriff

        // Either side being in a zone is enough, so a player outside cannot hit one inside, nor
        // the reverse.
        if (manager.isInPeaceZone(attacker.getLocation()) || manager.isInPeaceZone(victim.getLocation())) {
            e.setCancelled(true);
        }
    }
}
