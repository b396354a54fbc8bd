// Stand-in for the Paper API (written from the plugin's callers), not the real library.
package org.bukkit;

import java.util.Locale;

public enum Sound implements Keyed {
    BLOCK_NOTE_BLOCK_BELL, BLOCK_NOTE_BLOCK_PLING, BLOCK_ANVIL_LAND, ENTITY_ENDERMAN_TELEPORT,
    ENTITY_ENDER_DRAGON_FLAP, ENTITY_ENDER_DRAGON_GROWL, ENTITY_EXPERIENCE_ORB_PICKUP, ENTITY_PLAYER_LEVELUP,
    ENTITY_WITHER_SHOOT, UI_TOAST_CHALLENGE_COMPLETE, UI_TOAST_IN;

    @Override public NamespacedKey getKey() { return NamespacedKey.minecraft(name().toLowerCase(Locale.ROOT).replace('_', '.')); }
}
