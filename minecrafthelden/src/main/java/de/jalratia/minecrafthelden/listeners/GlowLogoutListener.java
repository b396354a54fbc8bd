/*
 * Forwards each quit to the glow manager; any glow or config check happens inside handleLogout,
 * not here.
 */
package de.jalratia.minecrafthelden.listeners;

import de.jalratia.minecrafthelden.MinecraftHelden;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerQuitEvent;

/**
 * Wer sich während des Glows ausloggt, verliert ein Herz (GlowManager.handleLogout,
 * glow-lose-heart-on-logout).
 */
public class GlowLogoutListener implements Listener {

    private final MinecraftHelden plugin;

    public GlowLogoutListener(MinecraftHelden plugin) {
        this.plugin = plugin;
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent e) {
        // Kicked players arrive here too, because a kick is followed by a quit event.
        plugin.glow().handleLogout(e.getPlayer());
    }
}
