// Stand-in for PlaceholderAPI: not the real one. It knows only %player_name%.
package me.clip.placeholderapi;

import org.bukkit.entity.Player;

public final class PlaceholderAPI {

    private PlaceholderAPI() {
    }

    public static String setPlaceholders(Player player, String text) {
        return text.replace("%player_name%", player.getName());
    }
}
