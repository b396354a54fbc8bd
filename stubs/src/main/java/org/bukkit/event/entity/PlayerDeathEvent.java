// Stand-in for the Paper API (written from the plugin's callers), not the real library.
package org.bukkit.event.entity;

import java.util.List;

import net.kyori.adventure.text.Component;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public class PlayerDeathEvent extends EntityDeathEvent {
    private Component deathMessage;
    private final List<ItemStack> itemsToKeep = new java.util.ArrayList<>();
    private boolean keepInventory;

    public PlayerDeathEvent(Player player, List<ItemStack> drops, int droppedExp, Component deathMessage) {
        super(player, drops, droppedExp);
        this.deathMessage = deathMessage;
    }

    @Override public Player getEntity() { return (Player) entity; }
    public Player getPlayer() { return (Player) entity; }
    public Component deathMessage() { return deathMessage; }
    public List<ItemStack> getItemsToKeep() { return itemsToKeep; }
    /**
     * keepInventory has no setter here, so this always returns false; Bukkit allows
     * setKeepInventory.
     */
    public boolean getKeepInventory() { return keepInventory; }
}
