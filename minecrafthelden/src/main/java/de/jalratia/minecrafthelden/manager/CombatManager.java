/*
 * Tracks PvP combat per player as an expiry timestamp and limits how often certain items may be
 * used while that timestamp is running. startOrRefreshCombat puts both players into combat, and
 * the Bukkit event handlers check and count item use through canUseItem, consumeItem and
 * notifyItemUsage. A repeating task started by start() shows the remaining time each second and
 * ends combat once the timer runs out. All state sits in maps keyed by player UUID. clearCombat
 * wipes a player's entries, including item counts, so each new combat starts with fresh limits.
 */
package de.jalratia.minecrafthelden.manager;

import de.jalratia.minecrafthelden.MinecraftHelden;
import de.jalratia.minecrafthelden.utils.Msg;
import de.jalratia.minecrafthelden.utils.TextureGlyphs;

import java.util.Collections;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.kyori.adventure.key.Key;
import net.kyori.adventure.sound.Sound;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.boss.BarColor;
import org.bukkit.boss.BarStyle;
import org.bukkit.boss.BossBar;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerItemConsumeEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.scheduler.BukkitTask;

public class CombatManager implements Listener {

    public enum CombatItem {
        ENDER_PEARL,
        COBWEB,
        GOLDEN_APPLE,
        ENCHANTED_GOLDEN_APPLE,
        WIND_CHARGE,
        Riptide
    }

    private final MinecraftHelden plugin;
    /**
     * Epoch milliseconds at which combat ends; an entry may outlive its expiry until the timer
     * task or clearCombat removes it.
     */
    private final Map<UUID, Long> combatUntil = new HashMap<>();
    private final Map<UUID, UUID> lastAttacker = new HashMap<>();
    private final Map<UUID, Long> lastAttackMsg = new HashMap<>();
    /**
     * Players known to be in combat, so the timer task can spot the moment a timer has lapsed and
     * announce it only once.
     */
    private final Set<UUID> wasInCombat = new HashSet<>();
    /**
     * Uses counted per player and item during the current combat; dropped by clearCombat.
     */
    private final Map<UUID, EnumMap<CombatItem, Integer>> itemUses = new HashMap<>();
    /**
     * Per-item limit: -1 means unlimited, 0 means blocked, any other value is the allowed count;
     * Riptide has no entry and so counts as unlimited.
     */
    private final EnumMap<CombatItem, Integer> itemLimits = new EnumMap<>(CombatItem.class);

    private final Map<UUID, BossBar> bars = new HashMap<>();
    private boolean pvpEnabled;
    private BukkitTask barTask;
    private final long combatDurationMs;
    private final boolean riptideAllowed;

    public CombatManager(MinecraftHelden plugin) {
        this.plugin = plugin;
        this.pvpEnabled = plugin.settingsManager() != null
                ? plugin.settingsManager().isPvPEnabled()
                : true;

        // The config value is in seconds, and the long factor keeps the product from overflowing
        // int, e.g. 30 gives 30000 ms.
        this.combatDurationMs = plugin.getConfig().getInt("combatduration", 30) * 1000L;
        this.riptideAllowed = plugin.getConfig().getBoolean("combat.riptide", false);

        itemLimits.put(CombatItem.ENDER_PEARL, plugin.getConfig().getInt("combat.limits.enderpearls", 32));
        itemLimits.put(CombatItem.COBWEB, plugin.getConfig().getInt("combat.limits.cobwebs", 64));
        itemLimits.put(CombatItem.GOLDEN_APPLE, plugin.getConfig().getInt("combat.limits.golden_apples", 64));
        itemLimits.put(CombatItem.ENCHANTED_GOLDEN_APPLE, plugin.getConfig().getInt("combat.limits.enchanted_golden_apples", 1));
        itemLimits.put(CombatItem.WIND_CHARGE, plugin.getConfig().getInt("combat.limits.wind_charges", -1)); // -1 = nicht limitiert

        // Building an instance registers its event handlers, so a second instance would count each
        // item use twice.
        Bukkit.getPluginManager().registerEvents(this, plugin);
    }

    public boolean isRiptideAllowed() { return this.riptideAllowed; }

    /**
     * Only apples, pearls and cobwebs are mapped; every other material, wind charges included,
     * gives null.
     */
    public CombatItem mapItemStackToCombatItem(ItemStack item) {
        if (item == null) return null;
        Material mat = item.getType();
        return switch (mat) {
            case GOLDEN_APPLE -> CombatItem.GOLDEN_APPLE;
            case ENCHANTED_GOLDEN_APPLE -> CombatItem.ENCHANTED_GOLDEN_APPLE;
            case ENDER_PEARL -> CombatItem.ENDER_PEARL;
            case COBWEB -> CombatItem.COBWEB;
            default -> null;
        };
    }

    // ======================================================================
    // Kampf-Management
    // ======================================================================

    public void start() {
        // Cancels any earlier timer so a repeated start never leaves two tasks running.
        stop();
        barTask = Bukkit.getScheduler().runTaskTimer(plugin, () -> {
            long now = System.currentTimeMillis();
            // Read on every run so toggling the boss bar in the config takes effect without a
            // restart.
            boolean bossEnabled = plugin.getConfig().getBoolean("combat.bossbar.enabled", false);
            for (Player p : Bukkit.getOnlinePlayers()) {
                UUID id = p.getUniqueId();
                Long until = combatUntil.get(id);
                int lives = plugin.getLivesStore().getLives(id);
                String hearts = TextureGlyphs.heartsBar(lives);

                if (until != null && until > now) {
                    wasInCombat.add(id);
                    // Rounds up to whole seconds: 1500 ms left gives (1500 + 999) / 1000 = 2, so
                    // the display never shows 0 while combat lasts.
                    long secs = (until - now + 999) / 1000;
                    if (bossEnabled) updateBossbar(p, secs);
                    // With the boss bar on, the countdown is on the bar and the action bar shows
                    // hearts; otherwise the action bar shows the countdown text.
                    p.sendActionBar(Msg.comp(bossEnabled ? hearts : "&cIm Kampf! &7(" + secs + "s übrig)"));
                } else if (wasInCombat.remove(id)) {
                    // isInCombat is already false here, so clearCombat sends no message and only
                    // the one below goes out.
                    clearCombat(id, true);
                    p.sendMessage(Msg.comp("&aDu bist wieder sicher. Der Kampf ist vorbei!"));
                    if (bossEnabled) removeBossbar(p);
                    p.sendActionBar(Msg.comp(hearts));
                }
            }
        }, 20L, 20L);
    }

    /**
     * Removes every boss bar from its viewers but leaves combat timers and counts in place.
     */
    public void stop() {
        if (barTask != null) barTask.cancel();
        bars.values().forEach(BossBar::removeAll);
        bars.clear();
    }

    public void shutdown() {
        stop();
        combatUntil.clear();
        lastAttacker.clear();
        lastAttackMsg.clear();
        wasInCombat.clear();
        itemUses.clear();
    }

    // ======================================================================
    // Kampflogik
    // ======================================================================

    public void startOrRefreshCombat(Player attacker, Player victim) {
        // Both players must be eligible, otherwise neither timer is started or refreshed.
        if (!canEnterCombat(attacker.getUniqueId()) || !canEnterCombat(victim.getUniqueId())) return;
        long until = System.currentTimeMillis() + combatDurationMs;
        combatUntil.put(attacker.getUniqueId(), until);
        combatUntil.put(victim.getUniqueId(), until);
        lastAttacker.put(victim.getUniqueId(), attacker.getUniqueId());
        // Marked here as well so the timer task reports the end even if it never saw the timer
        // running.
        wasInCombat.add(attacker.getUniqueId());
        wasInCombat.add(victim.getUniqueId());
    }

    public void endCombat(UUID id, boolean notify) { clearCombat(id, notify); }
    /**
     * The end message only goes out if the player was still actively in combat, so an expired
     * timer stays silent here.
     */
    public void clearCombat(UUID id, boolean notify) {
        boolean was = isInCombat(id);
        combatUntil.remove(id);
        wasInCombat.remove(id);
        lastAttacker.remove(id);
        lastAttackMsg.remove(id);
        itemUses.remove(id);
        Player p = Bukkit.getPlayer(id);
        if (p != null) {
            removeBossbar(p);
        }
        if (p != null && notify && was) {
            p.sendMessage(Msg.comp("&aDu bist wieder sicher. Der Kampf ist vorbei!"));
        }
    }

    // ======================================================================
    // Erweiterte Limit-Logik
    // ======================================================================

    public boolean canUseItem(UUID id, CombatItem item) {
        // Outside combat every item is free and no use is counted.
        if (!isInCombat(id)) return true;
        int limit = itemLimits.getOrDefault(item, -1);

        if (limit == -1) return true;  // nicht limitiert
        if (limit == 0) return false;  // deaktiviert

        // The fresh map is only read, never stored, so a check alone adds no entry.
        EnumMap<CombatItem, Integer> map = itemUses.getOrDefault(id, new EnumMap<>(CombatItem.class));
        int used = map.getOrDefault(item, 0);
        return used < limit;
    }

    /**
     * Returns -1 when nothing is counted, 0 when blocked or at the limit, else uses left after
     * this one; limit 32 with 31 used stores 32 and returns 0.
     */
    public int consumeItem(UUID id, CombatItem item) {
        if (!isInCombat(id)) return -1;
        int limit = itemLimits.getOrDefault(item, -1);

        if (limit == -1) return -1;  // nicht limitiert
        if (limit == 0) return 0; // deaktiviert

        EnumMap<CombatItem, Integer> map = itemUses.computeIfAbsent(id, k -> new EnumMap<>(CombatItem.class));
        int used = map.getOrDefault(item, 0);
        if (used >= limit) return 0; // Limit erreicht
        map.put(item, used + 1);
        return (limit - (used + 1));
    }

    // ======================================================================
    // PvP-Steuerung
    // ======================================================================

    public boolean isPvPEnabled() { return pvpEnabled; }

    public void setPvPEnabled(boolean enabled, CommandSender actor) {
        // Setting the current state again only tells the actor and skips the broadcast and sound.
        if (pvpEnabled == enabled) {
            if (actor != null)
                actor.sendMessage(Msg.comp(enabled
                        ? "PvP ist bereits §aaktiv§e."
                        : "PvP ist bereits §cdeaktiviert§e."));
            return;
        }
        pvpEnabled = enabled;
        // Saves the new state to the settings manager so the constructor reads it back on the next
        // build.
        if (plugin.settingsManager() != null)
            plugin.settingsManager().setPvPEnabled(enabled);

        String actorName = actor != null ? actor.getName() : "Konsole";
        Bukkit.broadcast(Msg.comp(enabled
                ? "&ePvP wurde von &a" + actorName + " &eaktiviert!"
                : "&ePvP wurde von &c" + actorName + " &edeaktiviert!"));

        Sound sound = enabled
                ? Sound.sound(Key.key("minecraft:block.note_block.pling"), Sound.Source.MASTER, 1f, 1.6f)
                : Sound.sound(Key.key("minecraft:block.anvil.land"), Sound.Source.MASTER, 1f, 0.6f);

        Bukkit.getOnlinePlayers().forEach(p -> p.playSound(sound));
    }

    // ======================================================================
    // Hilfsmethoden
    // ======================================================================

    public boolean canEnterCombat(UUID id) {
        // Combat cannot start while PvP is off, the player is under join protection, or an event
        // is running.
        return pvpEnabled && !plugin.joinProtection().isProtected(id) && !plugin.getEventManager().isEventActive();
    }

    public boolean isInCombat(UUID id) {
        Long until = combatUntil.get(id);
        // Join protection masks a running timer, so limits and the end message are both suppressed
        // for that time.
        return until != null && until > System.currentTimeMillis() && !(plugin.joinProtection().isProtected(id));
    }

    private void updateBossbar(Player p, long secs) {
        BossBar bar = bars.computeIfAbsent(p.getUniqueId(),
                k -> Bukkit.createBossBar("Im Kampf", BarColor.RED, BarStyle.SEGMENTED_10));
        if (!bar.getPlayers().contains(p)) bar.addPlayer(p);
        // Fraction of the full duration left, clamped to 0..1: 15 s of a 30 s duration gives 0.5.
        double progress = Math.max(0, Math.min(1, secs / (combatDurationMs / 1000.0)));
        bar.setProgress(progress);
        bar.setTitle("Im Kampf: " + secs + "s");
    }

    private void removeBossbar(Player p) {
        BossBar bar = bars.remove(p.getUniqueId());
        if (bar != null) bar.removeAll();
    }

    /**
     * At most one message per player each 60 seconds; the time is stored even if the player is
     * offline, and clearCombat resets it.
     */
    public void maybeNotifyOncePerMinute(UUID id, String msg) {
        long now = System.currentTimeMillis();
        Long last = lastAttackMsg.get(id);
        if (last == null || (now - last) >= 60_000L) {
            lastAttackMsg.put(id, now);
            Player p = Bukkit.getPlayer(id);
            if (p != null) p.sendMessage(Msg.comp(msg));
        }
    }

    public UUID getLastAttacker(UUID id) { return lastAttacker.get(id); }
    /**
     * A read-only view, so later changes to the timers show through it.
     */
    public Map<UUID, Long> getCombatUntilMap() { return Collections.unmodifiableMap(combatUntil); }

    /**
     * Counts the use and reports what is left; 0 means this was the last allowed use, -1 means no
     * count applies and nothing is sent.
     */
    public void notifyItemUsage(Player player, CombatItem item) {
        UUID id = player.getUniqueId();
        int remaining = consumeItem(id, item);
        if (remaining == 0) {
            player.sendMessage(Msg.comp("&cDu kannst kein " + getItemName(item) + " mehr benutzen!"));
        } else if (remaining > 0) {
            player.sendMessage(Msg.comp("&eDu hast noch " + remaining + " " + getItemName(item) + " übrig."));
        }
    }

    private String getItemName(CombatItem item) {
        return switch (item) {
            case ENDER_PEARL -> "Enderperlen";
            case COBWEB -> "Cobwebs";
            case GOLDEN_APPLE -> "Goldene Äpfel";
            case ENCHANTED_GOLDEN_APPLE -> "Verzauberte goldene Äpfel";
            case WIND_CHARGE -> "Wind Charges";
            case Riptide -> "Riptide";
        };
    }

    // ======================================================================
    // Item-Limit-Handler
    // ======================================================================

    @EventHandler
    public void onPlayerThrowEnderPearl(PlayerInteractEvent event) {
        // Only a right click throws a pearl; a left click uses none.
        if (event.getItem() == null || !event.getAction().isRightClick()) return;
        // The check comes before the count, so a blocked throw is cancelled without spending a
        // use.
        if (mapItemStackToCombatItem(event.getItem()) == CombatItem.ENDER_PEARL) {
            Player p = event.getPlayer();
            if (!canUseItem(p.getUniqueId(), CombatItem.ENDER_PEARL)) {
                event.setCancelled(true);
                p.sendMessage(Msg.comp("&cDu kannst keine Enderperlen mehr benutzen!"));
            } else {
                notifyItemUsage(p, CombatItem.ENDER_PEARL);
            }
        }
    }

    @EventHandler
    public void onCobwebPlace(BlockPlaceEvent event) {
        // Goes by the placed block's type rather than the item held.
        if (event.getBlockPlaced().getType() == Material.COBWEB) {
            Player p = event.getPlayer();
            if (!canUseItem(p.getUniqueId(), CombatItem.COBWEB)) {
                event.setCancelled(true);
                p.sendMessage(Msg.comp("&cDu kannst keine Cobwebs mehr platzieren!"));
            } else {
                notifyItemUsage(p, CombatItem.COBWEB);
            }
        }
    }

    @EventHandler
    public void onPlayerConsume(PlayerItemConsumeEvent event) {
        Player p = event.getPlayer();
        ItemStack item = event.getItem();
        CombatItem combatItem = mapItemStackToCombatItem(item);

        // Other consumables map to null or are not apples and pass untouched.
        if (combatItem == CombatItem.GOLDEN_APPLE || combatItem == CombatItem.ENCHANTED_GOLDEN_APPLE) {
            if (!canUseItem(p.getUniqueId(), combatItem)) {
                event.setCancelled(true);
                p.sendMessage(Msg.comp("&cDu kannst keine " + getItemName(combatItem) + " mehr benutzen!"));
            } else {
                notifyItemUsage(p, combatItem);
            }
        }
    }
}
