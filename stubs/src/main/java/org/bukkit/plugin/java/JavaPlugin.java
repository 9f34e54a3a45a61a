// Stand-in for the Paper server's API: not the real one.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.Plugin;

public abstract class JavaPlugin implements Plugin {

    private final Map<String, PluginCommand> commands = new HashMap<>();
    private final Logger logger = Logger.getAnonymousLogger();
    private File dataFolder;
    private FileConfiguration config;

    // Called by the server with what it read from plugin.yml, before onEnable
    public void init(File dataFolder, Collection<String> commandNames) {
        this.dataFolder = dataFolder;
        for (String name : commandNames) {
            commands.put(name, new PluginCommand());
        }
        // The log goes to the server console, beside what players and the console are sent
        logger.setUseParentHandlers(false);
        logger.addHandler(new Handler() {
            @Override
            public void publish(LogRecord record) {
                System.out.println("[" + record.getLevel() + "] " + record.getMessage());
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        });
    }

    public void onEnable() {
    }

    public void onDisable() {
    }

    public Logger getLogger() {
        return logger;
    }

    public File getDataFolder() {
        return dataFolder;
    }

    // Null for a command that plugin.yml does not declare
    public PluginCommand getCommand(String name) {
        return commands.get(name);
    }

    public void saveDefaultConfig() {
        saveResource("config.yml", false);
    }

    // Copies the file from the plugin's jar into the data folder
    public void saveResource(String path, boolean replace) {
        File file = new File(dataFolder, path);
        // Bukkit logs a warning here; this returns silently.
        if (file.exists() && !replace) {
            return;
        }
        file.getParentFile().mkdirs();
        try (InputStream in = getClass().getResourceAsStream("/" + path)) {
            Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public void reloadConfig() {
        config = YamlConfiguration.loadConfiguration(new File(dataFolder, "config.yml"));
    }

    // Read by reloadConfig, which the plugin calls first
    public FileConfiguration getConfig() {
        // Null before reloadConfig; Bukkit loads the file on first call instead.
        return config;
    }
}
