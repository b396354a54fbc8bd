package de.jalratia.minecrafthelden.listeners;

import de.jalratia.minecrafthelden.MinecraftHelden;

import org.bukkit.entity.Player;
import org.bukkit.entity.Projectile;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageByEntityEvent;

/**
 * Regeln des Event-Modus: solange ein Event läuft, ist PvP/Combat deaktiviert (siehe
 * EventManager).
 */
public class EventListener implements Listener {

    private final MinecraftHelden plugin;

    public EventListener(MinecraftHelden plugin) {
        this.plugin = plugin;
    }

    // LOWEST, damit der Treffer abgebrochen ist, bevor CombatListener den Kampf startet.
    @EventHandler(priority = EventPriority.LOWEST, ignoreCancelled = true)
    public void onDamage(EntityDamageByEntityEvent e) {
        if (!plugin.getEventManager().isEventActive()) return;
        if (!(e.getEntity() instanceof Player)) return;

        // Spieler direkt oder per Projektil
        if (e.getDamager() instanceof Player
                || (e.getDamager() instanceof Projectile proj && proj.getShooter() instanceof Player)) {
            e.setCancelled(true);
        }
    }
}
