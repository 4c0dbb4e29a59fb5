// Bukkit API stand-in.
package org.bukkit.event.player;

import org.bukkit.entity.Player;

public abstract class PlayerEvent {
    public Player player;
    public boolean cancelled;

    public Player getPlayer() {
        return player;
    }

    /**
     * Bukkit's PlayerEvent has no setCancelled.
     */
    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }
}
