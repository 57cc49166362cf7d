// Stand-in for the Paper server API.
package org.bukkit.event.player;

import org.bukkit.entity.Player;

/** Base of every event here; each can be cancelled. */
public abstract class PlayerEvent {
    private final Player player;
    private boolean cancelled;

    protected PlayerEvent(Player player) {
        this.player = player;
    }

    public final Player getPlayer() {
        return player;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public void setCancelled(boolean cancel) {
        cancelled = cancel;
    }
}
