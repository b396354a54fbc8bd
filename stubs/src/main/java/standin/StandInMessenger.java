// Stand-in server behind the Paper API stand-in (plain, for tests and the console start), not a real server.
package standin;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.messaging.Messenger;
import org.bukkit.plugin.messaging.PluginMessageListener;

/** Plugin-message channels per plugin. */
public class StandInMessenger implements Messenger {
    private final Map<Plugin, Set<String>> outgoing = new HashMap<>();
    private final Map<Plugin, Map<String, PluginMessageListener>> incoming = new HashMap<>();

    @Override public synchronized void registerOutgoingPluginChannel(Plugin plugin, String channel) { outgoing.computeIfAbsent(plugin, p -> new HashSet<>()).add(channel); }

    @Override public synchronized void unregisterOutgoingPluginChannel(Plugin plugin) { outgoing.remove(plugin); }

    @Override public synchronized void unregisterIncomingPluginChannel(Plugin plugin) { incoming.remove(plugin); }
    @Override public synchronized boolean isOutgoingChannelRegistered(Plugin plugin, String channel) { return outgoing.getOrDefault(plugin, Set.of()).contains(channel); }
}
