/*
 * Keeps player graves: each grave is a small invisible armor stand wearing the owner's head with a
 * name hologram, backed by a GraveData record in memory and an entry in graves.yml keyed by the
 * stand's UUID. On construction the stored entries are read, each stand is respawned, and its
 * entry is rewritten under the new stand's UUID. createGrave spawns a stand and records it in both
 * places. canPlayerLoot decides access from the grave's mode and the publish delay. updateItems
 * and deleteGrave keep the map and the file in step, removing a grave once it is empty. Every
 * change saves the whole file.
 */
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
import org.bukkit.World;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.SkullMeta;

public class GraveManager {
	    private final MinecraftHelden plugin;
	    /**
	     * Maps the armor stand's UUID to its grave, so a clicked stand can be resolved through
	     * getGrave; the same UUID string is the top-level key in graves.yml.
	     */
	    private final Map<UUID, GraveData> graves = new HashMap<>();

	    private final java.io.File gravesFile;
	    /**
	     * Loaded once and shared by every method; each save writes all graves, not just the
	     * changed one.
	     */
	    private final org.bukkit.configuration.file.FileConfiguration gravesConfig;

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
	        this.gravesFile = new java.io.File(plugin.getDataFolder(), "graves.yml");
	        // The config must be loaded before loadGraves runs, since loadGraves reads its keys.
	        this.gravesConfig = org.bukkit.configuration.file.YamlConfiguration.loadConfiguration(gravesFile);
	        loadGraves();
	    }

	    // =========================
	    // Grab-Persistenz
	    // =========================
	    private void loadGraves() {
	        if (!gravesFile.exists()) return;

	        boolean debug = plugin.getConfig().getBoolean("debugmode", false);
	        boolean noGravity = plugin.getConfig().getBoolean("graves.armorstand_no_gravity", true);

	        for (String key : gravesConfig.getKeys(false)) {
	            try {
	                String ownerStr = gravesConfig.getString(key + ".owner");
	                String killerStr = gravesConfig.getString(key + ".killer");
	                // An entry without a timestamp counts as created now, which restarts its
	                // publish delay.
	                long createdAt = gravesConfig.getLong(key + ".createdAt", System.currentTimeMillis());
	                String accessMode = gravesConfig.getString(key + ".accessMode", "only_owner");
	                String ownerName = gravesConfig.getString(key + ".ownerName", "Unbekannt");

	                String worldName = gravesConfig.getString(key + ".location.world");
	                // Entries without a world, or with a world that is not loaded, are skipped but
	                // stay in the file, so they can be restored on a later start.
	                if (worldName == null) continue;
	                World world = Bukkit.getWorld(worldName);
	                if (world == null) {
	                    if (debug) plugin.getLogger().warning("[Graves] Welt " + worldName + " nicht gefunden für Grab " + key);
	                    continue;
	                }
	                double x = gravesConfig.getDouble(key + ".location.x");
	                double y = gravesConfig.getDouble(key + ".location.y");
	                double z = gravesConfig.getDouble(key + ".location.z");
	                Location loc = new Location(world, x, y, z);

	                List<ItemStack> items = new ArrayList<>();
	                List<?> itemsList = gravesConfig.getList(key + ".items");
	                if (itemsList != null) {
	                    for (Object o : itemsList) {
	                        // Only ItemStack entries are kept; anything else in the stored list is
	                        // dropped.
	                        if (o instanceof ItemStack) items.add((ItemStack) o);
	                    }
	                }
	                // A grave with no items is removed from the config instead of respawned; the
	                // single save after the loop makes that permanent.
	                if (items.isEmpty()) {
	                    gravesConfig.set(key, null);
	                    continue;
	                }

	                // A missing or malformed owner throws here, and the catch below skips the
	                // grave with its entry left in the file.
	                UUID owner = UUID.fromString(ownerStr);
	                UUID killer = killerStr != null ? UUID.fromString(killerStr) : null;

	                // Hologram
	                String holoRaw = plugin.getConfig().getString("graves.hologram_text", "&7Grab von %player%");
	                String holoText = holoRaw.replace("%player%", ownerName);
	                // Every & becomes §, so the configured text can use ampersand color codes.
	                Component holo = Component.text(holoText.replace("&", "§"));

	                // ArmorStand neu spawnen
	                // The old stand is looked up in its chunk: getEntities loads the chunk's entities,
	                // which are not loaded yet at start, so the old stand is found and removed.
	                for (org.bukkit.entity.Entity old : loc.getChunk().getEntities())
	                    if (old.getUniqueId().toString().equals(key)) old.remove();
	                // The stand sits 0.7 blocks below the stored position, but the unshifted loc
	                // is what gets saved again, so the grave does not sink further on each
	                // restart.
	                ArmorStand as = (ArmorStand) loc.getWorld().spawnEntity(loc.clone().add(0, -0.7, 0), EntityType.ARMOR_STAND);
	                as.setInvisible(true);
	                as.setInvulnerable(true);
	                // The setting is inverted: armorstand_no_gravity true (the default) turns
	                // gravity off.
	                as.setGravity(!noGravity);
	                as.setSmall(true);
	                as.customName(holo);
	                as.setCustomNameVisible(true);
	                as.setBasePlate(false);

	                ItemStack head = new ItemStack(Material.PLAYER_HEAD);
	                SkullMeta sm = (SkullMeta) head.getItemMeta();
	                if (sm != null) {
	                    sm.setOwningPlayer(Bukkit.getOfflinePlayer(owner));
	                    head.setItemMeta(sm);
	                }
	                as.getEquipment().setHelmet(head);

	                // GraveData wiederherstellen
	                GraveData data = new GraveData(owner, killer, as, items, createdAt, accessMode);
	                // The grave is now keyed by the new stand's UUID, which differs from the key
	                // it was loaded under; the old key is dropped and the record saved under the
	                // new one.
	                graves.put(as.getUniqueId(), data);

	                // Alte Eintrag entfernen (wird neu gespeichert)
	                gravesConfig.set(key, null);

	                // Neu speichern mit aktueller UUID
	                saveGraveToFile(data, loc, ownerName);

	                if (debug) plugin.getLogger().info("[Graves] Grab für " + ownerName + " wiederhergestellt bei "
	                        + loc.getBlockX() + "/" + loc.getBlockY() + "/" + loc.getBlockZ());

	            } catch (Exception e) {
	                // Any failure for one grave is caught so the remaining entries still load;
	                // without debugmode it is silent.
	                if (debug) plugin.getLogger().warning("[Graves] Fehler beim Laden eines Grabs: " + e.getMessage());
	            }
	        }
	        // One save after the loop persists all removals. A save failure is logged and the
	        // in-memory graves still stand.
	        try { gravesConfig.save(gravesFile); } catch (IOException e) { plugin.getLogger().warning("[Graves] graves.yml konnte nicht gespeichert werden: " + e.getMessage()); }
	    }

	    public MinecraftHelden getPlugin() { return plugin; }

	    /**
	     * Defaults to off, so createGrave does nothing unless graves.enabled is set.
	     */
	    public boolean isGravesEnabled() {
	        return plugin.getConfig().getBoolean("graves.enabled", false);
	    }

	    // Graberstellung: killer ist optional
	    public void createGrave(Player p, Location loc, List<ItemStack> items, Player killer) {
	        if (!isGravesEnabled()) return;

	        boolean debug = plugin.getConfig().getBoolean("debugmode", false);
	        boolean noGravity = plugin.getConfig().getBoolean("graves.armorstand_no_gravity", true);
	        String holoText = plugin.getConfig().getString("graves.hologram_text", "&7Grab von %player%").replace("%player%", p.getName());
	        Component holo = Component.text(holoText.replace("&", "§"));

	        String accessMode = plugin.getConfig().getString("graves.access_mode", "only_owner");
	        // Only used for the debug log here; canPlayerLoot reads the same setting again on
	        // every check.
	        int publishMinutes = plugin.getConfig().getInt("graves.publish_grave", 0);

	        // ArmorStand 0,7 Blöcke unterhalb der Position platzieren
	        ArmorStand as = (ArmorStand) loc.getWorld().spawnEntity(loc.clone().add(0, -0.7, 0), EntityType.ARMOR_STAND);
	        as.setInvisible(true);
	        as.setInvulnerable(true);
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
	        UUID killerId = killer != null ? killer.getUniqueId() : null;
	        // The items are copied, so later changes to the caller's list do not touch the grave.
	        GraveData data = new GraveData(p.getUniqueId(), killerId, as, new ArrayList<>(items), System.currentTimeMillis(), accessMode);
	        graves.put(as.getUniqueId(), data);

	        // In Datei speichern
	        saveGraveToFile(data, loc, p.getName());

	        if (plugin.getConfig().getBoolean("graves.send_location_message", true)) {
	            p.sendMessage("§7Dein Grab befindet sich bei §eX:" + loc.getBlockX() + " Y:" + loc.getBlockY() + " Z:" + loc.getBlockZ());
	        }
	        if (debug) {
	            plugin.getLogger().info("[GravesDebug] Grab für " + p.getName() +
	                    " erstellt bei " + loc.getBlockX() + "/" + loc.getBlockY() + "/" + loc.getBlockZ() +
	                    " mit " + items.size() + " Items. AccessMode: " + accessMode + ", publish: " + publishMinutes + "min");
	        }
	    }

	    /**
	     * Returns null for stands that are not graves.
	     */
	    public GraveData getGrave(ArmorStand as) {
	        return graves.get(as.getUniqueId());
	    }

	    public boolean canPlayerLoot(Player p, GraveData g) {
	        String mode = g.accessMode;
	        // The minutes value is widened to long before the multiplication, so 5 gives 300000 ms
	        // and the result does not overflow.
	        // Read from the current config on every check, for example 5 minutes gives 300000 ms. A
	        // value of 0 or less never opens the grave to everyone.
	        long publishMillis = plugin.getConfig().getInt("graves.publish_grave", 0) * 60L * 1000L;
	        // Nach Ablauf der Veröffentlichungszeit darf jeder looten
	        if (publishMillis > 0 && System.currentTimeMillis() - g.createdAt >= publishMillis) {
	            return true;
	        }

	        // Example: in only_combat with a killer both owner and killer may loot; with no killer
	        // only the owner may.
	        if (mode.equals("everyone")) {
	            return true;
	        } else if (mode.equals("only_owner")) {
	            return p.getUniqueId().equals(g.owner);
	        } else if (mode.equals("only_killer")) {
	            if (g.killer == null) {
	                // Kein Killer-Spieler: nur Owner darf looten
	                return p.getUniqueId().equals(g.owner);
	            } else {
	                return p.getUniqueId().equals(g.killer);
	            }
	        } else if (mode.equals("only_combat")) {
	            // Kein Killer-Spieler: nur Owner darf looten
	            if (g.killer == null) {
	                return p.getUniqueId().equals(g.owner);
	            } else {
	                return p.getUniqueId().equals(g.owner) || p.getUniqueId().equals(g.killer);
	            }
	        }
	        // An unrecognised access mode locks the grave for everyone until the publish delay, if
	        // any, has passed.
	        return false;
	    }

	    /**
	     * Replaces the grave's contents in place and saves them; unknown stands are ignored. An
	     * emptied grave is removed one second (20 ticks) later, and only if it is still empty
	     * then, so items put back in that time keep it.
	     */
	    public void updateItems(ArmorStand as, List<ItemStack> newItems) {
	        GraveData g = graves.get(as.getUniqueId());
	        if (g == null) return;
	        g.items.clear();
	        g.items.addAll(newItems);
	        // The UUID concatenates to the same string key that saveGraveToFile uses.
	        gravesConfig.set(as.getUniqueId() + ".items", g.items);
	        try { gravesConfig.save(gravesFile); } catch (IOException e) { plugin.getLogger().warning("[Graves] graves.yml konnte nicht gespeichert werden: " + e.getMessage()); }
	        if (g.items.isEmpty()) {
	            Bukkit.getScheduler().runTaskLater(plugin, () -> {
	                GraveData gg = graves.get(as.getUniqueId());
	                if (gg == null) return;
	                if (gg.items.isEmpty()) {
	                    as.remove();
	                    graves.remove(as.getUniqueId());
	                    deleteGraveFromFile(as.getUniqueId());
	                }
	            }, 20L);
	        }
	    }

	    /**
	     * Removes the grave from memory, world and file at once, whatever it still holds.
	     */
	    public void deleteGrave(ArmorStand as) {
	        graves.remove(as.getUniqueId());
	        as.remove();
	        deleteGraveFromFile(as.getUniqueId());
	    }

	    // =========================================
	    // Speichern/Löschen in/aus graves.yml
	    // =========================================
	    private void saveGraveToFile(GraveData g, Location loc, String ownerName) {
	        // The stand's UUID string is the section key, matching the map key and the lookups in
	        // updateItems and deleteGrave.
	        String key = g.stand.getUniqueId().toString();
	        gravesConfig.set(key + ".owner", g.owner.toString());
	        gravesConfig.set(key + ".ownerName", ownerName);
	        // Setting null removes the killer key, which loadGraves reads back as no killer.
	        gravesConfig.set(key + ".killer", g.killer != null ? g.killer.toString() : null);
	        gravesConfig.set(key + ".items", g.items);
	        gravesConfig.set(key + ".createdAt", g.createdAt);
	        gravesConfig.set(key + ".accessMode", g.accessMode);
	        gravesConfig.set(key + ".location.world", loc.getWorld().getName());
	        gravesConfig.set(key + ".location.x", loc.getX());
	        gravesConfig.set(key + ".location.y", loc.getY());
	        gravesConfig.set(key + ".location.z", loc.getZ());
	        // Save errors are logged, and the in-memory grave stays active.
	        try { gravesConfig.save(gravesFile); } catch (IOException e) { plugin.getLogger().warning("[Graves] graves.yml konnte nicht gespeichert werden: " + e.getMessage()); }
	    }

	    /**
	     * Setting the section to null removes the whole grave entry before the file is saved.
	     */
	    private void deleteGraveFromFile(UUID armorStandUUID) {
	        gravesConfig.set(armorStandUUID.toString(), null);
	        try { gravesConfig.save(gravesFile); } catch (IOException e) { plugin.getLogger().warning("[Graves] graves.yml konnte nicht gespeichert werden: " + e.getMessage()); }
	    }
	}
