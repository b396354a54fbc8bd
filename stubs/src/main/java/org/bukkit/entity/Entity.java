// Stand-in for the Paper API (written from the plugin's callers), not the real library.
package org.bukkit.entity;

import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;

import org.bukkit.Location;
import org.bukkit.Nameable;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.persistence.PersistentDataHolder;
import org.bukkit.util.Vector;

public interface Entity extends CommandSender, Nameable, PersistentDataHolder {
    UUID getUniqueId();
    EntityType getType();
    Location getLocation();
    World getWorld();
    boolean teleport(Location location);
    CompletableFuture<Boolean> teleportAsync(Location location);
    void remove();
    boolean isValid();
    boolean isDead();

    Set<String> getScoreboardTags();
    void setCustomNameVisible(boolean flag);
    boolean isInvulnerable();
    void setInvulnerable(boolean flag);
    void setGravity(boolean gravity);
    boolean isGlowing();
    void setGlowing(boolean flag);
    boolean isPersistent();
    void setPersistent(boolean persistent);

    List<Entity> getPassengers();
    boolean addPassenger(Entity passenger);
    boolean removePassenger(Entity passenger);
    boolean eject();
    Entity getVehicle();
    boolean isInsideVehicle();
    boolean leaveVehicle();

    Vector getVelocity();
    void setVelocity(Vector velocity);
    void setFallDistance(float distance);
    void setFireTicks(int ticks);
}
