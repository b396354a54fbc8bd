// Stand-in server behind the Paper API stand-in (plain, for tests and the console start), not a real server.
package standin;

import java.util.EnumMap;
import java.util.Map;

import org.bukkit.entity.Entity;
import org.bukkit.inventory.EntityEquipment;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;

/** Equipment of a non-player living entity. */
public class StandInEquipment implements EntityEquipment {
    private final Entity holder;
    private final Map<EquipmentSlot, ItemStack> items = new EnumMap<>(EquipmentSlot.class);

    public StandInEquipment(Entity holder) {
        this.holder = holder;
    }

    @Override public ItemStack getItem(EquipmentSlot slot) { return items.getOrDefault(slot, new ItemStack(org.bukkit.Material.AIR)); }

    @Override
    public void setItem(EquipmentSlot slot, ItemStack item) {
        if (item == null || item.getType().isAir()) items.remove(slot);
        else items.put(slot, item.clone());
    }

    @Override public ItemStack getItemInMainHand() { return getItem(EquipmentSlot.HAND); }
    @Override public void setItemInMainHand(ItemStack item) { setItem(EquipmentSlot.HAND, item); }
    @Override public ItemStack getItemInOffHand() { return getItem(EquipmentSlot.OFF_HAND); }
    @Override public void setItemInOffHand(ItemStack item) { setItem(EquipmentSlot.OFF_HAND, item); }
    /**
     * An empty slot gives null here and from the other armour getters, but an AIR stack from
     * getItem; CraftBukkit gives an AIR stack from all of them.
     */
    @Override public ItemStack getHelmet() { return items.get(EquipmentSlot.HEAD); }
    @Override public void setHelmet(ItemStack item) { setItem(EquipmentSlot.HEAD, item); }
    @Override public ItemStack getChestplate() { return items.get(EquipmentSlot.CHEST); }
    @Override public ItemStack getLeggings() { return items.get(EquipmentSlot.LEGS); }
    @Override public ItemStack getBoots() { return items.get(EquipmentSlot.FEET); }

    @Override public void clear() { items.clear(); }
}
