/*
 * Shows a 27-slot confirmation menu that lets one player give up a heart to bring a partner back.
 * open builds the menu around a ReviveHolder that records who opened it and whom it targets, and
 * onClick recognises the menu by that holder type and acts only on clicks from the opener.
 * Choosing the emerald takes one life from the opener, sets the target to 1 life, marks the target
 * as revived once, clears a pending revive and pardons the target. If the target is online, it
 * also ends spectating, restores survival mode and empties the spectator hotbar slots, then a
 * server-wide broadcast follows. The barrier only closes the menu.
 */
package de.jalratia.minecrafthelden.gui;

import de.jalratia.minecrafthelden.MinecraftHelden;
import de.jalratia.minecrafthelden.utils.Msg;

import java.util.List;
import java.util.UUID;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.entity.HumanEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.inventory.meta.ItemMeta;

public class ReviveGUI implements Listener {

    private final MinecraftHelden plugin;

    public ReviveGUI(MinecraftHelden plugin) {
        this.plugin = plugin;
        Bukkit.getPluginManager().registerEvents(this, plugin);
    }

    /** Öffnet das Revive-Menü für den geklickten Spieler. */
    public void open(Player opener, Player deadPlayer) {
        // The holder carries both UUIDs, so the click handler needs no other state to know who
        // gives and who receives.
        ReviveHolder holder = new ReviveHolder(opener.getUniqueId(), deadPlayer.getUniqueId());
        Inventory inv = Bukkit.createInventory(holder, 27, Msg.comp("&b&lRevive Menü"));
        // The inventory is attached after creation because createInventory needs the holder first.
        holder.setInventory(inv);

        // Hintergrund
        ItemStack filler = new ItemStack(Material.GRAY_STAINED_GLASS_PANE);
        ItemMeta fm = filler.getItemMeta();
        fm.displayName(Msg.comp(" "));
        filler.setItemMeta(fm);
        // Every slot is filled first; slots 11 and 15 are then overwritten by the two buttons.
        for (int i = 0; i < inv.getSize(); i++) inv.setItem(i, filler);

        // EMERALD = Wiederbeleben
        ItemStack yes = new ItemStack(Material.EMERALD);
        ItemMeta yesMeta = yes.getItemMeta();
        yesMeta.displayName(Msg.comp("&a&lSpieler wiederbeleben"));
        yesMeta.lore(List.of(
                Msg.comp("&7Gib &c1 &7Herz ab, um deinen Partner"),
                Msg.comp("&7wiederzubeleben.")
        ));
        yes.setItemMeta(yesMeta);
        inv.setItem(11, yes);

        // BARRIER = Ablehnen
        ItemStack no = new ItemStack(Material.BARRIER);
        ItemMeta noMeta = no.getItemMeta();
        noMeta.displayName(Msg.comp("&c&lAblehnen"));
        noMeta.lore(List.of(
                Msg.comp("&7Lehne die Wiederbelebung ab.")
        ));
        no.setItemMeta(noMeta);
        inv.setItem(15, no);

        opener.openInventory(inv);
    }

    @EventHandler
    public void onClick(InventoryClickEvent e) {
        HumanEntity human = e.getWhoClicked();
        if (!(human instanceof Player p)) return;

        // Nur unser Holder triggert Logik
        InventoryHolder holderObj = e.getInventory().getHolder();
        // Clicks in any other inventory return here without being cancelled.
        if (!(holderObj instanceof ReviveHolder holder)) return;
        if (!p.getUniqueId().equals(holder.opener)) return; // nur der Öffner darf klicken

        e.setCancelled(true); // niemals Items entnehmen

        ItemStack clicked = e.getCurrentItem();
        if (clicked == null || !clicked.hasItemMeta()) return;

        // Buttons are told apart by their lower-cased plain display name: the emerald's contains
        // "wiederbeleben" and the barrier's contains "ablehnen". The blank filler name matches
        // neither, so clicking it does nothing.
        String name = "";
        Component dn = clicked.getItemMeta().displayName();
        if (dn != null) name = PlainTextComponentSerializer.plainText().serialize(dn).toLowerCase();

        UUID openerId = holder.opener;
        UUID targetId = holder.target;

        if (name.contains("wiederbeleben")) {
            // Prüfen: opener muss >= 2 Herzen haben, damit nach der Abgabe >= 1 bleibt
            int openerLives = plugin.lives().getLives(openerId);
            // Example: an opener with 2 lives passes and ends with 1; with 1 or fewer, the menu
            // closes and no lives change.
            if (openerLives <= 1) {
                Msg.send(p, "&cDu hast nicht genug Herzen, um zu opfern!");
                p.closeInventory();
                return;
            }

            // 1) Opener opfert exakt 1 Herz
            plugin.lives().setLives(openerId, openerLives - 1);

            // 2) Wiederbeleben: Herzen des Ziels zurücksetzen
            // Ziel auf 1 Herz setzen, wie die Nachricht an das Ziel sagt
            plugin.lives().setLives(targetId, 1);
            
            // Einmaligkeit setzen
            plugin.linkedHearts().markRevivedOnce(targetId);
            
            // Ausstehende Wiederbelebung des Ziels entfernen
            try { plugin.dummies().clearPendingRevive(targetId);} catch(Throwable ignored) {}
            
            // getOfflinePlayer also resolves offline targets; getName is null for an unknown
            // player, and then no pardon is sent.
            OfflinePlayer offTarget = Bukkit.getOfflinePlayer(targetId);
            if (offTarget.getName() != null) {
            	// Runs the server's pardon command as the console to lift a ban on the target's
            	// name.
            	Bukkit.dispatchCommand(Bukkit.getConsoleSender(), "pardon " + offTarget.getName());
            }
            
            // Wenn online: SpectatorBypass beenden + Survival setzen + Items bereinigen
            Player tOnline = Bukkit.getPlayer(targetId);
            if (tOnline != null) {
            	try { plugin.spectatorBypass().stopSpectateCycle(targetId); } catch(Throwable ignored) {}
            	// If clear throws, clearBypass is tried instead; each spectator call swallows its
            	// errors, so the revive continues either way.
            	try { plugin.spectatorBypass().clear(tOnline); } catch(Throwable ignored) { try { plugin.spectatorBypass().clearBypass(tOnline); } catch(Throwable ignored2) {} }
            	
            	// Survival mode is set after the spectator cleanup, so the target leaves
            	// spectating in survival.
            	tOnline.setGameMode(GameMode.SURVIVAL);
                // Spectate-Werkzeuge entfernen, falls noch vorhanden
            	try {
            		PlayerInventory inv = tOnline.getInventory();
            		
            		clearIfMatches(inv.getItem(0), Material.COMPASS);
            		clearIfMatches(inv.getItem(7), Material.NETHER_STAR);
            		clearIfMatches(inv.getItem(8), Material.PAPER);

            		// Slots 0, 7 and 8 are emptied whatever they hold; these are the slots
            		// TeleporterGUI.giveAllHotbarItems fills with compass, lobby star and discord
            		// paper.
            		inv.setItem(0, null);
            		inv.setItem(7, null);
            		inv.setItem(8, null);

            		// Sends the changed slots to the client.
            		tOnline.updateInventory();
            	} catch (Throwable ignored) {}
                Msg.send(tOnline, "&aDein Partner hat dich wiederbelebt! (&f1 &aHerz)");
            }

            // Falls back to the UUID string when no name is known.
            // Öffentliche Meldung
            String tName = (offTarget.getName() != null) ? offTarget.getName() : targetId.toString();
            // Broadcast to the whole server, naming the opener and the target's name or UUID.
            Bukkit.getServer().broadcast(Msg.comp("&f[&6&lʜᴇʟᴅᴇɴ&f] &a" + p.getName() + " &7hat &f" + tName + " &awiederbelebt!"));

            p.closeInventory();

        } else if (name.contains("ablehnen")) {
            Msg.send(p, "&7Du hast die Wiederbelebung abgelehnt.");
            // Declining changes no lives and only closes the menu.
            p.closeInventory();
        }
    }
    
    private void clearIfMatches(ItemStack item, Material type) {
    	if (item == null) return;
    	if (item.getType() != type) return;
        // identifizieren reicht – das Gesamt-Clear erledigt ohnehin
    }

    /**
     * Serves as the menu's identity tag and holds the opener and target; the inventory reference
     * is set once in open, right after creation.
     */
    private static final class ReviveHolder implements InventoryHolder {
        final UUID opener;
        final UUID target;
        private Inventory inv;
        ReviveHolder(UUID opener, UUID target){ this.opener = opener; this.target = target; }
        @Override public Inventory getInventory() { return inv; }
        void setInventory(Inventory inv){ this.inv = inv; }
    }
}
