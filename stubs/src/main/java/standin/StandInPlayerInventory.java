// Stand-in server behind the Paper API stand-in (plain, for tests and the console start), not a real server.
package standin;

import java.util.Arrays;

import net.kyori.adventure.text.Component;
import org.bukkit.Material;
import org.bukkit.entity.HumanEntity;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.EntityEquipment;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

/** 0-8 hotbar, 9-35 main, 36 boots, 37 leggings, 38 chestplate, 39 helmet, 40 off hand. */
public class StandInPlayerInventory extends StandInInventory implements PlayerInventory, EntityEquipment {
    private final HumanEntity owner;
    private int held;

    public StandInPlayerInventory(HumanEntity owner) {
        super(owner, InventoryType.PLAYER, 41, Component.text("Inventory"));
        this.owner = owner;
    }

    @Override public HumanEntity getHolder() { return owner; }
    @Override public ItemStack[] getStorageContents() { return Arrays.copyOfRange(items, 0, 36); }

    @Override public ItemStack getHelmet() { return items[39]; }
    @Override public void setHelmet(ItemStack item) { setItem(39, item); }
    @Override public ItemStack getChestplate() { return items[38]; }
    @Override public ItemStack getLeggings() { return items[37]; }
    @Override public ItemStack getBoots() { return items[36]; }
    @Override public ItemStack getItemInMainHand() { return orAir(items[held]); }
    @Override public void setItemInMainHand(ItemStack item) { setItem(held, item); }
    @Override public ItemStack getItemInOffHand() { return orAir(items[40]); }
    @Override public void setItemInOffHand(ItemStack item) { setItem(40, item); }
    @Override public int getHeldItemSlot() { return held; }

    @Override
    public void setHeldItemSlot(int slot) {
        if (slot < 0 || slot > 8) throw new IllegalArgumentException("Slot is not between 0 and 8 inclusive");
        held = slot;
    }

    @Override public ItemStack getItem(EquipmentSlot slot) { return orAir(items[index(slot)]); }
    @Override public void setItem(EquipmentSlot slot, ItemStack item) { setItem(index(slot), item); }
    @Override public void clear() { super.clear(); }

    private int index(EquipmentSlot slot) {
        return switch (slot) {
            case HAND -> held;
            case OFF_HAND -> 40;
            case FEET -> 36;
            case LEGS -> 37;
            case CHEST -> 38;
            case HEAD, BODY -> 39;
        };
    }

    private static ItemStack orAir(ItemStack s) { return s == null ? new ItemStack(Material.AIR) : s; }
}
