/*
 * Rotates chat announcements separately for each world. On enable it detects PlaceholderAPI, makes
 * sure config.yml and messages.yml exist, and loads each world's message list and interval into
 * concurrent maps. It then starts one repeating scheduler task per world and registers the
 * command. Each task sends the world's current message to the players in that world and advances a
 * per-world index in currentMessageIndex. reloadPlugin and onDisable cancel the tasks through
 * worldTasks; reload then refills the maps before restarting the tasks.
 */
package com.brivevel.autoMessageRotatorLite;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;

import me.clip.placeholderapi.PlaceholderAPI;

import org.bukkit.Bukkit;
import org.bukkit.World;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitRunnable;

public class AutoMessageRotatorLite extends JavaPlugin {

    /**
     * Keyed by world name as written in messages.yml, and the next two maps use the same keys. A
     * world appears here only if its message list is non-empty.
     */
    private Map<String, List<String>> worldMessages = new ConcurrentHashMap<>();
    private Map<String, Integer> worldIntervals = new ConcurrentHashMap<>();
    /**
     * Next position to send for each world. It is reset to 0 on every load and advanced by that
     * world's task.
     */
    private Map<String, Integer> currentMessageIndex = new ConcurrentHashMap<>();
    /**
     * Tracks the running tasks so they can be cancelled before the maps are reloaded, or when the
     * plugin disables.
     */
    private Map<String, BukkitRunnable> worldTasks = new ConcurrentHashMap<>();
    /**
     * Set only on enable when PlaceholderAPI is installed; a reload does not check again.
     */
    private boolean papiEnabled = false;
    private FileConfiguration messagesConfig;
    private File messagesFile;

    @Override
    public void onEnable() {
        if (Bukkit.getPluginManager().getPlugin("PlaceholderAPI") != null) {
            papiEnabled = true;
            getLogger().info("PlaceholderAPI detected - placeholders will be processed");
        }

        // Both files must exist before loadConfigurations runs, because it reads messagesFile
        // directly.
        saveDefaultConfig();
        createMessagesConfig();
        
        loadConfigurations();
        
        startMessageRotators();
        
        AutoMessageCommand commandExecutor = new AutoMessageCommand(this);
        getCommand("automessage").setExecutor(commandExecutor);
        
        getLogger().info("AutoMessage Rotator Lite has been successfully enabled!");
    }

    @Override
    public void onDisable() {
        stopAllRotators();
        getLogger().info("AutoMessage Rotator Lite has been disabled");
    }

    private void createMessagesConfig() {
        messagesFile = new File(getDataFolder(), "messages.yml");
        // saveResource with false copies the bundled messages.yml only when none exists, so edits
        // on disk are not overwritten.
        if (!messagesFile.exists()) {
            messagesFile.getParentFile().mkdirs();
            saveResource("messages.yml", false);
        }
        messagesConfig = YamlConfiguration.loadConfiguration(messagesFile);
    }

    private void loadConfigurations() {
        // Re-reads both files from disk on every call, so a reload picks up edits made since
        // enable.
        reloadConfig();
        messagesConfig = YamlConfiguration.loadConfiguration(messagesFile);
        
        // Clearing all three maps drops worlds removed from the file. Both callers stop the
        // rotators first, so no task reads a cleared index.
        worldMessages.clear();
        worldIntervals.clear();
        currentMessageIndex.clear();
        
        // A world's interval falls back to default-interval from config.yml, and to 300 seconds
        // when that key is also absent.
        int defaultInterval = getConfig().getInt("default-interval", 300);
        
        if (messagesConfig.contains("worlds")) {
            for (String worldName : messagesConfig.getConfigurationSection("worlds").getKeys(false)) {
                List<String> messages = messagesConfig.getStringList("worlds." + worldName + ".messages");
                int interval = messagesConfig.getInt("worlds." + worldName + ".interval", defaultInterval);
                
                // Worlds with no messages key or an empty list are skipped entirely, so they get
                // no interval, no index and no task.
                if (!messages.isEmpty()) {
                    worldMessages.put(worldName, messages);
                    worldIntervals.put(worldName, interval);
                    currentMessageIndex.put(worldName, 0);
                    
                    getLogger().info(String.format("Loaded %d messages for world '%s' with interval %ds", 
                        messages.size(), worldName, interval));
                }
            }
        }
        
        // When no world qualifies, a fallback for the world named "world" is written to
        // messages.yml and also loaded into memory.
        if (worldMessages.isEmpty()) {
            createDefaultWorldConfig();
        }
    }

    private void createDefaultWorldConfig() {
        String defaultWorld = "world";
        List<String> defaultMessages = Arrays.asList(
            "&6[Server] &aWelcome to our server!",
            "&6[Server] &bVisit our website!",
            "&6[Server] &cJoin our Discord community!",
            "&6[Server] &dThank you for playing with us!"
        );
        
        messagesConfig.set("worlds." + defaultWorld + ".messages", defaultMessages);
        messagesConfig.set("worlds." + defaultWorld + ".interval", 300);
        
        try {
            // A failed save is only logged, and the in-memory defaults below are still used, so a
            // rotator starts anyway.
            messagesConfig.save(messagesFile);
        } catch (IOException e) {
            getLogger().log(Level.WARNING, "Could not save default messages configuration", e);
        }
        
        worldMessages.put(defaultWorld, defaultMessages);
        worldIntervals.put(defaultWorld, 300);
        currentMessageIndex.put(defaultWorld, 0);
    }

    private void startMessageRotators() {
        // Cancelling existing tasks first means repeated calls never leave two tasks running for
        // one world.
        stopAllRotators();
        
        for (String worldName : worldMessages.keySet()) {
            startRotatorForWorld(worldName);
        }
    }

    private void startRotatorForWorld(String worldName) {
        List<String> messages = worldMessages.get(worldName);
        // Unboxing relies on worldIntervals having an entry for every key in worldMessages, which
        // both loadConfigurations and createDefaultWorldConfig maintain.
        int interval = worldIntervals.get(worldName);
        
        if (messages == null || messages.isEmpty()) {
            return;
        }
        
        // The task captures messages at start time and keeps sending that list until it is
        // cancelled and replaced.
        BukkitRunnable task = new BukkitRunnable() {
            @Override
            public void run() {
                World world = Bukkit.getWorld(worldName);
                // An unloaded or misnamed world cancels only its own task; the next reload starts
                // it again.
                if (world == null) {
                    getLogger().warning("World '" + worldName + "' was not found, stopping rotator");
                    cancel();
                    return;
                }
                
                List<Player> playersInWorld = world.getPlayers();
                // When nobody is in the world the index does not advance, so the same message
                // waits for the next run that has players.
                if (playersInWorld.isEmpty()) {
                    return;
                }
                
                int currentIndex = currentMessageIndex.get(worldName);
                String message = messages.get(currentIndex);
                
                // Placeholders are resolved per player only when the text contains a percent sign.
                // Otherwise one colorized string is shared by all recipients.
                if (papiEnabled && message.contains("%")) {
                    for (Player player : playersInWorld) {
                        String processedMessage = PlaceholderAPI.setPlaceholders(player, message);
                        player.sendMessage(colorize(processedMessage));
                    }
                } else {
                    String colorizedMessage = colorize(message);
                    for (Player player : playersInWorld) {
                        player.sendMessage(colorizedMessage);
                    }
                }
                
                // The index wraps to the start: with four messages, index 3 becomes (3+1) % 4 = 0.
                currentIndex = (currentIndex + 1) % messages.size();
                currentMessageIndex.put(worldName, currentIndex);
            }
        };
        
        // Interval is in seconds; the scheduler counts 20 ticks per second
        task.runTaskTimer(this, interval * 20L, interval * 20L);
        // Stored so that stopAllRotators can cancel it later.
        worldTasks.put(worldName, task);
        
        getLogger().info(String.format("Started rotator for world '%s' with interval %ds", worldName, interval));
    }

    private void stopAllRotators() {
        for (BukkitRunnable task : worldTasks.values()) {
            if (task != null && !task.isCancelled()) {
                task.cancel();
            }
        }
        worldTasks.clear();
    }

    // Turns '&' color and format codes into section-sign codes
    private String colorize(String message) {
        // Only lowercase codes match: "&6Hi" becomes "§6Hi", while "&A" and "&z" stay unchanged.
        return message.replaceAll("&([0-9a-fk-or])", "§$1");
    }

    public void reloadPlugin() {
        // Stopping before loading keeps the tasks from running while the maps are cleared and
        // refilled.
        stopAllRotators();
        loadConfigurations();
        startMessageRotators();
        getLogger().info("Plugin has been reloaded");
    }

    public Map<String, List<String>> getWorldMessages() {
        // This is a shallow copy: callers get their own map, but the message lists inside it are
        // the plugin's own.
        return new HashMap<>(worldMessages);
    }

    public Map<String, Integer> getWorldIntervals() {
        return new HashMap<>(worldIntervals);
    }

    public boolean isPapiEnabled() {
        return papiEnabled;
    }
}
