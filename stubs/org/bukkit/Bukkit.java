// Stand-in for the Bukkit server API.
package org.bukkit;

import org.bukkit.entity.Player;

public final class Bukkit {
    private static Server server;

    /**
     * Replaceable on every run here; Bukkit throws once a server is set.
     */
    public static void setServer(Server newServer) {
        server = newServer;
    }

    public static Player getPlayer(String name) {
        return server.getPlayer(name);
    }

    public static BanList getBanList(BanList.Type type) {
        return server.getBanList(type);
    }
}
