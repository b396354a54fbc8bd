package de.jalratia.minecrafthelden.events;

import de.jalratia.minecrafthelden.MinecraftHelden;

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
  private boolean active;

  private Player runner;

  // Persistent configs
  private int duration;
  private final int maxEnderPearls;
  private final int maxCobwebs;
  private final int maxWindCharges;
  private final int maxEGapples;
  private final List<String> runnerForbiddenItems;
  private final List<String> hunterForbiddenItems;

  private BukkitRunnable timerTask;
  private int timeLeft;

  // Tracking per-runner quotas (reset on runner change)
  private final Map<UUID, Integer> pearlsUsed = new HashMap<>();
  private final Map<UUID, Integer> cobwebsUsed = new HashMap<>();
  private final Map<UUID, Integer> windChargesUsed = new HashMap<>();
  private final Map<UUID, Integer> egapplesUsed = new HashMap<>();

  public HuntingEvent(MinecraftHelden plugin) {
    this.plugin = plugin;

    // Read in seconds, because the timer below counts down once every 20 ticks. The default of 15
    // * 60 gives 900 s. It is the time per runner, since each new runner restarts the timer.
    this.duration = plugin.getConfig().getInt("hunting-event.duration", 15 * 60);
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

    // Listeners are registered even when events-enabled is false; only the command depends on that
    // flag.
    Bukkit.getPluginManager().registerEvents(this, plugin);

    // Command executor and tab completer are only registered if events-enabled is true
    if (plugin.getConfig().getBoolean("events-enabled", false)) {
            // getCommand returns null if "huntingevent" is not declared in plugin.yml.
      plugin.getCommand("huntingevent").setExecutor(this);
      plugin.getCommand("huntingevent").setTabCompleter(this);
    }

  }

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
      case "start" -> startHuntingEvent();
      case "stop" -> stopHuntingEvent();
      default -> sender.sendMessage(ChatColor.RED + "Ungültiger Subcommand!");
    }
    return true;
  }

  @Override
  public List<String> onTabComplete(CommandSender sender, Command command, String alias,
      String[] args) {
    if (args.length == 1) {
      return Arrays.asList("start", "stop");
    }
    return Collections.emptyList();
  }

    // ===== Event Handling =====
  private void startHuntingEvent() {
        // The hunt keeps its own running flag, so PvP stays on while it runs.
    if (active) {
      Bukkit.getServer()
          .broadcastMessage(ChatColor.RED + "Das Event läuft bereits!");
      return;
    }
        // The event is marked active only after players are checked. With nobody online it does
        // not start, since there would be no runner and no timer.

    // pick random runner
    List<Player> players = new ArrayList<>(Bukkit.getOnlinePlayers());
    if (players.isEmpty())
      return;
    active = true;
    // assignRunner already starts the timer. The second start is harmless because startTimer
    // cancels any running task first.
    assignRunner(players.get(new Random().nextInt(players.size())));
    startTimer();
  }

  private void stopHuntingEvent() {
    if (!active) {
      Bukkit.getServer()
          .broadcastMessage(ChatColor.RED + "Kein Event aktiv!");
      return;
    }
    endHuntingEvent();
  }

  /**
   * Whoever is runner at this moment is announced as winner. The configured console command gets
   * %hunting_winner% replaced with that name, and an empty setting runs no command.
     * The timer is cancelled first so no further tick can run this method again. The runner is
     * read for the win message before being cleared.
   */
  private void endHuntingEvent() {
    cancelTimer();
    glowRunner(runner, false);
    active = false;
    if (runner != null) {
      Bukkit.getServer().broadcastMessage(
          ChatColor.GOLD + runner.getName() + " hat das Hunting Event gewonnen!");
      String command =
          plugin.getConfig().getString("hunting-event.winner-command", "").replace("%hunting_winner%",
              runner.getName());
      if (!command.isEmpty()) {
        Bukkit.dispatchCommand(Bukkit.getConsoleSender(), command);
      }
    }

    // Quota maps hold entries from every runner of this event, so they are cleared here for the
    // next event to start fresh.
    runner = null;
    pearlsUsed.clear();
    cobwebsUsed.clear();
    windChargesUsed.clear();
    egapplesUsed.clear();
  }

  private void startTimer() {
    // Cancel first so that at most one countdown task ever runs.
    cancelTimer();
    timeLeft = duration;
    timerTask = new BukkitRunnable() {
      @Override
      public void run() {
        // Stops quietly if the event was ended elsewhere, for example by /huntingevent stop.
        if (!active) {
          cancel();
          return;
        }
                // The check comes before the decrement. With a duration of 900, the event ends on
                // the 901st tick, about 901 seconds after the timer starts.
        if (timeLeft <= 0) {
          endHuntingEvent();
          cancel();
        } else {
          timeLeft--;
        }
      }
    };
    // The first run is after 1 s, then one run per second. With duration 900, timeLeft hits 0
    // after the 900th run, and the 901st run ends the event.
    timerTask.runTaskTimer(plugin, 20L, 20L);
  }

  private void cancelTimer() {
    if (timerTask != null) {
      timerTask.cancel();
      timerTask = null;
    }
  }

  /**
   * Starts the new runner's quotas at 0, keyed by UUID, and hands out exactly the quota count of
   * each item. A quota of 0 or less hands out nothing.
     * Counters restart at 0 for every new runner. Counts kept for former runners stay in the maps
     * but are no longer checked.
   */
  private void assignRunner(Player player) {
    runner = player;
    glowRunner(player, true);

    // reset trackers
    pearlsUsed.put(player.getUniqueId(), 0);
    cobwebsUsed.put(player.getUniqueId(), 0);
    windChargesUsed.put(player.getUniqueId(), 0);
    egapplesUsed.put(player.getUniqueId(), 0);

    // give initial quotas
        // Items that do not fit are returned by addItem and not given out here.
    if (maxEnderPearls > 0)
      player.getInventory().addItem(new ItemStack(Material.ENDER_PEARL, maxEnderPearls));
    if (maxCobwebs > 0)
      player.getInventory().addItem(new ItemStack(Material.COBWEB, maxCobwebs));
    if (maxWindCharges > 0)
      player.getInventory().addItem(new ItemStack(Material.WIND_CHARGE, maxWindCharges));
    if (maxEGapples > 0)
      player.getInventory().addItem(new ItemStack(Material.ENCHANTED_GOLDEN_APPLE, maxEGapples));

    Bukkit.getServer()
        .broadcastMessage(ChatColor.GREEN + runner.getName() + " ist jetzt der neue Runner!");
        // Every runner change restarts the full countdown, so winning means holding the role for
        // the whole duration.
    startTimer();
  }

  private void glowRunner(Player player, boolean glow) {
    if (player != null)
      player.setGlowing(glow);
  }

    /**
     * A death with a killer passes the role to the killer. Any other death passes it to a random
     * other online player. If no one else is online, the runner becomes null and the timer ends
     * the event without a winner.
     */
  @EventHandler
  public void onPlayerDeath(PlayerDeathEvent e) {
    if (!active) return;

    Player dead = e.getEntity();
    Player killer = dead.getKiller();

    if (runner != null && dead.equals(runner)) {
      // Runner dead → new runner
      glowRunner(runner, false);
      if (killer != null) {
        assignRunner(killer);
      } else {
        List<Player> players = new ArrayList<>(Bukkit.getOnlinePlayers());
        // The dead player is still online, so remove them to avoid picking them again.
        players.remove(dead);
        if (!players.isEmpty()) {
          assignRunner(players.get(new Random().nextInt(players.size())));
        } else {
          // With nobody left, the event keeps running without a runner. When time runs out, no
          // winner is announced.
          runner = null;
        }
      }
      return;
    }
  }


  @EventHandler
  public void onPlayerQuit(PlayerQuitEvent e) {
    if (!active)
      return;
    Player leaving = e.getPlayer();
    if (runner != null && leaving.equals(runner)) {
      glowRunner(runner, false);
      List<Player> players = new ArrayList<>(Bukkit.getOnlinePlayers());
      // During PlayerQuitEvent the leaving player still appears in the online list.
      players.remove(leaving);
      if (!players.isEmpty()) {
        assignRunner(players.get(new Random().nextInt(players.size())));
      } else {
        runner = null;
      }
    }
  }

  /**
   * Outside an event nothing is checked. While an event runs without a runner, every player falls
   * into the hunter branch below.
     * Each right click with a counted item in hand uses up one unit. At the cap, the event is
     * cancelled and the count does not grow.
   */
  @EventHandler
  public void onPlayerUse(PlayerInteractEvent e) {
    Player player = e.getPlayer();
    if (!active || e.getItem() == null)
      return;
    Material item = e.getItem().getType();

    // Runner restrictions
    if (runner != null && player.equals(runner)) {
      // forbidden?
            // Forbidden items are checked before limits, so a forbidden item never adds to a
            // count.
      if (runnerForbiddenItems.contains(item.name())) {
        e.setCancelled(true);
        player.sendMessage(ChatColor.RED + "Du darfst dieses Item als Runner nicht benutzen!");
        return;
      }
      // quota checks
      if (!e.getAction().isRightClick())
        return;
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
      } else if (item == Material.WIND_CHARGE) {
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
      // Hunter forbidden?
      if (hunterForbiddenItems.contains(item.name())) {
        e.setCancelled(true);
        player.sendMessage(ChatColor.RED + "Du darfst dieses Item als Hunter nicht benutzen!");
      }
    }
  }

  /**
   * Applies only the forbidden lists, and only while an event runs. Quotas are counted in
   * onPlayerUse, not on consumption.
   */
  @EventHandler
  public void onPlayerConsume(PlayerItemConsumeEvent e) {
    if (!active)
      return;
    Player player = e.getPlayer();
    Material item = e.getItem().getType();
    // same forbidden logic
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
