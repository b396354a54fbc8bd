// Stand-in server behind the Paper API stand-in (plain, for tests and the console start), not a real server.
package standin;

import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.data.BlockData;
import org.bukkit.entity.AbstractArrow;
import org.bukkit.entity.AnimalTamer;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.Arrow;
import org.bukkit.entity.BlockDisplay;
import org.bukkit.entity.EnderPearl;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Firework;
import org.bukkit.entity.Horse;
import org.bukkit.entity.Item;
import org.bukkit.entity.Projectile;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.FireworkMeta;
import org.bukkit.projectiles.ProjectileSource;
import org.bukkit.util.Transformation;
import org.joml.Quaternionf;
import org.joml.Vector3f;

/** The entity kinds the plugin spawns, as plain state. */
public final class StandInEntities {
    private StandInEntities() {}

    public static class StandInArmorStand extends StandInLiving implements ArmorStand {
        private boolean basePlate = true, small, visible = true;

        public StandInArmorStand(StandInServer server, Location location) {
            super(server, EntityType.ARMOR_STAND, UUID.randomUUID(), location, 20);
        }

        @Override public void setBasePlate(boolean basePlate) { this.basePlate = basePlate; }
        @Override public boolean isSmall() { return small; }
        @Override public void setSmall(boolean small) { this.small = small; }
        @Override public void setVisible(boolean visible) { this.visible = visible; }
        @Override public ItemStack getItem(EquipmentSlot slot) { return getEquipment().getItem(slot); }
        @Override public void setItem(EquipmentSlot slot, ItemStack item) { getEquipment().setItem(slot, item); }
    }

    public static class StandInHorse extends StandInLiving implements Horse {
        private AnimalTamer owner;

        public StandInHorse(StandInServer server, Location location) {
            super(server, EntityType.HORSE, UUID.randomUUID(), location, 22);
        }
    }

    public static class StandInItem extends StandInEntity implements Item {
        private ItemStack stack;
        private UUID owner;

        public StandInItem(StandInServer server, Location location, ItemStack stack) {
            super(server, EntityType.ITEM, UUID.randomUUID(), location);
            this.stack = stack == null ? new ItemStack(Material.STONE) : stack.clone();
        }

        @Override public ItemStack getItemStack() { return stack; }
        @Override public String getName() { return stack.getType().getKey().getKey(); }
    }

    public static class StandInBlockDisplay extends StandInEntity implements BlockDisplay {
        private BlockData block = StandInBlockData.of(Material.AIR);
        private Transformation transformation = new Transformation(new Vector3f(), new Quaternionf(), new Vector3f(1, 1, 1), new Quaternionf());

        public StandInBlockDisplay(StandInServer server, Location location) {
            super(server, EntityType.BLOCK_DISPLAY, UUID.randomUUID(), location);
        }

        @Override public void setBlock(BlockData block) { this.block = block.clone(); }

        @Override public Transformation getTransformation() { return copy(transformation); }
        @Override public void setTransformation(Transformation t) { transformation = copy(t); }
        private static Transformation copy(Transformation t) { return new Transformation(t.getTranslation(), t.getLeftRotation(), t.getScale(), t.getRightRotation()); }
    }

    public static class StandInProjectile extends StandInEntity implements Projectile {
        private ProjectileSource shooter;

        public StandInProjectile(StandInServer server, EntityType type, Location location) {
            super(server, type, UUID.randomUUID(), location);
        }

        @Override public ProjectileSource getShooter() { return shooter; }
        @Override public void setShooter(ProjectileSource source) { shooter = source; }
    }

    public static class StandInArrow extends StandInProjectile implements Arrow {
        private AbstractArrow.PickupStatus pickup = AbstractArrow.PickupStatus.ALLOWED;

        public StandInArrow(StandInServer server, EntityType type, Location location) {
            super(server, type, location);
        }

        @Override public void setPickupStatus(AbstractArrow.PickupStatus status) { pickup = status; }
        /**
         * Always a new single plain or spectral arrow, so a tipped arrow's potion is lost; in
         * Paper the pickup item keeps the fired item's potion and other data.
         */
        @Override public ItemStack getItem() { return new ItemStack(getType() == EntityType.SPECTRAL_ARROW ? Material.SPECTRAL_ARROW : Material.ARROW); }
    }

    public static class StandInEnderPearl extends StandInProjectile implements EnderPearl {
        private ItemStack item = new ItemStack(Material.ENDER_PEARL);

        public StandInEnderPearl(StandInServer server, Location location) {
            super(server, EntityType.ENDER_PEARL, location);
        }

        @Override public ItemStack getItem() { return item.clone(); }
    }

    public static class StandInFirework extends StandInProjectile implements Firework {
        private FireworkMeta meta = (FireworkMeta) StandInItemMeta.create(Material.FIREWORK_ROCKET);

        public StandInFirework(StandInServer server, Location location) {
            super(server, EntityType.FIREWORK_ROCKET, location);
        }
    }
}
