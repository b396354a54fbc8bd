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
    int getEntityId();
    EntityType getType();
    Location getLocation();
    World getWorld();
    boolean teleport(Location location);
    boolean teleport(Entity destination);
    CompletableFuture<Boolean> teleportAsync(Location location);
    void remove();
    boolean isValid();
    boolean isDead();

    Set<String> getScoreboardTags();
    boolean addScoreboardTag(String tag);
    boolean removeScoreboardTag(String tag);
    boolean isCustomNameVisible();
    void setCustomNameVisible(boolean flag);
    boolean isInvulnerable();
    void setInvulnerable(boolean flag);
    boolean hasGravity();
    void setGravity(boolean gravity);
    boolean isGlowing();
    void setGlowing(boolean flag);
    boolean isSilent();
    void setSilent(boolean flag);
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
    float getFallDistance();
    void setFallDistance(float distance);
    int getFireTicks();
    void setFireTicks(int ticks);
    boolean isOnGround();
    List<Entity> getNearbyEntities(double x, double y, double z);
}
