// Stand-in for the Paper server's API: not the real one.
package org.bukkit;

import org.bukkit.plugin.PluginManager;

public final class Bukkit {

    private static Server server;

    public static void setServer(Server server) {
        Bukkit.server = server;
    }

    public static Server getServer() {
        return server;
    }

    public static PluginManager getPluginManager() {
        return server.getPluginManager();
    }

    public static World getWorld(String name) {
        return server.getWorld(name);
    }
}
