// Stand-in server behind the Paper API stand-in (plain, for tests and the console start), not a real server.
package standin;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.ChatColor;
import org.bukkit.boss.BarColor;
import org.bukkit.boss.BarStyle;
import org.bukkit.boss.BossBar;
import org.bukkit.entity.Player;

/** A boss bar; a player added to it is sent "(bossbar) title". */
public class StandInBossBar implements BossBar {
    private String title;
    private BarColor color;
    private BarStyle style;
    private double progress = 1.0;
    private boolean visible = true;
    private final List<Player> players = new ArrayList<>();

    StandInBossBar(String title, BarColor color, BarStyle style) {
        this.title = title;
        this.color = color;
        this.style = style;
    }

    @Override public String getTitle() { return title; }
    @Override public void setTitle(String title) { this.title = title; }

    @Override
    public void setProgress(double progress) {
        if (progress < 0 || progress > 1) throw new IllegalArgumentException("Progress must be between 0.0 and 1.0 (" + progress + ")");
        this.progress = progress;
    }

    @Override
    public synchronized void addPlayer(Player player) {
        if (players.contains(player)) return;
        players.add(player);
        // Only joining sends the title; later setTitle or setVisible calls reach no player,
        // whereas Bukkit updates the shown bar at once.
        if (player instanceof StandInPlayer p) p.record("bossbar", ChatColor.stripColor(title == null ? "" : title));
    }

    @Override public synchronized void removePlayer(Player player) { players.remove(player); }
    @Override public synchronized void removeAll() { players.clear(); }
    @Override public synchronized List<Player> getPlayers() { return new ArrayList<>(players); }
    @Override public void setVisible(boolean visible) { this.visible = visible; }
}
