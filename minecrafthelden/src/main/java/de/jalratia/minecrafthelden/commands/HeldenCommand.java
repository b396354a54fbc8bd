/*
 * Handles the /helden admin command. onCommand lowercases the first argument and switches on it,
 * and each branch checks its own argument count and values, replies through Msg and returns true,
 * so Bukkit never prints its own usage text. Life counts go through plugin.lives() and partner
 * links through plugin.linkedHearts(). The daily-playtime and item-giving branches are passed to
 * handlePlaytimeCommand and handleGiveItem after permission and premium checks, and their
 * successful changes are also reported through adminLog when a Discord bridge exists.
 * onTabComplete suggests subcommands and values filtered by the typed prefix, and otherwise defers
 * to TabCompleteUtil.
 */
package de.jalratia.minecrafthelden.commands;

import de.jalratia.minecrafthelden.Boot;
import de.jalratia.minecrafthelden.MinecraftHelden;
import de.jalratia.minecrafthelden.items.BackpackItem;
import de.jalratia.minecrafthelden.items.GrablingHook;
import de.jalratia.minecrafthelden.utils.Msg;
import de.jalratia.minecrafthelden.utils.TabCompleteUtil;
import de.jalratia.minecrafthelden.utils.TextureGlyphs;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.ThreadLocalRandom;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.OfflinePlayer;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

/**
 * Registered as both executor and tab completer. It holds nothing but the plugin reference, so
 * every call reads current config values and services.
 */
public class HeldenCommand implements CommandExecutor, TabCompleter {

    private final MinecraftHelden plugin;
    public HeldenCommand(MinecraftHelden plugin) { this.plugin = plugin; }

    // --- Admin-Audit → Discord (optional; falls registriert) ---
    private void adminLog(org.bukkit.command.CommandSender actor, String usedCmd, String details) {
        // Every exception is swallowed, so a failing Discord bridge never aborts a command whose
        // change has already been applied. A null actor is labelled as the console, and null
        // details are sent as an empty string.
        try {
            if (plugin.discord() == null) return;
            String actorName = (actor != null) ? actor.getName() : "Konsole";
            plugin.discord().adminCommand(actorName, usedCmd, details == null ? "" : details);
        } catch (Throwable ignored) {}
    }

    @Override
    @SuppressWarnings("deprecation")
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // A bare /helden only prints the list of subcommands.
        if (args.length == 0) {
            Msg.send(sender, "&cNutze: /helden <addlive|removelive|setlives|checklives|resetall|revive|linkedheart|nametags|countdown|reload|playtime|giveitem|premium|download>");
            return true;
        }

        // Subcommand matching ignores case because of toLowerCase. Aliases share one case label:
        // checklives/check, premium/download and giveitem/give.
        switch (args[0].toLowerCase()) {

            case "addlive" -> {
                if (args.length != 3) {
                    Msg.send(sender, "&c/helden addlive <Spieler> <Anzahl>");
                    return true;
                }
                // Bukkit.getPlayer only finds online players, so offline targets are rejected
                // here, unlike revive and linkedheart check, which accept anyone who has joined
                // before.
                Player addT = Bukkit.getPlayer(args[1]);
                if (addT == null) {
                    Msg.send(sender, "&cSpieler nicht gefunden!");
                    return true;
                }
                int addAmount;
                try {
                    addAmount = Integer.parseInt(args[2]);
                } catch (NumberFormatException ex) {
                    Msg.send(sender, "&cUngültige Zahl!");
                    return true;
                }
                // The parsed amount is added as is; for example, 3 stored lives plus an argument
                // of 2 stores 5.
                int currentAdd = plugin.lives().getLives(addT.getUniqueId());
                plugin.lives().setLives(addT.getUniqueId(), currentAdd + addAmount);
                Msg.send(sender, "&a" + addT.getName() + " hat " + addAmount + " Herzen erhalten.");
                return true;
            }

            case "removelive" -> {
                if (args.length != 3) {
                    Msg.send(sender, "&c/helden removelive <Spieler> <Anzahl>");
                    return true;
                }
                Player remT = Bukkit.getPlayer(args[1]);
                if (remT == null) {
                    Msg.send(sender, "&cSpieler nicht gefunden!");
                    return true;
                }
                int remAmount;
                try {
                    remAmount = Integer.parseInt(args[2]);
                } catch (NumberFormatException ex) {
                    Msg.send(sender, "&cUngültige Zahl!");
                    return true;
                }
                int currentRem = plugin.lives().getLives(remT.getUniqueId());
                // Clamped at zero: 2 lives minus 5 stores 0, while the reply still reports the
                // requested 5.
                int setRem = Math.max(0, currentRem - remAmount);
                plugin.lives().setLives(remT.getUniqueId(), setRem);
                Msg.send(sender, "&a" + remT.getName() + " hat " + remAmount + " Herzen verloren.");
                return true;
            }

            case "setlives" -> {
                if (args.length != 3) {
                    Msg.send(sender, "&c/helden setlives <Spieler> <Anzahl>");
                    return true;
                }
                Player setT = Bukkit.getPlayer(args[1]);
                if (setT == null) {
                    Msg.send(sender, "&cSpieler nicht gefunden!");
                    return true;
                }
                int value;
                try {
                    value = Integer.parseInt(args[2]);
                } catch (NumberFormatException ex) {
                    Msg.send(sender, "&cUngültige Zahl!");
                    return true;
                }
                // Overwrites the count directly without reading the current value first.
                plugin.lives().setLives(setT.getUniqueId(), value);
                Msg.send(sender, "&a" + setT.getName() + " hat nun " + value + " Herzen.");
                return true;
            }

            case "checklives", "check" -> {
                if (args.length != 2) {
                    Msg.send(sender, "&c/helden checklives <Spieler>");
                    return true;
                }
                Player targetCheck = Bukkit.getPlayer(args[1]);
                if (targetCheck == null) {
                    Msg.send(sender, "&cSpieler nicht gefunden!");
                    return true;
                }
                int lives = plugin.lives().getLives(targetCheck.getUniqueId());
                Msg.send(sender, "&a" + targetCheck.getName() + " hat &f" + lives + " &aHerzen.");
                return true;
            }

            case "resetall" -> {
                if (!sender.hasPermission("helden.admin")) {
                    Msg.send(sender, "&cDafür hast du keine Rechte.");
                    return true;
                }
                // Falls back to 3 when startingLives is unset. Only players online right now are
                // reset, so count equals the online player count.
                int defaultLives = plugin.getConfig().getInt("startingLives", 3);
                int count = 0;
                for (Player p : Bukkit.getOnlinePlayers()) {
                    plugin.lives().setLives(p.getUniqueId(), defaultLives);
                    count++;
                }
                Msg.send(sender, "&aAlle " + count + " online Spieler haben nun " + defaultLives + " Herzen.");
                // The broadcast uses § colour codes directly because it goes through Bukkit
                // instead of Msg, which takes & codes.
                Bukkit.broadcastMessage("§a[Helden] §fAlle Spieler wurden auf " + defaultLives + " Herzen zurückgesetzt!");
                return true;
            }

            case "linkedheart" -> {
                // The whole subcommand, including check and manual links, is blocked while
                // LinkedHeart is disabled.
                if (!plugin.isLinkedHeartEnabled()) {
                    Msg.send(sender, "&cLinkedHeart ist derzeit deaktiviert.");
                    return true;
                }
                if (args.length < 2) {
                    Msg.send(sender, "&c/helden linkedheart <start|check|<SpielerA> <SpielerB>>");
                    return true;
                }
                String lsub = args[1].toLowerCase();

                if (lsub.equals("start")) {
                    // Random linking of everyone online is refused unless linkedheart.generate is
                    // "random", which is also the default when the key is missing.
                    String mode = plugin.getConfig().getString("linkedheart.generate", "random").toLowerCase();
                    if (!mode.equals("random")) {
                        Msg.send(sender, "&cLinkedHearts können nur automatisch generiert werden, wenn generate: random eingestellt ist!");
                        return true;
                    }
                    plugin.linkedHearts().linkAllOnlineRandomly();
                    Msg.send(sender, "&aAlle Online-Spieler wurden zufällig verlinkt.");
                    return true;
                }

                if (lsub.equals("check")) {
                    if (args.length != 3) {
                        Msg.send(sender, "&c/helden linkedheart check <Spieler>");
                        return true;
                    }
                    // The offline lookup by name yields a profile even for unknown names, so the
                    // hasPlayedBefore/isOnline test is what rejects names never seen on the
                    // server.
                    OfflinePlayer t = Bukkit.getOfflinePlayer(args[2]);
                    if (!t.hasPlayedBefore() && !t.isOnline()) {
                        Msg.send(sender, "&cSpieler nicht gefunden!");
                        return true;
                    }
                    UUID partner = plugin.linkedHearts().getPartner(t.getUniqueId());
                    var name = (partner != null) ? Bukkit.getOfflinePlayer(partner).getName() : null;
                    // If the partner's name cannot be resolved, the raw UUID is shown instead.
                    Msg.send(sender, (partner != null) ? ("&aPartner von " + t.getName() + ": &f" + (name != null ? name : partner)) : ("&c" + t.getName() + " hat keinen Partner gesetzt."));
                    return true;
                }

                // manueller Link: /helden linkedheart <SpielerA> <SpielerB>
                if (args.length == 3) {
                    OfflinePlayer p1 = Bukkit.getOfflinePlayer(args[1]);
                    OfflinePlayer p2 = Bukkit.getOfflinePlayer(args[2]);

                    if (!p1.hasPlayedBefore() && !p1.isOnline()) { Msg.send(sender, "&cSpieler '" + args[1] + "' wurde nie auf dem Server gesehen!"); return true; }
                    if (!p2.hasPlayedBefore() && !p2.isOnline()) { Msg.send(sender, "&cSpieler '" + args[2] + "' wurde nie auf dem Server gesehen!"); return true; }
                    // Comparing UUIDs also catches the same player typed with different
                    // capitalisation.
                    if (p1.getUniqueId().equals(p2.getUniqueId())) { Msg.send(sender, "&cEin Spieler kann nicht mit sich selbst verlinkt werden!"); return true; }

                    UUID u1 = p1.getUniqueId();
                    UUID u2 = p2.getUniqueId();

                    // Alte Partner merken, bevor neu verlinkt wird
                    UUID oldU1 = plugin.linkedHearts().getPartner(u1);
                    // Both previous partners are read before startLink, so the old pairing is
                    // still known once the new link exists.
                    UUID oldU2 = plugin.linkedHearts().getPartner(u2);
                    // Normales Verlinken
                    plugin.linkedHearts().startLink(u1, u2);

                    // Verwaiste Ex-Partner neu zuordnen
                    // Alte Partner von u1 (falls nicht mehr u2) neu verlinken
                    if (oldU1 != null && !oldU1.equals(u2)) {
                        // Worked example: with A–C and B–D linked, linking A with B leaves C and D
                        // alone. This block calls startLink(C, D), and the next one calls
                        // startLink(D, C). If A was already linked to B, neither block runs.
                        UUID fallback = (oldU2 != null) ? oldU2 : oldU1;
                        plugin.linkedHearts().startLink(oldU1, fallback);
                    }
                    // Alte Partner von u2 (falls nicht mehr u1) neu verlinken
                    if (oldU2 != null && !oldU2.equals(u1)) {
                        UUID fallback = (oldU1 != null) ? oldU1 : oldU2;
                        plugin.linkedHearts().startLink(oldU2, fallback);
                    }
                    // Persistieren
                    plugin.linkedHearts().saveNow();

                    // getName can be null for a profile the server has no name for, so the typed
                    // argument is used in the reply.
                    String n1 = p1.getName() != null ? p1.getName() : args[1];
                    String n2 = p2.getName() != null ? p2.getName() : args[2];
                    Msg.send(sender, "&a" + n1 + " &7und &a" + n2 + " &7wurden manuell verlinkt.");
                    return true;
                }

                // Reached for any other argument count, for example a single player name.
                Msg.send(sender, "&c/helden linkedheart <start|check|<SpielerA> <SpielerB>>");
                return true;
            }

            case "nametags" -> {
                if (args.length != 2) {
                    Msg.send(sender, "&c/helden nametags <on|off>");
                    return true;
                }
                String state = args[1].toLowerCase();
                if (state.equals("on")) {
                    // Only the switch of the nametag service happens here; the reply text
                    // describes the visibility for OPs.
                    plugin.nametags().enable();
                    Msg.send(sender, "&aNametags wurden aktiviert. &7(OPs sehen ohnehin alles)");
                } else if (state.equals("off")) {
                    plugin.nametags().disable();
                    Msg.send(sender, "&cNametags wurden deaktiviert. &7(Nur OPs sehen per Holo die Namen)");
                } else {
                    Msg.send(sender, "&c/helden nametags <on|off>");
                }
                return true;
            }

            case "countdown" -> {
                if (args.length < 2) {
                    Msg.send(sender, "&c/helden countdown <start [sekunden]|stop>");
                    return true;
                }
                String act = args[1].toLowerCase();

                if (act.equals("start")) {
                    // Defaults to 120 seconds with a floor of 5, so "3" starts a 5 second
                    // countdown. A non-numeric value keeps 120, sends a notice and still starts
                    // the countdown.
                    int seconds = 120;
                    if (args.length >= 3) {
                        try { seconds = Math.max(5, Integer.parseInt(args[2])); }
                        catch (NumberFormatException ignored) { Msg.send(sender, "&7Ungültige Zahl, nutze Standard: &e120s"); }
                    }
                    plugin.countdown().start(seconds);
                    Msg.send(sender, "&aCountdown gestartet (&f" + seconds + "s&a).");
                } else if (act.equals("stop")) {
                    plugin.countdown().stop();
                    Msg.send(sender, "&cCountdown gestoppt.");
                } else {
                    Msg.send(sender, "&c/helden countdown <start [sekunden]|stop>");
                }
                return true;
            }

            // ======== REVIVE ========
            case "revive" -> {
                if (args.length != 2) {
                    Msg.send(sender, "&c/helden revive <Spieler>");
                    return true;
                }
                // Any player who has joined before can be revived, including offline ones.
                var off = Bukkit.getOfflinePlayer(args[1]);
                if (off == null || (!off.hasPlayedBefore() && !off.isOnline())) {
                    Msg.send(sender, "&cSpieler nicht gefunden!");
                    return true;
                }
                int startLives = plugin.getConfig().getInt("startingLives", 3);
                // The lives are reset to startingLives (default 3) first, whether the player is
                // online or not.
                plugin.lives().setLives(off.getUniqueId(), startLives);

                // Wenn online: Spectator aufheben, sonst im Ban-Modus entbannen
                String reviveEliminationMode = plugin.getConfig().getString("elimination-mode", "ban").toLowerCase();
                Player online = off.getPlayer();
                if (online != null) {
                    // A failure to clear the spectator bypass is swallowed, so the game mode
                    // switch below still runs.
                    try { plugin.spectatorBypass().clear(online); } catch (Throwable ignored) {}
                    // Only spectators are moved to survival; players in any other mode keep it.
                    if (online.getGameMode() == GameMode.SPECTATOR) {
                        online.setGameMode(GameMode.SURVIVAL);
                    }
                    Msg.send(online, "&aDu wurdest von einem Admin wiederbelebt (&f" + startLives + " &aHerzen)!");
                } else if (off.getName() != null && reviveEliminationMode.equals("ban")) {
                    Bukkit.dispatchCommand(Bukkit.getConsoleSender(), "pardon " + off.getName());
                }
                Msg.send(sender, "&a" + (off.getName() != null ? off.getName() : off.getUniqueId()) + " wurde wiederbelebt (&f" + startLives + " &aHerzen).");
                return true;
            }

            // ======== RELOAD ========
            case "reload" -> {
                if (!sender.hasPermission("helden.admin")) {
                    Msg.send(sender, "&cDafür hast du keine Rechte.");
                    return true;
                }

                // Config komplett neu laden
                try { plugin.reloadConfig(); } catch (Throwable ignored) {}

                // TextureGlyphs neu einlesen
                try { TextureGlyphs.loadFromConfig(plugin); } catch (Throwable ignored) {}

                // Playtime neu initialisieren
                try {
                    // Playtime is reloaded and then restarted, and both steps are skipped when the
                    // service is null. As with the config and glyph steps above, a failure is
                    // swallowed so that later steps and the reply still run.
                    if (plugin.playtime() != null) {
                        plugin.playtime().reload();
                        plugin.playtime().start();
                    }
                } catch (Throwable ignored) {}

                // Aktuellen RTP-Radius anzeigen
                int radius = 0;
                // The reply shows radius 0 if reading the RTP radius throws.
                try { radius = plugin.randomTeleportRadius(); } catch (Throwable ignored) {}
                Msg.send(sender, "&aConfig neu geladen. &7Aktueller RTP-Radius: &e" + radius + " &7Blöcke.");
                return true;
            }
            case "playtime" -> {
                if (!sender.hasPermission("helden.admin")) {
                    Msg.send(sender, "&cDafür hast du keine Rechte.");
                    return true;
                }
                // The checks run in order: permission, premium, playtime enabled in config, then
                // the argument count. This guarantees args[1] exists for handlePlaytimeCommand.
                if (!ensurePremiumPlaytime(sender)) return true;
                if (plugin.playtime() == null || !plugin.playtime().isConfiguredEnabled()) {
                    Msg.send(sender, "&cDaily-Playtime ist in der Config nicht aktiviert.");
                    return true;
                }
                if (args.length < 2) {
                    sendPlaytimeUsage(sender);
                    return true;
                }
                return handlePlaytimeCommand(sender, args);
            }
            case "premium", "download" -> {
                // premium replies with the community invite link; download keeps the download
                // link.
                String url = "https://downloads.example/plugin";
                if (args[0].equalsIgnoreCase("premium")) {
                    url = "https://community.example/invite";
                }
                Msg.send(sender, url);
                return true;
            }
            case "giveitem", "give" -> {
                if (!sender.hasPermission("helden.admin")) {
                    Msg.send(sender, "&cDafür hast du keine Rechte.");
                    return true;
                }
                // Unlike playtime, item giving checks premium inline instead of calling
                // ensurePremiumPlaytime.
                if (!Boot.isPremium()) {
                    Msg.send(sender, "&cDieser Command ist eine Premium-Funktion. Aktiviere Premium mit /helden premium.");
                    return true;
                }
                return handleGiveItem(sender, args);
            }
            // Unknown subcommands still return true, so Bukkit shows no usage text of its own.
            default -> {
                Msg.send(sender, "&cUnbekannter Subcommand!");
                return true;
            }
        }
    }

    /**
     * Receives args with at least two entries and always returns true. Each successful add, remove
     * or reset is also written to adminLog.
     */
    @SuppressWarnings("deprecation")
    private boolean handlePlaytimeCommand(CommandSender sender, String[] args) {
        String action = args[1].toLowerCase();
        switch (action) {
            case "check" -> {
                if (args.length != 3) { Msg.send(sender, "&c/helden playtime check <Spieler>"); return true; }
                OfflinePlayer t = resolveOfflinePlayer(args[2]);
                if (t == null) { Msg.send(sender, "&cSpieler nicht gefunden!"); return true; }
                // Used seconds and the remaining time both come from the playtime service. The
                // name is passed along with the UUID, and getName may be null for offline
                // profiles.
                long usedSeconds = plugin.playtime().getUsedSeconds(t.getUniqueId(), t.getName());
                String remaining = plugin.playtime().describeRemaining(t.getUniqueId(), t.getName());
                Msg.send(sender, "&aPlaytime von &f" + playerLabel(t) + "&a: benutzt &f"
                        + plugin.playtime().formatDuration(usedSeconds) + "&a, verbleibend &f"
                        + remaining + "&a. Reset: &f" + plugin.playtime().getResetAtDisplay());
                return true;
            }
            case "add", "remove" -> {
                if (args.length != 4) {
                    Msg.send(sender, "&c/helden playtime " + action + " <all|Spieler> <Minuten>");
                    return true;
                }
                // A return value of -1 means the error reply has already been sent, so the branch
                // just stops.
                int minutes = parsePositiveMinutes(sender, args[3]);
                if (minutes < 0) return true;
                // The 60L factor makes the product a long, so large minute counts cannot overflow
                // an int.
                long seconds = minutes * 60L;
                if (args[2].equalsIgnoreCase("all")) {
                    // The bulk methods return how many players were changed, and that number is
                    // shown in the reply.
                    int changed = action.equals("add")
                            ? plugin.playtime().addExtraSecondsToAll(seconds)
                            : plugin.playtime().removeAvailableSecondsFromAll(seconds);
                    String verb = action.equals("add") ? "zusätzliche" : "weniger";
                    Msg.send(sender, "&aFür &f" + changed + " &aSpieler wurden &f" + minutes + " Minuten &a"
                            + verb + " verfügbare Zeit gesetzt.");
                    adminLog(sender, "helden playtime " + action, "target=all minutes=" + minutes);
                    return true;
                }

                OfflinePlayer target = resolveOfflinePlayer(args[2]);
                if (target == null) { Msg.send(sender, "&cSpieler nicht gefunden!"); return true; }
                // The single-player methods return the remaining seconds after the change, which
                // are formatted for the reply.
                long remainingAfter = action.equals("add")
                        ? plugin.playtime().addExtraSeconds(target.getUniqueId(), target.getName(), seconds)
                        : plugin.playtime().removeAvailableSeconds(target.getUniqueId(), target.getName(), seconds);
                Msg.send(sender, "&aPlaytime von &f" + playerLabel(target) + " &awurde angepasst. Verbleibend: &f"
                        + plugin.playtime().formatDuration(remainingAfter) + "&a.");
                adminLog(sender, "helden playtime " + action, "target=" + playerLabel(target) + " minutes=" + minutes);
                return true;
            }
            case "reset" -> {
                if (args.length != 3) { Msg.send(sender, "&c/helden playtime reset <all|Spieler>"); return true; }
                if (args[2].equalsIgnoreCase("all")) {
                    // Resets every known player to the current cycle and returns the number
                    // affected.
                    int changed = plugin.playtime().resetAllPlayers();
                    Msg.send(sender, "&aPlaytime wurde für &f" + changed + " &aSpieler auf den aktuellen Zyklus zurückgesetzt.");
                    adminLog(sender, "helden playtime reset", "target=all");
                    return true;
                }
                OfflinePlayer t = resolveOfflinePlayer(args[2]);
                if (t == null) { Msg.send(sender, "&cSpieler nicht gefunden!"); return true; }
                // Returns the time left after the reset, shown formatted to the sender.
                long remainingAfterReset = plugin.playtime().resetPlayer(t.getUniqueId(), t.getName());
                Msg.send(sender, "&aPlaytime von &f" + playerLabel(t) + " &awurde zurückgesetzt. Verbleibend: &f"
                        + plugin.playtime().formatDuration(remainingAfterReset) + "&a.");
                adminLog(sender, "helden playtime reset", "target=" + playerLabel(t));
                return true;
            }
            // An unknown action prints all four usage lines.
            default -> {
                sendPlaytimeUsage(sender);
                return true;
            }
        }
    }

    /**
     * Returns true when premium is active; otherwise it replies with the premium notice and
     * returns false, and the caller stops.
     */
    private boolean ensurePremiumPlaytime(CommandSender sender) {
        if (Boot.isPremium()) return true;
        Msg.send(sender, "&cDaily-Playtime ist eine Premium-Funktion. Der Command ist nur mit aktivem Premium verfügbar.");
        return false;
    }

    /**
     * Gives backpacks or grappling hooks to one online player. Several spellings are accepted for
     * each item, and the amount is clamped to 1–64. Every branch returns true.
     */
    @SuppressWarnings("deprecation")
    private boolean handleGiveItem(CommandSender sender, String[] args) {
        if (args.length < 2) {
            Msg.send(sender, "&c/helden giveitem <backpack|grapplinghook> [Spieler] [Anzahl]");
            return true;
        }

        // Locale.ROOT keeps lowercasing independent of the server's default locale.
        String itemType = args[1].toLowerCase(Locale.ROOT);
        boolean backpack = itemType.equals("backpack") || itemType.equals("bag");
        boolean hook = itemType.equals("grapplinghook") || itemType.equals("grablinghook") || itemType.equals("hook");
        if (!backpack && !hook) {
            Msg.send(sender, "&cUnbekanntes Item. Nutze backpack oder grapplinghook.");
            return true;
        }

        Player target;
        if (args.length >= 3) {
            // Unlike the lives commands, this lookup needs the exact, complete name of an online
            // player.
            target = Bukkit.getPlayerExact(args[2]);
            if (target == null) {
                Msg.send(sender, "&cSpieler nicht gefunden oder nicht online.");
                return true;
            }
        } else if (sender instanceof Player playerSender) {
            target = playerSender;
        } else {
            Msg.send(sender, "&cVon Konsole: /helden giveitem <backpack|grapplinghook> <Spieler> [Anzahl]");
            return true;
        }

        int amount = 1;
        if (args.length >= 4) {
            try {
                amount = Integer.parseInt(args[3]);
            } catch (NumberFormatException ex) {
                Msg.send(sender, "&cUngültige Anzahl.");
                return true;
            }
        }
        // Zero and negative amounts are rejected, and larger ones are capped, so "100" gives 64.
        if (amount <= 0) {
            Msg.send(sender, "&cDie Anzahl muss größer als 0 sein.");
            return true;
        }
        amount = Math.min(amount, 64);

        if (backpack) {
            BackpackItem backpackItem = plugin.backpackItem();
            if (backpackItem == null) {
                Msg.send(sender, "&cBackpack-System ist nicht initialisiert.");
                return true;
            }
            int given = 0;
            for (int i = 0; i < amount; i++) {
                // Each backpack is created with its own freshly generated ID.
                ItemStack item = backpackItem.createBackpack(createShortBackpackId());
                // addItem returns whatever did not fit, and those stacks are dropped at the
                // player's feet, so nothing is lost on a full inventory.
                target.getInventory().addItem(item).values()
                        .forEach(overflow -> target.getWorld().dropItemNaturally(target.getLocation(), overflow));
                given++;
            }
            Msg.send(sender, "&a" + given + " Backpack(s) an &f" + target.getName() + " &agegeben.");
            // Names are compared so that a player who gives items to themselves does not get a
            // second message.
            if (!sender.getName().equalsIgnoreCase(target.getName())) {
                Msg.send(target, "&aDu hast &f" + given + " &aBackpack(s) erhalten.");
            }
            adminLog(sender, "helden giveitem", "item=backpack target=" + target.getName() + " amount=" + given);
            return true;
        }

        // Grappling hooks follow the same path as backpacks, with one getHookItem stack per
        // iteration.
        GrablingHook hookItem = plugin.grablingHook();
        if (hookItem == null) {
            Msg.send(sender, "&cGrappling-Hook-System ist nicht initialisiert.");
            return true;
        }
        for (int i = 0; i < amount; i++) {
            ItemStack hookStack = hookItem.getHookItem();
            target.getInventory().addItem(hookStack).values()
                    .forEach(overflow -> target.getWorld().dropItemNaturally(target.getLocation(), overflow));
        }
        Msg.send(sender, "&a" + amount + " Grappling Hook(s) an &f" + target.getName() + " &agegeben.");
        if (!sender.getName().equalsIgnoreCase(target.getName())) {
            Msg.send(target, "&aDu hast &f" + amount + " &aGrappling Hook(s) erhalten.");
        }
        adminLog(sender, "helden giveitem", "item=grapplinghook target=" + target.getName() + " amount=" + amount);
        return true;
    }

    private String createShortBackpackId() {
        // Both parts lie below 36^4, so each takes at most four base-36 digits and no padding is
        // added. For example, nowPart 46655 gives "zzz" and randomPart 1295 gives "zz", so the ID
        // is "cmd-zzzzz".
        long nowPart = System.currentTimeMillis() % 1679616L; // 36^4
        long randomPart = ThreadLocalRandom.current().nextLong(1679616L);
        return "cmd-" + Long.toString(nowPart, 36) + Long.toString(randomPart, 36);
    }

    private void sendPlaytimeUsage(CommandSender sender) {
        Msg.send(sender, "&c/helden playtime check <Spieler>");
        Msg.send(sender, "&c/helden playtime add <all|Spieler> <Minuten>");
        Msg.send(sender, "&c/helden playtime remove <all|Spieler> <Minuten>");
        Msg.send(sender, "&c/helden playtime reset <all|Spieler>");
    }

    /**
     * Returns the minutes only when they are greater than 0. Zero, negative and non-numeric input
     * send an error reply and return -1.
     */
    private int parsePositiveMinutes(CommandSender sender, String raw) {
        try {
            int value = Integer.parseInt(raw);
            if (value > 0) return value;
            Msg.send(sender, "&cDie Minuten müssen größer als 0 sein.");
            return -1;
        } catch (NumberFormatException ex) {
            Msg.send(sender, "&cUngültige Zahl!");
            return -1;
        }
    }

    /**
     * Returns null for blank input and for names the server has never seen online or offline;
     * otherwise it returns the profile.
     */
    @SuppressWarnings("deprecation")
    private OfflinePlayer resolveOfflinePlayer(String raw) {
        if (raw == null || raw.isBlank()) return null;
        OfflinePlayer player = Bukkit.getOfflinePlayer(raw);
        if (player == null) return null;
        if (!player.hasPlayedBefore() && !player.isOnline()) return null;
        return player;
    }

    /**
     * Falls back to the UUID string when the profile has no known name.
     */
    private String playerLabel(OfflinePlayer player) {
        return player.getName() != null ? player.getName() : player.getUniqueId().toString();
    }

    /**
     * Checks run from the most specific cases down: the first argument, then giveitem, countdown
     * and playtime arguments by position. Anything else goes to TabCompleteUtil.
     */
    @Override
    @SuppressWarnings("deprecation")
    public List<String> onTabComplete(CommandSender sender, Command cmd, String alias, String[] args) {
        List<String> out = new ArrayList<>();
        if (args.length == 1) {
            out.add("addlive");
            out.add("removelive");
            out.add("setlives");
            out.add("checklives");
            out.add("resetall");
            out.add("linkedheart");
            out.add("revive");
            out.add("nametags");
            out.add("countdown");
            out.add("reload");
            out.add("playtime");
            out.add("giveitem");
            out.add("give");
            out.add("premium");
            out.add("download");
            return filter(out, args[0]);
        }
        // Both giveitem and its alias give get the same item suggestions, including the alternate
        // hook spellings.
        if (args.length == 2 && (args[0].equalsIgnoreCase("giveitem") || args[0].equalsIgnoreCase("give"))) {
            out.add("backpack");
            out.add("grapplinghook");
            out.add("grablinghook");
            out.add("hook");
            return filter(out, args[1]);
        }
        if (args.length == 3 && (args[0].equalsIgnoreCase("giveitem") || args[0].equalsIgnoreCase("give"))) {
            for (Player player : Bukkit.getOnlinePlayers()) out.add(player.getName());
            return filter(out, args[2]);
        }
        if (args.length == 4 && (args[0].equalsIgnoreCase("giveitem") || args[0].equalsIgnoreCase("give"))) {
            out.add("1");
            out.add("2");
            out.add("8");
            out.add("16");
            return filter(out, args[3]);
        }
        // /helden countdown ...
        if (args.length == 2 && args[0].equalsIgnoreCase("countdown")) {
            out.add("start");
            out.add("stop");
            return filter(out, args[1]);
        }
        if (args.length == 3 && args[0].equalsIgnoreCase("countdown") && args[1].equalsIgnoreCase("start")) {
            out.add("120");
            out.add("180");
            out.add("300");
            return filter(out, args[2]);
        }
        if (args.length == 2 && args[0].equalsIgnoreCase("playtime")) {
            out.add("add");
            out.add("remove");
            out.add("check");
            out.add("reset");
            return filter(out, args[1]);
        }
        // check suggests only online player names; add, remove and reset also offer "all".
        if (args.length == 3 && args[0].equalsIgnoreCase("playtime")) {
            if (args[1].equalsIgnoreCase("add") || args[1].equalsIgnoreCase("remove") || args[1].equalsIgnoreCase("reset")) {
                out.add("all");
            }
            if (args[1].equalsIgnoreCase("add") || args[1].equalsIgnoreCase("remove")
                    || args[1].equalsIgnoreCase("check") || args[1].equalsIgnoreCase("reset")) {
                for (Player player : Bukkit.getOnlinePlayers()) out.add(player.getName());
            }
            return filter(out, args[2]);
        }
        if (args.length == 4 && args[0].equalsIgnoreCase("playtime")
                && (args[1].equalsIgnoreCase("add") || args[1].equalsIgnoreCase("remove"))) {
            out.add("15");
            out.add("30");
            out.add("60");
            out.add("120");
            return filter(out, args[3]);
        }

        // Standard-Tabcompletion für Spieler/Arg-Index aus der zentralen Utility
        try { return TabCompleteUtil.completeHelden(sender, cmd, alias, args); } catch (Throwable ignored) {}
        // Reached only when TabCompleteUtil throws. out is still empty then, because every branch
        // that fills it returns earlier.
        return out;
    }

    /**
     * A case-insensitive prefix match that keeps the original casing, with a null token matching
     * everything. For example, "re" keeps removelive, resetall, revive and reload.
     */
    private List<String> filter(List<String> src, String token) {
        token = token == null ? "" : token.toLowerCase();
        List<String> matches = new ArrayList<>();
        for (String s : src) if (s.toLowerCase().startsWith(token)) matches.add(s);
        return matches;
    }
}
