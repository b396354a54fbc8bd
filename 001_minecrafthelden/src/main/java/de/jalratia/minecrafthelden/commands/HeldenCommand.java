package de.jalratia.minecrafthelden.commands;

import de.jalratia.minecrafthelden.MinecraftHelden;
import de.jalratia.minecrafthelden.utils.Msg;
import de.jalratia.minecrafthelden.utils.TabCompleteUtil;
import de.jalratia.minecrafthelden.utils.TextureGlyphs;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;

public class HeldenCommand implements CommandExecutor, TabCompleter {

    private final MinecraftHelden plugin;
    public HeldenCommand(MinecraftHelden plugin) { this.plugin = plugin; }

    // --- Admin-Audit → Discord (optional; falls registriert) ---
    private void adminLog(CommandSender actor, String usedCmd, String details) {
        try {
            if (plugin.discord() == null) return;
            String name = (actor != null) ? actor.getName() : "Konsole";
            plugin.discord().adminCommand(name, usedCmd, details == null ? "" : details);
        } catch (Throwable ignored) {}
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (args.length == 0) {
            Msg.send(sender, "&cNutze: /helden <addlive|removelive|setlives|checklives|revive|linkedheart|nametags|countdown|reload|premium|download>");
            return true;
        }

        String sub = args[0].toLowerCase();

        switch (sub) {

            case "reload" -> {
                if (!sender.hasPermission("helden.admin")) { Msg.send(sender, "&cDafür hast du keine Rechte."); return true; }
                try { plugin.reloadConfig(); } catch (Throwable ignored) {}
                try { TextureGlyphs.loadFromConfig(plugin); } catch (Throwable ignored) {}
                int r = 0;
                try { r = plugin.randomTeleportRadius(); } catch (Throwable ignored) {}
                Msg.send(sender, "&aConfig neu geladen. &7Aktueller RTP-Radius: &e" + r + " &7Blöcke.");
                return true;
            }

            case "countdown" -> {
                if (args.length < 2) { Msg.send(sender, "&c/helden countdown <start [sekunden]|stop>"); return true; }
                String act = args[1].toLowerCase();
                if (act.equals("start")) {
                    int seconds = 120;
                    if (args.length >= 3) {
                        try { seconds = Math.max(5, Integer.parseInt(args[2])); }
                        catch (NumberFormatException ignored) {
                            Msg.send(sender, "&7Ungültige Zahl, nutze Standard: &e120s");
                        }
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

            case "addlive" -> {
                if (args.length != 3) { Msg.send(sender, "&c/helden addlive <Spieler> <Anzahl>"); return true; }
                Player targetAdd = Bukkit.getPlayer(args[1]);
                if (targetAdd == null) { Msg.send(sender, "&cSpieler nicht gefunden!"); return true; }
                int addAmount;
                try { addAmount = Integer.parseInt(args[2]); }
                catch (NumberFormatException e) { Msg.send(sender, "&cUngültige Zahl!"); return true; }
                int currentAdd = plugin.lives().getLives(targetAdd.getUniqueId());
                plugin.lives().setLives(targetAdd.getUniqueId(), currentAdd + addAmount);
                Msg.send(sender, "&a" + targetAdd.getName() + " hat " + addAmount + " Herzen erhalten.");
                return true;
            }

            case "removelive" -> {
                if (args.length != 3) { Msg.send(sender, "&c/helden removelive <Spieler> <Anzahl>"); return true; }
                Player targetRem = Bukkit.getPlayer(args[1]);
                if (targetRem == null) { Msg.send(sender, "&cSpieler nicht gefunden!"); return true; }
                int remAmount;
                try { remAmount = Integer.parseInt(args[2]); }
                catch (NumberFormatException e) { Msg.send(sender, "&cUngültige Zahl!"); return true; }
                int currentRem = plugin.lives().getLives(targetRem.getUniqueId());
                int setRem = Math.max(0, currentRem - remAmount);
                plugin.lives().setLives(targetRem.getUniqueId(), setRem);
                Msg.send(sender, "&a" + targetRem.getName() + " hat " + remAmount + " Herzen verloren.");
                return true;
            }

            case "setlives" -> {
                if (args.length != 3) { Msg.send(sender, "&c/helden setlives <Spieler> <Anzahl>"); return true; }
                Player targetSet = Bukkit.getPlayer(args[1]);
                if (targetSet == null) { Msg.send(sender, "&cSpieler nicht gefunden!"); return true; }
                int value;
                try { value = Integer.parseInt(args[2]); }
                catch (NumberFormatException e) { Msg.send(sender, "&cUngültige Zahl!"); return true; }
                plugin.lives().setLives(targetSet.getUniqueId(), value);
                Msg.send(sender, "&a" + targetSet.getName() + " hat nun " + value + " Herzen.");
                return true;
            }

            case "checklives", "check" -> {
                if (args.length != 2) { Msg.send(sender, "&c/helden checklives <Spieler>"); return true; }
                Player targetCheck = Bukkit.getPlayer(args[1]);
                if (targetCheck == null) { Msg.send(sender, "&cSpieler nicht gefunden!"); return true; }
                int lives = plugin.lives().getLives(targetCheck.getUniqueId());
                Msg.send(sender, "&a" + targetCheck.getName() + " hat &f" + lives + " &aHerzen.");
                return true;
            }

            case "linkedheart" -> {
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
                    String mode = plugin.getConfig().getString("generate", "random").toLowerCase();
                    if (!mode.equals("random")) {
                        Msg.send(sender, "&cLinkedHearts können nur automatisch generiert werden, wenn generate: random eingestellt ist!");
                        return true;
                    }
                    plugin.linkedHearts().linkAllOnlineRandomly();
                    Msg.send(sender, "&aAlle Online-Spieler wurden zufällig verlinkt.");
                    return true;
                }

                if (lsub.equals("check")) {
                    if (args.length != 3) { Msg.send(sender, "&c/helden linkedheart check <Spieler>"); return true; }
                    Player t = Bukkit.getPlayer(args[2]);
                    if (t == null) { Msg.send(sender, "&cSpieler nicht gefunden!"); return true; }
                    UUID partner = plugin.linkedHearts().getPartner(t.getUniqueId());
                    String name = (partner != null) ? Bukkit.getOfflinePlayer(partner).getName() : null;
                    Msg.send(sender, (partner != null) ? "&aPartner: &f" + String.valueOf((name != null) ? (Object) name : (Object) partner) : "&cKein Partner gesetzt.");
                    return true;
                }

                if (args.length == 3) {
                    Player a = Bukkit.getPlayer(args[1]);
                    Player b = Bukkit.getPlayer(args[2]);
                    if (a == null || b == null) { Msg.send(sender, "&cBeide Spieler müssen online sein!"); return true; }

                    UUID aId = a.getUniqueId();
                    UUID bId = b.getUniqueId();

                    UUID oldA = plugin.linkedHearts().getPartner(aId);
                    UUID oldB = plugin.linkedHearts().getPartner(bId);

                    plugin.linkedHearts().startLink(aId, bId);

                    // Verwaiste Ex-Partner neu zuordnen
                    if (oldA != null && oldA != bId) plugin.linkedHearts().startLink(oldA, (oldB != null ? oldB : oldA));
                    if (oldB != null && oldB != aId) plugin.linkedHearts().startLink(oldB, (oldA != null ? oldA : oldB));
                    plugin.linkedHearts().saveNow();

                    Msg.send(sender, "&a" + a.getName() + " &7und &a" + b.getName() + " &7wurden manuell verlinkt.");
                    return true;
                }

                Msg.send(sender, "&c/helden linkedheart <start|check|<SpielerA> <SpielerB>>");
                return true;
            }

            case "revive" -> {
                if (args.length != 2) { Msg.send(sender, "&c/helden revive <Spieler>"); return true; }
                OfflinePlayer off = Bukkit.getOfflinePlayer(args[1]);
                if (off == null || (off.getName() == null && !off.hasPlayedBefore())) {
                    Msg.send(sender, "&cSpieler nicht gefunden!");
                    return true;
                }

                int startLives = plugin.getConfig().getInt("startingLives", 3);
                plugin.lives().setLives(off.getUniqueId(), startLives);

                Player online = off.getPlayer();
                if (online != null) {
                    try { plugin.spectatorBypass().clear(online); } catch (Throwable ignored) {}
                    Msg.send(online, "&aDu wurdest von einem Admin wiederbelebt (&f" + startLives + " &aHerzen)!");
                } else {
                    if (off.getName() != null) {
                        Bukkit.dispatchCommand(Bukkit.getConsoleSender(), "pardon " + off.getName());
                    }
                }
                Msg.send(sender, "&a" + String.valueOf(off.getName() != null ? (Object) off.getName() : (Object) off.getUniqueId())
                        + " wurde wiederbelebt (&f" + startLives + " &aHerzen).");
                return true;
            }

            case "nametags" -> {
                if (args.length != 2) { Msg.send(sender, "&c/helden nametags <on|off>"); return true; }
                String state = args[1].toLowerCase();
                if (state.equals("on")) {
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

            case "premium" -> {
                Msg.send(sender, "https://chat.example/invite");
                return true;
            }

            case "download" -> {
                Msg.send(sender, "https://downloads.example/plugin");
                return true;
            }

            default -> {
                Msg.send(sender, "&cUnbekannter Subcommand!");
                return true;
            }
        }
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command cmd, String alias, String[] args) {
        List<String> out = new ArrayList<>();
        if (args.length == 1) {
            out.add("addlive"); out.add("removelive"); out.add("setlives"); out.add("checklives");
            out.add("linkedheart"); out.add("revive"); out.add("nametags");
            out.add("countdown"); out.add("reload"); out.add("premium"); out.add("download");
            return filter(out, args[0]);
        }

        if (args.length == 2 && args[0].equalsIgnoreCase("countdown")) {
            out.add("start"); out.add("stop");
            return filter(out, args[1]);
        }
        if (args.length == 3 && args[0].equalsIgnoreCase("countdown") && args[1].equalsIgnoreCase("start")) {
            out.add("120"); out.add("180"); out.add("300");
            return filter(out, args[2]);
        }

        // Standard-Tabcompletion für Spieler/Arg-Index aus der zentralen Utility
        try { return TabCompleteUtil.completeHelden(sender, cmd, alias, args); }
        catch (Throwable ignored) { return out; }
    }

    private List<String> filter(List<String> src, String token) {
        token = (token == null) ? "" : token.toLowerCase();
        List<String> r = new ArrayList<>();
        for (String s : src) if (s.toLowerCase().startsWith(token)) r.add(s);
        return r;
    }
}
