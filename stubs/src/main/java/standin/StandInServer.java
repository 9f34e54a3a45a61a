// Stand-in for the Paper server: not the real one. It loads the plugin from plugin.yml, ticks its tasks
// and runs console lines, with just what the plugin calls.
package standin;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitRunnable;
import org.yaml.snakeyaml.Yaml;

public class StandInServer implements Server, PluginManager {

    private final File folder;
    private final Map<String, Plugin> plugins = new HashMap<>();
    private final Map<String, World> worlds = new HashMap<>();
    private final Map<String, Player> players = new HashMap<>();
    private final List<BukkitRunnable> tasks = new ArrayList<>();
    private final CommandSender console = new CommandSender(true);
    private JavaPlugin plugin;

    public StandInServer(File folder, boolean placeholderApi) {
        this.folder = folder;
        for (String name : List.of("world", "world_nether", "world_the_end")) {
            worlds.put(name, new World());
        }
        if (placeholderApi) {
            plugins.put("PlaceholderAPI", new Plugin() {
            });
        }
        Bukkit.setServer(this);
    }

    // Loads the plugin from the plugin.yml on the classpath, as Paper does from the jar, and enables it
    @SuppressWarnings("unchecked")
    public void start() throws Exception {
        Map<String, Object> description;
        try (InputStream in = StandInServer.class.getResourceAsStream("/plugin.yml")) {
            description = new Yaml().load(in);
        }
        String name = (String) description.get("name");
        plugin = (JavaPlugin) Class.forName((String) description.get("main")).getDeclaredConstructor().newInstance();
        plugin.init(new File(folder, "plugins/" + name),
            ((Map<String, Object>) description.get("commands")).keySet());
        plugins.put(name, plugin);
        // Paper calls onLoad before onEnable; this stub goes straight to onEnable.
        plugin.onEnable();
    }

    public void stop() {
        // Paper also cancels every task of a disabled plugin; here only onDisable runs, so tasks
        // the plugin leaves uncancelled keep ticking.
        plugin.onDisable();
    }

    public void tick() {
        tasks.removeIf(BukkitRunnable::isCancelled);
        for (BukkitRunnable task : tasks) {
            task.tick();
        }
    }

    // Runs one console line as the console
    public void run(String line) {
        run(console, line);
    }

    private void run(CommandSender sender, String line) {
        String[] words = line.split(" ", 3);
        switch (words[0]) {
            case "join":
                Player joined = new Player(words[1]);
                players.put(words[1], joined);
                worlds.get(words[2]).getPlayers().add(joined);
                break;
            case "quit":
                Player player = players.remove(words[1]);
                worlds.values().forEach(world -> world.getPlayers().remove(player));
                break;
            case "as":
                run(players.get(words[1]), words[2]);
                break;
            default:
                // "tab <line>" completes the line's last argument instead of running it
                boolean tab = words[0].equals("tab");
                String[] args = (tab ? line.substring(4) : line).replaceFirst("^/", "").split(" ", -1);
                // Bukkit lowercases the command label before the lookup; here it must match the
                // plugin.yml name exactly.
                PluginCommand command = plugin.getCommand(args[0]);
                String[] rest = Arrays.copyOfRange(args, 1, args.length);
                if (command == null) {
                    System.out.println("Unknown command: " + args[0]);
                } else if (!tab) {
                    // The executor's result is ignored, where Bukkit sends the usage from
                    // plugin.yml on false when one is set.
                    command.getExecutor().onCommand(sender, command, args[0], rest);
                } else if (command.getExecutor() instanceof TabCompleter) {
                    TabCompleter completer = (TabCompleter) command.getExecutor();
                    System.out.println(completer.onTabComplete(sender, command, args[0], rest));
                }
        }
    }

    @Override
    public PluginManager getPluginManager() {
        return this;
    }

    @Override
    public Plugin getPlugin(String name) {
        return plugins.get(name);
    }

    @Override
    public World getWorld(String name) {
        return worlds.get(name);
    }

    @Override
    public void schedule(BukkitRunnable task) {
        tasks.add(task);
    }

    // Usage: <server folder> [--papi]. Reads console lines from standard input until "stop" or its end.
    public static void main(String[] args) throws Exception {
        StandInServer server = new StandInServer(new File(args[0]), Arrays.asList(args).contains("--papi"));
        server.start();
        // Lines are read on their own thread and run on this one, between ticks
        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            Scanner in = new Scanner(System.in);
            while (in.hasNextLine()) {
                lines.add(in.nextLine());
            }
            lines.add("stop");
        });
        reader.setDaemon(true);
        reader.start();
        while (true) {
            for (String line; (line = lines.poll()) != null; ) {
                if (line.equals("stop")) {
                    server.stop();
                    return;
                }
                server.run(line);
            }
            server.tick();
            Thread.sleep(50);
        }
    }
}
