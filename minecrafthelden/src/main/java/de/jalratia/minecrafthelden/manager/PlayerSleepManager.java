package de.jalratia.minecrafthelden.manager;

import org.bukkit.Bukkit;
import org.bukkit.GameRule;
import org.bukkit.World;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.java.JavaPlugin;

public class PlayerSleepManager implements Listener {

    private final JavaPlugin plugin;

    public PlayerSleepManager(JavaPlugin plugin) {
        this.plugin = plugin;
        applySleepRule();
        Bukkit.getPluginManager().registerEvents(this, plugin);
    }

    // "amount" depends on the players online, so the rule is applied again on join and quit.
    @EventHandler
    public void onJoin(PlayerJoinEvent e) {
        applySleepRule();
    }

    // A quitting player is still listed as online during the event, so the rule waits one tick.
    @EventHandler
    public void onQuit(PlayerQuitEvent e) {
        Bukkit.getScheduler().runTask(plugin, this::applySleepRule);
    }

    public void applySleepRule() {
        // When disabled, the game rule is left as it is in every world.
        if (!plugin.getConfig().getBoolean("playersleep.enabled", false)) return;

        String mode = plugin.getConfig().getString("playersleep.mode", "percentage");
        int value = plugin.getConfig().getInt("playersleep.value", 50);

        for (World world : Bukkit.getWorlds()) {
            int percentage;

            if (mode.equalsIgnoreCase("amount")) {
                // absolute Zahl → Prozentsatz berechnen
                int online = Bukkit.getOnlinePlayers().size();
                // For example, a value of 3 with 2 players online gives 100.
                if (online <= value) {
                    percentage = 100; // nicht mehr Spieler online als gefordert → alle müssen schlafen
                } else {
                    // Rounds up. For example, 3 of 8 online gives ceil(37.5) = 38.
                    percentage = (int) Math.ceil(value * 100.0 / online);
                }
            } else {
                // direkt Prozent angeben
                percentage = Math.max(1, Math.min(100, value));
            }

            world.setGameRule(GameRule.PLAYERS_SLEEPING_PERCENTAGE, percentage);
        }

        plugin.getLogger().info("[PlayerSleep] Sleep percentage gesetzt.");
    }
}
