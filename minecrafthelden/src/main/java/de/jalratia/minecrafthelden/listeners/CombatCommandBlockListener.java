/*
 * Cancels every command typed by a player whom the combat manager reports as in combat, unless
 * they hold the bypass permission, and tells them why. HIGHEST priority lets this cancel stand
 * over handlers that ran earlier.
 */
package de.jalratia.minecrafthelden.listeners;

import de.jalratia.minecrafthelden.MinecraftHelden;
import de.jalratia.minecrafthelden.utils.Msg;

import java.util.UUID;

import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;

public class CombatCommandBlockListener implements Listener {

    private final MinecraftHelden plugin;
    private static final String BYPASS_PERM = "heroes.combat.bypass.commands";

    public CombatCommandBlockListener(MinecraftHelden plugin) {
        this.plugin = plugin;
    }

    @EventHandler(priority = EventPriority.HIGHEST)
    public void onCommand(PlayerCommandPreprocessEvent e) {
        UUID id = e.getPlayer().getUniqueId();

        // Bypass-Permission
        if (e.getPlayer().hasPermission(BYPASS_PERM)) return;

        // Fehler beim Abfragen des Kampfstatus werden ignoriert
        try {
            // A null combat manager also lets the command through.
            if (plugin.combat() != null && plugin.combat().isInCombat(id)) {
                e.setCancelled(true);
                Msg.send(e.getPlayer(), "&cDu bist im Kampf! Befehle sind vorübergehend gesperrt.");
            }
        } catch (Throwable ignore) {
        }
    }
}
