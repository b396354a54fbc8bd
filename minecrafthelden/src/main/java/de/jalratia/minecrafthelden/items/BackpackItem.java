package de.jalratia.minecrafthelden.items;

import de.jalratia.minecrafthelden.MinecraftHelden;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.PrepareItemCraftEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.ShapedRecipe;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataType;

/**
 * Registers itself as a listener and adds the recipe on construction. Backpack contents live in
 * the in-memory map, keyed by the id stored on the item. saveBackpacks writes them to
 * backpacks.yml, and the constructor reads them back.
 */
public class BackpackItem implements Listener {
    private final MinecraftHelden plugin;
    private final Map<String, Inventory> backpacks = new HashMap<>();
    private final NamespacedKey backpackKey;
    private final File backpacksFile;

    public BackpackItem(MinecraftHelden plugin) {
        this.plugin = plugin;
        // Persistent-data key holding the backpack id. Items without a string under this key are
        // ignored by onRightClick.
        this.backpackKey = new NamespacedKey(plugin, "backpack_id");
        this.backpacksFile = new File(plugin.getDataFolder(), "backpacks.yml");
        Bukkit.getPluginManager().registerEvents(this, plugin);
        registerBackpackRecipe();
        // Loaded after the recipe, whose createBackpack("default") would empty that backpack.
        loadBackpacks();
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
        if (!e.getAction().isRightClick()) return;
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

    // Jedes gecraftete Backpack bekommt statt "default" eine eigene Id und damit ein eigenes Inventar
    @EventHandler
    public void onPrepareCraft(PrepareItemCraftEvent e) {
        ItemStack result = e.getInventory().getResult();
        ItemMeta meta = result == null ? null : result.getItemMeta();
        if (meta == null || !"default".equals(meta.getPersistentDataContainer().get(backpackKey, PersistentDataType.STRING))) return;
        meta.getPersistentDataContainer().set(backpackKey, PersistentDataType.STRING, "craft-" + UUID.randomUUID());
        result.setItemMeta(meta);
        e.getInventory().setResult(result);
    }

    private void registerBackpackRecipe() {
        // Backpack nur registrieren, wenn erlaubt
        if (!plugin.getConfig().getBoolean("backpacks.enabled", false)) return;

        // The recipe result carries the id "default"; onPrepareCraft gives each crafted backpack
        // its own id. When backpacks.enabled is false no recipe is added, but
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

    // Inhalte aus backpacks.yml laden
    private void loadBackpacks() {
        YamlConfiguration cfg = YamlConfiguration.loadConfiguration(backpacksFile);
        ConfigurationSection section = cfg.getConfigurationSection("backpacks");
        if (section == null) return;

        for (String id : section.getKeys(false)) {
            List<?> items = section.getList(id);
            if (items == null) continue;
            ItemStack[] contents = new ItemStack[54];
            // Empty slots are stored as null and stay empty.
            for (int i = 0; i < items.size() && i < contents.length; i++) {
                if (items.get(i) instanceof ItemStack item) contents[i] = item;
            }
            getBackpackInventory(id).setContents(contents);
        }
    }

    // Inhalte aller Backpacks in backpacks.yml speichern
    public void saveBackpacks() {
        YamlConfiguration cfg = new YamlConfiguration();
        for (Map.Entry<String, Inventory> entry : backpacks.entrySet()) {
            // ItemStack is configuration-serializable, so the slot list is stored as is.
            cfg.set("backpacks." + entry.getKey(), Arrays.asList(entry.getValue().getContents()));
        }
        try {
            cfg.save(backpacksFile);
        } catch (IOException ex) {
            plugin.getLogger().warning("Konnte backpacks.yml nicht speichern: " + ex.getMessage());
        }
    }
}
