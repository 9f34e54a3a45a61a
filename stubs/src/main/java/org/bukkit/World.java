// Stand-in for the Paper server's API: not the real one.
package org.bukkit;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.entity.Player;

public class World {

    private final List<Player> players = new ArrayList<>();

    // The live list: the server adds and removes players through it
    public List<Player> getPlayers() {
        return players;
    }
}
