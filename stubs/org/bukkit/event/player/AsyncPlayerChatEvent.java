// Bukkit API stand-in.
package org.bukkit.event.player;

/**
 * Lacks Bukkit's setMessage and cancellation.
 */
public class AsyncPlayerChatEvent extends PlayerEvent {
    private final String message;

    public AsyncPlayerChatEvent(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
