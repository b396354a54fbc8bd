// Stand-in for the Paper API (written from the plugin's callers), not the real library.
package org.bukkit.event.player;

import net.kyori.adventure.text.Component;
import org.bukkit.entity.Player;
import org.bukkit.event.HandlerList;

public class PlayerQuitEvent extends PlayerEvent {
    private static final HandlerList HANDLERS = new HandlerList();

    @Override public HandlerList getHandlers() { return HANDLERS; }
    public static HandlerList getHandlerList() { return HANDLERS; }
    public enum QuitReason { DISCONNECTED, KICKED }

    private Component quitMessage;
    /**
     * The stored reason has no getter here, unlike Paper's getReason.
     */
    private final QuitReason reason;

    public PlayerQuitEvent(Player who, Component quitMessage, QuitReason reason) {
        super(who);
        this.quitMessage = quitMessage;
        this.reason = reason;
    }

    public Component quitMessage() { return quitMessage; }
}
