// Stand-in for the Paper server's API: not the real one.
package org.bukkit.plugin;

public interface PluginManager {

    // Null when no plugin of that name is installed
    Plugin getPlugin(String name);
}
