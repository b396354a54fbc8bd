package de.jalratia.minecrafthelden.listeners;

import de.jalratia.minecrafthelden.MinecraftHelden;
import de.jalratia.minecrafthelden.items.LifestealerItem;
import de.jalratia.minecrafthelden.utils.Msg;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.PlayerInteractEntityEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;

/**
 * A Lifestealer in the main hand moves one life from another player to its user: by right-clicking
 * that player, or by killing them with it. The user never goes above maxLives, and each stolen
 * life uses up one item.
 */
public class LifestealerListener implements Listener {

    private final MinecraftHelden plugin;
    private final LifestealerItem lifestealer;
    /**
     * The victim's lives before DeathListener ran, kept only from LOWEST to MONITOR of the same
     * death.
     */
    private final Map<UUID, Integer> livesBeforeDeath = new HashMap<>();

    public LifestealerListener(MinecraftHelden plugin, LifestealerItem lifestealer) {
        this.plugin = plugin;
        this.lifestealer = lifestealer;
    }

    // Rechtsklick mit dem Lifestealer auf einen Spieler
    @EventHandler
    public void onUse(PlayerInteractEntityEvent e) {
        // The event fires once per hand; only the main hand counts.
        if (e.getHand() != EquipmentSlot.HAND) return;
        if (!(e.getRightClicked() instanceof Player victim)) return;
        Player user = e.getPlayer();
        if (!lifestealer.isLifestealer(user.getInventory().getItemInMainHand())) return;
        e.setCancelled(true);
        if (!lifestealer.isEnabled()) {
            Msg.send(user, "&cDer Lifestealer ist deaktiviert.");
            return;
        }

        int victimLives = plugin.lives().getLives(victim.getUniqueId());
        if (victimLives <= 0) {
            Msg.send(user, "&c" + victim.getName() + " hat keine Leben mehr.");
            return;
        }
        if (!giveLife(user)) return;

        plugin.lives().setLives(victim.getUniqueId(), victimLives - 1);
        Msg.send(victim, "&c" + user.getName() + " hat dir mit einem Lifestealer ein Leben gestohlen! &7(Leben: "
                + (victimLives - 1) + ")");
        // The last life lost this way eliminates the victim as a death would.
        if (victimLives - 1 <= 0) {
            DeathListener.eliminate(plugin, victim);
        }
    }

    // Kill mit dem Lifestealer: Leben des Opfers vor DeathListener merken
    @EventHandler(priority = EventPriority.LOWEST)
    public void onDeathBefore(PlayerDeathEvent e) {
        Player killer = e.getEntity().getKiller();
        if (killer == null || !lifestealer.isLifestealer(killer.getInventory().getItemInMainHand())) return;
        livesBeforeDeath.put(e.getEntity().getUniqueId(), plugin.lives().getLives(e.getEntity().getUniqueId()));
    }

    /**
     * The life the victim lost through DeathListener goes to the killer. A death that cost no life
     * (duel, Lifesaver) gives nothing.
     */
    @EventHandler(priority = EventPriority.MONITOR)
    public void onDeathAfter(PlayerDeathEvent e) {
        Integer before = livesBeforeDeath.remove(e.getEntity().getUniqueId());
        if (before == null) return;
        Player killer = e.getEntity().getKiller();
        if (killer == null || !lifestealer.isEnabled()) return;
        if (!lifestealer.isLifestealer(killer.getInventory().getItemInMainHand())) return;
        if (plugin.lives().getLives(e.getEntity().getUniqueId()) >= before) return;

        giveLife(killer);
    }

    /**
     * Adds one life to the user and uses up the Lifestealer in the main hand. Returns false and
     * changes nothing when the user already has maxLives.
     */
    private boolean giveLife(Player user) {
        int max = plugin.getConfig().getInt("maxLives", 3);
        int userLives = plugin.lives().getLives(user.getUniqueId());
        if (userLives >= max) {
            Msg.send(user, "&cDu hast bereits die maximale Anzahl an Leben (" + max + ").");
            return false;
        }

        ItemStack hand = user.getInventory().getItemInMainHand();
        hand.setAmount(hand.getAmount() - 1);
        user.getInventory().setItemInMainHand(hand.getAmount() > 0 ? hand : null);

        plugin.lives().setLives(user.getUniqueId(), userLives + 1);
        Msg.send(user, "&aDu hast ein Leben gestohlen! &7(Leben: " + (userLives + 1) + ")");
        return true;
    }
}
