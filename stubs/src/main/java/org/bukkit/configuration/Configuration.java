// Stand-in for the Paper API (written from the plugin's callers), not the real library.
package org.bukkit.configuration;

public interface Configuration extends ConfigurationSection {
    @Override void addDefault(String path, Object value);
    void setDefaults(Configuration defaults);
    Configuration getDefaults();
    ConfigurationOptions options();
}
