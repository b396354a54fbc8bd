// Stand-in for the Paper API (written from the plugin's callers), not the real library.
package org.bukkit.entity;

import java.util.Collection;
import java.util.Set;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.inventory.EntityEquipment;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.projectiles.ProjectileSource;
import org.bukkit.util.Vector;

public interface LivingEntity extends Entity, ProjectileSource {
    double getHealth();
    void setHealth(double health);
    double getMaxHealth();
    Location getEyeLocation();
    double getEyeHeight();
    Player getKiller();
    void setKiller(Player killer);
    void setLastDamageCause(EntityDamageEvent event);

    boolean addPotionEffect(PotionEffect effect);
    void removePotionEffect(PotionEffectType type);
    boolean hasPotionEffect(PotionEffectType type);
    Collection<PotionEffect> getActivePotionEffects();

    EntityEquipment getEquipment();
    boolean isInvisible();
    void setInvisible(boolean invisible);

    Block getTargetBlock(Set<Material> transparent, int maxDistance);
    Entity getTargetEntity(int maxDistance);
    <T extends Projectile> T launchProjectile(Class<? extends T> projectile);
    <T extends Projectile> T launchProjectile(Class<? extends T> projectile, Vector velocity);
}
