// Bukkit API stand-in.
package org.bukkit;

public record BanEntry(String reason) {
}
