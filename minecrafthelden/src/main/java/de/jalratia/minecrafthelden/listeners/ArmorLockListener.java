/*
 * Guards the four armor slots against re-equipping through clicks, shift-clicks and drags. Both
 * handlers first clear the player's free-swap record when they are not in combat, then derive the
 * target slot from the item's material. The checks then run in a fixed order: an active lock from
 * the armor-lock manager cancels, outside combat anything else passes, and in combat a slot
 * already in usedFreeSwap cancels. Otherwise a task on the next tick compares the equipped item
 * before and after; a real change marks the slot used and starts the manager's lock, so a second
 * change in one fight is refused.
 */
package de.jalratia.minecrafthelden.listeners;

import de.jalratia.minecrafthelden.MinecraftHelden;
import de.jalratia.minecrafthelden.manager.ArmorLockManager;
import de.jalratia.minecrafthelden.utils.Msg;

import java.util.EnumSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.HumanEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;

/**
 * ArmorLockListener
 *
 *  • Ein Slot mit aktivem ArmorLock kann nicht neu belegt werden
 *    (Klick, Shift-Klick und Ziehen auf Rüstungsslots).
 *
 *  • Im Kampf:
 *    – Pro Slot ist nur ein freier Wechsel erlaubt.
 *      Nach dem ersten Wechsel wird der Slot gelockt → weitere Wechsel sind gesperrt.
 *
 *  • Die Meldung ist immer:
 *    "Du hast für den <SLOT> noch <ZEIT> ArmorLock."
 *
 *  • Ob ein Gegenstand tatsächlich ersetzt wurde, wird erst NACH dem Anlegen (Task) erkannt.
 */
public class ArmorLockListener implements Listener {

    private final MinecraftHelden plugin;

    /** Slots, die im aktuellen Kampf bereits genutzt wurden (einmaliger freier Tausch). */
    private final Map<UUID, EnumSet<ArmorLockManager.ArmorSlot>> usedFreeSwap = new ConcurrentHashMap<>();

    public ArmorLockListener(MinecraftHelden plugin) {
        this.plugin = plugin;
    }

    /**
     * A null combat manager or any thrown error counts as not in combat, which skips the free-swap
     * limit but not an active lock.
     */
    private boolean inCombat(Player p) {
        try { return plugin.combat() != null && plugin.combat().isInCombat(p.getUniqueId()); }
        catch (Throwable ignored) { return false; }
    }

    /**
     * Runs on every click or drag before the enabled check, so a player's free swaps return on the
     * first inventory action after the fight, not at the moment combat ends.
     */
    private void ensureFreeSwapResetIfNotCombat(Player p) {
        // Außerhalb des Kampfes die Cache-Map der freien Wechsel aufräumen
        if (!inCombat(p)) usedFreeSwap.remove(p.getUniqueId());
    }

    private boolean hasUsedFreeSwap(UUID id, ArmorLockManager.ArmorSlot slot) {
        var set = usedFreeSwap.get(id);
        return set != null && set.contains(slot);
    }

    private void markUsedFreeSwap(UUID id, ArmorLockManager.ArmorSlot slot) {
        usedFreeSwap.computeIfAbsent(id, k -> java.util.EnumSet.noneOf(ArmorLockManager.ArmorSlot.class)).add(slot);
    }

    private void messageLocked(Player p, ArmorLockManager.ArmorSlot slot) {
        String remaining = plugin.armorLock().remainingText(p.getUniqueId(), slot);
        Msg.send(p, "&cDu hast für den &f" + ArmorLockManager.displayName(slot) +
                " &cnoch &f" + remaining + " &cArmorLock.");
    }

    /**
     * A null result means the item is not armor; callers then let the action through, except
     * onDrag during combat, which blocks it.
     */
    private ArmorLockManager.ArmorSlot slotFromItem(ItemStack it) {
        if (it == null) return null;
        return ArmorLockManager.guessFromMaterial(it.getType());
    }

    /**
     * The switch expression must cover every slot constant; a null slot yields null.
     */
    private ItemStack getEquipped(Player p, ArmorLockManager.ArmorSlot s) {
        if (s == null) return null;
        return switch (s) {
            case HELMET     -> p.getInventory().getHelmet();
            case CHESTPLATE -> p.getInventory().getChestplate();
            case LEGGINGS   -> p.getInventory().getLeggings();
            case BOOTS      -> p.getInventory().getBoots();
        };
    }

    /**
     * Null counts as AIR, so an empty slot before and after compares equal. Only the material is
     * checked: DIAMOND_HELMET vs IRON_HELMET differ, while two diamond helmets with different
     * enchantments count as the same.
     */
    private boolean sameType(ItemStack a, ItemStack b) {
        Material ta = a == null ? Material.AIR : a.getType();
        Material tb = b == null ? Material.AIR : b.getType();
        return ta == tb;
    }

    /* ========================= EVENTS ========================= */

    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onClick(InventoryClickEvent e) {
        if (!(e.getWhoClicked() instanceof Player p)) return;

        ensureFreeSwapResetIfNotCombat(p);
        if (!plugin.armorLock().isEnabled()) return;

        UUID id = p.getUniqueId();
        ClickType click = e.getClick();
        InventoryType.SlotType slotType = e.getSlotType();

        ItemStack cursor = e.getCursor();
        ItemStack current = e.getCurrentItem();

        // --- Rüstungs-Slot im Inventar anklicken
        if (slotType == InventoryType.SlotType.ARMOR) {
            // The target comes from an item's material, not from which armor slot was clicked: the
            // cursor item when placing, else the item in the slot, else for a number key the
            // hotbar item (key 3 reads hotbar index 2).
            ArmorLockManager.ArmorSlot target = slotFromItem(cursor);
            if (target == null) target = slotFromItem(current); // z. B. HOTBAR_SWAP auf Rüstungsslot
            if (target == null && click == ClickType.NUMBER_KEY) // Zifferntaste auf leeren Rüstungsslot
                target = slotFromItem(p.getInventory().getItem(e.getHotbarButton()));
            if (target == null) return;

            // LOCK blockt immer (auch alleine)
            if (plugin.armorLock().isLocked(id, target)) {
                e.setCancelled(true);
                messageLocked(p, target);
                // Resent a tick later so the client, which may already show the item moved, is
                // resynced with the unchanged inventory.
                Bukkit.getScheduler().runTask(plugin, p::updateInventory);
                return;
            }

            // Außerhalb vom Kampf nichts weiter zu tun
            if (!inCombat(p)) return;

            // Einmaliger freier Tausch pro Slot
            if (hasUsedFreeSwap(id, target)) {
                e.setCancelled(true);
                messageLocked(p, target);
                Bukkit.getScheduler().runTask(plugin, p::updateInventory);
                return;
            }

            // Nach dem Wechsel prüfen: wenn Item ersetzt wurde → Slot locken (einmalig pro Kampf)
            ItemStack before = cloneOrNull(getEquipped(p, target));
            // Copy for the lambda, because target is reassigned above and so is not effectively
            // final.
            ArmorLockManager.ArmorSlot targetFinal = target;
            // Deferred because the click's outcome is applied after the handler returns. Putting a
            // helmet into an empty slot (before null, after helmet) uses the free swap; taking it
            // off (after null or AIR) does not.
            Bukkit.getScheduler().runTask(plugin, () -> {
                ItemStack after = getEquipped(p, targetFinal);
                if (after != null && after.getType() != Material.AIR && !sameType(before, after)) {
                    markUsedFreeSwap(id, targetFinal);
                    plugin.armorLock().startLock(p, targetFinal);
                }
            });
            return;
        }

        // --- Shift-Equip aus dem Inventar direkt in ein Rüstungsslot
        if (click.isShiftClick()) {
            // Reached only for clicks outside the armor slots. Any shift-click on an armor piece
            // is checked like an equip, including one inside another container.
            ArmorLockManager.ArmorSlot target = slotFromItem(current);
            if (target == null) return; // kein Rüstungsstück

            if (plugin.armorLock().isLocked(id, target)) {
                e.setCancelled(true);
                messageLocked(p, target);
                Bukkit.getScheduler().runTask(plugin, p::updateInventory);
                return;
            }

            if (!inCombat(p)) return;

            if (hasUsedFreeSwap(id, target)) {
                e.setCancelled(true);
                messageLocked(p, target);
                Bukkit.getScheduler().runTask(plugin, p::updateInventory);
                return;
            }

            ItemStack before = cloneOrNull(getEquipped(p, target));
            // Same deferred check as above; here target is never reassigned, so the lambda
            // captures it directly.
            Bukkit.getScheduler().runTask(plugin, () -> {
                ItemStack after = getEquipped(p, target);
                if (after != null && after.getType() != Material.AIR && !sameType(before, after)) {
                    markUsedFreeSwap(id, target);
                    plugin.armorLock().startLock(p, target);
                }
            });
        }
    }

    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onDrag(InventoryDragEvent e) {
        if (!(e.getWhoClicked() instanceof Player p)) return;
        ensureFreeSwapResetIfNotCombat(p);
        if (!plugin.armorLock().isEnabled()) return;

        InventoryView view = e.getView();
        // The cursor before the drag, i.e. the item being spread over the slots.
        ItemStack dragged = e.getOldCursor();
        ArmorLockManager.ArmorSlot fromItem = slotFromItem(dragged);

        // Each refusing branch returns at the first armor slot it meets; the allowing path only
        // schedules its check and moves on to the next slot.
        for (int raw : e.getRawSlots()) {
            if (view.getSlotType(raw) != InventoryType.SlotType.ARMOR) continue;

            ArmorLockManager.ArmorSlot target = fromItem;
            // A non-armor item on an armor slot is cancelled in combat; outside combat the drag
            // proceeds and the remaining slots are not examined.
            if (target == null) {
                // Kein Rüstungsstück erkannt → im Kampf vorsichtshalber blocken
                if (inCombat(p)) {
                    e.setCancelled(true);
                    Bukkit.getScheduler().runTask(plugin, p::updateInventory);
                }
                return;
            }

            UUID id = p.getUniqueId();

            // LOCK blockt immer
            if (plugin.armorLock().isLocked(id, target)) {
                e.setCancelled(true);
                messageLocked(p, target);
                Bukkit.getScheduler().runTask(plugin, p::updateInventory);
                return;
            }

            // Außerhalb vom Kampf: weiterlassen
            if (!inCombat(p)) return;

            // Einmaliger freier Tausch pro Slot
            if (hasUsedFreeSwap(id, target)) {
                e.setCancelled(true);
                messageLocked(p, target);
                Bukkit.getScheduler().runTask(plugin, p::updateInventory);
                return;
            }

            ItemStack before = cloneOrNull(getEquipped(p, target));
            Bukkit.getScheduler().runTask(plugin, () -> {
                ItemStack after = getEquipped(p, target);
                if (after != null && after.getType() != Material.AIR && !sameType(before, after)) {
                    markUsedFreeSwap(id, target);
                    plugin.armorLock().startLock(p, target);
                }
            });
        }
    }

    private ItemStack cloneOrNull(ItemStack is) { return is == null ? null : is.clone(); }
}
