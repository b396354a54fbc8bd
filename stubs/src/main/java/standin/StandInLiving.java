// Stand-in server behind the Paper API stand-in (plain, for tests and the console start), not a real server.
package standin;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.entity.Projectile;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.ProjectileLaunchEvent;
import org.bukkit.inventory.EntityEquipment;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.util.Vector;

/** A living entity: health, effects and equipment as plain state. */
public class StandInLiving extends StandInEntity implements LivingEntity {
    private double health;
    private double maxHealth;
    private Player killer;
    private EntityDamageEvent lastDamage;
    private final Map<PotionEffectType, PotionEffect> effects = new LinkedHashMap<>();
    private boolean invisible;
    private final EntityEquipment equipment;

    public StandInLiving(StandInServer server, EntityType type, UUID uuid, Location location, double maxHealth) {
        super(server, type, uuid, location);
        this.maxHealth = maxHealth;
        this.health = maxHealth;
        this.equipment = createEquipment();
    }

    protected EntityEquipment createEquipment() { return new StandInEquipment(this); }

    @Override public double getHealth() { return health; }

    @Override
    public void setHealth(double value) {
        if (value < 0 || value > maxHealth) throw new IllegalArgumentException("Health must be between 0 and " + maxHealth + "(" + value + ")");
        health = value;
    }

    @Override public double getMaxHealth() { return maxHealth; }

    @Override public Location getEyeLocation() { return getLocation().add(0, getEyeHeight(), 0); }
    /**
     * Every living entity gets the same fixed eye height here, whatever its type or pose; on a
     * server it depends on the entity type and on poses such as sneaking.
     */
    @Override public double getEyeHeight() { return 1.62; }
    @Override public Player getKiller() { return killer; }
    @Override public void setKiller(Player killer) { this.killer = killer; }
    @Override public void setLastDamageCause(EntityDamageEvent event) { lastDamage = event; }

    @Override
    public boolean addPotionEffect(PotionEffect effect) {
        effects.put(effect.getType(), effect);
        return true;
    }

    @Override public void removePotionEffect(PotionEffectType type) { effects.remove(type); }
    @Override public boolean hasPotionEffect(PotionEffectType type) { return effects.containsKey(type); }
    @Override public Collection<PotionEffect> getActivePotionEffects() { return new ArrayList<>(effects.values()); }
    @Override public EntityEquipment getEquipment() { return equipment; }
    @Override public boolean isInvisible() { return invisible; }
    @Override public void setInvisible(boolean invisible) { this.invisible = invisible; }

    /** Walks along the line of sight in small steps (pitch 90 looks straight down). */
    @Override
    public Block getTargetBlock(Set<Material> transparent, int maxDistance) {
        Block last = null;
        for (Block b : lineOfSight(maxDistance)) {
            last = b;
            boolean see = transparent == null ? b.getType().isAir() : transparent.contains(b.getType());
            if (!see) return b;
        }
        return last;
    }

    /** The nearest entity within half a block of the line of sight. */
    @Override
    public org.bukkit.entity.Entity getTargetEntity(int maxDistance) {
        for (Location at : sightPoints(maxDistance)) {
            for (org.bukkit.entity.Entity e : getWorld().getEntities()) {
                if (e == this) continue;
                Location l = e.getLocation();
                // Every entity counts as a box half a block to each side and two blocks tall from
                // just below its feet, whatever its type, while Paper ray-traces each entity's own
                // bounding box.
                if (Math.abs(l.getX() - at.getX()) <= 0.5 && Math.abs(l.getZ() - at.getZ()) <= 0.5 && at.getY() >= l.getY() - 0.1 && at.getY() <= l.getY() + 2) return e;
            }
        }
        return null;
    }

    private java.util.List<Block> lineOfSight(int maxDistance) {
        java.util.List<Block> out = new ArrayList<>();
        for (Location at : sightPoints(maxDistance)) {
            Block b = at.getBlock();
            if (out.isEmpty() || !out.get(out.size() - 1).equals(b)) out.add(b);
        }
        return out;
    }

    /** Points along the line of sight from the eyes, a tenth of a block apart. */
    private java.util.List<Location> sightPoints(int maxDistance) {
        java.util.List<Location> out = new ArrayList<>();
        Location eye = getEyeLocation();
        Vector dir = eye.getDirection().multiply(0.1);
        Location at = eye.clone();
        for (int i = 0; i <= maxDistance * 10; i++, at.add(dir)) out.add(at.clone());
        return out;
    }

    @Override
    public <T extends Projectile> T launchProjectile(Class<? extends T> projectile) {
        return launchProjectile(projectile, getLocation().getDirection().multiply(1.5));
    }

    @Override
    public <T extends Projectile> T launchProjectile(Class<? extends T> projectile, Vector velocity) {
        StandInWorld w = (StandInWorld) getWorld();
        T p = w.create(projectile, getEyeLocation());
        p.setShooter(this);
        p.setVelocity(velocity);
        if (new ProjectileLaunchEvent(p).callEvent()) w.addEntity((StandInEntity) p);
        return p;
    }
}
