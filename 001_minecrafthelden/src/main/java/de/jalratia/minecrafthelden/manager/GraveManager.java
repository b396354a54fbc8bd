package de.jalratia.minecrafthelden.manager;

import de.jalratia.minecrafthelden.MinecraftHelden;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.kyori.adventure.text.Component;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.SkullMeta;

/**
 * Graves are keyed by the UUID of their armor stand, and graves.yml uses the same UUID as its
 * section name.
 */
public class GraveManager {
    private final MinecraftHelden plugin;
    private final Map<UUID, GraveData> graves = new HashMap<>();
    private final File gravesFile;
    private final FileConfiguration gravesConfig;

    /**
     * killer is null when no player caused the death. items is changed in place by updateItems.
     */
    public static class GraveData {
        public final UUID owner;
        public final UUID killer; // Killer-Spieler, falls vorhanden, sonst null
        public final ArmorStand stand;
        public final List<ItemStack> items;
        public final long createdAt;
        public final String accessMode;

        public GraveData(UUID owner, UUID killer, ArmorStand stand, List<ItemStack> items, long createdAt, String accessMode) {
            this.owner = owner;
            this.killer = killer;
            this.stand = stand;
            this.items = items;
            this.createdAt = createdAt;
            this.accessMode = accessMode;
        }
    }

    public GraveManager(MinecraftHelden plugin) {
        this.plugin = plugin;
        this.gravesFile = new File(plugin.getDataFolder(), "graves.yml");
        this.gravesConfig = YamlConfiguration.loadConfiguration(gravesFile);
    }

    public MinecraftHelden getPlugin() { return plugin; }

    public boolean isGravesEnabled() {
        return plugin.getConfig().getBoolean("graves.enabled", false);
    }

    // Graberstellung: killer ist optional
    public void createGrave(Player p, Location loc, List<ItemStack> items, Player killer) {
        if (!isGravesEnabled()) return;

        boolean debug = plugin.getConfig().getBoolean("debugmode", false);
        boolean noGravity = plugin.getConfig().getBoolean("graves.armorstand_no_gravity", true);
        String holoText = plugin.getConfig().getString("graves.hologram_text", "&7Grab von %player%").replace("%player%", p.getName());
        // Every '&' becomes '§', including one that is part of a player name.
        Component holo = Component.text(holoText.replace("&", "§"));
        String accessMode = plugin.getConfig().getString("graves.access_mode", "only_owner");
        // Used only for the log line here. canPlayerLoot reads the setting again at check time, so
        // a change applies to existing graves too.
        int publishMinutes = plugin.getConfig().getInt("graves.publish_grave", 0);

        // ArmorStand 0,7 Blöcke unterhalb der Position platzieren
        ArmorStand as = (ArmorStand) loc.getWorld().spawnEntity(loc.clone().add(0, -0.7, 0), EntityType.ARMOR_STAND);
        as.setInvisible(true);
        as.setInvulnerable(true);
        // The setting is inverted: true means the stand has no gravity.
        as.setGravity(!noGravity);
        as.setSmall(true);
        as.customName(holo);
        as.setCustomNameVisible(true);
        as.setBasePlate(false);

        ItemStack head = new ItemStack(Material.PLAYER_HEAD);
        SkullMeta sm = (SkullMeta) head.getItemMeta();
        sm.setOwningPlayer(p);
        head.setItemMeta(sm);
        as.getEquipment().setHelmet(head);

        // Speichere Killer falls vorhanden
        UUID killerId = (killer != null) ? killer.getUniqueId() : null;

        // Copies the items so later changes to the caller's list do not alter the grave.
        GraveData data = new GraveData(p.getUniqueId(), killerId, as, new ArrayList<>(items), System.currentTimeMillis(), accessMode);
        graves.put(as.getUniqueId(), data);

        saveGraveToFile(data);

        if (plugin.getConfig().getBoolean("graves.send_location_message", true)) {
            p.sendMessage("§7Dein Grab befindet sich bei §eX:" + loc.getBlockX() + " Y:" + loc.getBlockY() + " Z:" + loc.getBlockZ());
        }

        if (debug) plugin.getLogger().info("[GravesDebug] Grab für " + p.getName() + " erstellt bei " + loc.getBlockX() + "/" + loc.getBlockY() + "/" + loc.getBlockZ() + " mit " + items.size() + " Items. AccessMode: " + accessMode + ", publish: " + publishMinutes + "min");
    }

    public GraveData getGrave(ArmorStand as) {
        return graves.get(as.getUniqueId());
    }

    public boolean canPlayerLoot(Player p, GraveData data) {
        String mode = data.accessMode;
        // Read from the current config on every check, for example 5 minutes gives 300000 ms. A
        // value of 0 or less never opens the grave to everyone.
        long publishTime = plugin.getConfig().getInt("graves.publish_grave", 0) * 60_000L;
        // Nach Ablauf der Veröffentlichungszeit darf jeder looten
        if (publishTime > 0 && System.currentTimeMillis() - data.createdAt >= publishTime) return true;
        if (mode.equals("everyone")) return true;
        if (mode.equals("only_owner")) return p.getUniqueId().equals(data.owner);
        if (mode.equals("only_killer")) {
            if (data.killer == null) {
                // Kein Killer-Spieler: nur Owner darf looten
                return p.getUniqueId().equals(data.owner);
            }
            return p.getUniqueId().equals(data.killer);
        }
        if (mode.equals("only_combat")) {
            // Kein Killer-Spieler: nur Owner darf looten
            if (data.killer == null) return p.getUniqueId().equals(data.owner);
            return p.getUniqueId().equals(data.owner) || p.getUniqueId().equals(data.killer);
        }
        // An unknown access mode lets no one loot until the publish time has passed.
        return false;
    }

    public void updateItems(ArmorStand as, List<ItemStack> updated) {
        GraveData d = graves.get(as.getUniqueId());
        if (d == null) return;
        d.items.clear();
        d.items.addAll(updated);

        if (d.items.isEmpty()) {
            // Waits 20 ticks and checks again, so items put back in the meantime keep the grave.
            Bukkit.getScheduler().runTaskLater(plugin, () -> {
                GraveData d2 = graves.get(as.getUniqueId());
                if (d2 != null && d2.items.isEmpty()) {
                    as.remove();
                    graves.remove(as.getUniqueId());
                    deleteGraveFromFile(as.getUniqueId());
                }
            }, 20L);
        }
    }

    public void deleteGrave(ArmorStand as) {
        graves.remove(as.getUniqueId());
        as.remove();
        deleteGraveFromFile(as.getUniqueId());
    }

    private void saveGraveToFile(GraveData data) {
        String path = data.stand.getUniqueId().toString();
        gravesConfig.set(path + ".owner", data.owner.toString());
        // A null value removes the killer key, so owner-only graves have no killer entry.
        gravesConfig.set(path + ".killer", data.killer != null ? data.killer.toString() : null);

        gravesConfig.set(path + ".items", data.items);
        gravesConfig.set(path + ".createdAt", data.createdAt);
        gravesConfig.set(path + ".accessMode", data.accessMode);
        // Save errors are ignored, and the in-memory grave stays active.
        try { gravesConfig.save(gravesFile); } catch (IOException ignored) {}
    }

    private void deleteGraveFromFile(UUID uuid) {
        gravesConfig.set(uuid.toString(), null);
        try { gravesConfig.save(gravesFile); } catch (IOException ignored) {}
    }
}
