// Stand-in server behind the Paper API stand-in (plain, for tests and the console start), not a real server.
package standin;

import java.util.UUID;

import org.bukkit.BanList;
import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;

/** A player who is not online (known from an earlier session, or never seen). */
public class StandInOfflinePlayer implements OfflinePlayer {
    private final StandInServer server;
    private final String name;
    private final UUID uuid;

    StandInOfflinePlayer(StandInServer server, String name, UUID uuid) {
        this.server = server;
        this.name = name;
        this.uuid = uuid;
    }

    private StandInPlayer known() { return server.known(uuid); }

    @Override public String getName() { return known() != null ? known().getName() : name; }
    @Override public UUID getUniqueId() { return uuid; }
    @Override public boolean isOnline() { return known() != null && known().isOnline(); }
    @Override public Player getPlayer() { return isOnline() ? known() : null; }
    @Override public boolean hasPlayedBefore() { return known() != null && known().hasPlayedBefore(); }
    @Override public long getFirstPlayed() { return known() != null ? known().getFirstPlayed() : 0; }
    @Override public long getLastPlayed() { return known() != null ? known().getLastPlayed() : 0; }
    @Override public boolean isBanned() { return getName() != null && server.getBanList(BanList.Type.NAME).isBanned(getName()); }
    /**
     * A player the server does not know is checked against the server's operator entries for the
     * stored name, whereas a real Paper server checks its operator list by the player's profile.
     */
    @Override public boolean isOp() { return known() != null ? known().isOp() : server.isOpName(name); }

    @Override
    public void setOp(boolean value) {
        if (known() != null) known().setOp(value);
        else server.setOpName(name, value);
    }

    @Override public boolean equals(Object o) { return o instanceof OfflinePlayer p && p.getUniqueId().equals(uuid); }
    @Override public int hashCode() { return uuid.hashCode(); }
    @Override public String toString() { return "StandInOfflinePlayer{" + getName() + "}"; }
}
