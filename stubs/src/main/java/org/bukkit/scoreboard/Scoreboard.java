// Stand-in for the Paper API (written from the plugin's callers), not the real library.
package org.bukkit.scoreboard;

import java.util.Set;

public interface Scoreboard {
    Team getTeam(String teamName);
    Team registerNewTeam(String name);
}
