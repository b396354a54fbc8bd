/*
 * Hands every joining player to the nametag manager; the listener keeps no state of its own.
 */
package de.jalratia.minecrafthelden.listeners;

import de.jalratia.minecrafthelden.MinecraftHelden;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;

/**
 * Nimmt neue Spieler in das Nametag-Team auf (NametagManager).
 */
public class NametagListener implements Listener {

    private final MinecraftHelden plugin;

    public NametagListener(MinecraftHelden plugin) {
        this.plugin = plugin;
    }

    @EventHandler
    public void onJoin(PlayerJoinEvent e) {
        // This runs on every join, returning players included, because no hasPlayedBefore check is
        // made here.
        plugin.nametags().handleJoin(e.getPlayer());
    }
}
