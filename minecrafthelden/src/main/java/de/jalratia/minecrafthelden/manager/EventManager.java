/*
 * Keeps a single flag for whether an event is running. Starting an event sets the flag, announces
 * it and clears combat for every player tracked in the combat map, while ending only resets and
 * announces.
 */
package de.jalratia.minecrafthelden.manager;

import de.jalratia.minecrafthelden.MinecraftHelden;

import java.util.ArrayList;

import org.bukkit.Bukkit;

public class EventManager {
    private final MinecraftHelden plugin;
    private boolean eventActive;

    public EventManager(MinecraftHelden plugin) {
        this.plugin = plugin;
        this.eventActive = false;
    }

    public boolean isEventActive() { return eventActive; }

    public void startEvent() {
        eventActive = true;
        Bukkit.getServer().broadcastMessage("§6Ein Event wurde gestartet! PvP/Combat ist währenddessen deaktiviert.");
        // The keys are copied into a new list first, so the loop does not walk the live key set
        // while clearCombat runs on each UUID.
        new ArrayList<>(plugin.combat().getCombatUntilMap().keySet()).forEach(uuid -> plugin.combat().clearCombat(uuid, true));
    }

    public void endEvent() {
        eventActive = false;
        Bukkit.getServer().broadcastMessage("§6Das Event wurde beendet! PvP/Combat ist wieder normal.");
    }
}
