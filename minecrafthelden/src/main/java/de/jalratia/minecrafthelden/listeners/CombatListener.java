/*
 * Links player events to the combat manager. Player-versus-player damage, dealt directly or by a
 * player's projectile, starts or refreshes combat for both players. If either may not enter
 * combat, the damage is cancelled instead. A death ends combat for the victim and for any killing
 * player. The other methods check combat-limited items against canUseItem: they cancel the pearl
 * launch, consumption or interaction when refused, and otherwise report the use to the manager.
 */
package de.jalratia.minecrafthelden.listeners;

import de.jalratia.minecrafthelden.MinecraftHelden;
import de.jalratia.minecrafthelden.manager.CombatManager;
import de.jalratia.minecrafthelden.utils.Msg;

import java.util.UUID;

import org.bukkit.entity.EnderPearl;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.entity.Projectile;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.entity.ProjectileLaunchEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerItemConsumeEvent;
import org.bukkit.projectiles.ProjectileSource;

public class CombatListener implements Listener {

    private final MinecraftHelden plugin;

    public CombatListener(MinecraftHelden plugin) {
        this.plugin = plugin;
    }

    /**
     * ignoreCancelled skips hits another handler already cancelled, so those never start combat.
     */
    @EventHandler(ignoreCancelled = true)
    public void onDamage(EntityDamageByEntityEvent e) {
        if (!(e.getEntity() instanceof Player victim)) return;

        Player attacker = null;
        // For ranged hits the damager is the projectile, so its shooter is checked; hits from
        // mobs, dispensers or other non-players leave attacker null and are ignored.
        Entity damager = e.getDamager();

        // Spieler hat direkt angegriffen
        if (damager instanceof Player p) {
            attacker = p;
        }
        // Spieler hat per Projektil angegriffen
        else if (damager instanceof Projectile proj && proj.getShooter() instanceof Player p) {
            attacker = p;
        }

        if (attacker == null || attacker.equals(victim)) return; // kein Spielerangriff (auch eigenes Projektil)

        // Beide müssen in den Kampf eintreten dürfen, sonst wird der Schaden abgebrochen
        if (!plugin.combat().canEnterCombat(attacker.getUniqueId()) || !plugin.combat().canEnterCombat(victim.getUniqueId())) {
            // Either side being barred cancels the hit, e.g. a barred victim cannot be hurt even
            // by an attacker who could fight.
            e.setCancelled(true);
            return;
        }

        plugin.combat().startOrRefreshCombat(attacker, victim);
        plugin.combat().maybeNotifyOncePerMinute(attacker.getUniqueId(), "&7Du hast &a" + victim.getName() + " &7angegriffen!");
        plugin.combat().maybeNotifyOncePerMinute(victim.getUniqueId(), "&7Du wurdest von &c" + attacker.getName() + " &7angegriffen!");
    }

    /**
     * Only pearls thrown by players already in combat are limited; canUseItem is checked before
     * consumeItem, so a refused throw is not counted.
     */
    public void onPearlLaunch(ProjectileLaunchEvent e) {
        if (!(e.getEntity() instanceof EnderPearl)) return;
        ProjectileSource shooter = e.getEntity().getShooter();
        if (!(shooter instanceof Player p)) return;

        UUID id = p.getUniqueId();
        if (!plugin.combat().isInCombat(id)) return;

        if (!plugin.combat().canUseItem(id, CombatManager.CombatItem.ENDER_PEARL)) {
            e.setCancelled(true);
            Msg.send(p, "&cDu kannst im Kampf keine Enderpearls mehr werfen.");
            return;
        }

        plugin.combat().consumeItem(id, CombatManager.CombatItem.ENDER_PEARL);
    }

    /**
     * MONITOR runs after all other priorities, so combat ends only once the death has been handled
     * elsewhere; the event itself is not changed.
     */
    @EventHandler(priority = EventPriority.MONITOR)
    public void onPlayerDeath(PlayerDeathEvent e) {
        Player victim = e.getEntity();
        // getKiller is null when no player caused the death, and then only the victim's combat is
        // ended.
        Player killer = victim.getKiller();

        plugin.combat().endCombat(victim.getUniqueId(), false);
        if (killer != null) plugin.combat().endCombat(killer.getUniqueId(), false);
    }

    public void onPlayerUseItem(PlayerItemConsumeEvent e) {
        Player player = e.getPlayer();
        // The first mapping call filters out items the manager does not track; the second fetches
        // the same mapping for use.
        if (plugin.combat().mapItemStackToCombatItem(e.getItem()) == null) return;

        CombatManager.CombatItem item = plugin.combat().mapItemStackToCombatItem(e.getItem());

        if (!plugin.combat().canUseItem(player.getUniqueId(), item)) {
            player.sendMessage(Msg.comp("&cDu kannst dieses Item im Kampf nicht benutzen!"));
            e.setCancelled(true);
            return;
        }

        plugin.combat().notifyItemUsage(player, item);
    }

    public void onPlayerInteract(PlayerInteractEvent e) {
        Player player = e.getPlayer();
        // Unlike onPearlLaunch there is no in-combat check here; canUseItem alone decides.
        if (plugin.combat().mapItemStackToCombatItem(e.getItem()) == null) return;

        CombatManager.CombatItem item = plugin.combat().mapItemStackToCombatItem(e.getItem());

        if (!plugin.combat().canUseItem(player.getUniqueId(), item)) {
            player.sendMessage(Msg.comp("&cDu kannst dieses Item im Kampf nicht benutzen!"));
            e.setCancelled(true);
            return;
        }

        plugin.combat().notifyItemUsage(player, item);
    }

}
