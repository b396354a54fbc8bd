package de.jalratia.minecrafthelden.items;

import de.jalratia.minecrafthelden.MinecraftHelden;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.ShapedRecipe;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataType;

/**
 * Registers itself as a listener and adds the recipe on construction. Backpack contents live only
 * in the in-memory map, keyed by the id stored on the item.
 */
public class BackpackItem implements Listener {
    private final MinecraftHelden plugin;
    private final Map<String, Inventory> backpacks = new HashMap<>();
    private final NamespacedKey backpackKey;

    public BackpackItem(MinecraftHelden plugin) {
        this.plugin = plugin;
        // Persistent-data key holding the backpack id. Items without a string under this key are
        // ignored by onRightClick.
        this.backpackKey = new NamespacedKey(plugin, "backpack_id");
        Bukkit.getPluginManager().registerEvents(this, plugin);
        registerBackpackRecipe();
    }

    // Backpack als ItemStack erzeugen
    public ItemStack createBackpack(String id) {
        ItemStack item = new ItemStack(Material.LEATHER);
        ItemMeta meta = item.getItemMeta();
        if (meta != null) {
            meta.setDisplayName("§6Backpack");
            meta.getPersistentDataContainer().set(backpackKey, PersistentDataType.STRING, id);
            item.setItemMeta(meta);
        }
        // 54 slots is six rows of nine. Calling this again with an existing id replaces that id's
        // inventory with an empty one.
        Inventory inv = Bukkit.createInventory(null, 54, "Backpack: " + id);
        backpacks.put(id, inv);
        return item;
    }

    // Inventar eines Backpacks holen, bei Bedarf neu anlegen
    public Inventory getBackpackInventory(String id) {
        return backpacks.computeIfAbsent(id, k -> Bukkit.createInventory(null, 54, "Backpack: " + id));
    }

    // Rechtsklick auf Backpack
    @EventHandler
    public void onRightClick(PlayerInteractEvent e) {
        if (e.getItem() == null) return;
        ItemMeta meta = e.getItem().getItemMeta();
        if (meta == null) return;

        String id = meta.getPersistentDataContainer()
                .get(backpackKey, PersistentDataType.STRING);

        if (id == null) return;

        // Config auslesen
        boolean allowInCombat = plugin.getConfig().getBoolean("backpacks.allow-in-combat", false);

        // The combat check applies only when backpacks.allow-in-combat is false; the click is then
        // cancelled.
        if (!allowInCombat && plugin.combat().isInCombat(e.getPlayer().getUniqueId())) {
            e.getPlayer().sendMessage("§cDu kannst dein Backpack während des Kampfes nicht öffnen!");
            e.setCancelled(true);
            return;
        }

        Inventory inv = getBackpackInventory(id);
        e.getPlayer().openInventory(inv);
    }

    private void registerBackpackRecipe() {
        // Backpack nur registrieren, wenn erlaubt
        if (!plugin.getConfig().getBoolean("backpacks.enabled", true)) return;

        // The recipe result carries the id "default", so every crafted backpack opens the
        // inventory stored under that id. When backpacks.enabled is false no recipe is added, but
        // existing backpack items still open.
        ItemStack backpack = createBackpack("default");
        NamespacedKey key = new NamespacedKey(plugin, "backpack");

        ShapedRecipe recipe = new ShapedRecipe(key, backpack);
        recipe.shape("AAA", "BSB", "AAA");
        recipe.setIngredient('A', org.bukkit.Material.RABBIT_HIDE);
        recipe.setIngredient('B', org.bukkit.Material.STRING);
        recipe.setIngredient('S', org.bukkit.Material.IRON_INGOT);

        Bukkit.addRecipe(recipe);
    }


}
