package de.jalratia.minecrafthelden.blocker;

import de.jalratia.minecrafthelden.MinecraftHelden;

import io.papermc.paper.event.entity.EntityLoadCrossbowEvent;

import org.bukkit.Material;
import org.bukkit.entity.Firework;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityShootBowEvent;
import org.bukkit.inventory.EquipmentSlot;

/**
 * Keeps firework rockets out of crossbows unless fireworkCrossbowEnabled is true: they can neither
 * be loaded nor shot.
 */
public class FireworkCrossbowBlocker implements Listener {

    private final MinecraftHelden plugin;

    public FireworkCrossbowBlocker(MinecraftHelden plugin) {
        this.plugin = plugin;
    }

    // Laden: Feuerwerk in der anderen Hand wird nicht in die Armbrust geladen
    @EventHandler
    public void onCrossbowLoad(EntityLoadCrossbowEvent e) {
        if (plugin.getConfig().getBoolean("fireworkCrossbowEnabled", false)) return;
        if (!(e.getEntity() instanceof Player player)) return;

        // A crossbow only takes a rocket from the other hand; arrows may also come from the
        // inventory.
        EquipmentSlot other = e.getHand() == EquipmentSlot.HAND ? EquipmentSlot.OFF_HAND : EquipmentSlot.HAND;
        if (player.getInventory().getItem(other).getType() != Material.FIREWORK_ROCKET) return;

        e.setCancelled(true);
        player.sendMessage("§cFeuerwerk in Armbrüsten ist deaktiviert!");
    }

    // Schießen: eine schon geladene Feuerwerksrakete wird nicht abgefeuert
    @EventHandler
    public void onCrossbowShoot(EntityShootBowEvent e) {
        if (plugin.getConfig().getBoolean("fireworkCrossbowEnabled", false)) return;
        if (!(e.getProjectile() instanceof Firework)) return;

        e.setCancelled(true);
        if (e.getEntity() instanceof Player player) {
            player.sendMessage("§cFeuerwerk in Armbrüsten ist deaktiviert!");
        }
    }
}
