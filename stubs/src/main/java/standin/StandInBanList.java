// Stand-in server behind the Paper API stand-in (plain, for tests and the console start), not a real server.
package standin;

import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.BanEntry;
import org.bukkit.BanList;

/** Bans by target (case-insensitive); an expired ban no longer counts. */
public class StandInBanList implements BanList<String> {
    private final Map<String, Entry> entries = new LinkedHashMap<>();

    record Entry(Date getExpiration, String getReason) implements BanEntry<String> { }

    private synchronized void expire() {
        Date now = new Date();
        entries.values().removeIf(e -> e.getExpiration() != null && e.getExpiration().before(now));
    }

    @Override
    public synchronized BanEntry<String> getBanEntry(String target) {
        expire();
        return entries.get(target.toLowerCase());
    }

    @Override
    public synchronized BanEntry<String> addBan(String target, String reason, Date expires, String source) {
        Entry e = new Entry(expires, reason);
        entries.put(target.toLowerCase(), e);
        return e;
    }

    @Override public boolean isBanned(String target) { return getBanEntry(target) != null; }
    @Override public synchronized void pardon(String target) { entries.remove(target.toLowerCase()); }
}
