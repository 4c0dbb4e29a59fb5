// Bukkit API stand-in.
package org.bukkit.event.block;

import org.bukkit.event.player.PlayerEvent;

public class BlockBreakEvent extends PlayerEvent {
}
