// Stand-in for the Paper API (written from the plugin's callers), not the real library.
package org.bukkit.scoreboard;

public interface Scoreboard {
    Team getTeam(String teamName);
    Team registerNewTeam(String name);
}
