// Stand-in for the FancyNpcs API (written from the plugin's callers), not the real library.
package de.oliver.fancynpcs.api.events;

import de.oliver.fancynpcs.api.actions.ActionTrigger;
import de.oliver.fancynpcs.api.npc.Npc;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

public class NpcInteractEvent extends Event implements Cancellable {
    private static final HandlerList HANDLERS = new HandlerList();

    @Override public HandlerList getHandlers() { return HANDLERS; }
    public static HandlerList getHandlerList() { return HANDLERS; }

    private boolean cancelled;
    private final Npc npc;
    private final Player player;
    private final ActionTrigger trigger;

    public NpcInteractEvent(Npc npc, Player player, ActionTrigger trigger) {
        this.npc = npc;
        this.player = player;
        this.trigger = trigger;
    }

    public Npc getNpc() { return npc; }
    public Player getPlayer() { return player; }
    public ActionTrigger getInteractionType() { return trigger; }
    @Override public boolean isCancelled() { return cancelled; }
    @Override public void setCancelled(boolean cancel) { cancelled = cancel; }
}
