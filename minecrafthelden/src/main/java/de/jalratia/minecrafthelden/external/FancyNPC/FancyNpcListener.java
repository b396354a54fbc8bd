/*
 * Sends left-clicks on FancyNpcs NPCs to the plugin's dummy handler and cancels the interaction.
 * Other triggers pass through untouched. Any throwable from the handler is swallowed.
 */
package de.jalratia.minecrafthelden.external.FancyNPC;

import de.oliver.fancynpcs.api.actions.ActionTrigger;
import de.oliver.fancynpcs.api.events.NpcInteractEvent;
import de.jalratia.minecrafthelden.MinecraftHelden;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;

public class FancyNpcListener implements Listener {

    private final MinecraftHelden plugin;

    public FancyNpcListener(MinecraftHelden plugin) {
        this.plugin = plugin;
    }

    /**
     * Bukkit calls this only after the listener is registered with the plugin manager.
     */
    @EventHandler
    public void onNpcInteract(NpcInteractEvent e) {
        // Nur Linksklick
        if (e.getInteractionType() != ActionTrigger.LEFT_CLICK) return;

        // Der Spieler, der geklickt hat
        Player damager = e.getPlayer();
        // Without a player, nothing is cancelled or forwarded.
        if (damager == null) return;

        // Interaktion abbrechen
        e.setCancelled(true);

        // Unsere Dummy-Logik auslösen
        try { plugin.dummies().onNpcLeftClick(e.getNpc(), damager); } catch (Throwable ignored) {}
    }
}
