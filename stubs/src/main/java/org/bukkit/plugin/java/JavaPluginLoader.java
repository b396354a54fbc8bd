// Stand-in for the Paper API (written from the plugin's callers), not the real library.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.util.jar.JarFile;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.bukkit.plugin.InvalidDescriptionException;
import org.bukkit.plugin.InvalidPluginException;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;

/**
 * Stand-in: loads a plugin from a jar or a classes directory by its plugin.yml, with a child class loader that asks its
 * parent first (so tests that load target/classes see the same classes as the plugin), and enables/disables it.
 */
public final class JavaPluginLoader {
    private final Server server;

    public JavaPluginLoader(Server server) {
        this.server = server;
    }

    public PluginDescriptionFile getPluginDescription(File file) throws InvalidDescriptionException {
        try {
            if (file.isDirectory()) {
                File yml = new File(file, "plugin.yml");
                if (!yml.isFile()) throw new InvalidDescriptionException("plugin.yml not found in " + file);
                try (InputStream in = Files.newInputStream(yml.toPath())) {
                    return new PluginDescriptionFile(in);
                }
            }
            try (JarFile jar = new JarFile(file)) {
                var entry = jar.getJarEntry("plugin.yml");
                if (entry == null) throw new InvalidDescriptionException("Jar does not contain plugin.yml: " + file);
                try (InputStream in = jar.getInputStream(entry)) {
                    return new PluginDescriptionFile(in);
                }
            }
        } catch (IOException e) {
            throw new InvalidDescriptionException(e, "Cannot read " + file);
        }
    }

    /** Loads plugin.yml, constructs the main class and hands it its context; onLoad is left to the caller. */
    public Plugin loadPlugin(File file, File dataFolder, Logger logger) throws InvalidPluginException {
        PluginDescriptionFile description;
        try {
            description = getPluginDescription(file);
        } catch (InvalidDescriptionException e) {
            throw new InvalidPluginException(e);
        }
        URLClassLoader loader;
        try {
            loader = new URLClassLoader(new URL[] {file.toURI().toURL()}, getClass().getClassLoader());
        } catch (IOException e) {
            throw new InvalidPluginException(e);
        }
        Class<?> main;
        try {
            main = Class.forName(description.getMain(), true, loader);
        } catch (ClassNotFoundException e) {
            throw new InvalidPluginException("Cannot find main class `" + description.getMain() + "'", e);
        }
        if (!JavaPlugin.class.isAssignableFrom(main)) throw new InvalidPluginException("main class `" + description.getMain() + "' does not extend JavaPlugin");
        JavaPlugin plugin;
        try {
            plugin = (JavaPlugin) main.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new InvalidPluginException("Abnormal plugin type", e);
        }
        plugin.init(server, description, dataFolder, file, loader, logger);
        return plugin;
    }

    /** A plugin with only a name, standing in for another plugin (e.g. PlaceholderAPI); not yet enabled. */
    public Plugin standIn(String name, File dataFolder, Logger logger) {
        JavaPlugin plugin = new JavaPlugin() { };
        plugin.init(server, new PluginDescriptionFile(name, "stand-in", JavaPlugin.class.getName()), dataFolder, dataFolder, getClass().getClassLoader(), logger);
        return plugin;
    }

    public void enablePlugin(Plugin plugin) {
        if (plugin instanceof JavaPlugin jp) jp.setEnabled(true);
    }

    public void disablePlugin(Plugin plugin) {
        if (plugin instanceof JavaPlugin jp) jp.setEnabled(false);
    }
}
