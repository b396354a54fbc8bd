package de.jalratia.minecrafthelden;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Path;

import org.bukkit.configuration.file.FileConfiguration;
import standin.StandInPlayer;
import standin.StandInServer;

/**
 * Test fixture: the stand-in server loads the plugin from target/classes by its plugin.yml and runs onEnable with a
 * fresh data folder, as a server does. Premium is set by reflection after Boot.verify and before the first tick
 * (SCOPE.md), so the update check that fails offline leaves the plugin enabled.
 */
final class Helden implements AutoCloseable {
    final StandInServer server;
    final MinecraftHelden plugin;

    Helden(Path dir) {
        this(dir, true);
    }

    Helden(Path dir, boolean premium) {
        server = StandInServer.start(dir.toFile());
        plugin = (MinecraftHelden) server.loadPlugin(new File("target/classes"));
        premium(premium);
        server.awaitAsync(10_000);
        server.tick(1);
    }

    /** Sets the licence state the check-in would have set; tests only. */
    void premium(boolean active) {
        try {
            Field f = Boot.getPremiumManager().getClass().getDeclaredField("licenseValid");
            f.setAccessible(true);
            f.set(Boot.getPremiumManager(), active);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    FileConfiguration config() {
        return plugin.getConfig();
    }

    StandInPlayer join(String name) {
        return server.join(name);
    }

    /** Runs a command line as the player and returns what the player was sent meanwhile. */
    String as(StandInPlayer p, String line) {
        int before = p.messages().size();
        server.as(p, line);
        return String.join("\n", p.messages().subList(before, p.messages().size()));
    }

    /** Runs a command line on the console and returns what the console was sent meanwhile. */
    String console(String line) {
        int before = server.console().messages().size();
        server.dispatch(server.console(), line);
        return String.join("\n", server.console().messages().subList(before, server.console().messages().size()));
    }

    static String all(StandInPlayer p) {
        return String.join("\n", p.messages());
    }

    @Override
    public void close() {
        server.shutdown();
    }
}
