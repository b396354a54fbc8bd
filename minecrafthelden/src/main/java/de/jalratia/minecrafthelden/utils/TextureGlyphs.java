package de.jalratia.minecrafthelden.utils;

import org.bukkit.plugin.Plugin;

/**
 * Zentrale Definition für die Unicode-Glyphen aus dem Texturepack.
 */
public final class TextureGlyphs {

    private TextureGlyphs() {}

    /** Überschreibt die Glyphen mit Werten aus der Config, falls gesetzt */
    public static void loadFromConfig(Plugin plugin) {
        // Without a plugin or config, the current glyphs stay as they are.
        if (plugin == null || plugin.getConfig() == null) return;
        var cfg = plugin.getConfig();

        String base = "hearts.bar_";

        // Keys run from hearts.bar_0 to hearts.bar_3. A missing key keeps the current value
        // instead of resetting it.
        HEARTS_0 = cfg.getString(base + "0", HEARTS_0);
        HEARTS_1 = cfg.getString(base + "1", HEARTS_1);
        HEARTS_2 = cfg.getString(base + "2", HEARTS_2);
        HEARTS_3 = cfg.getString(base + "3", HEARTS_3);

        LINKED_ICON = cfg.getString("hearts.linked_icon", LINKED_ICON);
    }

    public static String heartsBar(int lives) {
        // Lives are clamped to 0..3. For example, -2 shows HEARTS_0 and 7 shows HEARTS_3.
        lives = Math.max(0, Math.min(3, lives));
        return switch (lives) {
            case 0 -> HEARTS_0;
            case 1 -> HEARTS_1;
            case 2 -> HEARTS_2;
            default -> HEARTS_3;
        };
    }

    public static String linkedHeartBar(String partnerName) {
        String name = (partnerName == null || partnerName.isEmpty()) ? "Noch nicht aktiv" : partnerName;
        return LINKED_ICON + " " + name;
    }

    public static String linkedIcon() {
        return LINKED_ICON;
    }


    // Standard-Glyphen aus dem Texturepack
    /**
     * Default code points that the texture pack draws. loadFromConfig can replace each one.
     */
    private static String HEARTS_0 = "\uE916";
    private static String HEARTS_1 = "\uE917";
    private static String HEARTS_2 = "\uE918";
    private static String HEARTS_3 = "\uE919";
    private static String LINKED_ICON = "\uE915";

}
