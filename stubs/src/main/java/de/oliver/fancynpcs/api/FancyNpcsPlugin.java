// Stand-in for the FancyNpcs API (written from the plugin's callers), not the real library.
package de.oliver.fancynpcs.api;

import de.oliver.fancynpcs.api.npc.NpcManager;

/** Stand-in: one in-memory NPC manager, as if FancyNpcs were installed. */
public interface FancyNpcsPlugin {
    static FancyNpcsPlugin get() { return NpcManager.Holder.PLUGIN; }

    NpcManager getNpcManager();
}
