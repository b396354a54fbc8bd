/*
 * Adds a grappling item. Used from the main hand, it spends one normal arrow, waits about a
 * second, then fires an arrow along the player's view. One tick later it either pulls the player
 * toward the arrow or teleports them to it, and then removes the arrow. Config is read once in the
 * constructor: the listener and recipe are registered only when grablinghook.enabled is true, and
 * the recipe also needs grablinghook.craftable. The recipe result and the use check share only the
 * SPECTRAL_ARROW material.
 */
package de.jalratia.minecrafthelden.items;

import de.jalratia.minecrafthelden.MinecraftHelden;
import de.jalratia.minecrafthelden.utils.Msg;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.Sound;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.AbstractArrow;
import org.bukkit.entity.Arrow;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.ShapedRecipe;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.util.Vector;

public class GrablingHook implements Listener {

    private final MinecraftHelden plugin;
    private final FileConfiguration cfg;

    private final boolean enabled;
    private final boolean combatAllowed;
    private final boolean teleportInsteadOfPull;
    private final int pullDurationTicks;

    public GrablingHook(MinecraftHelden plugin) {
        this.plugin = plugin;
        this.cfg = plugin.getConfig();

        // Grabling Hook
        this.enabled = cfg.getBoolean("grablinghook.enabled", false);
        this.combatAllowed = cfg.getBoolean("grablinghook.allowInCombat", false);
        this.teleportInsteadOfPull = cfg.getBoolean("grablinghook.teleportInsteadOfPull", false);
        // Fixed here rather than read from config; the timer in onHookUse counts up to this value
        // before shooting.
        this.pullDurationTicks = 20; // 1 Sekunde Verzögerung

        if (enabled) {
            plugin.getServer().getPluginManager().registerEvents(this, plugin);
            createRecipe();
        }
    }

    private void createRecipe() {
        // Defaults to true, so an enabled hook is craftable unless this key is explicitly set to
        // false.
        if (!cfg.getBoolean("grablinghook.craftable", true)) return;

        ItemStack hookItem = getHookItem();
        NamespacedKey key = new NamespacedKey(plugin, "grabling_hook");
        ShapedRecipe recipe = new ShapedRecipe(key, hookItem);

        recipe.shape(" S ", "STS", " C ");
        recipe.setIngredient('S', Material.STICK);
        recipe.setIngredient('T', Material.STRING);
        recipe.setIngredient('C', Material.CROSSBOW);

        Bukkit.addRecipe(recipe);
    }

    /**
     * Also serves as the recipe result; custom model data 1 lets a resource pack give the item its
     * own model.
     */
    public ItemStack getHookItem() {
        ItemStack item = new ItemStack(Material.SPECTRAL_ARROW);
        ItemMeta meta = item.getItemMeta();
        meta.setDisplayName("§bGrabling Hook");
        meta.setUnbreakable(true);
        meta.setCustomModelData(1);
        item.setItemMeta(meta);
        return item;
    }

    @EventHandler
    public void onHookUse(PlayerInteractEvent e) {
        Player player = e.getPlayer();
        // Only the main-hand call counts, so one click fires one hook and takes one arrow.
        if (e.getHand() != EquipmentSlot.HAND) return;
        // Only the material is compared, so any spectral arrow in the main hand fires the hook,
        // not just the named crafted item.
        if (player.getInventory().getItemInMainHand().getType() != Material.SPECTRAL_ARROW)
            return;

        if (!enabled) return;

        // Checked before the arrow is taken, so a refused use in combat costs nothing.
        if (!combatAllowed && plugin.combat().isInCombat(player.getUniqueId())) {
            Msg.send(player, "&cDu kannst die Grabling Hook im Kampf nicht benutzen!");
            return;
        }

        // Pfeil verbrauchen
        if (player.getInventory().contains(Material.ARROW)) {
            // Only Material.ARROW counts here; spectral or tipped arrows in the inventory do not
            // satisfy the contains check.
            player.getInventory().removeItem(new ItemStack(Material.ARROW, 1));
        } else {
            Msg.send(player, "&cDu brauchst einen Pfeil für die Grabling Hook!");
            return;
        }

        // Abschuss erst nach pullDurationTicks Ticks
        new BukkitRunnable() {
            // step runs from 0 up to pullDurationTicks, and the run that sees step == 20 shoots
            // and cancels; with delay 0 and period 1, the shot comes 20 ticks after the first run.
            int step = 0;

            @Override
            public void run() {
                if (step >= pullDurationTicks) {
                    shootHook(player);
                    cancel();
                    return;
                }
                step++;
            }
        }.runTaskTimer(plugin, 0, 1);
    }

    private void shootHook(Player player) {
        Arrow arrow = player.launchProjectile(Arrow.class);
        arrow.setPickupStatus(AbstractArrow.PickupStatus.DISALLOWED);
        arrow.setCustomName("grabling_hook_arrow");
        // getDirection is a unit vector, so the arrow starts at 2 blocks per tick along the
        // player's view.
        arrow.setVelocity(player.getLocation().getDirection().multiply(2));

        // Read one tick after launch, so direction spans roughly the arrow's first tick of flight;
        // multiplying by 0.5 halves it, e.g. an arrow 2 blocks ahead gives a pull of about 1 block
        // per tick.
        Bukkit.getScheduler().runTaskLater(plugin, () -> {
            Vector direction = arrow.getLocation().toVector()
                    .subtract(player.getLocation().toVector());

            if (teleportInsteadOfPull) {
                player.teleport(arrow.getLocation());
            } else {
                player.setVelocity(direction.multiply(0.5));
                player.getWorld().playSound(player.getLocation(), Sound.ENTITY_ENDER_DRAGON_FLAP, 1f, 1f);
            }

            arrow.remove();
        }, 1L);
    }
}
