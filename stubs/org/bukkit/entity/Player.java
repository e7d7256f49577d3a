// Stand-in for the Bukkit server API.
package org.bukkit.entity;

import java.io.PrintStream;

import org.bukkit.ChatColor;
import org.bukkit.Server;
import org.bukkit.command.CommandSender;

public class Player implements CommandSender {
    private final String name;
    private final boolean op;
    private final Server server;
    private final PrintStream out;

    public Player(String name, boolean op, Server server, PrintStream out) {
        this.name = name;
        this.op = op;
        this.server = server;
        this.out = out;
    }

    public String getName() {
        return name;
    }

    // The plug-in asks only for fyrebans.all, which plugin.yml gives to operators.
    public boolean hasPermission(String permission) {
        // Returns op for any node, where Bukkit resolves permission defaults and attachments.
        return op;
    }

    public void sendMessage(String message) {
        out.println("[to " + name + "] " + ChatColor.stripColor(message));
    }

    public void kickPlayer(String message) {
        server.setOnline(this, false);
        out.println(name + " was kicked: " + ChatColor.stripColor(message));
    }
}
