// Stand-in server behind the Paper API stand-in (plain, for tests and the console start), not a real server.
package standin;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;

import net.kyori.adventure.text.Component;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.BlockState;
import org.bukkit.entity.HumanEntity;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.AnvilInventory;
import org.bukkit.inventory.BlockInventoryHolder;
import org.bukkit.inventory.CraftingInventory;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.Recipe;
import org.bukkit.inventory.SmithingInventory;

/** An inventory: slots hold the stacks themselves, so a stack read from a slot mirrors it. */
public class StandInInventory implements Inventory {
    protected final ItemStack[] items;
    private final InventoryType type;
    private final InventoryHolder holder;
    private final Component title;
    private final List<HumanEntity> viewers = new ArrayList<>();

    public StandInInventory(InventoryHolder holder, InventoryType type, int size, Component title) {
        this.holder = holder;
        this.type = type;
        this.items = new ItemStack[size];
        this.title = title;
    }

    /** Builds the inventory a type stands for: anvil, smithing and crafting inventories get their own kind. */
    public static StandInInventory of(InventoryHolder holder, InventoryType type, int size, Component title) {
        return switch (type) {
            case ANVIL -> new Anvil(holder, size, title);
            case SMITHING -> new Smithing(holder, size, title);
            case WORKBENCH, CRAFTING -> new Crafting(holder, type, size, title);
            default -> new StandInInventory(holder, type, size, title);
        };
    }

    public Component title() { return title; }
    @Override public int getSize() { return items.length; }
    @Override public int getMaxStackSize() { return 64; }
    @Override public ItemStack getItem(int index) { return items[index]; }

    @Override
    public void setItem(int index, ItemStack item) {
        items[index] = item == null || item.getType().isAir() || item.getAmount() <= 0 ? null : item.clone();
    }

    @Override
    public HashMap<Integer, ItemStack> addItem(ItemStack... stacks) {
        HashMap<Integer, ItemStack> left = new HashMap<>();
        int storage = getStorageContents().length;
        for (int i = 0; i < stacks.length; i++) {
            ItemStack s = stacks[i];
            // A null entry is skipped here, while CraftBukkit's addItem throws
            // IllegalArgumentException for a null stack.
            if (s == null) continue;
            int amount = s.getAmount();
            for (int slot = 0; slot < storage && amount > 0; slot++) {
                ItemStack in = items[slot];
                if (in != null && in.isSimilar(s) && in.getAmount() < in.getMaxStackSize()) {
                    int move = Math.min(amount, in.getMaxStackSize() - in.getAmount());
                    in.setAmount(in.getAmount() + move);
                    amount -= move;
                }
            }
            for (int slot = 0; slot < storage && amount > 0; slot++) {
                if (items[slot] == null) {
                    ItemStack put = s.clone();
                    put.setAmount(Math.min(amount, s.getMaxStackSize()));
                    items[slot] = put;
                    amount -= put.getAmount();
                }
            }
            if (amount > 0) {
                ItemStack rest = s.clone();
                rest.setAmount(amount);
                left.put(i, rest);
            }
        }
        return left;
    }

    @Override
    public HashMap<Integer, ItemStack> removeItem(ItemStack... stacks) {
        HashMap<Integer, ItemStack> left = new HashMap<>();
        for (int i = 0; i < stacks.length; i++) {
            ItemStack s = stacks[i];
            // A null entry is skipped here, while CraftBukkit's removeItem throws
            // IllegalArgumentException for a null stack.
            if (s == null) continue;
            int amount = s.getAmount();
            for (int slot = 0; slot < items.length && amount > 0; slot++) {
                ItemStack in = items[slot];
                if (in != null && in.isSimilar(s)) {
                    int take = Math.min(amount, in.getAmount());
                    amount -= take;
                    if (take == in.getAmount()) items[slot] = null;
                    else in.setAmount(in.getAmount() - take);
                }
            }
            if (amount > 0) {
                ItemStack rest = s.clone();
                rest.setAmount(amount);
                left.put(i, rest);
            }
        }
        return left;
    }

    @Override public ItemStack[] getContents() { return items.clone(); }

    @Override
    public void setContents(ItemStack[] contents) {
        if (contents.length > items.length) throw new IllegalArgumentException("Invalid inventory size (" + contents.length + "); expected " + items.length + " or less");
        for (int i = 0; i < items.length; i++) setItem(i, i < contents.length ? contents[i] : null);
    }

    @Override public ItemStack[] getStorageContents() { return getContents(); }
    @Override public boolean contains(Material material) { return first(material) >= 0; }

    @Override
    public int first(Material material) {
        for (int i = 0; i < items.length; i++) if (items[i] != null && items[i].getType() == material) return i;
        return -1;
    }

    @Override public boolean isEmpty() { return Arrays.stream(items).allMatch(s -> s == null); }

    @Override public void clear() { Arrays.fill(items, null); }
    @Override public List<HumanEntity> getViewers() { return viewers; }
    @Override public InventoryType getType() { return type; }
    @Override public InventoryHolder getHolder() { return holder; }

    @Override
    public Location getLocation() {
        if (holder instanceof BlockInventoryHolder b) return b.getBlock().getLocation();
        if (holder instanceof BlockState s) return s.getLocation();
        if (holder instanceof HumanEntity h) return h.getLocation();
        return null;
    }

    /**
     * The iterator runs over a copy of the slots, so its set() leaves the inventory unchanged,
     * unlike CraftBukkit, whose inventory iterator writes each set() back into the slot.
     */
    @Override public ListIterator<ItemStack> iterator() { return Arrays.asList(items.clone()).listIterator(); }

    /** An anvil: slots 0 and 1 are the inputs, 2 the result. */
    public static class Anvil extends StandInInventory implements AnvilInventory {
        Anvil(InventoryHolder holder, int size, Component title) {
            super(holder, InventoryType.ANVIL, size, title);
        }

        @Override public ItemStack getResult() { return getItem(2); }
        @Override public void setResult(ItemStack result) { setItem(2, result); }
    }

    /** A smithing table: 0 template, 1 equipment, 2 mineral, 3 result. */
    public static class Smithing extends StandInInventory implements SmithingInventory {
        Smithing(InventoryHolder holder, int size, Component title) {
            super(holder, InventoryType.SMITHING, size, title);
        }

        @Override public ItemStack getResult() { return getItem(3); }
        @Override public void setResult(ItemStack result) { setItem(3, result); }
        @Override public Recipe getRecipe() { return null; } // the stand-in matches no recipes
    }

    /** A crafting grid: 0 is the result, the rest the matrix. */
    public static class Crafting extends StandInInventory implements CraftingInventory {
        Crafting(InventoryHolder holder, InventoryType type, int size, Component title) {
            super(holder, type, size, title);
        }

        @Override public ItemStack getResult() { return getItem(0); }
        @Override public void setResult(ItemStack result) { setItem(0, result); }
        @Override public ItemStack[] getMatrix() { return Arrays.copyOfRange(items, 1, items.length); }

        @Override public Recipe getRecipe() { return null; } // the stand-in matches no recipes
        @Override public ItemStack[] getStorageContents() { return getMatrix(); }
    }
}
