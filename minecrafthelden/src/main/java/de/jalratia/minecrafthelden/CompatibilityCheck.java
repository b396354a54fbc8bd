/*
 * Scans every enabled plugin on the server and, on the first one whose lower-cased name contains
 * any conflict keyword, logs a boxed warning and disables the calling plugin; the result tells the
 * caller whether that happened.
 */
package de.jalratia.minecrafthelden;

import org.bukkit.Bukkit;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.java.JavaPlugin;

public class CompatibilityCheck {

    // Schlüsselwörter in Plugin-Namen, die einen Konflikt auslösen
    private static final String[] CONFLICT_KEYWORDS = {
            "graves",
            "icon",
            "bar",
            "resourcepack",
            "texturepack",
            "nametag",
            "name"
    };

    public static boolean checkAndDisableIfConflict(JavaPlugin plugin) {
        for (Plugin p : Bukkit.getPluginManager().getPlugins()) {
            // Null and disabled plugins are skipped, so a plugin that is installed but disabled
            // never triggers a conflict.
            if (p == null || !p.isEnabled()) continue;
            String pluginName = p.getName().toLowerCase();
            for (String keyword : CONFLICT_KEYWORDS) {
                // Plain substring match: a plugin named "MyGravesPlus" becomes "mygravesplus" and
                // hits "graves"; the first hit returns at once, so no later plugin or keyword is
                // checked.
                if (pluginName.contains(keyword.toLowerCase())) {
                    plugin.getLogger().warning("==================================================");
                    plugin.getLogger().warning("Konflikt erkannt: Das Plugin \"" + p.getName() + "\" ist installiert!");
                    plugin.getLogger().warning("Kein \"" + keyword + "\"-Plugin ist kompatibel.");
                    plugin.getLogger().warning("==================================================");
                    Bukkit.getPluginManager().disablePlugin(plugin);
                    return true;
                }
            }
        }
        return false;
    }
}
