// Bukkit API stand-in.
package org.bukkit.entity;

import java.net.InetSocketAddress;
import org.bukkit.Location;
import org.bukkit.command.CommandSender;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

public interface Player extends CommandSender {
    String getName();
    boolean hasPermission(String name);
    boolean isOnline();
    InetSocketAddress getAddress();
    void kickPlayer(String message);
    boolean teleport(Location location);
    boolean addPotionEffect(PotionEffect effect);
    void removePotionEffect(PotionEffectType type);
}
