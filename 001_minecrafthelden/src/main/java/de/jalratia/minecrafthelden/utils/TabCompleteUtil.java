package de.jalratia.minecrafthelden.utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * Builds tab suggestions for the helden, combat and duel commands. args holds the words after the
 * command name, and the last one is the partial word being typed.
 */
public class TabCompleteUtil {

    // =====================================================
    // Öffentliche Aufrufe
    // =====================================================

    public static List<String> completeHelden(CommandSender sender, Command cmd, String alias, String[] args) {
        if (args.length == 1) {
            return filter(args[0], Arrays.asList("addlive", "removelive", "setlives", "checklives", "revive", "linkedheart", "nametags"));
        }

        // Subcommands are matched case-insensitively. args is non-empty here because the length-1
        // case has already returned.
        String sub = args[0].toLowerCase(Locale.ROOT);

        if (sub.equals("nametags")) {
            if (args.length == 2) return filter(args[1], Arrays.asList("on", "off"));
            return Collections.emptyList();
        }

        // The second word is a player name. Only addlive, removelive and setlives get a third
        // word, the amount 1 to 3. Anything else falls through to the empty list.
        if (sub.equals("addlive") || sub.equals("removelive") || sub.equals("setlives") || sub.equals("checklives") || sub.equals("revive")) {
            if (args.length == 2) return filter(args[1], onlinePlayers());
            if ((sub.equals("addlive") || sub.equals("removelive") || sub.equals("setlives")) && args.length == 3) {
                return filter(args[2], ONE_TO_THREE);
            }
        }

        if (sub.equals("linkedheart")) {
            if (args.length == 2) return filter(args[1], Arrays.asList("start", "check", "auto"));

            // start completes two players, in the third and fourth words. check completes only
            // one, and auto completes nothing.
            if (args.length == 3 && (args[1].equalsIgnoreCase("start") || args[1].equalsIgnoreCase("check"))) {
                return filter(args[2], onlinePlayers());
            }
            if (args.length == 4 && args[1].equalsIgnoreCase("start")) {
                return filter(args[3], onlinePlayers());
            }
        }

        return Collections.emptyList();
    }

    public static List<String> completeCombat(String[] args) {
        if (args.length == 1) return filter(args[0], Arrays.asList("pvpon", "pvpoff"));
        return Collections.emptyList();
    }

    public static List<String> completeDuel(CommandSender sender, Command cmd, String alias, String[] args, boolean hasPendingRequest) {
        if (args.length == 1) {
            // With a pending request, the first word offers accept or cancel instead of names, and
            // no second word is completed.
            if (hasPendingRequest) {
                return filter(args[0], Arrays.asList("accept", "cancel"));
            }
            return filter(args[0], new ArrayList<>(onlinePlayers()));
        }
        if (args.length == 2 && !hasPendingRequest) {
            return filter(args[1], new ArrayList<>(onlinePlayers()));
        }
        return Collections.emptyList();
    }

    // =====================================================
    // Helper
    // =====================================================

    public static List<String> filter(String input, List<String> options) {
        // Case-insensitive prefix match that keeps the order of options. An empty input returns
        // every option.
        String q = input.toLowerCase(Locale.ROOT);
        return options.stream()
                .filter(s -> s.toLowerCase(Locale.ROOT).startsWith(q))
                .collect(Collectors.toList());
    }

    private static List<String> onlinePlayers() {
        List<String> list = new ArrayList<>();
        for (Player p : Bukkit.getOnlinePlayers()) list.add(p.getName());
        return list;
    }

    private static final List<String> ONE_TO_THREE = Arrays.asList("1", "2", "3");
}
