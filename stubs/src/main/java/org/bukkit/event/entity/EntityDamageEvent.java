// Stand-in for the Paper API (written from the plugin's callers), not the real library.
package org.bukkit.event.entity;

import org.bukkit.entity.Entity;
import org.bukkit.event.Cancellable;
import org.bukkit.event.HandlerList;

public class EntityDamageEvent extends EntityEvent implements Cancellable {
    private static final HandlerList HANDLERS = new HandlerList();

    @Override public HandlerList getHandlers() { return HANDLERS; }
    public static HandlerList getHandlerList() { return HANDLERS; }
    private boolean cancelled;

    @Override public boolean isCancelled() { return cancelled; }
    @Override public void setCancelled(boolean cancel) { cancelled = cancel; }
    public enum DamageCause {
        KILL, ENTITY_ATTACK, PROJECTILE, FALL, FIRE, LAVA, BLOCK_EXPLOSION, ENTITY_EXPLOSION, VOID, WITHER, CUSTOM
    }

    private final DamageCause cause;
    private double damage;

    public EntityDamageEvent(Entity damagee, DamageCause cause, double damage) {
        super(damagee);
        this.cause = cause;
        this.damage = damage;
    }

    public DamageCause getCause() { return cause; }
    /**
     * Returns the damage passed in, unchanged; Bukkit's version adds armor, resistance and other
     * modifiers to the base damage.
     */
    public double getFinalDamage() { return damage; }
}
