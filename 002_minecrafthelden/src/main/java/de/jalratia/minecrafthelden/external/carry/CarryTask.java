package de.jalratia.minecrafthelden.external.carry;

import java.util.UUID;

import org.bukkit.entity.BlockDisplay;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;

public class CarryTask extends BukkitRunnable {

    private final SimpleCarryOn plugin;

    public CarryTask(SimpleCarryOn plugin) {
        this.plugin = plugin;
    }

    @Override
    public void run() {
        // Iterates a copy of the keys because entries are removed inside the loop.
        for (UUID playerUUID : plugin.getCarriedVisualEntity().keySet().toArray(new UUID[0])) {
            Player player = plugin.getServer().getPlayer(playerUUID);
            Entity entity = plugin.getCarriedVisualEntity().get(playerUUID);

            if (entity instanceof BlockDisplay blockDisplay) {
                if (player != null && player.isOnline()) {
                    // Display jeden Lauf vor den Spieler setzen
                    var targetLocation = player.getEyeLocation()
                            .add(player.getLocation().getDirection().multiply(0.8))
                            .subtract(0, 0.6, 0);
                    targetLocation.setYaw(player.getLocation().getYaw());
                    targetLocation.setPitch(player.getLocation().getPitch());

                    blockDisplay.teleport(targetLocation);
                } else {
                    // Spieler offline – sauber aufräumen
                    plugin.getCarriedVisualEntity().remove(playerUUID);
                    plugin.getCarriedData().remove(playerUUID);
                    blockDisplay.remove();
                }
            } else {
                // kein Block-Display → Referenz + Daten bereinigen
                plugin.getCarriedVisualEntity().remove(playerUUID);
                plugin.getCarriedData().remove(playerUUID);
                if (entity != null) entity.remove();
            }
        }
    }
}
