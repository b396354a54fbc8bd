package de.jalratia.minecrafthelden.listeners;

import de.jalratia.minecrafthelden.MinecraftHelden;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.server.PluginDisableEvent;

/**
 * Bukkit-Seite der Dummys. Treffer auf einen Dummy kommen über FancyNpcListener, den Join des
 * Besitzers regelt DummyJoinListener. Hier: wird FancyNpcs deaktiviert, verschwinden seine NPCs,
 * also auch alle Dummys.
 */
public class DummyListener implements Listener {

    private final MinecraftHelden plugin;

    public DummyListener(MinecraftHelden plugin) {
        this.plugin = plugin;
    }

    @EventHandler
    public void onPluginDisable(PluginDisableEvent e) {
        if (!e.getPlugin().getName().equals("FancyNpcs")) return;
        plugin.dummies().despawnAll();
    }
}
