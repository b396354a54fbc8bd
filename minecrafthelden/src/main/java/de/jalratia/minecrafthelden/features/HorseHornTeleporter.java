/*
 * Lets a player bind a player head to a named horse and later summon that horse with it. Sneaking
 * while holding a player head and looking at a custom-named horse within 5 blocks starts a
 * per-tick task, and holding sneak for 100 ticks writes the horse's name and a marker byte onto
 * the head. Launching a projectile while the marked item is in the main hand then teleports the
 * first matching horse in the player's world to the player. The sneakingPlayerHorse map links the
 * sneak event to its task, and both handlers first check the config flag.
 */
package de.jalratia.minecrafthelden.features;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.Sound;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Horse;
import org.bukkit.entity.Player;
import org.bukkit.entity.Projectile;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.ProjectileLaunchEvent;
import org.bukkit.event.player.PlayerToggleSneakEvent;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitRunnable;

public class HorseHornTeleporter implements Listener {

    private final JavaPlugin plugin;
    /**
     * Maps a sneaking player's UUID to the UUID of the horse being bound; the task checks only
     * whether the key is present and never reads the stored horse UUID back.
     */
    private final Map<UUID, UUID> sneakingPlayerHorse = new HashMap<>();
    private final NamespacedKey keyName;
    /**
     * Marker key on a bound head; onHornUse checks only that the key exists, not its value.
     */
    private final NamespacedKey keyEnabled;

    public HorseHornTeleporter(JavaPlugin plugin) {
        this.plugin = plugin;
        this.keyName = new NamespacedKey(plugin, "horse_name");
        this.keyEnabled = new NamespacedKey(plugin, "horse_horn_enabled");
        // Registers itself on construction, so each new instance is another listener for the same
        // events.
        plugin.getServer().getPluginManager().registerEvents(this, plugin);
    }

    // --- Config ---
    public boolean isEnabled() {
        // The config is read on every event. A missing key counts as disabled.
        return plugin.getConfig().getBoolean("horseHornTeleporter.enabled", false);
    }

    // --- Spieler schleicht und will Horn verbinden ---
    @EventHandler
    public void onPlayerSneak(PlayerToggleSneakEvent event) {
        if (!isEnabled()) return;

        Player player = event.getPlayer();
        // Only continues when the toggle starts sneaking.
        if (!event.isSneaking()) return;

        ItemStack item = player.getInventory().getItemInMainHand();
        // Only a player head can be bound; any other item or an empty hand stops here.
        if (item == null || item.getType() != Material.PLAYER_HEAD) return;

        // getTargetEntity(5) looks up to 5 blocks along the line of sight; if the target is not a
        // horse, nothing happens.
        if (!(player.getTargetEntity(5) instanceof Horse horse)) return;
        // An unnamed horse is rejected because the later lookup matches horses only by custom
        // name.
        if (horse.getCustomName() == null || horse.getCustomName().isEmpty()) return;

        UUID horseId = horse.getUniqueId();
        sneakingPlayerHorse.put(player.getUniqueId(), horseId);

        // Runs every tick starting at once (delay 0, period 1); ticks counts runs, so binding
        // happens on the 100th run, about 5 seconds at 20 ticks per second.
        new BukkitRunnable() {
            int ticks = 0;

            @Override
            public void run() {
                ticks++;
                // Releasing sneak or losing the map entry aborts and removes the entry; this check
                // comes before the tick limit, so a release seen on run 100 binds nothing.
                if (!player.isSneaking() || !sneakingPlayerHorse.containsKey(player.getUniqueId())) {
                    sneakingPlayerHorse.remove(player.getUniqueId());
                    cancel();
                    return;
                }

                if (ticks >= 100) { // 5 Sekunden
                    // Horn mit dem Pferd verbinden
                // Binding writes the horse's custom name as the head's display name and sets the
                // marker byte. onHornUse later matches horses by exactly that display name.
                    ItemMeta meta = item.getItemMeta();
                    if (meta != null) {
                        meta.addItemFlags(ItemFlag.HIDE_ENCHANTS);
                        meta.setDisplayName(horse.getCustomName());
                        meta.getPersistentDataContainer().set(keyEnabled, PersistentDataType.BYTE, (byte) 1);
                        item.setItemMeta(meta);
                        // The enchantment's name is hidden by HIDE_ENCHANTS set above, so the head
                        // shows only the enchanted glint.
                        item.addUnsafeEnchantment(Enchantment.LUCK_OF_THE_SEA, 1);
                        player.sendMessage("§aDein Horn ist nun mit dem Pferd verbunden!");
                    }
                    sneakingPlayerHorse.remove(player.getUniqueId());
                    cancel();
                }
            }
        }.runTaskTimer(plugin, 0L, 1L);
    }

    // --- Horn wird genutzt ---
    @EventHandler
    public void onHornUse(ProjectileLaunchEvent event) {
        if (!isEnabled()) return;
        if (!(event.getEntity() instanceof Projectile)) return;

        Player player = null;
        // Only projectiles shot by a player continue; shots from mobs or blocks return below.
        if (event.getEntity().getShooter() instanceof Player) {
            player = (Player) event.getEntity().getShooter();
        }
        if (player == null) return;

        ItemStack item = player.getInventory().getItemInMainHand();
        if (item == null) return;

        ItemMeta meta = item.getItemMeta();
        if (meta == null) return;

        // Any item carrying the marker key counts, whatever its material.
        if (!meta.getPersistentDataContainer().has(keyEnabled, PersistentDataType.BYTE)) return;

        // The display name is the only link to the horse, so renaming either the horse or the item
        // breaks the match.
        String horseName = meta.getDisplayName();
        // Scans only horses in the player's current world and teleports the first whose custom
        // name equals the stored name; the launch itself is not cancelled.
        for (Horse horse : player.getWorld().getEntitiesByClass(Horse.class)) {
            if (horse.getCustomName() != null && horse.getCustomName().equals(horseName)) {
                horse.teleport(player.getLocation());
                player.getWorld().playSound(player.getLocation(), Sound.ENTITY_PLAYER_LEVELUP, 1f, 1f);
                player.sendMessage("§aDas Pferd " + horseName + " wurde zu dir teleportiert!");
                break;
            }
        }
    }
}
