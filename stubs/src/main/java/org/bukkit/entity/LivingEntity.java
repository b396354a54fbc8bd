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
    void setMaxHealth(double health);
    void damage(double amount);
    void damage(double amount, Entity source);
    Location getEyeLocation();
    double getEyeHeight();
    Player getKiller();
    void setKiller(Player killer);
    EntityDamageEvent getLastDamageCause();
    void setLastDamageCause(EntityDamageEvent event);
    int getNoDamageTicks();
    void setNoDamageTicks(int ticks);

    boolean addPotionEffect(PotionEffect effect);
    void removePotionEffect(PotionEffectType type);
    boolean hasPotionEffect(PotionEffectType type);
    PotionEffect getPotionEffect(PotionEffectType type);
    Collection<PotionEffect> getActivePotionEffects();

    EntityEquipment getEquipment();
    boolean isInvisible();
    void setInvisible(boolean invisible);
    boolean hasAI();
    void setAI(boolean ai);
    boolean getRemoveWhenFarAway();
    void setRemoveWhenFarAway(boolean remove);
    boolean getCanPickupItems();
    void setCanPickupItems(boolean pickup);

    Block getTargetBlock(Set<Material> transparent, int maxDistance);
    Block getTargetBlockExact(int maxDistance);
    Entity getTargetEntity(int maxDistance);
    <T extends Projectile> T launchProjectile(Class<? extends T> projectile);
    <T extends Projectile> T launchProjectile(Class<? extends T> projectile, Vector velocity);
}
