/*
 * Rewrites advancement chat messages from config. With achievements.announce false, the broadcast
 * message is cleared. With achievements.only_player true, it is cleared and only the player gets a
 * line naming the advancement's key path. With neither set, the default message is left as it is.
 */
package de.jalratia.minecrafthelden.listeners;

import de.jalratia.minecrafthelden.MinecraftHelden;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerAdvancementDoneEvent;

public class AchievementListener implements Listener {

    private final MinecraftHelden plugin;

    public AchievementListener(MinecraftHelden plugin) {
        this.plugin = plugin;
    }

    @EventHandler
    public void onAdvancement(PlayerAdvancementDoneEvent event) {
        if (!plugin.getConfig().getBoolean("achievements.announce", true)) {
            event.message(null); // deaktiviert
            return;
        }

        if (plugin.getConfig().getBoolean("achievements.only_player", false)) {
            event.message(null); // deaktiviert globale Broadcast-Meldung
            event.getPlayer().sendMessage("§a✔ Advancement erhalten: §e" + event.getAdvancement().getKey().getKey());
        }
    }
}
