// Stand-in for the FancyNpcs API (written from the plugin's callers), not the real library.
package de.oliver.fancynpcs.api.npc;

import java.util.UUID;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;
import org.bukkit.Location;

/** Stand-in: an NPC kept in memory; spawn/despawn only flip its state. */
public class Npc {
    private final NpcData data;
    private final NpcManager manager;
    private final UUID uuid = UUID.randomUUID();
    private boolean created;
    private boolean spawned;
    private boolean lookAtPlayer;

    Npc(NpcData data, NpcManager manager) {
        this.data = data;
        this.manager = manager;
    }

    public NpcData getData() { return data; }
    public UUID getUuid() { return uuid; }
    public Location getLocation() { return data.getLocation(); }
    public void create() { created = true; }
    /**
     * Nothing is shown to any player here, whereas FancyNpcs makes the NPC visible to players when
     * it spawns.
     */
    public void spawn() { spawned = true; }
    public void despawn() { spawned = false; }
    public void delete() { spawned = false; created = false; manager.removeNpc(this); }
    public boolean isSpawned() { return spawned; }
    public void setLookAtPlayer(boolean lookAtPlayer) { this.lookAtPlayer = lookAtPlayer; }
    public void setDisplayName(Component name) { data.setDisplayName(name == null ? "" : PlainTextComponentSerializer.plainText().serialize(name)); }
    public void setName(String name) { data.setDisplayName(name); }

    @Override public String toString() { return "Npc{" + data.getName() + " '" + data.getDisplayName() + "' at " + data.getLocation() + "}"; }
}
