package de.jalratia.minecrafthelden.external.carry;

import de.jalratia.minecrafthelden.utils.Msg;

import java.util.Arrays;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.BlockState;
import org.bukkit.entity.BlockDisplay;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerInteractEntityEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.util.Transformation;

/**
 * Sneak plus right-click picks up a listed block or mob and the next sneak plus right-click sets
 * it down. Each player carries at most one thing, keyed by UUID in the carried-data map, which
 * alone decides isCarrying.
 */
public class CarryListener implements Listener {

    private final SimpleCarryOn plugin;
    private final List<Material> carriableBlocks = Arrays.asList(
            Material.CHEST,
            Material.SPAWNER
    );
    private final Set<EntityType> carriableMobs = EnumSet.of(EntityType.PIG, EntityType.SHEEP, EntityType.CHICKEN);

    public CarryListener(SimpleCarryOn plugin) {
        this.plugin = plugin;
    }

    @EventHandler
    public void onPlayerInteract(PlayerInteractEvent event) {
        Player player = event.getPlayer();

        // Only the main-hand right-click counts. Without this, a second call for the other hand
        // could set the object down again right after pickup.
        if (!event.getAction().isRightClick() || event.getHand() != EquipmentSlot.HAND) return;
        if (!player.isSneaking()) return;

        // Fall 1: Spieler trägt etwas und will es ablegen
        if (isCarrying(player)) {
            // Cancelled before placing, because setting down works on any sneak right-click, even
            // into air.
            event.setCancelled(true);
            placeCarriedObject(player, event);
            return;
        }

        // Fall 2: Spieler will ein Objekt aufnehmen
        if (event.getClickedBlock() == null || player.getInventory().getItemInMainHand().getType() != Material.AIR) return;
        if (!carriableBlocks.contains(event.getClickedBlock().getType())) return;

        // The state is read before the block is cleared, since the cleared block has no spawner or
        // container data left to copy.
        event.setCancelled(true);
        BlockState blockState = event.getClickedBlock().getState();

        plugin.getCarriedData().put(player.getUniqueId(), blockState);
        createBlockDisplay(player, blockState);
        // The block is cleared after the display is created, so the display is built from the
        // original block data.
        event.getClickedBlock().setType(Material.AIR);

        String nice = blockState.getType().name().toLowerCase().replace('_',' ');
        Msg.send(player, "&7Du trägst jetzt &e" + nice + "&7.");
    }

    @EventHandler
    public void onInteractEntity(PlayerInteractEntityEvent event) {
        Player player = event.getPlayer();

        // Nur bei Haupthand reagieren
        try {
            if (event.getHand() != EquipmentSlot.HAND) return;
        } catch (Throwable ignored) { }

        if (!player.isSneaking()) return;
        // A player can hold only one object, so a second pickup is ignored while one is carried.
        if (isCarrying(player)) return; // schon was am Tragen

        Entity clicked = event.getRightClicked();
        if (clicked == null) return;
        if (!carriableMobs.contains(clicked.getType())) return;

        event.setCancelled(true);

        // echtes Reittier-Tragen: Mob steigt auf den Spieler
        boolean ok = player.addPassenger(clicked);
        // If mounting fails, nothing is stored, but the click stays cancelled.
        if (!ok) return;

        plugin.getCarriedData().put(player.getUniqueId(), clicked);
        plugin.getCarriedVisualEntity().put(player.getUniqueId(), clicked);

        String nice = clicked.getType().name().toLowerCase().replace('_',' ');
        Msg.send(player, "&7Du trägst jetzt &e" + nice + "&7.");
    }

    @EventHandler
    public void onPlayerQuit(PlayerQuitEvent event) {
        Player player = event.getPlayer();
        if (isCarrying(player)) {
            // With no event, placement skips the look-target search and uses the spot 1.5 blocks
            // ahead.
            placeCarriedObject(player, null);
        }
    }

    private void placeCarriedObject(Player player, PlayerInteractEvent event) {
        Object carried = plugin.getCarriedData().get(player.getUniqueId());
        Entity visual = plugin.getCarriedVisualEntity().get(player.getUniqueId());

        if (carried == null) return;

        // --- Blöcke ablegen ---
        if (carried instanceof BlockState blockState) {
            // Visual entfernen
            if (visual instanceof BlockDisplay bd) bd.remove();

            // Ziel bestimmen
            org.bukkit.block.Block targetBlock;
            // A solid clicked block means placing against the clicked face. Otherwise, during a
            // click, the target is the face-neighbour of the block looked at within 5 blocks.
            if (event != null && event.getClickedBlock() != null && event.getClickedBlock().getType().isSolid()) {
                targetBlock = event.getClickedBlock().getRelative(event.getBlockFace());
            } else {
                // kleine Zielsuche vor dem Spieler
                targetBlock = event != null ? player.getTargetBlock(null, 5).getRelative(event.getBlockFace()) : null;
            }
            if (targetBlock == null) {
                // Fallback 1–2 Blöcke vor die Füße
                targetBlock = player.getLocation().add(player.getLocation().getDirection().multiply(1.5)).getBlock();
            }

            // Block genau wie ursprünglich hinsetzen
            targetBlock.setType(blockState.getType());
            // Read after setType, so this is the new block's state, not the carried snapshot.
            org.bukkit.block.BlockState newState = targetBlock.getState();

            // --- Spawner übernehmen ---
            if (blockState instanceof org.bukkit.block.CreatureSpawner oldSp && newState instanceof org.bukkit.block.CreatureSpawner newSp) {
                newSp.setSpawnedType(oldSp.getSpawnedType());
                newSp.setDelay(oldSp.getDelay());
                // Without update the spawner settings stay only on this state object and never
                // reach the world block.
                newSp.update();
            }

            // --- Container-Inventar übernehmen ---
            if (blockState instanceof org.bukkit.block.Container && newState instanceof org.bukkit.block.Container) {
                ((org.bukkit.block.Container) newState).getInventory()
                        .setContents(((org.bukkit.block.Container) blockState).getInventory().getContents());
            }

            // Both maps are cleared so isCarrying turns false and the task stops tracking a
            // display.
            plugin.getCarriedData().remove(player.getUniqueId());
            plugin.getCarriedVisualEntity().remove(player.getUniqueId());
            Msg.send(player, "&aAbgestellt.");
            return;
        }

        // --- Mobs absetzen ---
        if (carried instanceof Entity mob) {
            // erst aus Passagier lösen, sonst ließe sich teleport nicht zuverlässig setzen
            try { mob.leaveVehicle(); } catch (Throwable ignored) {}

            // sicherer Abwurf: einen freien Platz in kleiner Radiusumgebung suchen
            Location drop = findSafeMobDrop(player);
            mob.teleport(drop);

            plugin.getCarriedData().remove(player.getUniqueId());
            plugin.getCarriedVisualEntity().remove(player.getUniqueId());
            Msg.send(player, "&aAbgestellt.");
        }
    }

    private void createBlockDisplay(Player player, BlockState blockState) {
        // Initial spot only; CarryTask moves the display on every run.
        Location spawnLocation = player.getEyeLocation().add(player.getLocation().getDirection().multiply(1.2));
        BlockDisplay blockDisplay = player.getWorld().spawn(spawnLocation, BlockDisplay.class, e -> {
            e.setBlock(blockState.getBlockData());
            Transformation t = e.getTransformation();
            // verkleinern und um die Mitte ausrichten
            float scale = 0.7f;
            t.getScale().set(scale);
            // The translation is half the 0.7 scale, so the shrunk block is centred on the entity
            // position.
            t.getTranslation().set(-0.35f, -0.35f, -0.35f);
            e.setTransformation(t);
        });
        plugin.getCarriedVisualEntity().put(player.getUniqueId(), blockDisplay);
    }

    private boolean isCarrying(Player player) {
        return plugin.getCarriedData().containsKey(player.getUniqueId());
    }

    /**
     * Sucht in der Umgebung nach einem freien Platz auf dem Boden.
     */
    private Location findSafeMobDrop(Player player) {
        World w = player.getWorld();
        Location base = player.getLocation().add(player.getLocation().getDirection().multiply(1.2));
        int bx = base.getBlockX();
        int bz = base.getBlockZ();

        // Ringweise nach außen nach dem ersten freien, begehbaren Platz suchen
        int maxR = 4;
        // Rings r = 0..4 around the base column: ring r holds 8r cells (1 when r = 0), 81 cells in
        // all, a 9×9 square searched from the inside out.
        for (int r = 0; r <= maxR; r++) {
            for (int dx = -r; dx <= r; dx++) {
                for (int dz = -r; dz <= r; dz++) {
                    if (Math.abs(dx) != r && Math.abs(dz) != r) continue; // nur den Rand des aktuellen Rings prüfen
                    int x = bx + dx, z = bz + dz;
                    int groundY = w.getHighestBlockYAt(x, z);
                    org.bukkit.block.Block ground = w.getBlockAt(x, groundY, z);
                    org.bukkit.block.Block space1 = w.getBlockAt(x, groundY + 1, z);
                    org.bukkit.block.Block space2 = w.getBlockAt(x, groundY + 2, z);
                    // A drop spot needs non-air ground and two air blocks above it, enough for the
                    // mob to stand.
                    if (space1.getType().isAir() && space2.getType().isAir() && !ground.getType().isAir()) {
                        return new Location(w, x + 0.5, groundY + 1.0, z + 0.5, player.getLocation().getYaw(), 0);
                    }
                }
            }
        }
        // Fallback: direkt vor dem Spieler auf Boden
        int gy = w.getHighestBlockYAt(base);
        // Never placed below the ground surface plus one, even if the base is lower.
        return new Location(w, base.getX(), Math.max(base.getY(), gy + 1.0), base.getZ(), player.getLocation().getYaw(), 0);
    }
}
