/*
 * Holds no state; each handler forwards one event to plugin.playtime(), which owns all the session
 * data.
 */
package de.jalratia.minecrafthelden.listeners;

import de.jalratia.minecrafthelden.MinecraftHelden;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerLoginEvent;
import org.bukkit.event.player.PlayerQuitEvent;

/**
 * Tägliche Spielzeit (PlaytimeManager): Login außerhalb des Zeitfensters oder mit
 * aufgebrauchter Zeit abweisen, Sitzung bei Join starten und bei Quit abrechnen.
 */
public class PlayerJoinListener implements Listener {

    private final MinecraftHelden plugin;

    public PlayerJoinListener(MinecraftHelden plugin) {
        this.plugin = plugin;
    }

    @EventHandler
    public void onLogin(PlayerLoginEvent e) {
        // A non-null reason refuses the login and is shown to the player, while null lets the
        // login go ahead.
        String reason = plugin.playtime().getLoginBlockReason(e.getPlayer());
        if (reason != null) {
            // Refusing at login stops the player before any PlayerJoinEvent, so handleJoin never
            // runs for them.
            e.disallow(PlayerLoginEvent.Result.KICK_OTHER, reason);
        }
    }

    @EventHandler
    public void onJoin(PlayerJoinEvent e) {
        plugin.playtime().handleJoin(e.getPlayer());
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent e) {
        plugin.playtime().handleQuit(e.getPlayer());
    }
}
