package de.jalratia.minecrafthelden.listeners;

import de.jalratia.minecrafthelden.MinecraftHelden;
import de.jalratia.minecrafthelden.manager.SpawnScatterManager;

import java.util.List;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;

/**
 * Verteilt Spieler bei ihrem ersten Join zufällig in der Welt. MinecraftHelden weist sein
 * SpawnScatterManager-Feld nie zu, daher baut der Listener seinen eigenen.
 */
public class SpawnScatterListener implements Listener {

    private final SpawnScatterManager scatter;

    public SpawnScatterListener(MinecraftHelden plugin) {
        this.scatter = new SpawnScatterManager(plugin);
    }

    @EventHandler
    public void onJoin(PlayerJoinEvent e) {
        Player p = e.getPlayer();
        if (p.hasPlayedBefore()) return;

        // Sucht asynchron einen sicheren Ort und teleportiert ("Du wurdest zufällig teleportiert!").
        scatter.scatterAllPlayersAsync(List.of(p), null);
    }
}
