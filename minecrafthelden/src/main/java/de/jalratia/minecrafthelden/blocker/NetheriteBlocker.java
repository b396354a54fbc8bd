package de.jalratia.minecrafthelden.blocker;

import de.jalratia.minecrafthelden.MinecraftHelden;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.PrepareItemCraftEvent;
import org.bukkit.event.inventory.PrepareSmithingEvent;
import org.bukkit.inventory.ItemStack;

/**
 * Blocks netherite smithing upgrades and crafting anything made of netherite while nonetherite is
 * true.
 */
public class NetheriteBlocker implements Listener {

    private final MinecraftHelden plugin;

    public NetheriteBlocker(MinecraftHelden plugin) {
        this.plugin = plugin;
    }

    // Schmiedetisch: Netherite-Upgrade blockieren
    @EventHandler
    public void onPrepareSmithing(PrepareSmithingEvent event) {
        if (!plugin.getConfig().getBoolean("nonetherite", true)) return;

        // A null result empties the output slot, so nothing can be taken out.
        if (isNetherite(event.getResult())) event.setResult(null);
    }

    // Werkbank: Netherite-Barren, -Block und Co. blockieren
    @EventHandler
    public void onPrepareCraft(PrepareItemCraftEvent event) {
        if (!plugin.getConfig().getBoolean("nonetherite", true)) return;

        if (isNetherite(event.getInventory().getResult())) event.getInventory().setResult(null);
    }

    private boolean isNetherite(ItemStack item) {
        // Every netherite material name starts with NETHERITE_, e.g. NETHERITE_INGOT or
        // NETHERITE_SWORD.
        return item != null && item.getType().name().startsWith("NETHERITE_");
    }
}
