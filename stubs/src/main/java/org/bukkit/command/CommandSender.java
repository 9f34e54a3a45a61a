// Stand-in for the Paper server's API: not the real one.
package org.bukkit.command;

public class CommandSender {

    private final boolean op;

    public CommandSender(boolean op) {
        this.op = op;
    }

    public void sendMessage(String message) {
        System.out.println(message);
    }

    // Ops, such as the console, hold every permission; everyone else holds none
    public boolean hasPermission(String permission) {
        return op;
    }
}
