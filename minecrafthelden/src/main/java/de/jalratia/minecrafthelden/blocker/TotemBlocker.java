package de.jalratia.minecrafthelden.blocker;

import de.jalratia.minecrafthelden.MinecraftHelden;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityResurrectEvent;

/**
 * Totems of undying do not save players while Nototems is true (note the capital N).
 */
public class TotemBlocker implements Listener {

    private final MinecraftHelden plugin;

    public TotemBlocker(MinecraftHelden plugin) {
        this.plugin = plugin;
    }

    @EventHandler(ignoreCancelled = true)
    public void onResurrect(EntityResurrectEvent e) {
        // Config prüfen
        if (!plugin.getConfig().getBoolean("Nototems", true)) return;
        if (!(e.getEntity() instanceof Player player)) return;

        // A cancelled resurrect lets the player die as if no totem were held.
        e.setCancelled(true);
        player.sendMessage("§cTotems sind deaktiviert!");
    }
}
