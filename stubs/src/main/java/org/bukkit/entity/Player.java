// Stand-in for the Paper server's API: not the real one.
package org.bukkit.entity;

import org.bukkit.command.CommandSender;

public class Player extends CommandSender {

    private final String name;

    public Player(String name) {
        // Never an op here.
        super(false);
        this.name = name;
    }

    public String getName() {
        return name;
    }

    @Override
    public void sendMessage(String message) {
        System.out.println("[" + name + "] " + message);
    }
}
