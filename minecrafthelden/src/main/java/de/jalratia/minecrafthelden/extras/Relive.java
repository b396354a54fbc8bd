/*
 * Counts player kills in memory and turns them into extra lives. Each death with a player killer
 * gives that killer one point. In auto mode the kill handler redeems points at once, and otherwise
 * the relive command does it. Redeeming subtracts the needed points and adds one life through the
 * lives store. If the player already has maxLives (default 3), the points are still taken but no
 * life is given.
 */
package de.jalratia.minecrafthelden.extras;

import de.jalratia.minecrafthelden.MinecraftHelden;
import de.jalratia.minecrafthelden.storage.LivesStore;

import java.util.HashMap;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.PlayerDeathEvent;

public class Relive implements Listener, CommandExecutor {
    /**
     * Kill points per killer UUID. They are kept only in this object's map.
     */
    private final MinecraftHelden plugin; private final LivesStore lives; private final HashMap<UUID,Integer> points = new HashMap<>();

    /**
     * Building the object registers it for death events straight away.
     */
    public Relive(MinecraftHelden plugin){ this.plugin=plugin; this.lives=plugin.getLivesStore(); Bukkit.getPluginManager().registerEvents(this,plugin);}

    /**
     * Relive stays off unless the config enables it. Auto mode defaults to on, and the points
     * needed default to 5.
     */
    private boolean enabled(){return plugin.getConfig().getBoolean("relive.enabled", false);}    
    private boolean auto(){return plugin.getConfig().getBoolean("relive.auto", true);}    
    private int need(){return plugin.getConfig().getInt("relive.pointsNeeded", 5);}    

    /**
     * Example with the default of 5: the fifth kill makes cur 5, points drop back to 0 and one
     * life is added if below max.
     */
    @EventHandler
    public void onKill(PlayerDeathEvent e){ if(!enabled()) return; if(e.getEntity().getKiller()==null) return; Player p=e.getEntity().getKiller(); UUID id=p.getUniqueId(); int cur=points.getOrDefault(id,0)+1; points.put(id,cur); if(!auto()) return; if(cur>=need()){ int livesNow=lives.getLives(id); int max=plugin.getConfig().getInt("maxLives", 3); points.put(id, cur - need()); if(livesNow>=max){ p.sendMessage(ChatColor.RED+"Du hast genug Punkte, aber bereits maximale Leben. Punkte wurden abgezogen."); } else { lives.addLives(id,1); p.sendMessage(ChatColor.GREEN+"Du erhältst ein Leben."); } }
    }

    /**
     * Only non-auto mode redeems here. Non-player senders get true with no message.
     */
    public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args){ if(!cmd.getName().equalsIgnoreCase("relive")) return false; if(sender instanceof Player p){ if(!enabled()){ p.sendMessage(ChatColor.RED+"Relive ist deaktiviert."); return true; } if(auto()){ p.sendMessage(ChatColor.RED+"Relive funktioniert automatisch und benötigt keinen Command."); return true; } UUID id=p.getUniqueId(); int cur=points.getOrDefault(id,0); if(cur<need()){ p.sendMessage(ChatColor.YELLOW + "Du hast "+cur+"/"+need()+" Punkte."); return true; } int livesNow=lives.getLives(id); int max=plugin.getConfig().getInt("maxLives", 3); points.put(id, cur - need()); if(livesNow>=max){ p.sendMessage(ChatColor.RED+"Du hast genug Punkte, aber bereits maximale Leben. Punkte wurden abgezogen."); return true; } lives.addLives(id,1); p.sendMessage(ChatColor.GREEN+"Du erhältst ein Leben."); return true; } return true; }
}
