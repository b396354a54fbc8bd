/*
 * Damage to players from end crystals and from block explosions is either cancelled outright, when
 * the matching config switch is on, or let through at most once per player per cooldown window.
 * Each damage handler re-reads the config before it decides. It then compares the current time
 * with the last accepted hit stored for the victim's UUID, and only accepted hits update that map.
 * A right-click on a respawn anchor seeds an anchor entry without overwriting an existing time.
 */
package de.jalratia.minecrafthelden.blocker;

import de.jalratia.minecrafthelden.MinecraftHelden;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Material;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.player.PlayerInteractEvent;

public class CrystalBlocker implements Listener {
    private final MinecraftHelden plugin;
    private boolean disableCrystalPvp;
    private boolean disableAnchorPvp;
    /**
     * Both cooldowns are held in milliseconds; loadConfig sets them from seconds in the config.
     */
    private long crystalCooldown;
    private long anchorCooldown;

    /**
     * Keyed by the damaged player, not the attacker; each value is the time in milliseconds of the
     * last hit that was allowed through.
     */
    private final Map<UUID, Long> lastCrystalDamage = new HashMap<>();
    private final Map<UUID, Long> lastAnchorDamage = new HashMap<>();

    public CrystalBlocker(MinecraftHelden plugin) {
        this.plugin = plugin;
    }

    /**
     * Called by each damage handler before it decides, so a config reload takes effect at once.
     */
    private void loadConfig() {
        FileConfiguration cfg = plugin.getConfig();
        disableCrystalPvp = cfg.getBoolean("disablecrystalpvp");
        // MinecraftHelden migrates the old misspelt key "diasbleanchorpvp" to this one on enable.
        disableAnchorPvp = cfg.getBoolean("disableanchorpvp");
        // Seconds are turned into milliseconds, so the default of 60 becomes 60000.
        crystalCooldown = cfg.getLong("crystalcooldown", 60) * 1000;
        anchorCooldown  = cfg.getLong("anchorcooldown", 60) * 1000;
    }

    // Legt beim Klick auf einen Respawn-Anker einen Eintrag für den Spieler an
    @EventHandler
    public void onAnchorClick(PlayerInteractEvent e) {
        if (e.getAction() != Action.RIGHT_CLICK_BLOCK) return;
        if (e.getClickedBlock() == null || e.getClickedBlock().getType() != Material.RESPAWN_ANCHOR) return;

        UUID id = e.getPlayer().getUniqueId();
        // putIfAbsent leaves an existing time alone, and a new 0 entry reads the same as a missing
        // one in getOrDefault.
        lastAnchorDamage.putIfAbsent(id, 0L);
    }

    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onCrystalDamage(EntityDamageByEntityEvent e) {
        if (e.getDamager().getType() != EntityType.END_CRYSTAL) return;
        if (!(e.getEntity() instanceof Player)) return;

        Player p = (Player) e.getEntity();
        UUID id = p.getUniqueId();

        loadConfig();
        if (disableCrystalPvp) {
            e.setCancelled(true);
            return;
        }

        long now = System.currentTimeMillis();
        long last = lastCrystalDamage.getOrDefault(id, 0L);

        // Example: last accepted hit at 10000 ms, now 40000 ms, cooldown 60000. Since 30000 <
        // 60000, the hit is cancelled and last stays 10000, so blocked hits do not extend the
        // window.
        if (now - last < crystalCooldown) {
            e.setCancelled(true);
            return;
        }

        lastCrystalDamage.put(id, now);
    }

    /**
     * Block explosions (the anchor) only; crystal hits are entity explosions and left to
     * onCrystalDamage.
     */
    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onAnchorExplosionDamage(EntityDamageEvent e) {
        // Any player damage caused by a block explosion goes through this check, whatever block
        // exploded.
        if (e.getCause() != EntityDamageEvent.DamageCause.BLOCK_EXPLOSION)
            return;

        if (!(e.getEntity() instanceof Player)) return;

        Player p = (Player) e.getEntity();
        UUID id = p.getUniqueId();

        loadConfig();
        if (disableAnchorPvp) {
            e.setCancelled(true);
            return;
        }

        long now = System.currentTimeMillis();
        long last = lastAnchorDamage.getOrDefault(id, 0L);

        if (now - last < anchorCooldown) {
            e.setCancelled(true);
            return;
        }

        lastAnchorDamage.put(id, now);
    }

}
