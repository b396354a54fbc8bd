package de.jalratia.minecrafthelden.external.carry;

import de.jalratia.minecrafthelden.MinecraftHelden;

import java.util.HashMap;
import java.util.UUID;

import org.bukkit.Server;
import org.bukkit.entity.Entity;

/**
 * Simpel: verwaltet Map von Spielern und dem BlockState/Entity, das sie tragen.
 */
public class SimpleCarryOn {

    private final MinecraftHelden plugin;

    // UUID -> BlockState (z. B. Chest, Spawner) ODER Entity falls Mob
    /**
     * Values are either a BlockState or an Entity. placeCarriedObject handles only these two
     * types.
     */
    private final HashMap<UUID, Object> carriedData = new HashMap<>();

    // UUID -> visuelle Entity (BlockDisplay) ODER echte Entity (bei Mobs)
    private final HashMap<UUID, Entity> carriedVisualEntity = new HashMap<>();

    public SimpleCarryOn(MinecraftHelden plugin) {
        this.plugin = plugin;
    }

    public Server getServer() {
        return plugin.getServer();
    }

    public MinecraftHelden getPlugin() {
        return plugin;
    }

    /**
     * Returns the live map. Callers add and remove entries directly, and both maps must be kept in
     * step per player.
     */
    public HashMap<UUID, Object> getCarriedData() {
        return carriedData;
    }

    public HashMap<UUID, Entity> getCarriedVisualEntity() {
        return carriedVisualEntity;
    }
}
