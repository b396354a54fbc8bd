// Stand-in for the Paper API (written from the plugin's callers), not the real library.
package org.bukkit.configuration.serialization;

import java.util.Map;

public interface ConfigurationSerializable {
    Map<String, Object> serialize();
}
