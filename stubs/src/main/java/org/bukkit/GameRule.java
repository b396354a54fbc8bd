// Stand-in for the Paper API (written from the plugin's callers), not the real library.
package org.bukkit;

public final class GameRule<T> {
    public static final GameRule<Integer> PLAYERS_SLEEPING_PERCENTAGE = new GameRule<>("playersSleepingPercentage", Integer.class, 100);

    private final String name;
    private final Class<T> type;
    private final T defaultValue;

    private GameRule(String name, Class<T> type, T defaultValue) {
        this.name = name;
        this.type = type;
        this.defaultValue = defaultValue;
    }

    public String getName() { return name; }

    /** Stand-in: the value a fresh world has. */
    public T getDefaultValue() { return defaultValue; }
}
