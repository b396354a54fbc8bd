// Stand-in for the Paper API (written from the plugin's callers), not the real library.
package org.bukkit.plugin;

import java.io.InputStream;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.yaml.snakeyaml.LoaderOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.constructor.SafeConstructor;
import org.yaml.snakeyaml.error.YAMLException;

public final class PluginDescriptionFile {
    private String name;
    private String main;
    private String version;
    private String description;
    private String website;
    private String apiVersion;
    private final List<String> authors = new ArrayList<>();
    private List<String> depend = List.of();
    private List<String> softDepend = List.of();
    private Map<String, Map<String, Object>> commands = Map.of();
    private Map<?, ?> permissions = Map.of();

    public PluginDescriptionFile(InputStream stream) throws InvalidDescriptionException {
        load(parse(stream));
    }

    public PluginDescriptionFile(String pluginName, String pluginVersion, String mainClass) {
        this.name = pluginName;
        this.version = pluginVersion;
        this.main = mainClass;
    }

    private static Map<?, ?> parse(Object source) throws InvalidDescriptionException {
        try {
            Yaml yaml = new Yaml(new SafeConstructor(new LoaderOptions()));
            Object o = source instanceof Reader r ? yaml.load(r) : yaml.load((InputStream) source);
            if (!(o instanceof Map<?, ?> m)) throw new InvalidDescriptionException("plugin.yml is not a map");
            return m;
        } catch (YAMLException e) {
            throw new InvalidDescriptionException(e, "Invalid plugin.yml");
        }
    }

    @SuppressWarnings("unchecked")
    private void load(Map<?, ?> map) throws InvalidDescriptionException {
        // The name is kept as written; Bukkit checks it against its allowed characters and turns
        // spaces into underscores.
        name = str(map.get("name"));
        // Bukkit also refuses a main class inside the org.bukkit namespace, but this stub accepts
        // one.
        main = str(map.get("main"));
        version = str(map.get("version"));
        if (name == null) throw new InvalidDescriptionException("name is not defined");
        if (main == null) throw new InvalidDescriptionException("main is not defined");
        if (version == null) throw new InvalidDescriptionException("version is not defined");
        description = str(map.get("description"));
        website = str(map.get("website"));
        apiVersion = str(map.get("api-version"));
        if (map.get("author") != null) authors.add(str(map.get("author")));
        authors.addAll(list(map.get("authors")));
        depend = list(map.get("depend"));
        softDepend = list(map.get("softdepend"));
        // A commands value that is not a map is quietly ignored here, where Bukkit reports a wrong
        // type.
        if (map.get("commands") instanceof Map<?, ?> cmds) {
            Map<String, Map<String, Object>> out = new LinkedHashMap<>();
            for (Map.Entry<?, ?> e : cmds.entrySet()) {
                Map<String, Object> props = new LinkedHashMap<>();
                if (e.getValue() instanceof Map<?, ?> p) for (Map.Entry<?, ?> pe : p.entrySet()) props.put(str(pe.getKey()), pe.getValue());
                out.put(str(e.getKey()), props);
            }
            commands = out;
        }
        if (map.get("permissions") instanceof Map<?, ?> perms) permissions = perms;
    }

    private static String str(Object o) { return o == null ? null : o.toString(); }

    private static List<String> list(Object o) {
        if (o == null) return List.of();
        if (o instanceof List<?> l) {
            List<String> out = new ArrayList<>();
            for (Object x : l) out.add(String.valueOf(x));
            return out;
        }
        // A single value becomes a one-element list, where Bukkit rejects a depend, softdepend or
        // authors value that is not a list.
        return List.of(o.toString());
    }

    public String getName() { return name; }
    public String getMain() { return main; }
    public String getVersion() { return version; }
    public String getFullName() { return name + " v" + version; }
    public List<String> getAuthors() { return Collections.unmodifiableList(authors); }
    public Map<String, Map<String, Object>> getCommands() { return commands; }

    /** Stand-in: the raw permissions map of plugin.yml (name to its properties). */
    public Map<?, ?> getRawPermissions() { return permissions; }
}
