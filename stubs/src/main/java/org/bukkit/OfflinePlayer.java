// Stand-in for the Paper API (written from the plugin's callers), not the real library.
package org.bukkit;

import java.util.UUID;

import org.bukkit.entity.Player;

public interface OfflinePlayer {
    String getName();
    UUID getUniqueId();
    boolean isOnline();
    Player getPlayer();
    boolean hasPlayedBefore();
    long getFirstPlayed();
    long getLastPlayed();
    boolean isBanned();
    boolean isOp();
    void setOp(boolean value);
}
