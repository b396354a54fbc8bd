package de.jalratia.minecrafthelden.listeners;

import de.jalratia.minecrafthelden.Boot;
import de.jalratia.minecrafthelden.MinecraftHelden;
import de.jalratia.minecrafthelden.utils.Msg;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * A carried Lifesaver prevents one life loss and is used up. This listener takes the item at LOW
 * priority and remembers the player; DeathListener then asks consumeSaved and skips the loss.
 * Item creation and recognition live here too, for LifesaverCommand.
 */
public class LifesaverListener implements Listener {

    /**
     * Players saved by a Lifesaver whose death DeathListener has not handled yet.
     */
    private static final Set<UUID> saved = new HashSet<>();

    private final MinecraftHelden plugin;

    public LifesaverListener(MinecraftHelden plugin) {
        this.plugin = plugin;
    }

    private static NamespacedKey key() {
        return new NamespacedKey(JavaPlugin.getPlugin(MinecraftHelden.class), "lifesaver");
    }

    // Lifesaver als ItemStack erzeugen
    public static ItemStack createItem() {
        ItemStack item = new ItemStack(Material.HEART_OF_THE_SEA);
        ItemMeta meta = item.getItemMeta();
        meta.displayName(Msg.comp("&a&lLifesaver"));
        meta.lore(List.of(
                Msg.comp("&7Verhindert einen Herzverlust genau einmal"),
                Msg.comp("&7und verbraucht sich danach.")
        ));
        meta.getPersistentDataContainer().set(key(), PersistentDataType.BYTE, (byte) 1);
        item.setItemMeta(meta);
        return item;
    }

    public static boolean isLifesaver(ItemStack item) {
        if (item == null) return false;
        ItemMeta meta = item.getItemMeta();
        return meta != null && meta.getPersistentDataContainer().has(key(), PersistentDataType.BYTE);
    }

    /**
     * True once after a Lifesaver saved this player, then cleared.
     */
    public static boolean consumeSaved(UUID id) {
        return saved.remove(id);
    }

    @EventHandler(priority = EventPriority.LOW)
    public void onDeath(PlayerDeathEvent e) {
        // Premium feature, off by default.
        if (!plugin.getConfig().getBoolean("lifesaver-enabled", false) || !Boot.isPremium()) return;

        Player player = e.getEntity();
        PlayerInventory inv = player.getInventory();
        ItemStack[] contents = inv.getContents();
        for (int i = 0; i < contents.length; i++) {
            if (!isLifesaver(contents[i])) continue;

            // Exactly one item is used up: one from the inventory and its copy in the drops.
            inv.setItem(i, oneLess(contents[i]));
            List<ItemStack> drops = e.getDrops();
            for (int d = 0; d < drops.size(); d++) {
                if (!isLifesaver(drops.get(d))) continue;
                ItemStack rest = oneLess(drops.get(d));
                if (rest != null) drops.set(d, rest);
                else drops.remove(d);
                break;
            }

            saved.add(player.getUniqueId());
            Msg.send(player, "&aDein Lifesaver hat dir ein Herz gerettet und ist verbraucht.");
            return;
        }
    }

    /**
     * A copy with one item fewer, or null when none is left. The original stack is not changed.
     */
    private static ItemStack oneLess(ItemStack item) {
        ItemStack rest = item.clone();
        rest.setAmount(item.getAmount() - 1);
        return rest.getAmount() > 0 ? rest : null;
    }
}
