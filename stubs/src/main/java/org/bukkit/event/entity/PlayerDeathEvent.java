// Stand-in for the Paper API (written from the plugin's callers), not the real library.
package org.bukkit.event.entity;

import java.util.List;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public class PlayerDeathEvent extends EntityDeathEvent {
    private Component deathMessage;
    private final List<ItemStack> itemsToKeep = new java.util.ArrayList<>();
    private boolean keepInventory;
    private boolean keepLevel;
    private int newExp;
    private int newLevel;
    private int newTotalExp;

    public PlayerDeathEvent(Player player, List<ItemStack> drops, int droppedExp, Component deathMessage) {
        super(player, drops, droppedExp);
        this.deathMessage = deathMessage;
    }

    @Override public Player getEntity() { return (Player) entity; }
    public Player getPlayer() { return (Player) entity; }
    public Component deathMessage() { return deathMessage; }
    public void deathMessage(Component message) { this.deathMessage = message; }
    public String getDeathMessage() { return deathMessage == null ? null : LegacyComponentSerializer.legacySection().serialize(deathMessage); }
    public void setDeathMessage(String message) { this.deathMessage = message == null ? null : LegacyComponentSerializer.legacySection().deserialize(message); }
    public List<ItemStack> getItemsToKeep() { return itemsToKeep; }
    public boolean getKeepInventory() { return keepInventory; }
    public void setKeepInventory(boolean keepInventory) { this.keepInventory = keepInventory; }
    public boolean getKeepLevel() { return keepLevel; }
    public void setKeepLevel(boolean keepLevel) { this.keepLevel = keepLevel; }
    public int getNewExp() { return newExp; }
    public void setNewExp(int exp) { newExp = exp; }
    public int getNewLevel() { return newLevel; }
    public void setNewLevel(int level) { newLevel = level; }
    public int getNewTotalExp() { return newTotalExp; }
    public void setNewTotalExp(int totalExp) { newTotalExp = totalExp; }
}
