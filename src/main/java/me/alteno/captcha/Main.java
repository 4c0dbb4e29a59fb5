/*
 * Gates each joining player behind an addition question: on join it blinds them, sends two random
 * numbers drawn from config-driven ranges and stores their sum, then blocks movement, commands,
 * block breaking and chat until they answer in chat. The chat handler checks the answer on the
 * main thread. A right answer adds the player to the verified list; a wrong one kicks them and
 * counts a failure against their name, and a failure once the configured limit is reached bans
 * their IP instead. A delayed task started at join applies the same counting when the time limit
 * passes with no answer. Each handler first reads the "enable" flag.
 */
package me.alteno.captcha;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.logging.Level;

import me.alteno.captcha.commands.ReloadConfig;

import org.bukkit.BanList;
import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

public class Main extends JavaPlugin implements Listener {

    /**
     * Players who answered correctly; the guard handlers let only these through, and leaving the
     * server removes the entry.
     */
    public List<Player> verified = new ArrayList<>();
    /**
     * Expected sum per player, set at join and compared as text with the chat message.
     */
    private Map<Player, Integer> number = new HashMap<>();
    /**
     * Failure count keyed by player name rather than by Player, so it survives kicks and rejoins
     * until a ban or a correct answer clears it.
     */
    private Map<String, Integer> tryings = new HashMap<>();
    /**
     * Set in onEnable so ReloadConfig can reach this instance's config.
     */
    public static Plugin plugin;


    /**
     * Returns a number between the two bounds inclusive, in either order; for (1, 10) it draws
     * nextInt(10), giving 0..9, and adds 1.
     */
    public static int randInt(int min, int max) {

        // NOTE: Usually this should be a field rather than a method
        // variable so that it is not re-seeded every call.
        Random rand = new Random();

        // nextInt is normally exclusive of the top value,
        // so add 1 to make it inclusive
        return rand.nextInt((Math.max(min, max) - Math.min(min, max)) + 1) + Math.min(min, max);

    }

    @Override
    public void onEnable() {
        getServer().getPluginManager().registerEvents(this, this);
        getLogger().log(Level.INFO, "----------------------------------");
        getLogger().log(Level.INFO, "         Captcha Enabled!");
        getLogger().log(Level.INFO, "----------------------------------");
        verified.clear();
        // Writes the bundled config only when no config file exists yet.
        saveDefaultConfig();
        plugin = this;
        getServer().getPluginCommand("cr").setExecutor(new ReloadConfig());
    }

    @Override
    public void onDisable() {
        verified.clear();
        number.clear();
    }

    @EventHandler(priority = EventPriority.HIGHEST)
    public void onJoin(PlayerJoinEvent e) {
        if (getConfig().getBoolean("enable")) {
            // With max-first-number 5 and max-second-number 9, draws of 3 and 7 store 10 as the
            // answer.
            int number1 = randInt(1, getConfig().getInt("max-first-number"));
            int number2 = randInt(1, getConfig().getInt("max-second-number"));
            number.put(e.getPlayer(), number1 + number2);
            Player p = e.getPlayer();
            // Blindness for 10000 ticks at amplifier 5, removed when the answer is correct.
            e.getPlayer().addPotionEffect(new PotionEffect(PotionEffectType.BLINDNESS, 10000, 5));
            e.getPlayer().sendMessage(getConfig().getString("message-join")
                    .replace("&", "§")
                    .replace("{number1}", String.valueOf(number1))
                    .replace("{number2}", String.valueOf(number2)));
            // Time limit check; "time" is in seconds and is multiplied by 20 ticks, so 30 gives
            // 600 ticks.
            Bukkit.getScheduler().scheduleSyncDelayedTask(this, new Runnable() {
                @Override
                public void run() {
                    if (p.isOnline()) {
                        if (!verified.contains(e.getPlayer())) {
                            // A player whose count already equals max-tryings is banned by IP and
                            // kicked instead of counted again; with max-tryings 3, three timeouts
                            // each kick and the fourth bans.
                            if (tryings.containsKey(e.getPlayer().getName()) && tryings.get(e.getPlayer().getName()) == getConfig().getInt("max-tryings")) {
                                Bukkit.getBanList(BanList.Type.IP).addBan(e.getPlayer().getAddress().getAddress().getHostAddress(), getConfig().getString("reason-ban").replace("&", "§"), null, getConfig().getString("banned-by-who").replace("&", "§"));
                                tryings.remove(p.getName());
                                number.remove(p);
                                p.kickPlayer(getConfig().getString("message-to-time").replace("&", "§"));
                                return;
                            }
                            // Otherwise this timeout counts as one more failure before the kick.
                            if (!tryings.containsKey(e.getPlayer().getName())) {
                                tryings.put(e.getPlayer().getName(), 1);
                            } else {
                                tryings.replace(e.getPlayer().getName(), tryings.get(e.getPlayer().getName()) + 1);
                            }
                            p.kickPlayer(getConfig().getString("message-too-time").replace("&", "§"));
                        }
                    }
                }
            }, getConfig().getInt("time") * 20);
        }
    }

    @EventHandler
    public void onMove(PlayerMoveEvent e) {
        if (getConfig().getBoolean("enable")) {
            if (!verified.contains(e.getPlayer())) {
                // Sending the player back to the move's start undoes any change of position or
                // facing.
                e.getPlayer().teleport(e.getFrom());
            }
        }
    }

    @EventHandler
    public void command(PlayerCommandPreprocessEvent e) {
        // Every command is blocked until verification.
        if (getConfig().getBoolean("enable") && !verified.contains(e.getPlayer())) {
            e.getPlayer().sendMessage(getConfig().getString("message").replace("&", "§"));
            e.setCancelled(true);
        }
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent e) {
        // The answer and verified state are dropped on leaving, while the failure count stays
        // keyed by name.
        verified.remove(e.getPlayer());
        number.remove(e.getPlayer());
    }

    @EventHandler
    public void onBlock(BlockBreakEvent e) {
        if (getConfig().getBoolean("enable")) {
            if (!verified.contains(e.getPlayer())) {
                e.setCancelled(true);
            }
        }
    }

    @EventHandler
    public void chat(AsyncPlayerChatEvent e) {
        if (getConfig().getBoolean("enable")) {
            if (!verified.contains(e.getPlayer())) {
                // Cancelled here on the async chat thread so the answer is not broadcast; the
                // check runs on the main thread below because kicking and banning must happen
                // there.
                e.setCancelled(true);
            }
            Bukkit.getScheduler().runTask(this, () -> {
                if(!verified.contains(e.getPlayer())) {
                    // A message containing "/" also gets the commands-blocked notice.
                    if (e.getMessage().contains("/")) {
                        e.getPlayer().sendMessage(getConfig().getString("message").replace("&", "§"));
                        e.setCancelled(true);
                    }
                    // Exact string comparison: "10" passes, while " 10" or "ten" count as wrong.
                    if (!e.getMessage().equals(String.valueOf(number.get(e.getPlayer())))) {
                        if (tryings.containsKey(e.getPlayer().getName()) && tryings.get(e.getPlayer().getName()) == getConfig().getInt("max-tryings")) {
                            Player p = e.getPlayer();
                            // The ban and kick run one tick later from a separate task.
                            Bukkit.getScheduler().scheduleSyncDelayedTask(this, () -> {
                                Bukkit.getBanList(BanList.Type.IP).addBan(e.getPlayer().getAddress().getAddress().getHostAddress(), getConfig().getString("reason-ban").replace("&", "§"), null, getConfig().getString("banned-by-who").replace("&", "§"));
                                tryings.remove(p.getName());
                                number.remove(p);
                                p.kickPlayer(getConfig().getString("message-to-time").replace("&", "§"));
                            }, 1);
                            return;
                        }
                        // Below the limit, a wrong answer increments the count, kicks the player
                        // and logs the new count.
                        if (!tryings.containsKey(e.getPlayer().getName())) {
                            tryings.put(e.getPlayer().getName(), 1);
                        } else {
                            tryings.replace(e.getPlayer().getName(), tryings.get(e.getPlayer().getName()) + 1);
                        }
                        e.getPlayer().kickPlayer(getConfig().getString("message-kick").replace("&", "§"));
                        e.setCancelled(true);
                        getServer().getLogger().log(Level.INFO, e.getPlayer().getName() + " kicked with " + tryings.get(e.getPlayer().getName()) + " tryings");
                        return;
                    }
                    // Correct answer: mark verified, lift the blindness and reset the failure
                    // count.
                    e.getPlayer().sendMessage(getConfig().getString("final-message").replace("&", "§").replace("{playername}", e.getPlayer().getName()));
                    verified.add(e.getPlayer());
                    e.getPlayer().removePotionEffect(PotionEffectType.BLINDNESS);
                    tryings.remove(e.getPlayer().getName());
                    e.setCancelled(true);
                }
            });
        }
    }
}
