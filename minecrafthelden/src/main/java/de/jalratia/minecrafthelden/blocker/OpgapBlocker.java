package de.jalratia.minecrafthelden.blocker;

import de.jalratia.minecrafthelden.MinecraftHelden;

import org.bukkit.Material;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerItemConsumeEvent;
import org.bukkit.inventory.ItemStack;

/**
 * Prevents eating enchanted golden apples while noopgap is true. The default is true, as
 * MinecraftHelden registers it.
 */
public class OpgapBlocker implements Listener {

    private final MinecraftHelden plugin;

    public OpgapBlocker(MinecraftHelden plugin) {
        this.plugin = plugin;
    }

    @EventHandler
    public void onPlayerEat(PlayerItemConsumeEvent e) {

        // Config prüfen
        if (!plugin.getConfig().getBoolean("noopgap", true)) return;

        ItemStack item = e.getItem();
        if (item == null) return;

        if (item.getType() == Material.ENCHANTED_GOLDEN_APPLE) {
            // A cancelled consume leaves the apple in the player's inventory and applies no
            // effects.
            e.setCancelled(true);
            e.getPlayer().sendMessage("§cOP-Gapples sind deaktiviert!");
        }
    }
}
