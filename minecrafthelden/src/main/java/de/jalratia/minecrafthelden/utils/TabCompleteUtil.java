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
  // Helper
  // =====================================================

  /** Gemeinsame Filter-Helfer */
  public static List<String> filter(String input, List<String> options) {
    // Case-insensitive prefix match using the root locale, so results don't depend on the server
    // language; an empty input keeps every option. Input must not be null.
    final String q = input.toLowerCase(Locale.ROOT);
    return options.stream()
        .filter(option -> option.toLowerCase(Locale.ROOT).startsWith(q))
        .collect(Collectors.toList());
  }

  /** Erzeuge die volle Liste der aktuell online-Spieler */
  private static List<String> onlinePlayers() {
    // Built fresh on each call, so callers always filter the current online players.
    List<String> list = new ArrayList<>();
    for (Player p : Bukkit.getOnlinePlayers()) {
      list.add(p.getName());
    }
    return list;
  }

  // =====================================================
  // Öffentliche Aufrufe
  // =====================================================

  /** /helden Completion */
  public static List<String> completeHelden(
      CommandSender sender, Command cmd, String alias, String[] args) {
    if (args.length == 1) {
      return filter(
          args[0],
          Arrays.asList(
              "addlive",
              "removelive",
              "setlives",
              "checklives",
              "revive",
              "linkedheart",
              "nametags"));
    } else {
      // Subcommands are matched case-insensitively. args is non-empty here because the length-1
      // case has already returned.
      String sub = args[0].toLowerCase(Locale.ROOT);

      // 1) /helden nametags [on|off]
      if (sub.equals("nametags")) {
        if (args.length == 2) {
          return filter(args[1], Arrays.asList("on", "off"));
        } else {
          return Collections.emptyList();
        }
      }

      // The second word is a player name. Only addlive, removelive and setlives get a third
      // word, the amount 1 to 3. Anything else falls through to the empty list.
      // 2) /helden addlive|removelive|setlives|checklives|revive  Spieler
      if ((sub.equals("addlive")
              || sub.equals("removelive")
              || sub.equals("setlives")
              || sub.equals("checklives")
              || sub.equals("revive"))
          && args.length == 2) {
        return filter(args[1], onlinePlayers());
      }

      // 3) /helden addlive|removelive|setlives  <Spieler>  [1–3]
      if ((sub.equals("addlive") || sub.equals("removelive") || sub.equals("setlives"))
          && args.length == 3) {
        // ONE_TO_THREE is declared further down, but as a static field it is set at class load,
        // before any call reaches this line.
        return filter(args[2], ONE_TO_THREE);
      }

      // 4) /helden linkedheart …
      if (sub.equals("linkedheart")) {
        // 4a) /helden linkedheart [start|check|auto]
        if (args.length == 2) {
          return filter(args[1], Arrays.asList("start", "check", "auto"));
        }
        // start completes two players, in the third and fourth words. check completes only
        // one, and auto completes nothing.
        // 4b) /helden linkedheart (start|check) <Spieler>
        if (args.length == 3
            && (args[1].equalsIgnoreCase("start") || args[1].equalsIgnoreCase("check"))) {
          return filter(args[2], onlinePlayers());
        }
        // 4c) /helden linkedheart start <Spieler> <Spieler>
        if (args.length == 4 && args[1].equalsIgnoreCase("start")) {
          return filter(args[3], onlinePlayers());
        }
      }

      return Collections.emptyList();
    }
  }

  /** /combat Completion */
  public static List<String> completeCombat(String[] args) {
    if (args.length == 1) {
      return filter(args[0], Arrays.asList("pvpon", "pvpoff"));
    }
    return Collections.emptyList();
  }

  /** /duel Completion */
  public static List<String> completeDuel(
      CommandSender sender, Command cmd, String alias, String[] args, boolean hasPendingRequest) {
    if (args.length == 1) {
      // While a request is pending, only accept or cancel is offered, and the second argument gets
      // no suggestions.
      if (hasPendingRequest) {
        return filter(args[0], Arrays.asList("accept", "cancel"));
      } else {
        return filter(args[0], new ArrayList<>(onlinePlayers()));
      }
    } else if (args.length == 2 && !hasPendingRequest) {
      return filter(args[1], new ArrayList<>(onlinePlayers()));
    }
    return Collections.emptyList();
  }

  /** Hilfsliste Zahlen 1–3 */
  private static final List<String> ONE_TO_THREE = Arrays.asList("1", "2", "3");
}
