/*
 * Shows one boss bar with a fixed list of promotional titles and cycles through them with a
 * repeating scheduler task. start creates the bar unless addbossbar is false, attaches the players
 * online at that moment and starts the timer; stop cancels the timer and detaches everyone.
 * addPlayer and removePlayer do nothing unless start has created the bar.
 */
package de.jalratia.minecrafthelden;

import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.boss.BarColor;
import org.bukkit.boss.BarStyle;
import org.bukkit.boss.BossBar;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitTask;

public class HeldenBossBar {

    private final JavaPlugin plugin;
    private BossBar bossBar;
    private BukkitTask task;
    /**
     * Position of the current title; the timer advances it before each update.
     */
    private int index = 0;

    private final List<String> messages = List.of(
            ChatColor.YELLOW + "Minecraft Helden Plugin",
            ChatColor.YELLOW + "DOWNLOAD HERE: https://modrinth.com/plugin/helden-plugin",
            ChatColor.YELLOW + "DOWNLOAD COMMAND: /helden download",
            ChatColor.YELLOW + "BUY PREMIUM: https://discord.gg/95ekxaGNB3",
            ChatColor.YELLOW + "PREMIUM COMMAND: /helden premium",
            ChatColor.YELLOW + "OUR FIRST MINECRAFT CLIENT IS OUT NOW, TRY IT!",
            ChatColor.YELLOW + "DOWNLOAD MCLC-Client: https://mclc.client-downloads.example",
            ChatColor.YELLOW + "DOWNLOAD COMMAND: /mclc",
            ChatColor.YELLOW + "USEFUL COMMANDS: /pluginhub ..."
    );

    public HeldenBossBar(JavaPlugin plugin) {
        this.plugin = plugin;
    }

    public void start() {
        if (!plugin.getConfig().getBoolean("addbossbar", true)) return;

        bossBar = Bukkit.createBossBar(messages.get(0), BarColor.BLUE, BarStyle.SOLID);
        bossBar.setProgress(1.0);
        bossBar.setVisible(true);

        // Only players online at this moment are added; later joiners need addPlayer.
        Bukkit.getOnlinePlayers().forEach(bossBar::addPlayer);

        int interval = plugin.getConfig().getInt("bossbar-interval-seconds", 5);

        // The period is in ticks, 20 per second, so the default 5 seconds gives 100 ticks. With
        // zero delay the first run happens at once and moves straight to the second title.
        task = Bukkit.getScheduler().runTaskTimer(plugin, () -> {
            // The index wraps, so with nine titles the step after index 8 returns to 0.
            index = (index + 1) % messages.size();
            bossBar.setTitle(messages.get(index));
        }, 0L, interval * 20L);
    }

    /**
     * Can be called more than once; nulling both fields makes the add and remove methods no-ops
     * afterwards.
     */
    public void stop() {
        if (task != null) {
            task.cancel();
            task = null;
        }
        if (bossBar != null) {
            bossBar.removeAll();
            bossBar = null;
        }
    }

    public void addPlayer(Player player) {
        if (bossBar != null) {
            bossBar.addPlayer(player);
        }
    }

    public void removePlayer(Player player) {
        if (bossBar != null) {
            bossBar.removePlayer(player);
        }
    }
}
