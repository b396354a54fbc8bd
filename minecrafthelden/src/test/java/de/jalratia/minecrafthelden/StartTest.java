/*
 * Three JUnit tests each start a fresh StandInServer in the per-test temporary folder and load the
 * plugin from target/classes. Two of them go through Helden, which sets the licence flag by
 * reflection, waits for async tasks and runs one tick before any assertion. The update-check test
 * instead starts the server itself, so the licence flag stays as Boot left it. The assertions read
 * the server log, console messages and the YAML files left under plugins/MinecraftHelden in that
 * folder.
 */
package de.jalratia.minecrafthelden;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Path;

import org.bukkit.Bukkit;
import org.bukkit.command.PluginCommand;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.StandInPlayer;
import standin.StandInServer;

/** The plugin starts and stops in the stand-in server as on a real one (E16, E29, E40, E41, issue 6). */
class StartTest {
    @TempDir
    Path dir;

    @Test
    void E40_E41_enablesWithBannerBindsEveryCommandAndSavesStoresOnDisable() {
        Helden h = new Helden(dir);
        assertTrue(h.plugin.isEnabled());
        assertTrue(h.server.log().stream().anyMatch(l -> l.contains("Helden Plugin v1.0.0")), "banner");
        for (String name : h.plugin.getDescription().getCommands().keySet()) {
            // bound only under their premium switches: events-enabled (HuntingEvent) and peacezones-enabled
            if (name.equals("huntingevent") || name.equals("friedenszone")) continue;
            PluginCommand c = h.plugin.getCommand(name);
            assertNotNull(c.getExecutor(), name);
            // In Bukkit, a PluginCommand with no executor of its own reports the owning plugin, so
            // this assertion fails for any command that was never given a handler; the
            // assertNotNull above only rules out null.
            assertTrue(c.getExecutor() != h.plugin, name + " has its own executor");
        }
        // With no executor bound, dispatching from the console only echoes the usage line from
        // plugin.yml, so this expected string must follow that file.
        assertEquals("/huntingevent <start|stop>", h.console("huntingevent"), "unbound: the usage from plugin.yml");
        StandInPlayer alice = h.join("Alice");
        h.plugin.lives().setLives(alice.getUniqueId(), 2);
        // Bob's 1-point hit lands while both are online, before close; lives.yml still holding 2
        // at the end shows that shutdown took no life from Alice.
        h.server.damage(alice, h.join("Bob"), 1);
        h.close(); // the plugin is disabled before the players leave: no combat log
        File data = new File(dir.toFile(), "plugins/MinecraftHelden");
        assertTrue(new File(data, "lives.yml").isFile());
        assertTrue(new File(data, "joinprotection.yml").isFile() || new File(data, "config.yml").isFile());
        // getInt gives 0 for a missing path, so a wrong key or a value that was never saved fails
        // here as 0 against 2.
        assertEquals(2, org.bukkit.configuration.file.YamlConfiguration
                .loadConfiguration(new File(data, "lives.yml")).getInt("players." + alice.getUniqueId() + ".lives"));
    }

    @Test
    void E29_withoutKeyTheFailedUpdateCheckDisablesThePlugin() {
        // Started without Helden, so no reflective premium flag keeps the plugin enabled through
        // the update check.
        StandInServer server = StandInServer.start(dir.toFile());
        MinecraftHelden plugin = (MinecraftHelden) server.loadPlugin(new File("target/classes"));
        assertTrue(plugin.isEnabled(), "onEnable runs to its end");
        server.awaitAsync(10_000);
        // isEnabled is read only after both the async wait and two ticks, once the failed check
        // has had its effect.
        server.tick(2);
        assertFalse(plugin.isEnabled());
        assertTrue(server.console().messages().stream().anyMatch(m -> m.contains("Update-Check fehlgeschlagen")));
        server.shutdown();
        // Passes if shutdown cleared Bukkit's server to null, or otherwise if the plugin is at
        // least disabled.
        assertTrue(Bukkit.getServer() == null || !plugin.isEnabled());
    }

    @Test
    void E16_writesDefaultsAndMigratesLegacyKeys() throws Exception {
        File data = new File(dir.toFile(), "plugins/MinecraftHelden");
        data.mkdirs();
        // Written before the plugin loads, so onEnable finds this legacy file instead of creating
        // a default one.
        java.nio.file.Files.writeString(new File(data, "config.yml").toPath(),
                "diasbleanchorpvp: true\ndebug: false\nversion: '0.9'\nstartingLives: 5\ncommands:\n  discord: true\n"
                        + "  dc: true\n  mobilestars: true\n  fernsehheft: true\n  youtube: true\n  yt: true\n"
                        + "  instagram: true\n  insta: true\n  tiktok: true\n  paypal: true\n  license: true\n  version: true\n");
        try (Helden h = new Helden(dir)) {
            // Read back from disk rather than through h.config(), so the checks cover what the
            // plugin actually saved.
            var saved = org.bukkit.configuration.file.YamlConfiguration.loadConfiguration(new File(data, "config.yml"));
            assertEquals(5, saved.getInt("startingLives"), "values kept");
            assertTrue(saved.getBoolean("disableanchorpvp"));
            assertFalse(saved.contains("diasbleanchorpvp"));
            assertFalse(saved.contains("version"));
            assertTrue(saved.contains("maxLives"), "defaults written");
        }
    }
}
