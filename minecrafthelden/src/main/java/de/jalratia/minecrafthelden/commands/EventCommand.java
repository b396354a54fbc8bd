/*
 * Handles /event start|stop by checking, in order, the events-enabled flag (off when missing), the
 * helden.admin permission and that exactly one argument was given, then starting or ending the
 * event mode through EventManager. A start is refused while an event is already active, and a stop
 * is refused while none is. Tab completion suggests start and stop for the first argument only.
 */
package de.jalratia.minecrafthelden.commands;

import de.jalratia.minecrafthelden.MinecraftHelden;
import de.jalratia.minecrafthelden.manager.EventManager;
import de.jalratia.minecrafthelden.utils.Msg;
import de.jalratia.minecrafthelden.utils.TabCompleteUtil;

import java.util.Collections;
import java.util.List;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;

/**
 * /event start|stop schaltet den allgemeinen Event-Modus (PvP/Combat aus). Das Hunting Event hat
 * seinen eigenen Befehl /huntingevent.
 */
public class EventCommand implements CommandExecutor, TabCompleter {

    private final MinecraftHelden plugin;

    public EventCommand(MinecraftHelden plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Feature-Flag, ohne Eintrag aus (wie beim Hunting Event)
        if (!plugin.getConfig().getBoolean("events-enabled", false)) {
            Msg.send(sender, "&cEvents sind deaktiviert.");
            return true;
        }
        // The flag is checked before the permission, so while events are disabled even admins only
        // get the disabled message.
        if (!sender.hasPermission("helden.admin")) {
            Msg.send(sender, "&cDafür hast du keine Rechte.");
            return true;
        }
        if (args.length != 1) {
            Msg.send(sender, "&eNutze: /event <start|stop>");
            return true;
        }

        EventManager events = plugin.getEventManager();
        // Lowercasing makes the argument case-insensitive, so both "START" and "start" start the
        // event.
        switch (args[0].toLowerCase()) {
            case "start" -> {
                if (events.isEventActive()) {
                    Msg.send(sender, "&cDas Event läuft bereits!");
                } else {
                    events.startEvent();
                }
            }
            case "stop" -> {
                if (!events.isEventActive()) {
                    Msg.send(sender, "&cKein Event aktiv!");
                } else {
                    events.endEvent();
                }
            }
            default -> Msg.send(sender, "&eNutze: /event <start|stop>");
        }
        // Every path returns true, so Bukkit never adds its own usage text; the usage hint is sent
        // by hand instead.
        return true;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        // Later arguments get an empty list rather than null, so Bukkit does not fall back to
        // suggesting player names.
        if (args.length == 1) {
            return TabCompleteUtil.filter(args[0], List.of("start", "stop"));
        }
        return Collections.emptyList();
    }
}
