// Stand-in server behind the Paper API stand-in (plain, for tests and the console start), not a real server.
package standin;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;
import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.util.Vector;

/** A plain entity: state only, no physics. */
public class StandInEntity implements Entity {
    protected final StandInServer server;
    private final EntityType type;
    private final UUID uuid;
    protected Location location;
    private boolean removed;
    private Component customName;
    private boolean customNameVisible, invulnerable, glowing, persistent = true, gravity = true;
    private final Set<String> tags = new HashSet<>();
    private final List<Entity> passengers = new ArrayList<>();
    private Entity vehicle;
    private Vector velocity = new Vector();
    private float fallDistance;
    private int fireTicks;
    private final StandInPdc pdc = new StandInPdc();

    public StandInEntity(StandInServer server, EntityType type, UUID uuid, Location location) {
        this.server = server;
        this.type = type;
        this.uuid = uuid;
        this.location = location.clone();
    }

    @Override public UUID getUniqueId() { return uuid; }
    @Override public EntityType getType() { return type; }
    @Override public Location getLocation() { return location.clone(); }
    @Override public World getWorld() { return location.getWorld(); }

    @Override
    public boolean teleport(Location target) {
        if (vehicle != null) return false;
        moveTo(target);
        return true;
    }

    /** Moves without events, changing worlds' entity lists when needed. */
    void moveTo(Location target) {
        StandInWorld from = (StandInWorld) location.getWorld();
        StandInWorld to = (StandInWorld) target.getWorld();
        location = target.clone();
        if (from != to && isValid()) {
            from.removeEntity(this);
            to.addEntity(this);
        }
        for (Entity p : passengers) if (p instanceof StandInEntity e) e.location = target.clone();
    }

    @Override public CompletableFuture<Boolean> teleportAsync(Location target) { return CompletableFuture.completedFuture(teleport(target)); }

    @Override
    public void remove() {
        removed = true;
        leaveVehicle();
        eject();
        ((StandInWorld) location.getWorld()).removeEntity(this);
    }

    @Override public boolean isValid() { return !removed && ((StandInWorld) location.getWorld()).hasEntity(this); }
    @Override public boolean isDead() { return removed; }
    @Override public Set<String> getScoreboardTags() { return tags; }
    @Override public void setCustomNameVisible(boolean flag) { customNameVisible = flag; }
    @Override public boolean isInvulnerable() { return invulnerable; }
    @Override public void setInvulnerable(boolean flag) { invulnerable = flag; }
    @Override public void setGravity(boolean gravity) { this.gravity = gravity; }
    @Override public boolean isGlowing() { return glowing; }
    @Override public void setGlowing(boolean flag) { glowing = flag; }
    @Override public boolean isPersistent() { return persistent; }
    @Override public void setPersistent(boolean persistent) { this.persistent = persistent; }
    @Override public void customName(Component name) { customName = name; }
    @Override public String getCustomName() { return customName == null ? null : LegacyComponentSerializer.legacySection().serialize(customName); }
    @Override public void setCustomName(String name) { customName = name == null ? null : LegacyComponentSerializer.legacySection().deserialize(name); }

    @Override public List<Entity> getPassengers() { return new ArrayList<>(passengers); }

    @Override
    public boolean addPassenger(Entity passenger) {
        if (passenger == this || passengers.contains(passenger)) return false;
        passenger.leaveVehicle();
        passengers.add(passenger);
        if (passenger instanceof StandInEntity e) {
            e.vehicle = this;
            e.location = location.clone();
        }
        return true;
    }

    @Override
    public boolean removePassenger(Entity passenger) {
        if (!passengers.remove(passenger)) return false;
        if (passenger instanceof StandInEntity e) e.vehicle = null;
        return true;
    }

    @Override
    public boolean eject() {
        if (passengers.isEmpty()) return false;
        for (Entity p : new ArrayList<>(passengers)) removePassenger(p);
        return true;
    }

    @Override public Entity getVehicle() { return vehicle; }
    @Override public boolean isInsideVehicle() { return vehicle != null; }
    @Override public boolean leaveVehicle() { return vehicle != null && vehicle.removePassenger(this); }
    @Override public Vector getVelocity() { return velocity.clone(); }
    @Override public void setVelocity(Vector v) { velocity = v.clone(); }
    @Override public void setFallDistance(float distance) { fallDistance = distance; }
    @Override public void setFireTicks(int ticks) { fireTicks = ticks; }

    @Override public PersistentDataContainer getPersistentDataContainer() { return pdc; }

    // An entity as a command sender: it hears nothing and may nothing.
    @Override public void sendMessage(String message) { }
    /**
     * With no custom name this gives the type's key, as "armor_stand", where Bukkit gives the
     * entity's display name, as "Armor Stand".
     */
    @Override public String getName() { return customName != null ? PlainTextComponentSerializer.plainText().serialize(customName) : type.getKey().getKey(); }
    @Override public Server getServer() { return server; }
    /**
     * Every check is false, since isOp() always is; Bukkit grants a non-op entity the permissions
     * whose default is true.
     */
    @Override public boolean hasPermission(String name) { return isOp(); }
    @Override public boolean isOp() { return false; }
    @Override public void setOp(boolean value) { }

    @Override public String toString() { return getClass().getSimpleName() + "{" + getName() + "}"; }
}
