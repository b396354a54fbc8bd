package de.jalratia.minecrafthelden.listeners;

import de.jalratia.minecrafthelden.MinecraftHelden;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.inventory.InventoryOpenEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.event.player.PlayerPortalEvent;
import org.bukkit.event.player.PlayerTeleportEvent;

/**
 * World rules that no other class reads: villagerTradingDisabled, disableMaceDamage and nonether.
 * Each key is read on every event, so a config reload takes effect at once.
 */
public class GameplayRestrictionsListener implements Listener {

    private final MinecraftHelden plugin;

    public GameplayRestrictionsListener(MinecraftHelden plugin) {
        this.plugin = plugin;
    }

    // Handel mit Dorfbewohnern und Händlern blockieren
    @EventHandler
    public void onTradeOpen(InventoryOpenEvent e) {
        if (!plugin.getConfig().getBoolean("villagerTradingDisabled", true)) return;
        if (e.getInventory().getType() != InventoryType.MERCHANT) return;

        // Cancelling the open keeps the trade menu closed, so no trade can happen.
        e.setCancelled(true);
        e.getPlayer().sendMessage("§cHandeln mit Dorfbewohnern ist deaktiviert!");
    }

    // Schaden durch Streitkolben (Mace) blockieren
    @EventHandler(priority = EventPriority.LOWEST)
    public void onMaceDamage(EntityDamageByEntityEvent e) {
        if (!plugin.getConfig().getBoolean("disableMaceDamage", true)) return;
        if (!(e.getDamager() instanceof Player attacker)) return;
        if (attacker.getInventory().getItemInMainHand().getType() != Material.MACE) return;

        e.setCancelled(true);
        attacker.sendMessage("§cMace-Schaden ist deaktiviert!");
    }

    // Reisen durch Netherportale blockieren
    @EventHandler
    public void onNetherPortal(PlayerPortalEvent e) {
        if (!plugin.getConfig().getBoolean("nonether", true)) return;
        if (e.getCause() != PlayerTeleportEvent.TeleportCause.NETHER_PORTAL) return;

        e.setCancelled(true);
        e.getPlayer().sendMessage("§cDer Nether ist deaktiviert!");
    }
}
