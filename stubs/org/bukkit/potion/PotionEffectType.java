// Bukkit API stand-in.
package org.bukkit.potion;

public record PotionEffectType(String name) {
    public static final PotionEffectType BLINDNESS = new PotionEffectType("BLINDNESS");
}
