package de.jalratia.minecrafthelden.utils;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.Style;

public final class HeartsHud {
    private HeartsHud() {}

    /** Herzen-Glyphe passend zur Anzahl Leben als Text-Komponente */
    public static Component forLives(int lives) {
        // heartsBar clamps values outside 0..3, so any int is accepted here.
        String bar = TextureGlyphs.heartsBar(lives);
        return Component.text(bar, Style.empty());
    }

    /** Linked-Icon + Partnername als Textzeile */
    public static Component linked(String partnerName) {
        // A null or empty partner shows the placeholder text, the same as
        // TextureGlyphs.linkedHeartBar does.
        String name = (partnerName == null || partnerName.isEmpty()) ? "Noch nicht aktiv" : partnerName;
        // Icon gold, Name grau + fett
        String msg = "&6" + TextureGlyphs.linkedIcon() + " &7&l" + name;
        return Msg.comp(msg);
    }
}
