package de.jalratia.minecrafthelden.listeners;

import de.jalratia.minecrafthelden.MinecraftHelden;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.PlayerKickEvent;
import org.bukkit.event.player.PlayerQuitEvent;

public class DuelListener implements Listener {

    private final MinecraftHelden plugin;

    public DuelListener(MinecraftHelden plugin) {
        this.plugin = plugin;
    }

    /**
     * LOW, damit der Duell-Tod markiert ist, bevor DeathListener (NORMAL) ihn per
     * consumeDuelDeath abfragt (kein Herzverlust).
     */
    @EventHandler(priority = EventPriority.LOW)
    public void onDeath(PlayerDeathEvent e) {
        Player victim = e.getEntity();
        plugin.duels().endDuelOnDeath(victim, victim.getKiller());
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent e) {
        plugin.duels().forceEndIfInDuel(e.getPlayer(), "Logout");
    }

    // Ein Kick löst danach auch PlayerQuitEvent aus; das Duell ist dann schon beendet.
    @EventHandler(ignoreCancelled = true)
    public void onKick(PlayerKickEvent e) {
        plugin.duels().forceEndIfInDuel(e.getPlayer(), "Kick");
    }
}
