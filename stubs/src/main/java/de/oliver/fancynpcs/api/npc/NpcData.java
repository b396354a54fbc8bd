// Stand-in for the FancyNpcs API (written from the plugin's callers), not the real library.
package de.oliver.fancynpcs.api.npc;

import java.util.UUID;

import org.bukkit.Location;

public class NpcData {
    private final String id;
    private final String name;
    private final UUID creator;
    private Location location;
    private String displayName;
    private UUID skinPlayer;

    public NpcData(String id, String name, UUID creator, Location location) {
        this.id = id;
        this.name = name;
        this.creator = creator;
        this.location = location;
        this.displayName = name;
    }

    public static NpcData create(UUID creator, String name, Location location) {
        return new NpcData(UUID.randomUUID().toString(), name, creator, location);
    }

    public String getId() { return id; }
    public String getName() { return name; }
    public Location getLocation() { return location; }
    public String getDisplayName() { return displayName; }
    public NpcData setDisplayName(String displayName) { this.displayName = displayName; return this; }
    public UUID getSkinPlayer() { return skinPlayer; }
    public NpcData setSkinFromPlayer(UUID player) { this.skinPlayer = player; return this; }
}
