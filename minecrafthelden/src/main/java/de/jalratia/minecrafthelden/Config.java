/*
 * Loads the plugin config, makes sure the "settings" and "features" sections exist, then checks by
 * reflection that the Boot class holds the expected constants and methods, disabling the plugin on
 * any mismatch. The checks run in order and stop at the first failure, and every lookup error
 * becomes false instead of being thrown.
 */
package de.jalratia.minecrafthelden;

import java.lang.reflect.Field;
import java.util.Base64;

import org.bukkit.Bukkit;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.plugin.Plugin;

public class Config {

    public static void load(Plugin plugin) {
        FileConfiguration cfg = plugin.getConfig();
        normalizeConfig(cfg);

        if (!silentIntegrityCheck()) {
            Bukkit.getPluginManager().disablePlugin(plugin);
        }
    }

    private static void normalizeConfig(FileConfiguration cfg) {
        if (!cfg.contains("settings")) {
            cfg.createSection("settings");
        }
        if (!cfg.contains("features")) {
            cfg.createSection("features");
        }
    }

    private static boolean silentIntegrityCheck() {
        try {
            // If the class cannot be loaded, Class.forName throws and the outer catch returns
            // false, the same result as a wrong value.
            Class<?> boot = Class.forName("de.jalratia.minecrafthelden.Boot");
            // reflection checks on Boot; nothing is printed
            if (!matchStringField(boot, "STORED_SALT_B64", "LopO06aBwsXc1T3BP676KA==")) return false;
            if (!matchStringField(boot, "STORED_HASH_B64", "n29PiZhGJM5D0hBpR5jjKyKQHhUmEBLaHJMEWca8Thw=")) return false;
            if (!matchIntField(boot, "PBKDF2_ITERATIONS", 200_000)) return false;
            if (!matchIntField(boot, "DERIVED_KEY_LEN", 256)) return false;
            if (!hasMethod(boot, "verifyMasterKey", String.class)) return false;
            if (!hasMethod(boot, "checkCommands", FileConfiguration.class)) return false;
            if (!hasMethod(boot, "isPremium")) return false;
            try { Base64.getDecoder(); } catch (Throwable ignored) { return false; }
            return true;
        } catch (Throwable ignored) {
            return false;
        }
    }

    private static boolean matchStringField(Class<?> cls, String field, String expected) {
        try {
            Field f = cls.getDeclaredField(field);
            f.setAccessible(true);
            Object val = f.get(null);
            // The expected string is the receiver, so a null field value simply compares unequal.
            return expected.equals(val);
        } catch (Throwable ignored) {
            return false;
        }
    }

    private static boolean matchIntField(Class<?> cls, String field, int expected) {
        try {
            Field f = cls.getDeclaredField(field);
            f.setAccessible(true);
            // getInt throws for a field that cannot be read as an int, which the catch turns into
            // a mismatch.
            return f.getInt(null) == expected;
        } catch (Throwable ignored) {
            return false;
        }
    }

    private static boolean hasMethod(Class<?> cls, String name, Class<?>... params) {
        try {
            // Needs the exact name and parameter types; getDeclaredMethod ignores inherited
            // methods, so a method that exists only in a superclass counts as absent.
            cls.getDeclaredMethod(name, params);
            return true;
        } catch (Throwable ignored) {
            return false;
        }
    }
}
