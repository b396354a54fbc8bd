/*
 * Shows a grave's stored items in a 54-slot chest inventory, blocks clicks by players GraveManager
 * refuses, and writes the remaining items back on close. The instance registers itself as a
 * listener in open and unregisters in onClose.
 */
package de.jalratia.minecrafthelden.gui;

import de.jalratia.minecrafthelden.manager.GraveManager;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.HandlerList;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

public class GraveGUI implements Listener {
    private final GraveManager manager;
    private final GraveManager.GraveData data;
    private final Inventory inv;

    public GraveGUI(GraveManager manager, GraveManager.GraveData data) {
        this.manager = manager;
        this.data = data;

        Player owner = Bukkit.getPlayer(data.owner);
        inv = Bukkit.createInventory(null, 54, "Grab von " + (owner != null ? owner.getName() : "Spieler"));

        // Items past index 53 are not placed in the inventory.
        for (int i = 0; i < data.items.size() && i < 54; i++) {
            inv.setItem(i, data.items.get(i));
        }
    }

    public void open(Player p) {
        Bukkit.getPluginManager().registerEvents(this, manager.getPlugin());
        p.openInventory(inv);
    }

    @EventHandler
    public void onClick(InventoryClickEvent e) {
        // Each GraveGUI owns its own Inventory, so this identity check ignores events from every
        // other inventory, including other graves.
        if (e.getInventory() != inv) return;
        if (!manager.canPlayerLoot((Player) e.getWhoClicked(), data)) {
            e.setCancelled(true);
        }
    }

    @EventHandler
    public void onClose(InventoryCloseEvent e) {
        if (e.getInventory() != inv) return;

        List<ItemStack> updated = new ArrayList<>();
        // Empty slots are skipped, so the saved list is compacted; items left only in slots 0 and
        // 5 are saved as a two-item list.
        for (int i = 0; i < inv.getSize(); i++) {
            if (inv.getItem(i) != null) {
                updated.add(inv.getItem(i));
            }
        }
        manager.updateItems(data.stand, updated);
        HandlerList.unregisterAll(this);
    }
}
