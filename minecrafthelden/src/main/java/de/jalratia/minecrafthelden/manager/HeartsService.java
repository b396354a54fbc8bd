/*
 * Runs a repeating task that, for each online player, skips those in combat, clears the display
 * for spectator-bypass players, and otherwise builds either a hearts bar or, at zero lives, a line
 * naming the linked partner. That text goes to show, which sends it as an action bar every run. In
 * title mode, show keeps the last text per player in lastShown and sends only when it changes.
 * forget and stopTicker empty that cache, so the next run sends the title again.
 */
package de.jalratia.minecrafthelden.manager;

import de.jalratia.minecrafthelden.MinecraftHelden;
import de.jalratia.minecrafthelden.utils.Msg;
import de.jalratia.minecrafthelden.utils.TextureGlyphs;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.title.Title;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitTask;

/**
 * Zeigt die Herzen als ActionBar oder Title an (konfigurierbar in der config.yml).
 * Während eines Kampfes wird nichts angezeigt.
 */
public class HeartsService {

    private final MinecraftHelden plugin;
    private BukkitTask task;
    /**
     * Only filled in title mode; a missing entry means the next run sends the title even if its
     * text is unchanged.
     */
    private final Map<UUID, String> lastShown = new HashMap<>();

    public HeartsService(MinecraftHelden plugin) {
        this.plugin = plugin;
    }

    public void startTicker() {
        // Cancels any earlier timer first, so calling startTicker twice never leaves two tasks
        // running.
        stopTicker();
        // Read once per start; a changed config value only takes effect after startTicker runs
        // again.
        boolean useTitle = plugin.getConfig().getBoolean("hearts-in-combat", false);

        // First run after 20 ticks, then every 20 ticks in title mode or every 40 in action bar
        // mode.
        task = Bukkit.getScheduler().runTaskTimer(plugin, () -> {
            for (Player p : Bukkit.getOnlinePlayers()) {
                UUID id = p.getUniqueId();

                // Solange Kampf aktiv → nichts anzeigen
                if (plugin.combat() != null && plugin.combat().isInCombat(id)) continue;

                // Spectator-Bypass -> keine Leiste/kein Title
                if (plugin.spectatorBypass().isBypassing(id)) {
                    clear(p, useTitle);
                    continue;
                }

                int lives = plugin.lives().getLives(id);
                String content;
                // Zero or negative lives switch from the hearts bar to the partner line.
                if (lives > 0) {
                    content = TextureGlyphs.heartsBar(lives);
                } else {
                    UUID partnerId = plugin.linkedHearts().getPartner(id);
                    if (partnerId != null) {
                        OfflinePlayer offlinePartner = Bukkit.getOfflinePlayer(partnerId);
                        // Uses "Partner" when the server has no stored name for the partner's
                        // UUID.
                        String partnerName = (offlinePartner != null && offlinePartner.getName() != null) ? offlinePartner.getName() : "Partner";
                        content = "&6" + TextureGlyphs.linkedIcon() + " &7| &7&l" + partnerName;
                    } else {
                        content = "&6" + TextureGlyphs.linkedIcon() + " &7| &7&lNicht Aktiv";
                    }
                }

                show(p, id, lives, content, useTitle);
            }
        }, 20L, useTitle ? 20L : 40L);
    }

    private void show(Player p, UUID id, int lives, String content, boolean useTitle) {
        if (!useTitle) {
            // ActionBar
            // The heart bar is sent as plain text. The zero-lives text holds & color codes, so it goes
            // through Msg.comp.
            Component comp = lives > 0 ? Component.text(content) : Msg.comp(content);
            p.sendActionBar(comp);
            return;
        }

        // Title Mode
        String last = lastShown.get(id);
        // With no cached entry, last is null and equals returns false, so the title is sent.
        if (content.equals(last)) return;

        Component comp = lives > 0 ? Component.text(content) : Msg.comp(content);
        // Zero fade times and a one-day stay keep the title up until it is replaced or cleared.
        p.showTitle(Title.title(
                comp, Component.empty(),
                Title.Times.times(Duration.ZERO, Duration.ofDays(1), Duration.ZERO)
        ));
        lastShown.put(id, content);
    }

    private void clear(Player p, boolean useTitle) {
        if (useTitle) {
            p.clearTitle();
            lastShown.remove(p.getUniqueId());
        } else {
            p.sendActionBar(Component.empty());
        }
    }

    /** Beim Logout: der Client vergisst den Title, also beim nächsten Join wieder senden. */
    public void forget(UUID id) {
        lastShown.remove(id);
    }

    public void stopTicker() {
        if (task != null) { task.cancel(); task = null; }
        lastShown.clear();
    }
}
