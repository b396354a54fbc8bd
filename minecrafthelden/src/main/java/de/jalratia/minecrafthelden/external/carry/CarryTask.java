package de.jalratia.minecrafthelden.external.carry;

import java.util.UUID;

import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;

/**
 * Synchronisiert die visuelle Position eines getragenen BlockDisplay.
 * Ist der Spieler offline oder ist der Eintrag weder BlockDisplay noch getragener Mob, wird der Eintrag entfernt.
 */
public class CarryTask extends BukkitRunnable {

    private final SimpleCarryOn plugin;

    public CarryTask(SimpleCarryOn plugin) {
        this.plugin = plugin;
    }

    @Override
    public void run() {
        // Iterates a snapshot array because entries are removed inside the loop, which would
        // otherwise break the HashMap key iteration.
        for (UUID playerUUID : plugin.getCarriedVisualEntity().keySet().toArray(new UUID[0])) {
            Player player = plugin.getServer().getPlayer(playerUUID);
            Entity visual = plugin.getCarriedVisualEntity().get(playerUUID);

            // Wenn visual ein BlockDisplay ist: anpassen an Eye-Level + forward
            if (visual instanceof org.bukkit.entity.BlockDisplay blockDisplay) {
                // Offline or unknown player: the carried block state is discarded, not placed, and
                // the display is removed.
                if (player == null || !player.isOnline()) {
                    // Spieler offline – sauber aufräumen
                    plugin.getCarriedVisualEntity().remove(playerUUID);
                    plugin.getCarriedData().remove(playerUUID);
                    blockDisplay.remove();
                    continue;
                }

                    // Display jeden Lauf vor den Spieler setzen
                // 0.8 blocks forward and 0.6 below the eyes.
                org.bukkit.Location targetLocation = player.getEyeLocation()
                        .add(player.getLocation().getDirection().multiply(0.8))
                        .subtract(0, 0.6, 0); // etwas tiefer
                targetLocation.setYaw(player.getLocation().getYaw());
                targetLocation.setPitch(player.getLocation().getPitch());
                blockDisplay.teleport(targetLocation);
                continue;
            }

            // Ein getragener Mob steht in beiden Maps und bleibt getragen, bis er abgesetzt wird.
            if (visual != null && visual == plugin.getCarriedData().get(playerUUID)) continue;

            // kein BlockDisplay: Eintrag aufräumen und Entity entfernen
            plugin.getCarriedVisualEntity().remove(playerUUID);
            // Every non-display entry is dropped from both maps and its entity removed, except
            // a mob stored by onInteractEntity, which the check above keeps until it is put down.
            plugin.getCarriedData().remove(playerUUID);
            // A null value can only come from a key with no entity, so there is nothing to remove.
            if (visual != null) {
                visual.remove();
            }
        }
    }
}
