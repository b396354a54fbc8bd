package de.jalratia.minecrafthelden.gui;

import de.jalratia.minecrafthelden.MinecraftHelden;

import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.SkullMeta;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Static factories for the hotbar items and the partner menu. It cannot be instantiated.
 */
public final class TeleporterGUI {
    private TeleporterGUI() {}

    // --- Items: Kompass (nur mit Linked Heart) -------------------------------
    public static ItemStack createCompass() {
        ItemStack it = new ItemStack(Material.COMPASS);
        ItemMeta meta = it.getItemMeta();
        // Type and this display name are the only marks these items carry.
        meta.setDisplayName(ITEM_NAME_TELEPORTER);
        it.setItemMeta(meta);
        return it;
    }

    // --- Items: Papier (immer) -----------------------------------------------
    public static ItemStack createDiscord() {
        ItemStack it = new ItemStack(Material.PAPER);
        ItemMeta meta = it.getItemMeta();
        meta.setDisplayName(ITEM_NAME_DISCORD);
        it.setItemMeta(meta);
        return it;
    }

    // --- Items: Nethersterne (immer) -----------------------------------------
    public static ItemStack createLobby() {
        ItemStack it = new ItemStack(Material.NETHER_STAR);
        ItemMeta meta = it.getItemMeta();
        meta.setDisplayName(ITEM_NAME_LOBBY);
        it.setItemMeta(meta);
        return it;
    }

    /**
     * Hotbar-Belegung mit Rücksicht auf Feature-Flag:
     *  - Kompass: nur, wenn linkedHeartEnabled = true
     *  - Papier (Slot 8), Nethersterne (Slot 7): IMMER
     * Bei aktivem Feature wird der selektierte Slot auf 0 gesetzt.
     */
    public static void giveAllHotbarItems(Player p) {
        try {
            MinecraftHelden plugin = JavaPlugin.getPlugin(MinecraftHelden.class);
            // A null plugin counts as linked hearts enabled.
            boolean lhEnabled = (plugin == null) || plugin.isLinkedHeartEnabled();
            // Slot 0: Kompass, sofern Feature aktiv – sonst leeren
            // When disabled, slot 0 is cleared, which removes anything the player had there.
            p.getInventory().setItem(0, lhEnabled ? createCompass() : null);
            // Slot 7: Lobby, Slot 8: Discord – IMMER
            p.getInventory().setItem(7, createLobby());
            p.getInventory().setItem(8, createDiscord());

            // Bei aktivem Feature auf Slot 0 wechseln
            // Selects the compass so it is in hand.
            if (lhEnabled && p.getInventory().getHeldItemSlot() != 0) {
                p.getInventory().setHeldItemSlot(0);
            }
            // Fehler beim Setzen der Hotbar werden ignoriert
        } catch (Throwable ignored) {}
    }

    // --- Inventar ------------------------------------------------------------
    /**
     * Baut das Inventar für die GUI je Viewer.
     */
    public static Inventory buildFor(Player viewer, MinecraftHelden plugin) {
        // With a null holder, this menu can be recognised only by its title. It has one row of 9
        // slots, and the head goes in the centre slot 4.
        Inventory inv = Bukkit.createInventory(null, 9, TITLE);

        // Füllmuster
        ItemStack filler = new ItemStack(Material.GRAY_STAINED_GLASS_PANE);
        ItemMeta fm = filler.getItemMeta();
        fm.setDisplayName(" ");
        filler.setItemMeta(fm);
        for (int i = 0; i < inv.getSize(); i++) inv.setItem(i, filler);

        // Partner-Kopf nur bei aktivem Linked-Hearts-Modus und vorhandenem Partner
        if (plugin != null && plugin.isLinkedHeartEnabled()) {
            UUID partnerId = null;
            // A failing partner lookup is treated like having no partner, which leaves only the
            // filler.
            try {
                partnerId = plugin.linkedHearts().getPartner(viewer.getUniqueId());
            } catch (Throwable ignored) {}

            if (partnerId != null) {
                ItemStack head = new ItemStack(Material.PLAYER_HEAD);
                SkullMeta meta = (SkullMeta) head.getItemMeta();
                OfflinePlayer off = Bukkit.getOfflinePlayer(partnerId);
                meta.setOwningPlayer(off);
                // Uses the UUID string when the partner's name is unknown.
                meta.setDisplayName(off != null && off.getName() != null ? off.getName() : partnerId.toString());
                head.setItemMeta(meta);
                inv.setItem(4, head);
            }
            return inv;
        }

        return inv;
    }

    /**
     * These static finals are initialised when the class loads, before any static method runs, so
     * declaring them below the methods is fine.
     * The '&' colour codes are translated once, when the class is initialised.
     */
    public static final String TITLE =
            ChatColor.translateAlternateColorCodes('&', "&8» &e✦ &6&lᴘᴀʀᴛɴᴇʀ ᴛᴇʟᴇᴘᴏʀᴛ &e✦ &8«");

    public static final String ITEM_NAME_TELEPORTER =
            ChatColor.translateAlternateColorCodes('&', "&5&lTeleporter &7(Rechtsklick)");

    public static final String ITEM_NAME_DISCORD =
            ChatColor.translateAlternateColorCodes('&', "&b&lDiscord-Server &7(Rechtsklick)");

    public static final String ITEM_NAME_LOBBY =
            ChatColor.translateAlternateColorCodes('&', "&a&lZur Lobby &7(Rechtsklick)");
}
