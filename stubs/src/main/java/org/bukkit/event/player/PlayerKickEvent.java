// Stand-in for the Paper API (written from the plugin's callers), not the real library.
package org.bukkit.event.player;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.HandlerList;

public class PlayerKickEvent extends PlayerEvent implements Cancellable {
    private static final HandlerList HANDLERS = new HandlerList();

    @Override public HandlerList getHandlers() { return HANDLERS; }
    public static HandlerList getHandlerList() { return HANDLERS; }
    private boolean cancelled;

    @Override public boolean isCancelled() { return cancelled; }
    @Override public void setCancelled(boolean cancel) { cancelled = cancel; }
    /**
     * There are no reason or leaveMessage setters here, unlike Paper, where a listener can replace
     * both.
     */
    private Component reason;
    private Component leaveMessage;

    public PlayerKickEvent(Player who, Component kickReason, Component leaveMessage) {
        super(who);
        this.reason = kickReason;
        this.leaveMessage = leaveMessage;
    }

    public Component reason() { return reason; }
    public Component leaveMessage() { return leaveMessage; }
    public String getReason() { return LegacyComponentSerializer.legacySection().serialize(reason); }
}
