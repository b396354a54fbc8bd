/*
 * Turns three named main-hand items into actions and locks the teleporter menu. A right-click is
 * matched by material plus exact display name: the compass opens the menu built by TeleporterGUI
 * (only while LinkedHeart is enabled), the nether star sends a BungeeCord Connect message, and the
 * paper prints the configured Discord link. Inside any view titled TeleporterGUI.TITLE, clicks and
 * drags are cancelled, and clicking a player head teleports the clicker to that head's online
 * owner. The enabled flag is checked both on opening and on clicking, so disabling it closes an
 * open menu on its next click.
 */
package de.jalratia.minecrafthelden.listeners;

import de.jalratia.minecrafthelden.MinecraftHelden;
import de.jalratia.minecrafthelden.gui.TeleporterGUI;
import de.jalratia.minecrafthelden.utils.Msg;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.SkullMeta;

public class TeleporterListener implements Listener {

    private final MinecraftHelden plugin;

    public TeleporterListener(MinecraftHelden plugin) {
        this.plugin = plugin;
    }

    /**
     * Material and exact display name must both match, so a renamed compass, or another item
     * carrying the same name, is not treated as the teleporter.
     */
    private boolean isTeleporterItem(ItemStack it) {
        return it != null
                && it.getType() == Material.COMPASS
                && it.hasItemMeta()
                && TeleporterGUI.ITEM_NAME_TELEPORTER.equals(it.getItemMeta().getDisplayName());
    }

    private boolean isLobbyItem(ItemStack it) {
        return it != null
                && it.getType() == Material.NETHER_STAR
                && it.hasItemMeta()
                && TeleporterGUI.ITEM_NAME_LOBBY.equals(it.getItemMeta().getDisplayName());
    }

    private boolean isDiscordItem(ItemStack it) {
        return it != null
                && it.getType() == Material.PAPER
                && it.hasItemMeta()
                && TeleporterGUI.ITEM_NAME_DISCORD.equals(it.getItemMeta().getDisplayName());
    }

    @EventHandler
    public void onUse(PlayerInteractEvent e) {
        // PlayerInteractEvent can fire once per hand; skipping the off-hand pass stops one click
        // from being handled twice. A null hand still passes through.
        if (e.getHand() != null && e.getHand() == EquipmentSlot.OFF_HAND) return;

        ItemStack inHand = e.getPlayer().getInventory().getItemInMainHand();
        // Items without meta can never match one of the three names, so they are dropped early.
        if (inHand == null || !inHand.hasItemMeta()) return;

        // Teleporter (Compass)
        if (isTeleporterItem(inHand)) {
            switch (e.getAction()) {
                case RIGHT_CLICK_AIR, RIGHT_CLICK_BLOCK -> {
                    // Cancelled before the enabled check, so the compass use is suppressed even
                    // when only the disabled message is shown.
                    e.setCancelled(true);
                    if (!plugin.isLinkedHeartEnabled()) {
                        Msg.send(e.getPlayer(), "&cLinkedHeart ist derzeit deaktiviert.");
                        return;
                    }
                    e.getPlayer().openInventory(TeleporterGUI.buildFor(e.getPlayer(), plugin));
                }
                default -> {}
            }
            // Returning for every action keeps a left-click with the compass from reaching the
            // later item checks.
            return;
        }

        // Lobby (Nether Star) -> BungeeCord connect
        if (isLobbyItem(inHand)) {
            switch (e.getAction()) {
                case RIGHT_CLICK_AIR, RIGHT_CLICK_BLOCK -> {
                    e.setCancelled(true);
                    // Verbindung zum BungeeCord-Server "lobby1"
                    try {
                        // The payload is two modified-UTF strings, the subchannel and then the
                        // target server, sent on the BungeeCord channel. Any failure is swallowed,
                        // so the player gets no feedback.
                        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                        DataOutputStream out = new DataOutputStream(bytes);
                        out.writeUTF("Connect");
                        out.writeUTF("lobby1");
                        e.getPlayer().sendPluginMessage(plugin, "BungeeCord", bytes.toByteArray());
                    } catch (Exception ignored) {}
                }
                default -> {}
            }
            return;
        }

        // Discord (Paper) -> Link aus der Config
        if (isDiscordItem(inHand) && e.getAction().isRightClick()) {
            e.setCancelled(true);
            Msg.send(e.getPlayer(), "&7Discord: &b" + plugin.getConfig().getString("discord-link"));
        }
    }

    @EventHandler
    public void onClick(InventoryClickEvent e) {
        if (!(e.getWhoClicked() instanceof Player p)) return;
        if (e.getView() == null || e.getView().getTitle() == null) return;
        // The menu is recognised only by its title string, so any other inventory with that exact
        // title is locked too.
        if (!TeleporterGUI.TITLE.equals(e.getView().getTitle())) return;

        // Cancelled before any other check, so nothing in the view can be moved, including slots
        // of the player's own inventory shown below the menu.
        e.setCancelled(true);

        // Wenn deaktiviert, Klicks ignorieren und Menü schließen
        if (!plugin.isLinkedHeartEnabled()) {
            p.closeInventory();
            return;
        }

        ItemStack clicked = e.getCurrentItem();
        if (clicked == null || clicked.getType() != Material.PLAYER_HEAD || !clicked.hasItemMeta()) return;
        SkullMeta sm = (SkullMeta) clicked.getItemMeta();
        // The target comes from the skull's owning profile UUID, so only heads built with an
        // owning player lead anywhere.
        if (sm.getOwningPlayer() == null || sm.getOwningPlayer().getUniqueId() == null) return;

        // Bukkit.getPlayer returns null for players not on this server, which leads to the offline
        // message.
        Player target = Bukkit.getPlayer(sm.getOwningPlayer().getUniqueId());
        if (target != null && target.isOnline()) {
            // The async teleport is not awaited; the menu closes at once whatever its outcome.
            p.teleportAsync(target.getLocation());
            p.closeInventory();
        } else {
            Msg.send(p, "&cDein Partner ist aktuell offline.");
            p.closeInventory();
        }
    }

    @EventHandler
    public void onDrag(InventoryDragEvent e) {
        if (e.getView() == null) return;
        // Drags raise InventoryDragEvent rather than a click event, so they need their own cancel.
        if (TeleporterGUI.TITLE.equals(e.getView().getTitle())) {
            e.setCancelled(true);
        }
    }
}
