// Bukkit API stand-in.
package org.bukkit;

import java.util.Date;

public interface BanList {
    /**
     * Bukkit also has NAME.
     */
    enum Type { IP }
    BanEntry addBan(String target, String reason, Date expires, String source);
}
