package de.jalratia.minecrafthelden.listeners;

import de.jalratia.minecrafthelden.MinecraftHelden;
import de.jalratia.minecrafthelden.manager.DummyManager;
import de.jalratia.minecrafthelden.utils.Msg;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;

/**
 * Rechnet beim Join den Combat-Log-Dummy des Spielers ab: der Dummy verschwindet; wurde er getötet,
 * erfährt es der Spieler, und bei 0 Leben wird er ausgeschieden (außer eine Wiederbelebung hat das
 * per clearPendingRevive aufgehoben).
 */
public class DummyJoinListener implements Listener {

    private final MinecraftHelden plugin;

    public DummyJoinListener(MinecraftHelden plugin) {
        this.plugin = plugin;
    }

    @EventHandler
    public void onJoin(PlayerJoinEvent e) {
        Player p = e.getPlayer();
        plugin.dummies().despawnDummy(p.getUniqueId());

        DummyManager.DummyKill kill = plugin.dummies().takePendingKill(p.getUniqueId());
        if (kill == null) return;

        Msg.send(p, "&cDein Dummy wurde von &f" + kill.killer() + " &cgetötet! Du hast ein ❤ verloren.");
        if (kill.livesLeft() <= 0) {
            DeathListener.eliminate(plugin, p);
        }
    }
}
