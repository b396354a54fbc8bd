package de.jalratia.minecrafthelden.listeners;

import de.jalratia.minecrafthelden.MinecraftHelden;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.inventory.ItemStack;

/**
 * Behält beim Tod einen zufälligen Anteil der Item-Stacks: keepInventoryPercentageCombat im
 * Kampf, sonst keepInventoryPercentageNatural. Der Rest fällt (oder kommt ins Grab).
 */
public class KeepInventoryListener implements Listener {

    private final MinecraftHelden plugin;

    public KeepInventoryListener(MinecraftHelden plugin) {
        this.plugin = plugin;
    }

    // LOW: vor GraveListener (NORMAL), der die übrigen Drops ins Grab legt, und vor
    // CombatListener (MONITOR), der den Kampf beendet.
    @EventHandler(priority = EventPriority.LOW)
    public void onDeath(PlayerDeathEvent e) {
        Player p = e.getEntity();
        double share = plugin.combat().isInCombat(p.getUniqueId())
                ? plugin.getConfig().getDouble("keepInventoryPercentageCombat", 0.5)
                : plugin.getConfig().getDouble("keepInventoryPercentageNatural", 0.0);
        if (share <= 0) return;

        List<ItemStack> drops = e.getDrops();
        // Bei 0.5 und 5 Stacks bleiben 3.
        int keep = (int) Math.round(drops.size() * Math.min(1.0, share));

        List<ItemStack> shuffled = new ArrayList<>(drops);
        Collections.shuffle(shuffled);
        for (ItemStack item : shuffled.subList(0, keep)) {
            drops.remove(item);
            e.getItemsToKeep().add(item);
        }
    }
}
