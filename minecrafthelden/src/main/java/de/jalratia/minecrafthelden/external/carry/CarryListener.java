package de.jalratia.minecrafthelden.external.carry;

import de.jalratia.minecrafthelden.utils.Msg;

import java.util.Arrays;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.block.BlockState;
import org.bukkit.block.CreatureSpawner;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerInteractEntityEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.EquipmentSlot;

/**
 * Listener für Tragen von:
 * - CHEST, SPAWNER (als BlockState) via shift + rechts-klick auf Block
 * - Vereinfachte Mobs (PIG, SHEEP, CHICKEN) via shift + rechts-klick auf Entity (echtes temporäres Passagieren)
 *
 * Sneak plus right-click picks up a listed block or mob and the next sneak plus right-click sets
 * it down. Each player carries at most one thing, keyed by UUID in the carried-data map, which
 * alone decides isCarrying.
 */
public class CarryListener implements Listener {

    /**
     * Source of the two shared maps. A key in carriedData is what marks a player as carrying.
     */
    private final SimpleCarryOn plugin;

    // erlaubte Block-Typen zum Aufnehmen
    private final List<Material> carriableBlocks = Arrays.asList(
            Material.CHEST,
            Material.SPAWNER
    );

    // passive Mobs, die getragen werden können
    private final Set<EntityType> carriableMobs = EnumSet.of(
            EntityType.PIG,
            EntityType.SHEEP,
            EntityType.CHICKEN
    );

    public CarryListener(SimpleCarryOn plugin) {
        this.plugin = plugin;
    }

    // Block aufnehmen: shift + rechtsklick auf Block (main hand)
    @EventHandler
    public void onPlayerInteract(PlayerInteractEvent event) {
        // Handles both picking up and putting down a block. Only a sneaking right-click with the
        // main hand reaches either path.
        Player player = event.getPlayer();

        // nur Rechtsklick (egal ob Block)
        if (!event.getAction().isRightClick()) return;
        // Only the main-hand right-click counts. Without this, a second call for the other hand
        // could set the object down again right after pickup.
        if (event.getHand() != EquipmentSlot.HAND) return;

        if (!player.isSneaking()) return; // nur mit shift

        // Fall 1: Spieler trägt etwas und will es ablegen
        if (isCarrying(player)) {
            // While carrying, any qualifying right-click places the object if there is room, even one on air with
            // no clicked block. Cancelling first stops the vanilla use of the clicked block, such
            // as opening a chest.
            event.setCancelled(true);
            placeCarriedObject(player, event);
            return;
        }

        // Fall 2: Spieler will ein Objekt aufnehmen
        // When not carrying, clicks on air stop here.
        if (event.getClickedBlock() == null) return;
        // A block use another plugin (e.g. a protection) has denied is not picked up.
        if (event.isCancelled()) return;
        Material type = event.getClickedBlock().getType();
        if (!carriableBlocks.contains(type)) return;

        // Haltehand muss leer sein
        if (player.getInventory().getItemInMainHand().getType() != Material.AIR) return;

        // The state must be read before the block is set to air below. Afterwards the block no
        // longer holds the chest inventory or spawner data.
        event.setCancelled(true);

        // holt den BlockState (z. B. wenn Chest, dann inventar wird gecloned)
        BlockState blockState = event.getClickedBlock().getState();

        // speichere die Kopie
        plugin.getCarriedData().put(player.getUniqueId(), blockState);

        // erzeuge BlockDisplay (optisch getragen)
        createBlockDisplay(player, blockState);

        // The block is cleared after the display is created, so the display is built from the
        // original block data.
        // ursprünglichen Block entfernen
        event.getClickedBlock().setType(org.bukkit.Material.AIR);

        // For example, CHEST becomes "chest".
        String nice = blockState.getType().name().toLowerCase().replace('_', ' ');
        Msg.send(player, "&7Du trägst jetzt &e" + nice + "&7.");
    }

    // Mob aufnehmen: shift + rechtsklick auf Entity (tatsächlich als Passenger anhängen)
    @EventHandler
    public void onInteractEntity(PlayerInteractEntityEvent event) {
        Player player = event.getPlayer();
        // Nur bei Haupthand reagieren
        try {
            // Any Throwable from getHand is swallowed, and the click is then handled as if it came
            // from the main hand.
            if (event.getHand() != EquipmentSlot.HAND) return;
        } catch (Throwable ignored) {
        }

        if (!player.isSneaking()) return;
        // A mob interaction another plugin has denied does not pick the mob up.
        if (event.isCancelled()) return;
        // Only one object per player. Unlike block clicks, a second sneaking click on a mob does
        // not place the carried object.
        if (isCarrying(player)) return;

        Entity rightClicked = event.getRightClicked();
        if (rightClicked == null) return;
        if (!carriableMobs.contains(rightClicked.getType())) return;

        // verhindere andere Interaktionen (z. B. öffnen GUI, Paarung)
        event.setCancelled(true);

        // echtes Reittier-Tragen: Mob steigt auf den Spieler
        boolean ok = player.addPassenger(rightClicked);
        // If the mob cannot be attached, the event stays cancelled but nothing is recorded.
        if (!ok) return;

        // The mob is stored in both maps and serves as its own visual.
        plugin.getCarriedData().put(player.getUniqueId(), rightClicked);
        plugin.getCarriedVisualEntity().put(player.getUniqueId(), rightClicked);

        String nice = rightClicked.getType().name().toLowerCase().replace('_', ' ');
        Msg.send(player, "&7Du trägst jetzt &e" + nice + "&7.");
    }

    // OnPlayerQuit: droppt getragene Objekte automatisch
    @EventHandler
    public void onPlayerQuit(PlayerQuitEvent event) {
        Player player = event.getPlayer();
        if (isCarrying(player)) {
            placeCarriedObject(player, null);
        }
    }

    // ---------- Hilfsmethoden ----------

    private void placeCarriedObject(Player player, PlayerInteractEvent event) {
        Object dataObject = plugin.getCarriedData().get(player.getUniqueId());
        Entity visualEntity = plugin.getCarriedVisualEntity().get(player.getUniqueId());

        // Nothing is carried, so this does nothing. The quit handler relies on this as well.
        if (dataObject == null) return;

        // --- Block platzieren ---
        if (dataObject instanceof BlockState blockState) {
            // Visual entfernen
            // aktuell ist visualEntity ein BlockDisplay
            if (visualEntity instanceof org.bukkit.entity.BlockDisplay bd) {
                // The display goes before the block is set, so no stray display is left behind.
                bd.remove();
            }

            // Ziel bestimmen
            Block targetBlock = null;

            // A solid clicked block means placing against the clicked face. Otherwise, during a
            // click, the target is the face-neighbour of the block looked at within 5 blocks.
            if (event != null && event.getClickedBlock() != null && event.getClickedBlock().getType().isSolid()) {
                // The block goes next to the clicked face. For example, clicking the top of stone
                // at y=64 places it at y=65.
                targetBlock = event.getClickedBlock().getRelative(event.getBlockFace());
            } else {
                // kein Block angeklickt oder Luft -> benutze Target Block (bis 5 blöcke); ohne Event oberhalb davon
                targetBlock = player.getTargetBlock((java.util.Set) null, 5).getRelative(event != null ? event.getBlockFace() : BlockFace.UP);
                // Fallback 1–2 Blöcke vor die Füße
                if (targetBlock == null) targetBlock = player.getLocation().add(player.getLocation().getDirection().multiply(1.5)).getBlock();
            }

            // An occupied target is left alone on a click: the block stays carried and its display returns.
            if (event != null && !targetBlock.getType().isAir()) {
                createBlockDisplay(player, blockState);
                Msg.send(player, "&cHier ist kein Platz zum Abstellen.");
                return;
            }

            // Setze Block und kopiere State (z. B. Kiste-Inventar, Spawner-Daten)
            targetBlock.setType(blockState.getType());
            // Read after setType, so this is the new block's state, not the carried snapshot.
            BlockState newState = targetBlock.getState();

            // Spezielles Kopieren für Spawner
            if (blockState instanceof CreatureSpawner oldSp && newState instanceof CreatureSpawner newSp) {
                // übertrage grundlegende Eigenschaften
                newSp.setSpawnedType(oldSp.getSpawnedType());
                // Only the spawned type and the delay carry over; other spawner settings take the
                // new block's defaults.
                newSp.setDelay(oldSp.getDelay());
                // andere Spawner-Attribute können ggf. hier kopiert werden (spawnedEntity, spawnRange, etc.)
                // Without update the spawner settings stay only on this state object and never
                // reach the world block.
                newSp.update();
            }

            // Kopiere Inventar bei Container-Blöcken (z. B. CHEST)
            if (blockState instanceof org.bukkit.block.Container && newState instanceof org.bukkit.block.Container) {
                org.bukkit.block.Container oldC = (org.bukkit.block.Container) blockState;
                org.bukkit.block.Container newC = (org.bukkit.block.Container) newState;
                newC.getInventory().setContents(oldC.getInventory().getContents());
            }

            // Both maps are cleared so isCarrying turns false and the task stops tracking a
            // display.
            plugin.getCarriedData().remove(player.getUniqueId());
            plugin.getCarriedVisualEntity().remove(player.getUniqueId());

            Msg.send(player, "&aAbgestellt.");
            return;
        }

        // --- Entity abstellen (echtes vertikales Abstellen) ---
        if (dataObject instanceof Entity mob) {
            // erst aus Passagier lösen, sonst ließe sich teleport nicht zuverlässig setzen
            // 1) Trenne Passenger
            try {
                // A failure to dismount is ignored so the mob is still teleported and the maps are
                // still cleared.
                mob.leaveVehicle();
            } catch (Throwable ignored) { }

            // 2) Suche sichere Droppositionen in Nähe
            org.bukkit.Location drop = findSafeMobDrop(player);

            // 3) Teleportiere Mob direkt dorthin
            mob.teleport(drop);

            // 4) Entferne aus Map
            plugin.getCarriedData().remove(player.getUniqueId());
            plugin.getCarriedVisualEntity().remove(player.getUniqueId());

            Msg.send(player, "&aAbgestellt.");
        }
    }

    // erstelltes BlockDisplay für BlockState
    private void createBlockDisplay(Player player, BlockState blockState) {
        // Spawned 1.2 blocks ahead of the eyes. CarryTask repositions it on each run.
        org.bukkit.Location spawnLocation = player.getEyeLocation().add(player.getLocation().getDirection().multiply(1.2));
        org.bukkit.entity.BlockDisplay blockDisplay = player.getWorld().spawn(spawnLocation, org.bukkit.entity.BlockDisplay.class, display -> {
            display.setBlock(blockState.getBlockData());
            org.bukkit.util.Transformation transformation = display.getTransformation();
            // verkleinern und um die Mitte ausrichten
            // A display renders its block from its corner. A translation of -scale/2 on every axis
            // (-0.35 for 0.7) centres the shrunken cube on the entity location.
            float scale = 0.7f;
            transformation.getScale().set(scale);
            transformation.getTranslation().set(-scale / 2f, -scale / 2f, -scale / 2f);
            display.setTransformation(transformation);
        });
        // Replaces any earlier visual stored for this player.
        plugin.getCarriedVisualEntity().put(player.getUniqueId(), blockDisplay);
    }

    private boolean isCarrying(Player player) {
        // Only carriedData decides this; the visual map is not consulted.
        return plugin.getCarriedData().containsKey(player.getUniqueId());
    }

    // finde sichere Droppositionen für Mobs (4 Blöcke Radius)
    private org.bukkit.Location findSafeMobDrop(Player player) {
        org.bukkit.World w = player.getWorld();
        // The search starts 1.2 blocks ahead of the player along the view direction.
        org.bukkit.Location base = player.getLocation().add(player.getLocation().getDirection().multiply(1.2)); // vor dem Spieler

        int bx = base.getBlockX();
        int bz = base.getBlockZ();

        // Ringweise nach außen nach dem ersten freien, begehbaren Platz suchen
        int maxR = 4;
        // Rings of growing radius, nearest first, and the first match wins. Ring r has 8r cells (1
        // for r=0), so up to 81 columns are checked.
        for (int r = 0; r <= maxR; r++) {
            for (int dx = -r; dx <= r; dx++) {
                for (int dz = -r; dz <= r; dz++) {
                    // Skips inner cells, which earlier rings already checked.
                    if (Math.abs(dx) != r && Math.abs(dz) != r) continue; // nur Ring r
                    int x = bx + dx;
                    int z = bz + dz;
                    int groundY = w.getHighestBlockYAt(x, z);

                    org.bukkit.block.Block ground = w.getBlockAt(x, groundY, z);
                    org.bukkit.block.Block space1 = w.getBlockAt(x, groundY + 1, z);
                    org.bukkit.block.Block space2 = w.getBlockAt(x, groundY + 2, z);

                    // Needs non-air ground with two air blocks above it, enough room for the mob.
                    if (space1.getType().isAir() && space2.getType().isAir() && !ground.getType().isAir()) {
                        // gefunden sichere Stelle: setze location mittig (x+0.5, groundY+1, z+0.5)
                        return new org.bukkit.Location(w, x + 0.5, groundY + 1.0, z + 0.5, player.getLocation().getYaw(), 0.0f);
                    }
                }
            }
        }

        // fallback: Position über dem höchsten Block (mindestens auf Höhe der Basis)
        int gy = w.getHighestBlockYAt(base);
        // Never placed below the ground surface plus one, even if the base is lower.
        // Never below the base height, so a mob is not dropped into terrain under the player.
        return new org.bukkit.Location(w, base.getX(), Math.max(base.getY(), gy + 1.0), base.getZ(), player.getLocation().getYaw(), 0.0f);
    }
}
