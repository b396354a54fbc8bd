package de.jalratia.minecrafthelden.listeners;

import de.jalratia.minecrafthelden.MinecraftHelden;
import de.jalratia.minecrafthelden.utils.BanUtil;
import de.jalratia.minecrafthelden.utils.Msg;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.BanList;
import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.PlayerDeathEvent;

/**
 * Jeder Tod kostet ein Herz. Ein Duell-Tod (DuelListener, LOW) oder ein Lifesaver
 * (LifesaverListener, LOW) ist vorher markiert und kostet keins. Bei 0 Herzen scheidet der
 * Spieler aus (eliminate).
 */
public class DeathListener implements Listener {

    private final MinecraftHelden plugin;

    public DeathListener(MinecraftHelden plugin) {
        this.plugin = plugin;
    }

    @EventHandler
    public void onDeath(PlayerDeathEvent e) {
        Player victim = e.getEntity();
        UUID id = victim.getUniqueId();

        // Beide Marker werden verbraucht, damit keiner bis zum nächsten Tod stehen bleibt.
        boolean duelDeath = plugin.duels().consumeDuelDeath(id);
        boolean saved = LifesaverListener.consumeSaved(id);
        if (duelDeath || saved) return;

        // Ausgeschiedene Zuschauer haben keine Herzen mehr zu verlieren.
        if (plugin.spectatorBypass().isBypassing(id)) return;

        Player killer = victim.getKiller();
        int left = loseLife(plugin, victim, killer != null ? killer.getUniqueId() : null);

        if (killer != null && webhooksEnabled(plugin)) {
            plugin.discord().pvPKill(killer.getName(), victim.getName(), left, left == 0);
        }

        if (left > 0) {
            Msg.send(victim, "&cDu hast ein &4❤ &cverloren! Verbleibend: &f" + left);
        } else {
            eliminate(plugin, victim);
        }
    }

    /**
     * Der Spieler hat keine Herzen mehr. Ist LinkedHeart an und der Partner online und hat der
     * Spieler seine einmalige Wiederbelebung noch, bleibt er als Zuschauer auf dem Server und der
     * Partner bekommt das Revive-Menü. Sonst gilt elimination-mode: "ban" (Standard) sperrt den
     * Namen und wirft den Spieler raus, jeder andere Wert macht ihn zum Zuschauer.
     */
    public static void eliminate(MinecraftHelden plugin, Player player) {
        UUID id = player.getUniqueId();
        String name = player.getName();

        UUID partnerId = plugin.isLinkedHeartEnabled() ? plugin.linkedHearts().getPartner(id) : null;
        Player partner = partnerId != null ? Bukkit.getPlayer(partnerId) : null;
        if (partner != null && partner.isOnline() && plugin.linkedHearts().hasReviveLeft(id)) {
            plugin.spectatorBypass().startSpectateCycle(player);
            Msg.send(player, "&cDu hast keine Herzen mehr! &7Dein Partner &f" + partner.getName()
                    + " &7kann dich einmalig wiederbeleben.");
            plugin.reviveGui().open(partner, player);
        } else if (plugin.getConfig().getString("elimination-mode", "ban").toLowerCase().equals("ban")) {
            // Namens-Ban, den /helden revive und das Revive-Menü per "pardon" wieder aufheben.
            String reason = "Du hast alle Herzen verloren und bist ausgeschieden!";
            if (!BanUtil.isBanned(name)) {
                Bukkit.getBanList(BanList.Type.NAME).addBan(name, reason, (Date) null, plugin.getName());
            }
            // Erst im nächsten Tick: nicht mitten im Tod, Join oder Quit kicken.
            Bukkit.getScheduler().runTask(plugin, () -> {
                if (player.isOnline()) player.kickPlayer(Msg.color("&c" + reason));
            });
        } else {
            plugin.spectatorBypass().startSpectateCycle(player);
            Msg.send(player, "&cDu hast alle Herzen verloren und bist nun Zuschauer.");
        }

        Bukkit.broadcast(Msg.comp("&f[&6&lʜᴇʟᴅᴇɴ&f] &c" + name + " &7ist ausgeschieden!"));
    }

    /**
     * Zieht ein Herz ab (nicht unter 0) und trägt den Tod in deaths.yml ein, mit Killer auch in
     * kills.yml (das Format liest das Webpanel, siehe Index). Gibt die verbleibenden Herzen
     * zurück. QuitListener nutzt das für den Combat-Log.
     */
    static int loseLife(MinecraftHelden plugin, Player victim, UUID killerId) {
        UUID id = victim.getUniqueId();
        int left = Math.max(0, plugin.lives().getLives(id) - 1);
        plugin.lives().setLives(id, left);

        long now = System.currentTimeMillis();
        Location loc = victim.getLocation();
        String world = loc.getWorld() != null ? loc.getWorld().getName() : "";

        // deaths.yml: players.<uuid> ist eine Liste, ein Eintrag "Zeit;Killer;Welt;x;y;z" je Tod.
        File deathsFile = new File(plugin.getDataFolder(), "deaths.yml");
        YamlConfiguration deaths = YamlConfiguration.loadConfiguration(deathsFile);
        List<String> history = deaths.getStringList("players." + id);
        history.add(now + ";" + (killerId != null ? killerId : "-") + ";" + world
                + ";" + loc.getBlockX() + ";" + loc.getBlockY() + ";" + loc.getBlockZ());
        deaths.set("players." + id, history);
        save(plugin, deaths, deathsFile);

        if (killerId != null) {
            // kills.yml: "kills" ist eine Liste von Maps, timestamp in Epoch-Millisekunden.
            File killsFile = new File(plugin.getDataFolder(), "kills.yml");
            YamlConfiguration kills = YamlConfiguration.loadConfiguration(killsFile);
            List<Map<?, ?>> all = new ArrayList<>(kills.getMapList("kills"));
            Map<String, Object> kill = new LinkedHashMap<>();
            kill.put("killer", killerId.toString());
            kill.put("victim", id.toString());
            kill.put("timestamp", now);
            kill.put("world", world);
            kill.put("x", loc.getBlockX());
            kill.put("y", loc.getBlockY());
            kill.put("z", loc.getBlockZ());
            all.add(kill);
            kills.set("kills", all);
            save(plugin, kills, killsFile);
        }
        return left;
    }

    static boolean webhooksEnabled(MinecraftHelden plugin) {
        return plugin.discord() != null && plugin.getConfig().getBoolean("webhooks.enabled", false);
    }

    private static void save(MinecraftHelden plugin, YamlConfiguration cfg, File file) {
        try {
            cfg.save(file);
        } catch (IOException ex) {
            plugin.getLogger().severe("Konnte " + file.getName() + " nicht speichern: " + ex.getMessage());
        }
    }
}
