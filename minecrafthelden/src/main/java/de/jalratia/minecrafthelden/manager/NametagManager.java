package de.jalratia.minecrafthelden.manager;

import de.jalratia.minecrafthelden.MinecraftHelden;

import org.bukkit.Bukkit;
import org.bukkit.World;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.scoreboard.Scoreboard;
import org.bukkit.scoreboard.Team;

/**
 * Steuert die Sichtbarkeit der Nametags (für alle) über ein Scoreboard-Team, das ALLE online Spieler beinhaltet.
 * Kein Stealth/No-AI, keine Sichtlinien-Tricks, keine Entity-Versteck-API.
 * Übrig gebliebene Holo-ArmorStands werden nur aufgeräumt.
 */
public class NametagManager {

    /**
     * The team lives on the main scoreboard, so it is shared with anything else using this name.
     */
    private static final String TEAM_NAME = "helden_nt";
    /**
     * Armor stands carrying this tag are removed by cleanupLeftoverHolos.
     */
    private static final String HOLO_TAG  = "helden_nt_holo";

    private final MinecraftHelden plugin;
    private org.bukkit.scoreboard.Team team;

    /**
     * Starts true, so the team is first created with nametags set to ALWAYS.
     */
    private boolean enabled = true;

    public NametagManager(MinecraftHelden plugin) {
        this.plugin = plugin;
        // Sicherstellen, dass die API bereit ist
        Bukkit.getScheduler().runTask(plugin, () -> {
            setupScoreboardTeam();
            cleanupLeftoverHolos(); // übrig gebliebene Hologramme entfernen
        });
    }

    public boolean isEnabled() { return enabled; }

    /** Zeigt für ALLE Nametags (Team NAME_TAG_VISIBILITY = ALWAYS). */
    public void enable() {
        // An unchanged state writes nothing. reapplyAllOnline sets the option regardless of state.
        if (enabled) return;
        enabled = true;
        setTeamVisibility(Team.OptionStatus.ALWAYS); // "enable" = Nametags AN
    }

    /** Versteckt für ALLE Nametags (Team NAME_TAG_VISIBILITY = NEVER). */
    public void disable() {
        if (!enabled) return;
        enabled = false;
        setTeamVisibility(Team.OptionStatus.NEVER); // "disable" = Nametags AUS
    }


    /** handleQuit und handleWorldChange sind absichtlich no-ops. */
    public void handleJoin(Player p) { addToTeam(p); }
    public void handleQuit(Player p) { /* kein Stealth mehr: nichts zu tun */ }
    public void handleWorldChange(Player p) { /* kein Stealth mehr: nichts zu tun */ }

    /** Optionaler Reapply: stellt sicher, dass alle Online-Spieler im Team sind und aufgeräumt ist. */
    public void reapplyAllOnline() {
        setupScoreboardTeam();
        // Team-Option evtl. neu setzen, falls en/disabled toggelte
        setTeamVisibility(enabled ? Team.OptionStatus.ALWAYS : Team.OptionStatus.NEVER);
        for (Player p : Bukkit.getOnlinePlayers()) addToTeam(p);
        cleanupLeftoverHolos(); // zur Sicherheit
    }

    /* ====================== Team-Handling ====================== */

    private void setupScoreboardTeam() {
        if (Bukkit.getScoreboardManager() == null) {
            plugin.getLogger().warning("ScoreboardManager nicht verfügbar. Team-Setup übersprungen.");
            return;
        }
        Scoreboard sb = Bukkit.getScoreboardManager().getMainScoreboard();
        org.bukkit.scoreboard.Team t = sb.getTeam(TEAM_NAME);
        // Reuses an existing team, because registering a name that already exists throws on the
        // scoreboard.
        if (t == null) t = sb.registerNewTeam(TEAM_NAME);
        this.team = t;

        // Errors while setting options are swallowed, and the team is used anyway.
        try {
            team.setOption(Team.Option.NAME_TAG_VISIBILITY, enabled ? Team.OptionStatus.ALWAYS : Team.OptionStatus.NEVER);
            // Kollision bleibt aktiv
            team.setOption(Team.Option.COLLISION_RULE, Team.OptionStatus.ALWAYS);
        } catch (Throwable ignored) {}

        // Alle aktuell Online in Team
        for (Player p : Bukkit.getOnlinePlayers()) addToTeam(p);
    }

    private void addToTeam(Player p) {
        if (team == null) {
            setupScoreboardTeam();
            // The team stays null while the ScoreboardManager is unavailable. In that case the
            // player is simply not added.
            if (team == null) return; // API noch nicht bereit
        }
        // Entries are player names, not UUIDs. A renamed player is added as a new entry.
        String entry = p.getName();
        // Zuschauer bleiben im Team "eliminated".
        if (!team.hasEntry(entry) && !plugin.spectatorBypass().isBypassing(p.getUniqueId())) team.addEntry(entry);
    }

    private void setTeamVisibility(Team.OptionStatus status) {
        if (team == null) {
            setupScoreboardTeam();
            if (team == null) return;
        }
        try {
            team.setOption(Team.Option.NAME_TAG_VISIBILITY, status);
        } catch (Throwable ignored) {}
    }

    /* ====================== Clean-up (Altlasten) ====================== */

    /** Entfernt übrig gebliebene Hologramm-ArmorStands mit dem Holo-Tag. */
    private void cleanupLeftoverHolos() {
        for (World w : Bukkit.getWorlds()) {
            for (Entity e : w.getEntitiesByClass(ArmorStand.class)) {
                if (e.getScoreboardTags().contains(HOLO_TAG)) {
                    // Removal errors are ignored, so one stand cannot stop the sweep over the
                    // rest.
                    try { e.remove(); } catch (Throwable ignored) {}
                }
            }
        }
    }
}
