// Stand-in for the Paper API (written from the plugin's callers), not the real library.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.InvalidConfigurationException;
import org.bukkit.configuration.serialization.ConfigurationSerializable;
import org.bukkit.inventory.ItemStack;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.LoaderOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.constructor.SafeConstructor;
import org.yaml.snakeyaml.error.YAMLException;
import org.yaml.snakeyaml.representer.Representer;

public class YamlConfiguration extends FileConfiguration {
    private static final String TYPE_KEY = "==";

    @Override
    public String saveToString() {
        DumperOptions opts = new DumperOptions();
        opts.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        opts.setIndent(2);
        opts.setWidth(4096);
        opts.setAllowUnicode(true);
        Map<String, Object> plain = toPlain(this);
        if (plain.isEmpty()) return "";
        return new Yaml(new SafeConstructor(new LoaderOptions()), new Representer(opts), opts).dump(plain);
    }

    @Override
    public void loadFromString(String contents) throws InvalidConfigurationException {
        Object loaded;
        try {
            loaded = new Yaml(new SafeConstructor(new LoaderOptions())).load(contents);
        } catch (YAMLException e) {
            throw new InvalidConfigurationException(e.getMessage(), e);
        }
        map.clear();
        if (loaded == null) return;
        if (!(loaded instanceof Map<?, ?> m)) throw new InvalidConfigurationException("Top level is not a Map.", null);
        fill(this, m);
    }

    private static void fill(ConfigurationSection section, Map<?, ?> values) {
        for (Map.Entry<?, ?> e : values.entrySet()) {
            String key = String.valueOf(e.getKey());
            Object v = e.getValue();
            if (v instanceof Map<?, ?> m && !m.containsKey(TYPE_KEY)) fill(section.createSection(key), m);
            else section.set(key, fromPlain(v));
        }
    }

    private static Object fromPlain(Object v) {
        if (v instanceof Map<?, ?> m && m.containsKey(TYPE_KEY)) {
            @SuppressWarnings("unchecked") Map<String, Object> sm = (Map<String, Object>) m;
            String type = String.valueOf(m.get(TYPE_KEY));
            // Only ItemStack and Location are rebuilt from a map that has a '==' key, and any
            // other type name stays a plain map. Bukkit looks the name up among all registered
            // ConfigurationSerializable classes.
            if (type.equals(ItemStack.class.getName())) return ItemStack.deserialize(sm);
            if (type.equals(Location.class.getName())) return Location.deserialize(sm);
            return m;
        }
        if (v instanceof List<?> l) {
            List<Object> out = new ArrayList<>();
            for (Object o : l) out.add(fromPlain(o));
            return out;
        }
        return v;
    }

    private static Map<String, Object> toPlain(ConfigurationSection section) {
        Map<String, Object> out = new LinkedHashMap<>();
        for (Map.Entry<String, Object> e : section.getValues(false).entrySet()) out.put(e.getKey(), plainValue(e.getValue()));
        return out;
    }

    private static Object plainValue(Object v) {
        if (v instanceof ConfigurationSection s) return toPlain(s);
        if (v instanceof ConfigurationSerializable cs) {
            Map<String, Object> m = new LinkedHashMap<>();
            // The type is always written as the full class name, whereas Bukkit writes the alias
            // registered for the class.
            m.put(TYPE_KEY, cs.getClass().getName());
            for (Map.Entry<String, Object> e : cs.serialize().entrySet()) m.put(e.getKey(), plainValue(e.getValue()));
            return m;
        }
        if (v instanceof Map<?, ?> mv) {
            Map<Object, Object> m = new LinkedHashMap<>();
            for (Map.Entry<?, ?> e : mv.entrySet()) m.put(e.getKey(), plainValue(e.getValue()));
            return m;
        }
        if (v instanceof Iterable<?> l) {
            List<Object> out = new ArrayList<>();
            for (Object o : l) out.add(plainValue(o));
            return out;
        }
        if (v instanceof Object[] arr) return plainValue(List.of(arr));
        if (v instanceof Enum<?> en) return en.name();
        if (v instanceof java.util.UUID u) return u.toString();
        return v;
    }

    public static YamlConfiguration loadConfiguration(File file) {
        YamlConfiguration c = new YamlConfiguration();
        try {
            c.load(file);
        } catch (FileNotFoundException ignored) {
        } catch (IOException | InvalidConfigurationException e) {
            log("Cannot load " + file, e);
        }
        return c;
    }

    public static YamlConfiguration loadConfiguration(Reader reader) {
        YamlConfiguration c = new YamlConfiguration();
        try {
            c.load(reader);
        } catch (IOException | InvalidConfigurationException e) {
            log("Cannot load configuration from stream", e);
        }
        return c;
    }

    private static void log(String msg, Exception e) {
        if (Bukkit.getServer() != null) Bukkit.getLogger().log(Level.SEVERE, msg, e);
        else System.err.println(msg + ": " + e);
    }
}
