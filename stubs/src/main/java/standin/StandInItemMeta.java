// Stand-in server behind the Paper API stand-in (plain, for tests and the console start), not a real server.
package standin;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;
import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.OfflinePlayer;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.CrossbowMeta;
import org.bukkit.inventory.meta.Damageable;
import org.bukkit.inventory.meta.EnchantmentStorageMeta;
import org.bukkit.inventory.meta.FireworkMeta;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.SkullMeta;
import org.bukkit.persistence.PersistentDataContainer;

/** Item meta as plain state; the kind of meta follows the material, as on a real server. */
public class StandInItemMeta implements ItemMeta, Damageable {
    private static final LegacyComponentSerializer LEGACY = LegacyComponentSerializer.legacySection();

    private Component displayName;
    private Component itemName;
    private List<Component> lore;
    private Integer customModelData;
    private boolean unbreakable;
    private Map<Enchantment, Integer> enchants = new LinkedHashMap<>();
    private Set<ItemFlag> flags = EnumSet.noneOf(ItemFlag.class);
    private StandInPdc pdc = new StandInPdc();
    private Boolean glint;
    private int damage;

    public static ItemMeta create(Material type) {
        return switch (type) {
            case PLAYER_HEAD -> new Skull();
            case CROSSBOW -> new Crossbow();
            case FIREWORK_ROCKET -> new Firework();
            case ENCHANTED_BOOK -> new Book();
            default -> new StandInItemMeta();
        };
    }

    public boolean isEmpty() { return serialize().isEmpty(); }

    @Override public boolean hasDisplayName() { return displayName != null; }
    @Override public String getDisplayName() { return displayName == null ? "" : LEGACY.serialize(displayName); }
    @Override public void setDisplayName(String name) { displayName = name == null ? null : LEGACY.deserialize(name); }
    @Override public Component displayName() { return displayName; }
    @Override public void displayName(Component name) { displayName = name; }

    @Override
    public List<String> getLore() {
        if (lore == null) return null;
        List<String> out = new ArrayList<>();
        for (Component c : lore) out.add(LEGACY.serialize(c));
        return out;
    }

    @Override
    public void setLore(List<String> lines) {
        if (lines == null) { lore = null; return; }
        lore = new ArrayList<>();
        for (String s : lines) lore.add(LEGACY.deserialize(s));
    }

    @Override public void lore(List<? extends Component> lines) { lore = lines == null ? null : new ArrayList<>(lines); }

    @Override public void setCustomModelData(Integer data) { customModelData = data; }
    @Override public void setUnbreakable(boolean unbreakable) { this.unbreakable = unbreakable; }
    @Override public boolean hasEnchant(Enchantment ench) { return enchants.containsKey(ench); }

    @Override
    public boolean addEnchant(Enchantment ench, int level, boolean ignoreLevelRestriction) {
        // Only the upper bound is checked, so a level of 0 or below is accepted here; CraftBukkit
        // also refuses a level under the enchantment's start level unless restrictions are
        // ignored.
        if (!ignoreLevelRestriction && level > ench.getMaxLevel()) return false;
        Integer old = enchants.put(ench, level);
        return old == null || old != level;
    }

    @Override public void addItemFlags(ItemFlag... f) { flags.addAll(List.of(f)); }
    @Override public PersistentDataContainer getPersistentDataContainer() { return pdc; }

    @Override
    public StandInItemMeta clone() {
        try {
            StandInItemMeta m = (StandInItemMeta) super.clone();
            m.lore = lore == null ? null : new ArrayList<>(lore);
            m.enchants = new LinkedHashMap<>(enchants);
            m.flags = flags.isEmpty() ? EnumSet.noneOf(ItemFlag.class) : EnumSet.copyOf(flags);
            m.pdc = pdc.copy();
            return m;
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    @Override
    public Map<String, Object> serialize() {
        // No "meta-type" entry is written, unlike CraftBukkit, whose serialized meta names its
        // kind; here deserialize picks the kind from the material instead.
        Map<String, Object> m = new LinkedHashMap<>();
        if (displayName != null) m.put("display-name", LEGACY.serialize(displayName));
        if (itemName != null) m.put("item-name", LEGACY.serialize(itemName));
        if (lore != null) m.put("lore", getLore());
        if (customModelData != null) m.put("custom-model-data", customModelData);
        if (unbreakable) m.put("Unbreakable", true);
        if (!enchants.isEmpty()) m.put("enchants", keyed(enchants));
        if (!flags.isEmpty()) m.put("ItemFlags", flags.stream().map(Enum::name).toList());
        if (!pdc.isEmpty()) m.put("PublicBukkitValues", pdc.serialize());
        if (glint != null) m.put("enchantment-glint-override", glint);
        if (damage != 0) m.put("Damage", damage);
        return m;
    }

    static Map<String, Integer> keyed(Map<Enchantment, Integer> e) {
        Map<String, Integer> out = new LinkedHashMap<>();
        e.forEach((k, v) -> out.put(k.getKey().toString(), v));
        return out;
    }

    static Map<Enchantment, Integer> unkeyed(Object o) {
        Map<Enchantment, Integer> out = new LinkedHashMap<>();
        if (o instanceof Map<?, ?> m) {
            m.forEach((k, v) -> {
                Enchantment e = Enchantment.getByKey(NamespacedKey.fromString(String.valueOf(k)));
                if (e != null && v instanceof Number n) out.put(e, n.intValue());
            });
        }
        return out;
    }

    protected void load(Map<String, Object> m) {
        if (m.get("display-name") != null) setDisplayName(String.valueOf(m.get("display-name")));
        if (m.get("item-name") != null) itemName = LEGACY.deserialize(String.valueOf(m.get("item-name")));
        if (m.get("lore") instanceof List<?> l) setLore(l.stream().map(String::valueOf).toList());
        if (m.get("custom-model-data") instanceof Number n) customModelData = n.intValue();
        unbreakable = Boolean.TRUE.equals(m.get("Unbreakable"));
        enchants = unkeyed(m.get("enchants"));
        if (m.get("ItemFlags") instanceof List<?> l) for (Object f : l) flags.add(ItemFlag.valueOf(String.valueOf(f)));
        if (m.get("PublicBukkitValues") instanceof Map<?, ?> p) pdc = StandInPdc.deserialize(p);
        if (m.get("enchantment-glint-override") instanceof Boolean b) glint = b;
        if (m.get("Damage") instanceof Number n) damage = n.intValue();
    }

    public static ItemMeta deserialize(Material type, Map<String, Object> m) {
        StandInItemMeta meta = (StandInItemMeta) create(type);
        meta.load(m);
        return meta;
    }

    @Override public boolean equals(Object o) { return o != null && o.getClass() == getClass() && serialize().equals(((StandInItemMeta) o).serialize()); }
    @Override public int hashCode() { return serialize().hashCode(); }
    @Override public String toString() { return "Meta" + serialize(); }

    /** Meta of a player head. */
    public static class Skull extends StandInItemMeta implements SkullMeta {
        private UUID owner;
        private String ownerName;

        @Override
        public OfflinePlayer getOwningPlayer() {
            if (owner == null) return ownerName != null ? Bukkit.getOfflinePlayer(ownerName) : null;
            OfflinePlayer p = Bukkit.getOfflinePlayer(owner);
            return p.getName() == null && ownerName != null ? new StandInOfflinePlayer((StandInServer) Bukkit.getServer(), ownerName, owner) : p;
        }

        @Override
        public boolean setOwningPlayer(OfflinePlayer player) {
            owner = player == null ? null : player.getUniqueId();
            ownerName = player == null ? null : player.getName();
            return true;
        }

        @Override public Skull clone() { return (Skull) super.clone(); }

        @Override
        public Map<String, Object> serialize() {
            Map<String, Object> m = super.serialize();
            if (owner != null) m.put("skull-owner", owner.toString());
            if (ownerName != null) m.put("skull-owner-name", ownerName);
            return m;
        }

        @Override
        protected void load(Map<String, Object> m) {
            super.load(m);
            if (m.get("skull-owner") != null) owner = UUID.fromString(String.valueOf(m.get("skull-owner")));
            if (m.get("skull-owner-name") != null) ownerName = String.valueOf(m.get("skull-owner-name"));
        }
    }

    /** Meta of a crossbow. */
    public static class Crossbow extends StandInItemMeta implements CrossbowMeta {
        private List<ItemStack> charged = new ArrayList<>();

        @Override
        public Crossbow clone() {
            Crossbow c = (Crossbow) super.clone();
            c.charged = new ArrayList<>(charged.stream().map(ItemStack::clone).toList());
            return c;
        }

        @Override
        public Map<String, Object> serialize() {
            Map<String, Object> m = super.serialize();
            if (!charged.isEmpty()) m.put("charged-projectiles", new ArrayList<>(charged));
            return m;
        }

        @Override
        protected void load(Map<String, Object> m) {
            super.load(m);
            if (m.get("charged-projectiles") instanceof List<?> l) for (Object o : l) if (o instanceof ItemStack s) charged.add(s);
        }
    }

    /** Meta of a firework rocket. */
    public static class Firework extends StandInItemMeta implements FireworkMeta {
        private int power = 1;

        @Override public Firework clone() { return (Firework) super.clone(); }

        @Override
        public Map<String, Object> serialize() {
            Map<String, Object> m = super.serialize();
            if (power != 1) m.put("power", power);
            return m;
        }

        @Override
        protected void load(Map<String, Object> m) {
            super.load(m);
            if (m.get("power") instanceof Number n) power = n.intValue();
        }
    }

    /** Meta of an enchanted book. */
    public static class Book extends StandInItemMeta implements EnchantmentStorageMeta {
        private Map<Enchantment, Integer> stored = new LinkedHashMap<>();

        @Override
        public Book clone() {
            Book b = (Book) super.clone();
            b.stored = new LinkedHashMap<>(stored);
            return b;
        }

        @Override
        public Map<String, Object> serialize() {
            Map<String, Object> m = super.serialize();
            if (!stored.isEmpty()) m.put("stored-enchants", keyed(stored));
            return m;
        }

        @Override
        protected void load(Map<String, Object> m) {
            super.load(m);
            stored = unkeyed(m.get("stored-enchants"));
        }
    }
}
