// Stand-in for a Bukkit server: it loads the plugin and plays the lines of JOBS.md.
package standin;

import java.io.*;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.util.*;
import java.util.logging.*;
import org.bukkit.*;
import org.bukkit.command.*;
import org.bukkit.entity.Player;
import org.bukkit.event.*;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.player.*;
import org.bukkit.plugin.*;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.potion.*;
import org.bukkit.scheduler.*;
import org.yaml.snakeyaml.Yaml;

public class StandInServer implements Server, PluginManager, BukkitScheduler, BanList {
    record Task(long due, Runnable run) implements BukkitTask {}

    private final PrintStream out;
    private final Logger logger = new Logger("Server", null) {
        // Every level is printed the same way, with the level itself dropped.
        public void log(Level level, String message) {
            out.println("[log] " + message);
        }
    };
    private final JavaPlugin plugin;
    private final Map<String, PluginCommand> commands = new HashMap<>();
    private final Map<Method, Listener> handlers = new HashMap<>();
    private final List<Task> tasks = new ArrayList<>();
    private final Map<String, BanEntry> bans = new HashMap<>();
    private final Map<String, StandInPlayer> players = new HashMap<>();
    private long tick;
    private int taskCount;

    public StandInServer(File pluginsFolder, PrintStream out) throws Exception {
        this.out = out;
        Bukkit.scheduler = this;
        Bukkit.banList = this;
        Map<String, Object> description = new Yaml().load(getClass().getResourceAsStream("/plugin.yml"));
        ((Map<String, Map<String, String>>) description.get("commands"))
                .forEach((label, command) -> commands.put(label, new PluginCommand(command.get("usage"))));
        plugin = (JavaPlugin) Class.forName((String) description.get("main")).getConstructor().newInstance();
        plugin.server = this;
        plugin.configFile = new File(pluginsFolder, description.get("name") + "/config.yml");
        plugin.onEnable();
    }

    public static void main(String[] args) throws Exception {
        StandInServer server = new StandInServer(new File("plugins"), new PrintStream(System.out, true, "UTF-8"));
        for (Scanner in = new Scanner(System.in); server.line(in.hasNextLine() ? in.nextLine() : "stop"); ) {
        }
    }

    public boolean line(String line) throws Exception {
        String[] words = line.trim().split(" ", 3);
        StandInPlayer player = players.get(words.length > 1 ? words[1] : "");
        switch (words[0]) {
            case "join" -> {
                BanEntry ban = bans.get(words[2]);
                if (ban != null) {
                    out.println(words[1] + " is refused: " + ban.reason());
                } else {
                    players.put(words[1], player = new StandInPlayer(words[1], words[2]));
                    callEvent(new PlayerJoinEvent(), player);
                }
            }
            case "op" -> player.op = true;
            case "chat" -> {
                if (!words[2].startsWith("/")) {
                    // This chat event runs on the calling thread, while Bukkit fires player chat
                    // off the main thread.
                    if (callEvent(new AsyncPlayerChatEvent(words[2]), player)) {
                        out.println(player.name + " says " + words[2]);
                    }
                } else if (callEvent(new PlayerCommandPreprocessEvent(), player)) {
                    dispatch(player, words[2].substring(1));
                }
            }
            case "move" -> callEvent(new PlayerMoveEvent(new Location(0, 64, 0)), player);
            case "break" -> out.println(player.name + (callEvent(new BlockBreakEvent(), player) ? " breaks" : " cannot break") + " a block");
            case "wait" -> runTicks(Long.parseLong(words[1]) * 20);
            case "stop" -> {
                plugin.onDisable();
                return false;
            }
            default -> dispatch(message -> out.println("console: " + message), line);
        }
        runTicks(2);
        return true;
    }

    private void dispatch(CommandSender sender, String commandLine) {
        String[] words = commandLine.split(" ");
        PluginCommand command = commands.get(words[0]);
        if (command != null && !command.executor.onCommand(sender, command, words[0], Arrays.copyOfRange(words, 1, words.length))) {
            sender.sendMessage(command.usage);
        }
    }

    private boolean callEvent(PlayerEvent event, Player player) throws Exception {
        event.player = player;
        // Handlers run in hash-map order whatever their EventPriority, and every handler runs even
        // after one cancels; Bukkit calls them in priority order.
        for (Method method : handlers.keySet()) {
            if (method.getParameterTypes()[0].isInstance(event)) {
                method.invoke(handlers.get(method), event);
            }
        }
        return !event.cancelled;
    }

    private void runTicks(long ticks) {
        for (long end = tick + ticks; tick < end; ) {
            tick++;
            for (Task task : List.copyOf(tasks)) {
                if (task.due <= tick && tasks.remove(task)) {
                    task.run.run();
                }
            }
        }
    }

    public PluginManager getPluginManager() {
        return this;
    }

    public PluginCommand getPluginCommand(String name) {
        return commands.get(name);
    }

    public Logger getLogger() {
        return logger;
    }

    public void registerEvents(Listener listener, Plugin plugin) {
        for (Method method : listener.getClass().getMethods()) {
            if (method.isAnnotationPresent(EventHandler.class)) {
                handlers.put(method, listener);
            }
        }
    }

    public int scheduleSyncDelayedTask(Plugin plugin, Runnable run, long delay) {
        tasks.add(new Task(tick + delay, run));
        return ++taskCount;
    }

    public BukkitTask runTask(Plugin plugin, Runnable run) {
        Task task = new Task(tick, run);
        tasks.add(task);
        return task;
    }

    /**
     * Expiry and source are dropped and only the reason is kept, keyed by target, unlike Bukkit,
     * which records them.
     */
    public BanEntry addBan(String target, String reason, Date expires, String source) {
        bans.put(target, new BanEntry(reason));
        return bans.get(target);
    }

    class StandInPlayer implements Player {
        final String name;
        final InetSocketAddress address;
        boolean op;

        StandInPlayer(String name, String ip) {
            this.name = name;
            this.address = new InetSocketAddress(ip, 25565);
        }

        public String getName() {
            return name;
        }

        /**
         * Any permission follows op status alone, while Bukkit checks the permission's own grants
         * and defaults.
         */
        public boolean hasPermission(String permission) {
            return op;
        }

        public boolean isOnline() {
            return players.get(name) == this;
        }

        public InetSocketAddress getAddress() {
            return address;
        }

        public void sendMessage(String message) {
            out.println(name + " is told: " + message);
        }

        public void kickPlayer(String message) {
            players.remove(name, this);
            out.println(name + " is kicked: " + message);
        }

        /**
         * Only prints a line; the player has no position and is not moved, unlike Bukkit.
         */
        public boolean teleport(Location to) {
            out.println(name + " is sent back to " + to);
            return true;
        }

        public boolean addPotionEffect(PotionEffect effect) {
            out.println(name + " gets " + effect.type().name());
            return true;
        }

        public void removePotionEffect(PotionEffectType type) {
            out.println(name + " loses " + type.name());
        }
    }
}
