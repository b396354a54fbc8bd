// Stand-in server behind the Paper API stand-in (plain, for tests and the console start), not a real server.
package standin;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;
import org.bukkit.scoreboard.Scoreboard;
import org.bukkit.scoreboard.ScoreboardManager;
import org.bukkit.scoreboard.Team;

/** A scoreboard with teams; an entry belongs to at most one team. */
public class StandInScoreboard implements Scoreboard {
    private static final LegacyComponentSerializer LEGACY = LegacyComponentSerializer.legacySection();
    private final Map<String, StandInTeam> teams = new LinkedHashMap<>();

    /** Hands out the main scoreboard and new ones. */
    static class Manager implements ScoreboardManager {
        private final StandInScoreboard main = new StandInScoreboard();

        @Override public Scoreboard getMainScoreboard() { return main; }
    }

    @Override public synchronized Team getTeam(String name) { return teams.get(name); }

    @Override
    public synchronized Team registerNewTeam(String name) {
        if (teams.containsKey(name)) throw new IllegalArgumentException("Team name '" + name + "' is already in use");
        StandInTeam t = new StandInTeam(name);
        teams.put(name, t);
        return t;
    }

    class StandInTeam implements Team {
        private final String name;
        private final Set<String> entries = new LinkedHashSet<>();
        private final Map<Option, OptionStatus> options = new LinkedHashMap<>();
        private Component displayName;
        private boolean registered = true;

        StandInTeam(String name) {
            this.name = name;
            this.displayName = Component.text(name);
        }

        private void check() {
            if (!registered) throw new IllegalStateException("Unregistered scoreboard component");
        }

        @Override public String getName() { check(); return name; }
        /**
         * This method and those below it up to getSize skip check(), so they still work on an
         * unregistered team, where the server's team throws IllegalStateException on every call.
         */
        @Override public String getDisplayName() { return LEGACY.serialize(displayName); }
        @Override public void setDisplayName(String n) { displayName = LEGACY.deserialize(n); }
        @Override public Component displayName() { return displayName; }
        @Override public void displayName(Component n) { displayName = n == null ? Component.empty() : n; }
        @Override public OptionStatus getOption(Option option) { return options.getOrDefault(option, OptionStatus.ALWAYS); }
        @Override public void setOption(Option option, OptionStatus status) { options.put(option, status); }
        @Override public int getSize() { return entries.size(); }

        @Override
        public void addEntry(String entry) {
            check();
            synchronized (StandInScoreboard.this) {
                for (StandInTeam t : teams.values()) t.entries.remove(entry);
                entries.add(entry);
            }
        }

        @Override public boolean removeEntry(String entry) { check(); return entries.remove(entry); }
        @Override public boolean hasEntry(String entry) { check(); return entries.contains(entry); }
    }
}
