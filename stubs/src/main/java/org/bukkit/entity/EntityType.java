// Stand-in for the Paper API (written from the plugin's callers), not the real library.
package org.bukkit.entity;

import java.util.Locale;

import org.bukkit.Keyed;
import org.bukkit.NamespacedKey;

public enum EntityType implements Keyed {
    PLAYER(Player.class), ARMOR_STAND(ArmorStand.class), HORSE(Horse.class), ITEM(Item.class), ARROW(Arrow.class),
    SPECTRAL_ARROW(Arrow.class), ENDER_PEARL(EnderPearl.class), FIREWORK_ROCKET(Firework.class),
    BLOCK_DISPLAY(BlockDisplay.class), END_CRYSTAL(Entity.class), CHICKEN(LivingEntity.class), PIG(LivingEntity.class),
    SHEEP(LivingEntity.class), WITHER(LivingEntity.class), UNKNOWN(null);

    private final Class<? extends Entity> entityClass;

    EntityType(Class<? extends Entity> entityClass) {
        this.entityClass = entityClass;
    }

    public Class<? extends Entity> getEntityClass() { return entityClass; }
    public boolean isAlive() { return entityClass != null && LivingEntity.class.isAssignableFrom(entityClass); }
    public boolean isSpawnable() { return this != PLAYER && this != UNKNOWN; }
    /**
     * UNKNOWN gets the key minecraft:unknown here, whereas Paper throws because that type has no
     * key.
     */
    @Override public NamespacedKey getKey() { return NamespacedKey.minecraft(name().toLowerCase(Locale.ROOT)); }
}
