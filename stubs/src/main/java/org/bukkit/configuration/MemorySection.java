// Stand-in for the Paper API (written from the plugin's callers), not the real library.
package org.bukkit.configuration;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MemorySection implements ConfigurationSection {
    protected final Map<String, Object> map = new LinkedHashMap<>();
    private final Configuration root;
    private final ConfigurationSection parent;
    private final String path;
    private final String fullPath;

    protected MemorySection() {
        // A root section that is not a Configuration fails here with a ClassCastException, whereas
        // Bukkit checks first and throws an IllegalStateException.
        this.root = (Configuration) this;
        this.parent = null;
        this.path = "";
        this.fullPath = "";
    }

    protected MemorySection(ConfigurationSection parent, String path) {
        this.parent = parent;
        this.path = path;
        this.root = parent.getRoot();
        this.fullPath = createPath(parent, path);
    }

    public static String createPath(ConfigurationSection section, String key) {
        String base = section.getCurrentPath();
        return base == null || base.isEmpty() ? key : base + "." + key;
    }

    @Override public String getCurrentPath() { return fullPath; }
    @Override public String getName() { return path; }
    @Override public Configuration getRoot() { return root; }

    @Override
    public ConfigurationSection getDefaultSection() {
        Configuration defaults = root.getDefaults();
        if (defaults != null && defaults.isConfigurationSection(getCurrentPath())) return defaults.getConfigurationSection(getCurrentPath());
        return null;
    }

    @Override public void addDefault(String p, Object value) { root.addDefault(createPath(this, p), value); }

    protected Object getDefault(String p) {
        Configuration defaults = root.getDefaults();
        return defaults == null ? null : defaults.get(createPath(this, p));
    }

    @Override
    public Set<String> getKeys(boolean deep) {
        Set<String> result = new LinkedHashSet<>();
        if (root.options().copyDefaults()) {
            ConfigurationSection defaults = getDefaultSection();
            if (defaults != null) result.addAll(defaults.getKeys(deep));
        }
        for (Map.Entry<String, Object> e : map.entrySet()) {
            result.add(e.getKey());
            if (deep && e.getValue() instanceof ConfigurationSection sub) {
                for (String k : sub.getKeys(true)) result.add(e.getKey() + "." + k);
            }
        }
        return result;
    }

    @Override
    public Map<String, Object> getValues(boolean deep) {
        Map<String, Object> result = new LinkedHashMap<>();
        if (root.options().copyDefaults()) {
            ConfigurationSection defaults = getDefaultSection();
            if (defaults != null) result.putAll(defaults.getValues(deep));
        }
        for (Map.Entry<String, Object> e : map.entrySet()) {
            result.put(e.getKey(), e.getValue());
            if (deep && e.getValue() instanceof ConfigurationSection sub) {
                for (Map.Entry<String, Object> s : sub.getValues(true).entrySet()) result.put(e.getKey() + "." + s.getKey(), s.getValue());
            }
        }
        return result;
    }

    @Override public boolean contains(String p) { return contains(p, false); }
    @Override public boolean contains(String p, boolean ignoreDefault) { return (ignoreDefault ? get(p, null) : get(p)) != null; }

    @Override
    public boolean isSet(String p) {
        if (root.options().copyDefaults()) return contains(p);
        return get(p, null) != null;
    }

    @Override public Object get(String p) { return get(p, getDefault(p)); }

    @Override
    public Object get(String p, Object def) {
        if (p.isEmpty()) return this;
        // Paths are always split on '.', whereas Bukkit splits on the separator set in the root's
        // options (by default '.'). ConfigurationOptions in this stub has no such setting.
        int dot = p.indexOf('.');
        if (dot < 0) {
            Object v = map.get(p);
            return v == null ? def : v;
        }
        ConfigurationSection s = map.get(p.substring(0, dot)) instanceof ConfigurationSection cs ? cs : getConfigurationSection(p.substring(0, dot));
        return s == null ? def : s.get(p.substring(dot + 1), def);
    }

    @Override
    public void set(String p, Object value) {
        int dot = p.indexOf('.');
        if (dot < 0) {
            if (value == null) map.remove(p);
            else map.put(p, value);
            return;
        }
        String head = p.substring(0, dot);
        ConfigurationSection s = map.get(head) instanceof ConfigurationSection cs ? cs : null;
        if (s == null) {
            if (value == null) return;
            s = createSection(head);
        }
        s.set(p.substring(dot + 1), value);
    }

    @Override
    public ConfigurationSection createSection(String p) {
        int dot = p.indexOf('.');
        if (dot >= 0) {
            String head = p.substring(0, dot);
            ConfigurationSection s = map.get(head) instanceof ConfigurationSection cs ? cs : createSection(head);
            return s.createSection(p.substring(dot + 1));
        }
        MemorySection s = new MemorySection(this, p);
        map.put(p, s);
        return s;
    }

    @Override
    public ConfigurationSection createSection(String p, Map<?, ?> values) {
        ConfigurationSection s = createSection(p);
        for (Map.Entry<?, ?> e : values.entrySet()) {
            if (e.getValue() instanceof Map<?, ?> m) s.createSection(e.getKey().toString(), m);
            else s.set(e.getKey().toString(), e.getValue());
        }
        return s;
    }

    @Override public String getString(String p) { Object d = getDefault(p); return getString(p, d != null ? d.toString() : null); }
    @Override public String getString(String p, String def) { Object v = get(p, def); return v != null ? v.toString() : def; }
    @Override public int getInt(String p) { return getInt(p, getDefault(p) instanceof Number n ? n.intValue() : 0); }
    @Override public int getInt(String p, int def) { return get(p, def) instanceof Number n ? n.intValue() : def; }
    @Override public boolean getBoolean(String p) { return getBoolean(p, getDefault(p) instanceof Boolean b && b); }
    @Override public boolean getBoolean(String p, boolean def) { return get(p, def) instanceof Boolean b ? b : def; }
    @Override public double getDouble(String p) { return getDouble(p, getDefault(p) instanceof Number n ? n.doubleValue() : 0); }
    @Override public double getDouble(String p, double def) { return get(p, def) instanceof Number n ? n.doubleValue() : def; }
    @Override public long getLong(String p) { return getLong(p, getDefault(p) instanceof Number n ? n.longValue() : 0); }
    @Override public long getLong(String p, long def) { return get(p, def) instanceof Number n ? n.longValue() : def; }
    @Override public List<?> getList(String p) { return getList(p, getDefault(p) instanceof List<?> l ? l : null); }
    @Override public List<?> getList(String p, List<?> def) { return get(p, def) instanceof List<?> l ? l : def; }

    @Override
    public List<String> getStringList(String p) {
        List<String> out = new ArrayList<>();
        List<?> list = getList(p);
        if (list != null) {
            for (Object o : list) if (o instanceof String || o instanceof Number || o instanceof Boolean || o instanceof Character) out.add(String.valueOf(o));
        }
        return out;
    }

    @Override
    public List<Map<?, ?>> getMapList(String p) {
        List<Map<?, ?>> out = new ArrayList<>();
        List<?> list = getList(p);
        if (list != null) for (Object o : list) if (o instanceof Map<?, ?> m) out.add(m);
        return out;
    }

    @Override
    public ConfigurationSection getConfigurationSection(String p) {
        Object v = get(p, null);
        if (v != null) return v instanceof ConfigurationSection s ? s : null;
        v = get(p, getDefault(p));
        return v instanceof ConfigurationSection ? createSection(p) : null;
    }

    @Override public boolean isConfigurationSection(String p) { return get(p) instanceof ConfigurationSection; }

    @Override public String toString() { return getClass().getSimpleName() + "[path='" + fullPath + "']"; }
}
