// Stand-in for the Paper server's API: not the real one.
package org.bukkit;

import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitRunnable;

public interface Server {

    PluginManager getPluginManager();

    // Null when no world of that name is loaded
    World getWorld(String name);

    // The task is then ticked by the server until it is cancelled
    void schedule(BukkitRunnable task);
}
