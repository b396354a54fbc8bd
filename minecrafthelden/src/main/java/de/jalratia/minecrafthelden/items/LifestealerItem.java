package de.jalratia.minecrafthelden.items;

import de.jalratia.minecrafthelden.Boot;
import de.jalratia.minecrafthelden.MinecraftHelden;
import de.jalratia.minecrafthelden.utils.Msg;

import java.util.List;

import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataType;

/**
 * The Lifestealer item: a nether star marked with a persistent-data byte. Only the marker counts,
 * so a renamed item still works and a plain nether star never does. It holds no state, so the
 * command and the listener can share one instance.
 */
public class LifestealerItem {

    private final MinecraftHelden plugin;
    private final NamespacedKey lifestealerKey;

    public LifestealerItem(MinecraftHelden plugin) {
        this.plugin = plugin;
        this.lifestealerKey = new NamespacedKey(plugin, "lifestealer");
    }

    /**
     * Premium feature: it works only while lifestealer-enabled is true (default false) and premium
     * is active.
     */
    public boolean isEnabled() {
        return plugin.getConfig().getBoolean("lifestealer-enabled", false) && Boot.isPremium();
    }

    // Lifestealer als ItemStack erzeugen
    public ItemStack create() {
        ItemStack item = new ItemStack(Material.NETHER_STAR);
        ItemMeta meta = item.getItemMeta();
        meta.displayName(Msg.comp("&c&lLifestealer"));
        meta.lore(List.of(
                Msg.comp("&7Stiehlt einem Spieler ein Leben:"),
                Msg.comp("&7Rechtsklick auf ihn oder Kill damit.")
        ));
        meta.getPersistentDataContainer().set(lifestealerKey, PersistentDataType.BYTE, (byte) 1);
        item.setItemMeta(meta);
        return item;
    }

    public boolean isLifestealer(ItemStack item) {
        if (item == null) return false;
        ItemMeta meta = item.getItemMeta();
        return meta != null && meta.getPersistentDataContainer().has(lifestealerKey, PersistentDataType.BYTE);
    }
}
