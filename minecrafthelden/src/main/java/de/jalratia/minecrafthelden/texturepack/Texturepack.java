/*
 * Wraps a texture pack ZIP file and reports fixed details about it: version "0" and not a premium
 * pack.
 */
package de.jalratia.minecrafthelden.texturepack;

import java.io.File;

import org.bukkit.Bukkit;
import org.bukkit.plugin.Plugin;

public class Texturepack {
    private final File zipFile;
    private final String version = "0";

    public Texturepack(File zipFile) {
        this.zipFile = zipFile;

        // A missing file only logs a warning; the object is still built, and getZipFile returns
        // the same File.
        if (!zipFile.exists()) {
            Bukkit.getLogger().warning("[TexturePack] ZIP-Datei nicht gefunden: " + zipFile.getName());
        }
    }

    public String getVersion() {
        return "0";
    }

    public boolean isPremiumPack() {
        return false; // Free Pack
    }

    public void validateForNonPremium(Plugin plugin) {
    }

    public File getZipFile() {
        return zipFile;
    }
}
