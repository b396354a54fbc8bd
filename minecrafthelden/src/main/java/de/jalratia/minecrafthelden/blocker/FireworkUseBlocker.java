package de.jalratia.minecrafthelden.blocker;

import de.jalratia.minecrafthelden.MinecraftHelden;

import org.bukkit.Material;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerInteractEvent;

/**
 * Stops launching firework rockets from the hand onto blocks unless fireworkplacementallowed is
 * true. Boosting with an elytra is a click into the air and stays allowed.
 */
public class FireworkUseBlocker implements Listener {

    private final MinecraftHelden plugin;

    public FireworkUseBlocker(MinecraftHelden plugin) {
        this.plugin = plugin;
    }

    @EventHandler
    public void onFireworkPlace(PlayerInteractEvent e) {
        if (plugin.getConfig().getBoolean("fireworkplacementallowed", false)) return;
        if (e.getAction() != Action.RIGHT_CLICK_BLOCK) return;
        if (e.getItem() == null || e.getItem().getType() != Material.FIREWORK_ROCKET) return;

        // The cancelled click keeps the rocket in the hand.
        e.setCancelled(true);
        e.getPlayer().sendMessage("§cFeuerwerk ist deaktiviert!");
    }
}
