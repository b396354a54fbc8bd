package de.jalratia.minecrafthelden.listeners;

import de.jalratia.minecrafthelden.gui.GraveGUI;
import de.jalratia.minecrafthelden.manager.GraveManager;

import java.util.ArrayList;

import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.PlayerArmorStandManipulateEvent;
import org.bukkit.event.player.PlayerInteractAtEntityEvent;
import org.bukkit.inventory.EquipmentSlot;

/**
 * Gräber: beim Tod kommen die Drops in ein Grab (GraveManager), ein Rechtsklick auf den
 * Grab-Rüstungsständer öffnet die GraveGUI. Grab-Ständer nehmen keinen Schaden und lassen sich
 * nicht ausrüsten oder leeren.
 */
public class GraveListener implements Listener {

    private final GraveManager manager;

    public GraveListener(GraveManager manager) {
        this.manager = manager;
    }

    // NORMAL, nach KeepInventoryListener (LOW): nur was wirklich fällt, kommt ins Grab.
    @EventHandler
    public void onDeath(PlayerDeathEvent e) {
        if (!manager.isGravesEnabled()) return;
        if (e.getDrops().isEmpty()) return;

        Player p = e.getEntity();
        manager.createGrave(p, p.getLocation(), new ArrayList<>(e.getDrops()), p.getKiller());
        e.getDrops().clear();
    }

    @EventHandler
    public void onInteract(PlayerInteractAtEntityEvent e) {
        if (!(e.getRightClicked() instanceof ArmorStand stand)) return;
        GraveManager.GraveData data = manager.getGrave(stand);
        if (data == null) return;

        e.setCancelled(true);
        // Das Event kommt je Hand; nur die Haupthand öffnet das Grab.
        if (e.getHand() != EquipmentSlot.HAND) return;
        // Ob der Spieler Items nehmen darf, prüft die GraveGUI bei jedem Klick (canPlayerLoot).
        new GraveGUI(manager, data).open(e.getPlayer());
    }

    @EventHandler
    public void onManipulate(PlayerArmorStandManipulateEvent e) {
        if (manager.getGrave(e.getRightClicked()) != null) {
            e.setCancelled(true);
        }
    }

    @EventHandler
    public void onDamage(EntityDamageEvent e) {
        if (e.getEntity() instanceof ArmorStand stand && manager.getGrave(stand) != null) {
            e.setCancelled(true);
        }
    }
}
