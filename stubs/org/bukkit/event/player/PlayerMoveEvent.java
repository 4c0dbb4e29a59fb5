// Bukkit API stand-in.
package org.bukkit.event.player;

import org.bukkit.Location;

/**
 * Lacks Bukkit's getTo, setTo and cancellation.
 */
public class PlayerMoveEvent extends PlayerEvent {
    private final Location from;

    public PlayerMoveEvent(Location from) {
        this.from = from;
    }

    public Location getFrom() {
        return from;
    }
}
