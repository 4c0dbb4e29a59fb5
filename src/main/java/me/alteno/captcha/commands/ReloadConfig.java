/*
 * Handles /cr reload for players holding the cr.reload permission, rereading the plugin's config
 * through the static Main.plugin reference so later handler calls see the new values. Console and
 * other non-player senders get false.
 */
package me.alteno.captcha.commands;

import me.alteno.captcha.Main;

import net.md_5.bungee.api.ChatColor;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class ReloadConfig implements CommandExecutor {

    @Override
    public boolean onCommand(CommandSender commandSender, Command command, String label, String[] args) {
        if(label.equalsIgnoreCase("cr")) {
            if (commandSender instanceof Player) {
                Player p = (Player) commandSender;
                if(p.hasPermission("cr.reload")) {
                    // Exactly one argument, "reload" in any case, is accepted; a wrong count or a
                    // wrong word both print the usage line.
                    if(args.length == 1) {
                        if(args[0].equalsIgnoreCase("reload")) {
                            Main.plugin.reloadConfig();
                            p.sendMessage(ChatColor.translateAlternateColorCodes('&', "&d&lCAPTCHA RELOADED " + "&7Config reloaded!"));
                        } else {
                            p.sendMessage(ChatColor.translateAlternateColorCodes('&', "&c&lERROR " + "&cUsage -/cr reload"));
                        }
                    } else {
                        p.sendMessage(ChatColor.translateAlternateColorCodes('&', "&c&lERROR " + "&cUsage -/cr reload"));
                    }
                } else {
                    p.sendMessage(ChatColor.translateAlternateColorCodes('&', "&c&lERROR: " + "&cYou do not have the permission to use this command!"));
                }
                // True for every player sender, so Bukkit does not also print its own usage text.
                return true;
            } else {
                // Returning false makes Bukkit show the command's usage from the plugin
                // description.
                return false;
            }
        }
        return false;
    }
}
