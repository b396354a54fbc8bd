// Stand-in for the FancyNpcs API (written from the plugin's callers), not the real library.
package de.oliver.fancynpcs.api.npc;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import de.oliver.fancynpcs.api.FancyNpcsPlugin;

public final class NpcManager {
    private final Map<String, Npc> npcs = new LinkedHashMap<>();

    public synchronized Npc createNpc(NpcData data) {
        Npc npc = new Npc(data, this);
        npcs.put(data.getId(), npc);
        return npc;
    }

    public synchronized void removeNpc(Npc npc) { npcs.remove(npc.getData().getId()); }

    public synchronized Npc getNpc(String name) {
        for (Npc n : npcs.values()) if (n.getData().getName().equalsIgnoreCase(name)) return n;
        return null;
    }

    public synchronized Collection<Npc> getAllNpcs() { return new ArrayList<>(npcs.values()); }

    /** Stand-in: the singleton plugin behind FancyNpcsPlugin.get(). */
    public static final class Holder {
        public static final FancyNpcsPlugin PLUGIN = new FancyNpcsPlugin() {
            private final NpcManager manager = new NpcManager();

            @Override public NpcManager getNpcManager() { return manager; }
        };

        private Holder() {}
    }
}
