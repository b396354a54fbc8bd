// Stand-in server behind the Paper API stand-in (plain, for tests and the console start), not a real server.
package standin;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;
import org.bukkit.Material;
import org.bukkit.entity.HumanEntity;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.event.inventory.InventoryType.SlotType;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;

/**
 * Raw slots: the top inventory first, then the player's 27 main slots and the hotbar. The player's own view (nothing opened)
 * has the 2x2 crafting grid (0 result, 1-4), armour 5-8 (helmet first), main 9-35, hotbar 36-44 and the off hand at 45.
 */
public class StandInView implements InventoryView {
    private final StandInPlayer player;
    private final StandInInventory top;
    private final Component title;

    public StandInView(StandInPlayer player, StandInInventory top, Component title) {
        this.player = player;
        this.top = top;
        this.title = title;
    }

    private boolean own() { return top.getType() == InventoryType.CRAFTING; }

    @Override public Inventory getTopInventory() { return top; }
    @Override public Inventory getBottomInventory() { return player.getInventory(); }
    @Override public HumanEntity getPlayer() { return player; }
    @Override public InventoryType getType() { return top.getType(); }
    @Override public String getTitle() { return LegacyComponentSerializer.legacySection().serialize(title); }
    @Override public Component title() { return title; }

    public String plainTitle() { return PlainTextComponentSerializer.plainText().serialize(title); }

    @Override
    public ItemStack getItem(int slot) {
        if (slot < 0) return null;
        return getInventory(slot).getItem(convertSlot(slot));
    }

    @Override
    public void setItem(int slot, ItemStack item) {
        if (slot >= 0) getInventory(slot).setItem(convertSlot(slot), item);
    }

    @Override public ItemStack getCursor() { return player.getItemOnCursor(); }
    @Override public void setCursor(ItemStack item) { player.setItemOnCursor(item); }

    @Override
    public Inventory getInventory(int rawSlot) {
        if (rawSlot < 0 || rawSlot >= countSlots()) return null;
        if (own()) return rawSlot < 5 ? top : player.getInventory();
        return rawSlot < top.getSize() ? top : player.getInventory();
    }

    @Override
    public int convertSlot(int raw) {
        if (own()) {
            if (raw < 5) return raw;
            if (raw < 9) return 39 - (raw - 5);
            if (raw < 36) return raw;
            if (raw < 45) return raw - 36;
            return 40;
        }
        if (raw < top.getSize()) return raw;
        int r = raw - top.getSize();
        return r < 27 ? r + 9 : r - 27;
    }

    @Override
    public SlotType getSlotType(int raw) {
        if (raw < 0) return SlotType.OUTSIDE;
        if (own()) {
            if (raw == 0) return SlotType.RESULT;
            if (raw < 5) return SlotType.CRAFTING;
            if (raw < 9) return SlotType.ARMOR;
            if (raw >= 36 && raw < 45) return SlotType.QUICKBAR;
            return SlotType.CONTAINER;
        }
        if (raw < top.getSize()) {
            InventoryType t = top.getType();
            // Only the anvil, smithing and crafting-table result slots are singled out here; every
            // other top slot, such as a furnace's fuel and result slots or the crafting-table
            // grid, counts as CONTAINER, whereas Bukkit reports FUEL, RESULT or CRAFTING for
            // those.
            if ((t == InventoryType.ANVIL && raw == 2) || (t == InventoryType.SMITHING && raw == 3) || (t == InventoryType.WORKBENCH && raw == 0)) return SlotType.RESULT;
            return SlotType.CONTAINER;
        }
        return raw - top.getSize() >= 27 ? SlotType.QUICKBAR : SlotType.CONTAINER;
    }

    @Override public int countSlots() { return own() ? 46 : top.getSize() + 36; }
    @Override public void close() { player.closeInventory(); }

    /** "slot=TYPE x n 'name'" for each filled slot of the top inventory. */
    public String describeTop() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < top.getSize(); i++) {
            ItemStack s = top.getItem(i);
            if (s == null || s.getType() == Material.AIR) continue;
            if (sb.length() > 0) sb.append(", ");
            sb.append(i).append('=').append(s.getType());
            if (s.getAmount() != 1) sb.append(" x").append(s.getAmount());
            var meta = s.getItemMeta();
            if (meta != null && meta.hasDisplayName()) sb.append(" '").append(PlainTextComponentSerializer.plainText().serialize(meta.displayName())).append('\'');
        }
        return sb.toString();
    }
}
