/*
 * Handles the /automessage admin command and its tab completion for the main plugin class passed
 * in. onCommand checks the automessage.admin permission first, then dispatches on the first
 * argument, ignoring case, to the reload, status, info or help handler. Each handler only sends
 * chat lines to the sender. Reload and status reach the plugin through reloadPlugin,
 * getWorldMessages, getWorldIntervals and isPapiEnabled, and the command keeps no state of its
 * own.
 */
package com.brivevel.autoMessageRotatorLite;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;

public class AutoMessageCommand implements CommandExecutor, TabCompleter {

    /**
     * Used for reloads and for reading the loaded per-world settings; one instance serves every
     * sender.
     */
    private final AutoMessageRotatorLite plugin;

    public AutoMessageCommand(AutoMessageRotatorLite plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // The permission is checked before any argument is read, so a sender without it gets only
        // this denial, even for help.
        if (!sender.hasPermission("automessage.admin")) {
            sender.sendMessage("§cYou don't have permission to use this command.");
            return true;
        }

        if (args.length == 0) {
            sendHelpMessage(sender);
            return true;
        }

        // Lower-casing lets "RELOAD" or "Status" match the same cases; arguments after the first
        // are ignored.
        switch (args[0].toLowerCase()) {
            case "reload":
                handleReload(sender);
                break;
            case "status":
                handleStatus(sender);
                break;
            case "info":
                handleInfo(sender);
                break;
            case "help":
                sendHelpMessage(sender);
                break;
            default:
                sender.sendMessage("§cUnknown command. Use §e/automessage help§c for help.");
                break;
        }

        // Returning true on every path keeps Bukkit from printing the command's usage text, since
        // each branch has already replied.
        return true;
    }

    private void handleReload(CommandSender sender) {
        sender.sendMessage("§eReloading plugin...");

        // The timed span covers everything reloadPlugin does: stopping tasks, re-reading both YAML
        // files and restarting the rotators.
        long startTime = System.currentTimeMillis();

        try {
            plugin.reloadPlugin();
            long loadTime = System.currentTimeMillis() - startTime;
            
            sender.sendMessage(String.format("§aPlugin has been successfully reloaded in %dms", loadTime));
        } catch (Exception e) {
            sender.sendMessage("§cError while reloading plugin: " + e.getMessage());
            plugin.getLogger().warning("Error during reload: " + e.getMessage());
        }
    }

    private void handleStatus(CommandSender sender) {
        // Both getters return fresh HashMap copies, so this loop does not iterate the plugin's own
        // maps while a reload changes them.
        Map<String, List<String>> worldMessages = plugin.getWorldMessages();
        Map<String, Integer> worldIntervals = plugin.getWorldIntervals();

        sender.sendMessage("§6=== AutoMessage Rotator Lite - Status ===");
        sender.sendMessage("§bPAPI Support: " + (plugin.isPapiEnabled() ? "§aEnabled" : "§cDisabled"));
        sender.sendMessage("§bConfigured worlds: §e" + worldMessages.size());
        
        if (worldMessages.isEmpty()) {
            sender.sendMessage("§cNo worlds are configured!");
            return;
        }

        // Worlds come out in HashMap order, which need not match their order in messages.yml; the
        // interval is printed in seconds, as stored.
        for (String world : worldMessages.keySet()) {
            List<String> messages = worldMessages.get(world);
            Integer interval = worldIntervals.get(world);
            
            sender.sendMessage(String.format("§7  • §e%s§7: §a%d messages§7, interval §b%ds", 
                world, messages.size(), interval));
        }
    }

    /**
     * Fixed text only; nothing here reads the plugin or its configuration.
     */
    private void handleInfo(CommandSender sender) {
        sender.sendMessage("§6=== AutoMessage Rotator Lite - Info ===");
        sender.sendMessage("§bVersion: §e1.0.0");
        sender.sendMessage("§bAuthor: §apixelwarden");
        sender.sendMessage("§bPaper version: §e1.21.8+");
        sender.sendMessage("");
        sender.sendMessage("§bConfiguration files:");
        sender.sendMessage("§7  • §econfig.yml §7- main configuration");
        sender.sendMessage("§7  • §emessages.yml §7- messages for individual worlds");
        sender.sendMessage("");
        sender.sendMessage("§bFeatures:");
        sender.sendMessage("§7  • §aPer-world messages and intervals");
        sender.sendMessage("§7  • §aPlaceholderAPI support");
        sender.sendMessage("§7  • §aColor codes (&)");
        sender.sendMessage("§7  • §aAutomatic message rotation");
    }

    private void sendHelpMessage(CommandSender sender) {
        sender.sendMessage("§6=== AutoMessage Rotator Lite - Commands ===");
        sender.sendMessage("§e/automessage reload §7- Reload the plugin");
        sender.sendMessage("§e/automessage status §7- Show plugin status");
        sender.sendMessage("§e/automessage info §7- Plugin information");
        sender.sendMessage("§e/automessage help §7- Show this help");
        sender.sendMessage("");
        sender.sendMessage("§7Permission: §eautomessage.admin");
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        // The same empty list is returned to senders without permission and for every argument
        // position past the first, so nothing is suggested there.
        List<String> completions = new ArrayList<>();
        
        if (!sender.hasPermission("automessage.admin")) {
            return completions;
        }

        if (args.length == 1) {
            // Prefix match on the lowered input: "re" yields reload, "S" yields status, and "x"
            // yields nothing.
            String partial = args[0].toLowerCase();
            List<String> subcommands = Arrays.asList("reload", "status", "info", "help");
            
            for (String subcommand : subcommands) {
                if (subcommand.startsWith(partial)) {
                    completions.add(subcommand);
                }
            }
        }

        return completions;
    }
}
