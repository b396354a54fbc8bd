package de.jalratia.minecrafthelden.blocker;

import de.jalratia.minecrafthelden.MinecraftHelden;

import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.enchantment.EnchantItemEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.event.inventory.PrepareAnvilEvent;
import org.bukkit.inventory.AnvilInventory;
import org.bukkit.inventory.ItemStack;

/**
 * Blocks Mending from enchanting tables and anvils unless allow-mending is true.
 */
public class MendingEnchantBlocker implements Listener {

    private final MinecraftHelden plugin;

    public MendingEnchantBlocker(MinecraftHelden plugin) {
        this.plugin = plugin;
    }

    // Blockiert das Enchanten (Enchantment Table)
    @EventHandler
    public void onEnchantItem(EnchantItemEvent event) {
        // The config is read on every event, so a config reload takes effect without
        // re-registering.
        boolean allowMending = plugin.getConfig().getBoolean("allow-mending", false);
        if (allowMending) return; // erlaubt alles → keine Aktion

        ItemStack item = event.getItem();
        if (item == null) return;

        // Removing Mending from this map drops it from the result while the other rolled
        // enchantments are kept.
        if (event.getEnchantsToAdd().containsKey(Enchantment.MENDING)) {

            // Entferne Mending aus der geplanten Enchantment-Liste
            event.getEnchantsToAdd().remove(Enchantment.MENDING);

            if (event.getEnchanter() != null) {
                event.getEnchanter().sendMessage("§cMending ist deaktiviert!");
            }
        }
    }

    // Anvil: Vorschau – blockiert, wenn Mending eingetragen würde
    @EventHandler
    public void onPrepareAnvil(PrepareAnvilEvent event) {
        boolean allowMending = plugin.getConfig().getBoolean("allow-mending", false);
        if (allowMending) return; // erlaubt alles → nichts blockieren

        AnvilInventory inventory = event.getInventory();
        ItemStack first = inventory.getItem(0);
        ItemStack second = inventory.getItem(1);
        // Both input slots must be filled before a result can exist.
        if (first == null || second == null) return;
        // Only the right-hand item is checked. A null result empties the output slot.
        if (second.containsEnchantment(Enchantment.MENDING)) event.setResult(null);
    }

    // Anvil: Endklick – verhindert das Ausführen wenn Mending erzeugt würde
    @EventHandler
    public void onAnvilClick(InventoryClickEvent event) {
        boolean allowMending = plugin.getConfig().getBoolean("allow-mending", false);
        if (allowMending) return; // erlaubt alles → nichts blockieren

        // Nur reagieren, wenn der Anvil-Slot (slot 2) geklickt wird
        if (event.getInventory().getType() != InventoryType.ANVIL) return;
        // Raw slots 0 and 1 are the anvil inputs. This check is the final guard for any Mending
        // result the preview did not clear, including one that comes from the left item.
        if (event.getRawSlot() != 2) return; // 2 = Ergebnis-Slot

        ItemStack result = event.getCurrentItem();
        if (result == null) return;

        if (result.containsEnchantment(Enchantment.MENDING)) {
            // Cancelling the click keeps the result item in the anvil.
            event.setCancelled(true); // Verhindert, dass der Spieler den Gegenstand bekommt
            if (event.getWhoClicked() instanceof Player player) {
                player.sendMessage("§cMending ist deaktiviert!");
            }
        }
    }
}
