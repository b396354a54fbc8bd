/*
 * Supplies PlaceholderAPI values under the "helden" identifier from a player's life count,
 * heart-link partner and playtime data, all read through the plugin. Each request looks up lives
 * and partner once, then the parameter name, matched case-insensitively, picks the output.
 */
package de.jalratia.minecrafthelden.external.placeholder;

import de.jalratia.minecrafthelden.MinecraftHelden;
import de.jalratia.minecrafthelden.storage.LinkedHeartStore;

import java.util.UUID;

import me.clip.placeholderapi.expansion.PlaceholderExpansion;

import org.bukkit.entity.Player;

public class HeldenPlaceholder extends PlaceholderExpansion {

    private final MinecraftHelden plugin;
    private final LinkedHeartStore linkedHearts;


    public HeldenPlaceholder(MinecraftHelden plugin) {
        this.plugin = plugin;
        this.linkedHearts = plugin.linkedHearts();
    }

    @Override public String getIdentifier() { return "helden"; }
    @Override public String getAuthor() { return "ExampleAuthor"; }
    @Override public String getVersion() { return plugin.getDescription().getVersion(); }
    /**
     * Returning true keeps the expansion registered when PlaceholderAPI reloads.
     */
    @Override public boolean persist() { return true; }

    @Override
    public String onPlaceholderRequest(Player player, String params) {
        // Requests without a player get an empty string, not null.
        if (player == null) {
            return "";
        }

        UUID id = player.getUniqueId();
        int hearts = plugin.lives().getLives(id);
        UUID partner = linkedHearts.getPartner(id);

        if (params.equalsIgnoreCase("playtime_used")) {
            // The null check must come before isConfiguredEnabled to avoid a NullPointerException;
            // each playtime branch repeats this guard.
            if (plugin.playtime() == null || !plugin.playtime().isConfiguredEnabled()) return "deaktiviert";
            long used = plugin.playtime().getUsedSeconds(id, player.getName());
            return plugin.playtime().formatDuration(used);
        }

        if (params.equalsIgnoreCase("playtime_remaining")) {
            if (plugin.playtime() == null || !plugin.playtime().isConfiguredEnabled()) return "deaktiviert";
            return plugin.playtime().describeRemaining(id, player.getName());
        }

        if (params.equalsIgnoreCase("playtime_reset")) {
            if (plugin.playtime() == null || !plugin.playtime().isConfiguredEnabled()) return "deaktiviert";
            return plugin.playtime().getResetAtDisplay();
        }

        if (params.equalsIgnoreCase("player_hearts")) {

            // Linked? → aktuellen Partner-Namen anzeigen
            if (partner != null) {
                String name = linkedHearts.getPartnerName(id);
                return name != null ? name : "Linked";
            }
            // Clamps to 0..16, so -2 gives "0" and 20 gives "16".
            return String.valueOf(Math.max(0, Math.min(16, hearts)));
        }

        // 0..16 → Herz-Glyphe 0..16, ab 16 bleibt 16
        if (params.equalsIgnoreCase("player_hearts_png")) {
            if (partner != null) {
                String name = linkedHearts.getPartnerName(id);
                if (name == null) name = "Linked";
                return charOf(0xEA11) + " " + name;
            }
            // 0 Herzen
            if (hearts <= 0) return charOf(0xEA00);
            // 1..16
            hearts = Math.min(16, hearts);
            // Glyphs are consecutive from 0xEA00, so 5 hearts gives codepoint 0xEA05 and 20
            // hearts, clamped to 16, gives 0xEA10.
            return charOf(0xEA00 + hearts);
        }

        // Unknown parameters return null, which PlaceholderAPI treats as unhandled.
        return null;
    }

    private String charOf(int codepoint) {
        // The cast to char works only because every codepoint passed here fits in a single UTF-16
        // unit.
        return String.valueOf((char) codepoint);
    }
}
