package de.jalratia.minecrafthelden.manager;

import de.jalratia.minecrafthelden.MinecraftHelden;
import de.jalratia.minecrafthelden.utils.Msg;
import de.jalratia.minecrafthelden.utils.TextureGlyphs;

import java.util.UUID;

import net.kyori.adventure.text.Component;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitTask;

public class HeartsService {
	private final MinecraftHelden plugin; private BukkitTask task;
	public HeartsService(MinecraftHelden plugin){this.plugin=plugin;}
	/**
	 * stopTicker runs first so that only one timer ever exists. The first run comes after 20
	 * ticks, then one every 40 ticks.
	 */
	public void startTicker(){ stopTicker(); task=Bukkit.getScheduler().runTaskTimer(plugin, ()->{
		for(Player p:Bukkit.getOnlinePlayers()){
			UUID id=p.getUniqueId();
			// Players in combat get no action bar update from this ticker.
			if(plugin.combat()!=null && plugin.combat().isInCombat(id)) continue;
			if(plugin.spectatorBypass().isBypassing(id)){ clear(p); continue; }
			int lives=plugin.lives().getLives(id);
			String rightText;
			if(lives>0){
				rightText = TextureGlyphs.heartsBar(lives);
			}else{
				UUID link=plugin.linkedHearts().getPartner(id);
				if(link!=null){
					OfflinePlayer off = Bukkit.getOfflinePlayer(link);
					String partnerName = off!=null && off.getName()!=null ? off.getName() : "Partner";
					rightText = "&6"+TextureGlyphs.linkedIcon()+" &7| &7&l"+partnerName;
				}else{
					rightText = "&6"+TextureGlyphs.linkedIcon()+" &7| &7&lNicht Aktiv";
				}
			}
			show(p,lives,rightText);
		}
	},20L,40L);}
	private void show(Player p,int lives,String subtitleRightSide){
		// The heart bar is sent as plain text. The zero-lives text holds & color codes, so it goes
		// through Msg.comp.
		Component mid = (lives>0 ? Component.text(subtitleRightSide) : Msg.comp(subtitleRightSide));
		p.sendActionBar(mid);
	}
	private void clear(Player p){ p.clearTitle(); p.sendActionBar(Component.empty()); }
	public void stopTicker(){ if(task!=null){ task.cancel(); task=null; } }
}
