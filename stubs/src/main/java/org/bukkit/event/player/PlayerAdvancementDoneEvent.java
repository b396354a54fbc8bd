// Stand-in for the Paper API (written from the plugin's callers), not the real library.
package org.bukkit.event.player;

import net.kyori.adventure.text.Component;
import org.bukkit.advancement.Advancement;
import org.bukkit.entity.Player;
import org.bukkit.event.HandlerList;

public class PlayerAdvancementDoneEvent extends PlayerEvent {
    private static final HandlerList HANDLERS = new HandlerList();

    @Override public HandlerList getHandlers() { return HANDLERS; }
    public static HandlerList getHandlerList() { return HANDLERS; }
    private final Advancement advancement;
    private Component message;

    public PlayerAdvancementDoneEvent(Player who, Advancement advancement, Component message) {
        super(who);
        this.advancement = advancement;
        this.message = message;
    }

    public Advancement getAdvancement() { return advancement; }
    public Component message() { return message; }
    public void message(Component message) { this.message = message; }
}
