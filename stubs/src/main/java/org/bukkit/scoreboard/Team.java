// Stand-in for the Paper API (written from the plugin's callers), not the real library.
package org.bukkit.scoreboard;

import net.kyori.adventure.text.Component;

public interface Team {
    enum Option { NAME_TAG_VISIBILITY, COLLISION_RULE }
    enum OptionStatus { ALWAYS, NEVER }

    String getName();
    String getDisplayName();
    void setDisplayName(String displayName);
    Component displayName();
    void displayName(Component displayName);
    OptionStatus getOption(Option option);
    void setOption(Option option, OptionStatus status);
    int getSize();
    void addEntry(String entry);
    boolean removeEntry(String entry);
    boolean hasEntry(String entry);
}
