// Stand-in for the Bukkit server API.
package org.bukkit;

import java.util.Map;
import java.util.TreeMap;

import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;

public class Server {
    private final PluginManager pluginManager = new PluginManager();
    private final BanList nameBans = new BanList();
    private final Map<String, Player> online = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    public BanList getBanList(BanList.Type type) {
        return nameBans;
    }

    /**
     * Exact case-insensitive match only; Bukkit's getPlayer also accepts a name prefix.
     */
    public synchronized Player getPlayer(String name) {
        return online.get(name);
    }

    public synchronized void setOnline(Player player, boolean isOnline) {
        if (isOnline) online.put(player.getName(), player);
        else online.remove(player.getName());
    }
}
