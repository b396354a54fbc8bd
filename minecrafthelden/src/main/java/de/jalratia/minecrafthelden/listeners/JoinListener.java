package de.jalratia.minecrafthelden.listeners;

import de.jalratia.minecrafthelden.MinecraftHelden;

import java.util.UUID;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;

/**
 * Join: neue Spieler bekommen startingLives, Join-Schutz (nur mit join-protection-enabled; der
 * Manager vergibt ihn nur beim ersten Join) und die globale Boss-Bar.
 */
public class JoinListener implements Listener {

    private final MinecraftHelden plugin;

    public JoinListener(MinecraftHelden plugin) {
        this.plugin = plugin;
    }

    @EventHandler
    public void onJoin(PlayerJoinEvent e) {
        Player p = e.getPlayer();
        UUID id = p.getUniqueId();

        if (!p.hasPlayedBefore()) {
            plugin.lives().setLives(id, plugin.getConfig().getInt("startingLives", 3));
        }

        if (plugin.getConfig().getBoolean("join-protection-enabled", false)) {
            plugin.joinProtection().activateProtection(id);
        }
        // Hebt die Pause auf, die QuitListener beim Logout gesetzt hat.
        plugin.joinProtection().resumeProtection(id);

        // Die Boss-Bar nimmt beim Start nur die Spieler auf, die schon online sind.
        plugin.getHeldenBossBar().addPlayer(p);
    }
}
