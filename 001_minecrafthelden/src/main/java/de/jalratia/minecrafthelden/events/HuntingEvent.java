package de.jalratia.minecrafthelden.events;

import de.jalratia.minecrafthelden.MinecraftHelden;
import de.jalratia.minecrafthelden.manager.EventManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerItemConsumeEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.scheduler.BukkitRunnable;

/**
 * One player at a time is the runner. Killing the runner makes the killer the new runner. Whoever
 * holds the role when the countdown ends wins. This class serves as command executor, tab
 * completer and listener.
 */
public class HuntingEvent implements CommandExecutor, TabCompleter, Listener {

    private final MinecraftHelden plugin;
    private final EventManager eventManager;
    private Player runner;
    private int duration;
    private final int maxEnderPearls;
    private final int maxCobwebs;
    private final int maxWindCharges;
    private final int maxEGapples;
    private final List<String> runnerForbiddenItems;
    private final List<String> hunterForbiddenItems;

    private BukkitRunnable timerTask;
    private int timeLeft;

    public HuntingEvent(MinecraftHelden plugin) {
        this.plugin = plugin;
        this.eventManager = plugin.getEventManager();
        // Counted in seconds, because the timer ticks every 20 server ticks. The default of 900 is
        // 15 minutes.
        this.duration = plugin.getConfig().getInt("hunting-event.duration", 900);
        // Each max-* value is both the stack handed to a new runner and that runner's use cap. A
        // value of 0 or less gives nothing, and every use of that item is cancelled, since 0 >= 0.
        this.maxEnderPearls = plugin.getConfig().getInt("runner.max-enderpearls", 32);
        this.maxCobwebs = plugin.getConfig().getInt("runner.max-cobwebs", 64);
        this.maxWindCharges = plugin.getConfig().getInt("runner.max-windcharges", 5);
        this.maxEGapples = plugin.getConfig().getInt("runner.max-egapples", 5);

        // Entries are compared with Material.name(), so they must be enum constant names such as
        // ENDER_PEARL.
        this.runnerForbiddenItems = plugin.getConfig().getStringList("runner.forbidden-items");
        this.hunterForbiddenItems = plugin.getConfig().getStringList("hunter.forbidden-items");

        // Listeners are always registered. Only the command binding depends on events-enabled.
        Bukkit.getPluginManager().registerEvents(this, plugin);
        if (plugin.getConfig().getBoolean("events-enabled", false)) {
            // getCommand returns null if "huntingevent" is not declared in plugin.yml.
            plugin.getCommand("huntingevent").setExecutor(this);
            plugin.getCommand("huntingevent").setTabCompleter(this);
        }
    }

    // ---- Map zum Tracking der benutzten Items ----
    private final Map<UUID, Integer> pearlsUsed = new HashMap<>();
    private final Map<UUID, Integer> cobwebsUsed = new HashMap<>();
    private final Map<UUID, Integer> windChargesUsed = new HashMap<>();
    private final Map<UUID, Integer> egapplesUsed = new HashMap<>();

    // ===== Command Handling =====
    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Always returns true, so Bukkit never adds its own usage text.
        if (!sender.hasPermission("minecrafthelden.huntingevent")) {
            sender.sendMessage(ChatColor.RED + "Du hast keine Berechtigung!");
            return true;
        }

        if (args.length != 1) {
            sender.sendMessage(ChatColor.YELLOW + "Nutze: /huntingevent <start|stop>");
            return true;
        }

        switch (args[0].toLowerCase()) {
            case "start":
                startHuntingEvent();
                break;
            case "stop":
                stopHuntingEvent();
                break;
            default:
                sender.sendMessage(ChatColor.RED + "Ungültiger Subcommand!");
        }
        return true;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        if (args.length == 1) {
            return Arrays.asList("start", "stop");
        }
        return Collections.emptyList();
    }

    // ===== Event Handling =====
    private void startHuntingEvent() {
        // The EventManager holds the shared active flag, so only one event runs at a time.
        if (eventManager.isEventActive()) {
            Bukkit.getServer().broadcastMessage(ChatColor.RED + "Das Event läuft bereits!");
            return;
        }

        // The event is marked active before players are checked. With nobody online it stays
        // active with no runner and no timer until /huntingevent stop.
        eventManager.startEvent();
        List<Player> players = new ArrayList<>(Bukkit.getOnlinePlayers());
        if (players.isEmpty())
            return;

        Player firstRunner = players.get(new Random().nextInt(players.size()));
        assignRunner(firstRunner);

        // startTimer cancels any running task first, so calling it again after assignRunner only
        // resets the countdown.
        startTimer();
    }

    private void stopHuntingEvent() {
        if (!eventManager.isEventActive()) {
            Bukkit.getServer().broadcastMessage(ChatColor.RED + "Kein Event aktiv!");
            return;
        }
        endHuntingEvent();
    }

    /**
     * The timer is cancelled first so no further tick can run this method again. The runner is
     * read for the win message before being cleared.
     */
    private void endHuntingEvent() {
        cancelTimer();
        glowRunner(runner, false);
        eventManager.endEvent();

        if (runner != null) {
            Bukkit.getServer().broadcastMessage(ChatColor.GOLD + runner.getName() + " hat das Hunting Event gewonnen!");

            // The default empty command runs nothing. The placeholder is replaced by the winner's
            // name, and the command runs as console.
            String command = plugin.getConfig().getString("hunting-event.winner-command", "");
            command = command.replace("%hunting_winner%", runner.getName());
            if (!command.isEmpty()) {
                Bukkit.dispatchCommand(Bukkit.getConsoleSender(), command);
            }
        }

        runner = null;

        // Items zurücksetzen
        pearlsUsed.clear();
        cobwebsUsed.clear();
        windChargesUsed.clear();
        egapplesUsed.clear();
    }

    private void startTimer() {
        cancelTimer();
        timeLeft = duration;
        timerTask = new BukkitRunnable() {
            @Override
            public void run() {
                // Stops itself if the event was ended elsewhere.
                if (!eventManager.isEventActive()) {
                    cancel();
                    return;
                }

                // The check comes before the decrement. With a duration of 900, the event ends on
                // the 901st tick, about 901 seconds after the timer starts.
                if (timeLeft <= 0) {
                    endHuntingEvent();
                    cancel();
                    return;
                }
                timeLeft--;
            }
        };
        // 20 ticks of delay and period is one second at the normal tick rate.
        timerTask.runTaskTimer(plugin, 20L, 20L);
    }

    private void cancelTimer() {
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
    }

    /**
     * Counters restart at 0 for every new runner. Counts kept for former runners stay in the maps
     * but are no longer checked.
     */
    private void assignRunner(Player player) {
        runner = player;
        glowRunner(player, true);

        pearlsUsed.put(player.getUniqueId(), 0);
        cobwebsUsed.put(player.getUniqueId(), 0);
        windChargesUsed.put(player.getUniqueId(), 0);
        egapplesUsed.put(player.getUniqueId(), 0);

        // Items that do not fit are returned by addItem and not given out here.
        if (maxEnderPearls > 0)
            player.getInventory().addItem(new ItemStack(Material.ENDER_PEARL, maxEnderPearls));
        if (maxCobwebs > 0)
            player.getInventory().addItem(new ItemStack(Material.COBWEB, maxCobwebs));
        if (maxWindCharges > 0)
            player.getInventory().addItem(new ItemStack(Material.NETHER_STAR, maxWindCharges));
        if (maxEGapples > 0)
            player.getInventory().addItem(new ItemStack(Material.ENCHANTED_GOLDEN_APPLE, maxEGapples));

        Bukkit.getServer().broadcastMessage(ChatColor.GREEN + runner.getName() + " ist jetzt der neue Runner!");
        // Every runner change restarts the full countdown, so winning means holding the role for
        // the whole duration.
        startTimer();
    }

    private void glowRunner(Player player, boolean glow) {
        if (player != null) {
            player.setGlowing(glow);
        }
    }

    /**
     * A death with a killer passes the role to the killer. Any other death passes it to a random
     * other online player. If no one else is online, the runner becomes null and the timer ends
     * the event without a winner.
     */
    @EventHandler
    public void onPlayerDeath(PlayerDeathEvent e) {
        if (!eventManager.isEventActive())
            return;
        Player dead = e.getEntity();
        Player killer = dead.getKiller();

        if (runner != null && dead.equals(runner)) {
            glowRunner(runner, false);
            if (killer != null) {
                assignRunner(killer);
            } else {
                List<Player> players = new ArrayList<>(Bukkit.getOnlinePlayers());
                // The dead player is still online, so they are removed to keep the role from going
                // straight back to them.
                players.remove(dead);
                if (!players.isEmpty()) {
                    assignRunner(players.get(new Random().nextInt(players.size())));
                } else {
                    runner = null;
                }
            }
        }
    }

    @EventHandler
    public void onPlayerQuit(PlayerQuitEvent e) {
        if (!eventManager.isEventActive())
            return;
        Player leaving = e.getPlayer();
        if (runner != null && leaving.equals(runner)) {
            glowRunner(runner, false);
            // The quitting player can still be listed as online during the quit event.
            List<Player> players = new ArrayList<>(Bukkit.getOnlinePlayers());
            players.remove(leaving);
            if (!players.isEmpty()) {
                assignRunner(players.get(new Random().nextInt(players.size())));
            } else {
                runner = null;
            }
        }
    }

    /**
     * Each interact event with a counted item in hand uses up one unit. At the cap, the event is
     * cancelled and the count does not grow.
     */
    @EventHandler
    public void onPlayerUse(PlayerInteractEvent e) {
        Player player = e.getPlayer();
        if (e.getItem() == null)
            return;
        Material item = e.getItem().getType();

        if (runner != null && player.equals(runner)) {
            // Forbidden items are checked before limits, so a forbidden item never adds to a
            // count.
            if (runnerForbiddenItems.contains(item.name())) {
                e.setCancelled(true);
                player.sendMessage(ChatColor.RED + "Du darfst dieses Item als Runner nicht benutzen!");
                return;
            }

            if (item == Material.ENDER_PEARL) {
                int used = pearlsUsed.getOrDefault(player.getUniqueId(), 0);
                // With a max of 32, uses 1 to 32 pass and the 33rd is cancelled.
                if (used >= maxEnderPearls) {
                    e.setCancelled(true);
                    player.sendMessage(ChatColor.RED + "Du hast dein Limit an Enderpearls erreicht!");
                } else {
                    pearlsUsed.put(player.getUniqueId(), used + 1);
                }
            } else if (item == Material.COBWEB) {
                int used = cobwebsUsed.getOrDefault(player.getUniqueId(), 0);
                if (used >= maxCobwebs) {
                    e.setCancelled(true);
                    player.sendMessage(ChatColor.RED + "Du hast dein Limit an Cobwebs erreicht!");
                } else {
                    cobwebsUsed.put(player.getUniqueId(), used + 1);
                }

            } else if (item == Material.NETHER_STAR) {
                int used = windChargesUsed.getOrDefault(player.getUniqueId(), 0);
                if (used >= maxWindCharges) {
                    e.setCancelled(true);
                    player.sendMessage(ChatColor.RED + "Du hast dein Limit an Wind Charges erreicht!");
                } else {
                    windChargesUsed.put(player.getUniqueId(), used + 1);
                }
            } else if (item == Material.ENCHANTED_GOLDEN_APPLE) {
                int used = egapplesUsed.getOrDefault(player.getUniqueId(), 0);
                if (used >= maxEGapples) {
                    e.setCancelled(true);
                    player.sendMessage(ChatColor.RED + "Du hast dein Limit an Enchanted Golden Apples erreicht!");
                } else {
                    egapplesUsed.put(player.getUniqueId(), used + 1);
                }
            }

        } else {
            // Anyone who is not the runner is treated as a hunter, including when no runner is
            // set.
            if (hunterForbiddenItems.contains(item.name())) {
                e.setCancelled(true);
                player.sendMessage(ChatColor.RED + "Du darfst dieses Item als Hunter nicht benutzen!");
            }
        }
    }

    /**
     * Eating is checked only against the forbidden lists. The golden-apple cap is counted in
     * onPlayerUse.
     */
    @EventHandler
    public void onPlayerConsume(PlayerItemConsumeEvent e) {
        Player player = e.getPlayer();
        Material item = e.getItem().getType();

        if (runner != null && player.equals(runner)) {
            if (runnerForbiddenItems.contains(item.name())) {
                e.setCancelled(true);
                player.sendMessage(ChatColor.RED + "Du darfst dieses Item als Runner nicht benutzen!");
            }
        } else {
            if (hunterForbiddenItems.contains(item.name())) {
                e.setCancelled(true);
                player.sendMessage(ChatColor.RED + "Du darfst dieses Item als Hunter nicht benutzen!");
            }
        }
    }

}
