// Bukkit API stand-in.
package org.bukkit.command;

/**
 * A null executor is simply stored here, whereas Bukkit falls back to the owning plugin.
 */
public class PluginCommand extends Command {
    public final String usage;
    public CommandExecutor executor;

    public PluginCommand(String usage) {
        this.usage = usage;
    }

    public void setExecutor(CommandExecutor executor) {
        this.executor = executor;
    }
}
