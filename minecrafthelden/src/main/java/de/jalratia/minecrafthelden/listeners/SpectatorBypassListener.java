package de.jalratia.minecrafthelden.listeners;

import de.jalratia.minecrafthelden.MinecraftHelden;
import de.jalratia.minecrafthelden.manager.SpectatorBypassManager;

import org.bukkit.Bukkit;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.entity.Projectile;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityPickupItemEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerRespawnEvent;
import org.bukkit.event.player.PlayerSwapHandItemsEvent;

/**
 * Ausgeschiedene Zuschauer (SpectatorBypassManager): Zustand bei Join und Respawn wieder
 * herstellen, vor neuen Spielern verstecken. Zuschauer nehmen und machen keinen Schaden, heben
 * nichts auf, bauen nicht, verschieben ihre Hotbar-Items nicht und kommen nicht in den Kampf.
 */
public class SpectatorBypassListener implements Listener {

    private final MinecraftHelden plugin;

    public SpectatorBypassListener(MinecraftHelden plugin) {
        this.plugin = plugin;
    }

    private boolean isBypasser(Entity entity) {
        return entity instanceof Player p && plugin.spectatorBypass().isBypassing(p.getUniqueId());
    }

    /** Der angreifende Spieler, direkt oder als Schütze eines Projektils. */
    private static Player attackerOf(Entity damager) {
        if (damager instanceof Player p) return p;
        if (damager instanceof Projectile proj && proj.getShooter() instanceof Player p) return p;
        return null;
    }

    @EventHandler
    public void onJoin(PlayerJoinEvent e) {
        Player p = e.getPlayer();
        SpectatorBypassManager bypass = plugin.spectatorBypass();
        if (bypass.hasBypassFlag(p)) {
            // Offline wiederbelebt: mit Herzen kommt der Spieler als normaler Spieler zurück.
            if (plugin.lives().getLives(p.getUniqueId()) > 0) bypass.clear(p);
            else bypass.apply(p);
        }
        bypass.hideAllBypassersFrom(p);
    }

    @EventHandler
    public void onRespawn(PlayerRespawnEvent e) {
        Player p = e.getPlayer();
        if (!plugin.spectatorBypass().hasBypassFlag(p)) return;
        // Der Tod nimmt Effekte, Flug und Hotbar-Items. apply() versteckt einen schon erfassten
        // Spieler nur neu, darum wird der Zustand nach dem Respawn neu aufgebaut.
        Bukkit.getScheduler().runTask(plugin, () -> {
            SpectatorBypassManager bypass = plugin.spectatorBypass();
            if (!p.isOnline() || !bypass.hasBypassFlag(p)) return;
            bypass.clear(p);
            bypass.apply(p);
        });
    }

    // LOWEST: abgebrochen, bevor andere Listener (z. B. CombatListener) den Treffer sehen.
    @EventHandler(priority = EventPriority.LOWEST)
    public void onDamage(EntityDamageEvent e) {
        if (isBypasser(e.getEntity())) {
            e.setCancelled(true);
        }
    }

    @EventHandler(priority = EventPriority.LOWEST)
    public void onAttack(EntityDamageByEntityEvent e) {
        if (isBypasser(attackerOf(e.getDamager()))) {
            e.setCancelled(true);
        }
    }

    // MONITOR: hat ein Treffer einen Zuschauer doch getaggt, kommt er sofort wieder raus.
    @EventHandler(priority = EventPriority.MONITOR)
    public void onAttackTagged(EntityDamageByEntityEvent e) {
        keepOutOfCombat(e.getEntity());
        keepOutOfCombat(attackerOf(e.getDamager()));
    }

    private void keepOutOfCombat(Entity entity) {
        if (isBypasser(entity) && plugin.combat().isInCombat(entity.getUniqueId())) {
            plugin.combat().clearCombat(entity.getUniqueId(), false);
        }
    }

    @EventHandler(priority = EventPriority.LOWEST)
    public void onPickup(EntityPickupItemEvent e) {
        if (isBypasser(e.getEntity())) {
            e.setCancelled(true);
        }
    }

    @EventHandler(priority = EventPriority.LOWEST)
    public void onBreak(BlockBreakEvent e) {
        if (isBypasser(e.getPlayer())) {
            e.setCancelled(true);
        }
    }

    @EventHandler(priority = EventPriority.LOWEST)
    public void onPlace(BlockPlaceEvent e) {
        if (isBypasser(e.getPlayer())) {
            e.setCancelled(true);
        }
    }

    // Die Hotbar-Items (Teleporter, Lobby, Discord) bleiben, wo sie sind. Klicks im
    // Teleporter-Menü verarbeitet TeleporterListener trotzdem.
    @EventHandler(priority = EventPriority.LOWEST)
    public void onClick(InventoryClickEvent e) {
        if (isBypasser(e.getWhoClicked())) {
            e.setCancelled(true);
        }
    }

    @EventHandler(priority = EventPriority.LOWEST)
    public void onDrag(InventoryDragEvent e) {
        if (isBypasser(e.getWhoClicked())) {
            e.setCancelled(true);
        }
    }

    @EventHandler(priority = EventPriority.LOWEST)
    public void onDrop(PlayerDropItemEvent e) {
        if (isBypasser(e.getPlayer())) {
            e.setCancelled(true);
        }
    }

    @EventHandler(priority = EventPriority.LOWEST)
    public void onSwapHands(PlayerSwapHandItemsEvent e) {
        if (isBypasser(e.getPlayer())) {
            e.setCancelled(true);
        }
    }
}
