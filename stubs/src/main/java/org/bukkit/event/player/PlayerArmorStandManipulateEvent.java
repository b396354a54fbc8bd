// Stand-in for the Paper API (written from the plugin's callers), not the real library.
package org.bukkit.event.player;

import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.Player;
import org.bukkit.event.HandlerList;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;

public class PlayerArmorStandManipulateEvent extends PlayerInteractEntityEvent {
    private static final HandlerList HANDLERS = new HandlerList();

    @Override public HandlerList getHandlers() { return HANDLERS; }
    public static HandlerList getHandlerList() { return HANDLERS; }
    /**
     * These three values have no getters in this stub, unlike Paper, which exposes getPlayerItem,
     * getArmorStandItem and getSlot.
     */
    private final ItemStack playerItem;
    private final ItemStack standItem;
    private final EquipmentSlot slot;

    public PlayerArmorStandManipulateEvent(Player who, ArmorStand clicked, ItemStack playerItem, ItemStack armorStandItem, EquipmentSlot slot, EquipmentSlot hand) {
        super(who, clicked, hand);
        this.playerItem = playerItem;
        this.standItem = armorStandItem;
        this.slot = slot;
    }

    @Override public ArmorStand getRightClicked() { return (ArmorStand) clickedEntity; }
}
