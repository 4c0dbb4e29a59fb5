// Bukkit API stand-in.
package org.bukkit;

import org.bukkit.scheduler.BukkitScheduler;

public final class Bukkit {
    public static BukkitScheduler scheduler;
    public static BanList banList;

    public static BukkitScheduler getScheduler() {
        return scheduler;
    }

    /**
     * Ignores type; Bukkit returns per-type lists.
     */
    public static BanList getBanList(BanList.Type type) {
        return banList;
    }
}
