package de.jalratia.minecrafthelden.listeners;

import de.jalratia.minecrafthelden.MinecraftHelden;

import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerQuitEvent;

/**
 * Logout im Kampf nach combat-log: "kill-on-logout" (Standard) kostet sofort ein Herz, jeder
 * andere Wert ("dummy") lässt einen Dummy zurück (DummyManager). Dazu Join-Schutz pausieren und
 * Boss-Bar entfernen.
 */
public class QuitListener implements Listener {

    private final MinecraftHelden plugin;

    public QuitListener(MinecraftHelden plugin) {
        this.plugin = plugin;
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent e) {
        Player p = e.getPlayer();
        UUID id = p.getUniqueId();

        if (plugin.combat().isInCombat(id)) {
            String mode = plugin.getConfig().getString("combat-log", "kill-on-logout");
            // Kann kein Dummy gespawnt werden (z. B. ohne FancyNpcs), gilt kill-on-logout.
            if (mode.equalsIgnoreCase("kill-on-logout") || !plugin.dummies().spawnDummy(p)) {
                combatLogDeath(p);
            }
        }

        plugin.joinProtection().pauseProtection(id);
        plugin.getHeldenBossBar().removePlayer(p);
        plugin.hearts().forget(id);
    }

    /** Wie ein Tod durch den letzten Angreifer: ein Herz weniger, bei 0 ausgeschieden. */
    private void combatLogDeath(Player p) {
        UUID id = p.getUniqueId();
        UUID attackerId = plugin.combat().getLastAttacker(id);
        int left = DeathListener.loseLife(plugin, p, attackerId);

        if (DeathListener.webhooksEnabled(plugin)) {
            String attackerName = attackerId != null ? Bukkit.getOfflinePlayer(attackerId).getName() : null;
            plugin.discord().combatLogDeath(attackerName, p.getName(), left);
        }
        plugin.combat().clearCombat(id, false);

        if (left == 0) {
            DeathListener.eliminate(plugin, p);
        }
    }
}
