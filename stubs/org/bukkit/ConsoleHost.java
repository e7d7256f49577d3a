// Stand-in for the server: loads the plug-in named in plugin.yml, enables it and feeds it the
// joins, chat, commands and Tab requests typed on standard input (see README.md).
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.AsyncPlayerPreLoginEvent;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

public final class ConsoleHost {
    private final Server server = new Server();
    private final Map<String, PluginCommand> labels = new HashMap<>();
    private final PrintStream out;
    private final CommandSender console;

    private ConsoleHost(PrintStream out) {
        this.out = out;
        console = new CommandSender() {
            public String getName() {
                return "CONSOLE";
            }

            public boolean hasPermission(String permission) {
                return true;
            }

            public void sendMessage(String message) {
                out.println(ChatColor.stripColor(message));
            }
        };
    }

    // The optional argument is the server folder; the working directory by default.
    public static void main(String[] args) throws Exception {
        run(new File(args.length > 0 ? args[0] : "."), new BufferedReader(new InputStreamReader(System.in)), System.out);
    }

    @SuppressWarnings("unchecked")
    public static void run(File folder, BufferedReader in, PrintStream out) throws Exception {
        ConsoleHost host = new ConsoleHost(out);
        Bukkit.setServer(host.server);
        Map<String, Object> description = new Yaml().load(ConsoleHost.class.getResourceAsStream("/plugin.yml"));
        // Each label also answers with the plug-in's name as a prefix, e.g. /fyrebans:ban.
        String prefix = description.get("name").toString().toLowerCase() + ":";
        ((Map<String, Map<String, Object>>) description.get("commands")).forEach((name, section) -> {
            PluginCommand command = new PluginCommand();
            List<String> names = new ArrayList<>((List<String>) section.getOrDefault("aliases", List.of()));
            names.add(name);
            for (String label : names) {
                host.labels.put(label, command);
                host.labels.put(prefix + label, command);
            }
        });
        JavaPlugin plugin = (JavaPlugin) Class.forName((String) description.get("main")).getDeclaredConstructor().newInstance();
        plugin.init(host.server, new File(folder, "plugins/" + description.get("name")), host.labels);
        plugin.onEnable();
        out.println("Enabled; see README.md for the input lines.");
        String line;
        while ((line = in.readLine()) != null && !line.equals("stop")) host.handle(line);
        plugin.onDisable();
    }

    private void handle(String line) throws ReflectiveOperationException {
        String[] words = line.split(" ");
        if (words[0].equals("join") && words.length > 1) {
            join(words[1], line.endsWith(" admin"));
            return;
        }
        boolean tab = line.startsWith("tab ");
        String rest = tab ? line.substring(4) : line;
        CommandSender sender = console;
        int colon = rest.indexOf(": ");
        if (!rest.startsWith("/") && colon > 0) {
            sender = server.getPlayer(rest.substring(0, colon));
            if (sender == null) {
                out.println(rest.substring(0, colon) + " is not online.");
                return;
            }
            rest = rest.substring(colon + 2);
        }
        if (rest.startsWith("/")) {
            // A trailing space stands for the empty word being typed, which only Tab keeps.
            words = tab ? rest.substring(1).split(" ", -1) : rest.substring(1).split(" +");
            PluginCommand command = labels.get(words[0].toLowerCase());
            String[] args = Arrays.copyOfRange(words, 1, words.length);
            if (command == null) out.println("Unknown command: /" + words[0]);
            else if (!tab) command.getExecutor().onCommand(sender, command, words[0], args);
            else {
                List<String> completions = command.getTabCompleter().onTabComplete(sender, command, words[0], args);
                // Bukkit would fill a null completion list with the names of online players.
                out.println(completions == null ? "Completion left to the server." : "Completions: " + completions);
            }
        } else if (sender instanceof Player player) {
            AsyncPlayerChatEvent event = new AsyncPlayerChatEvent(player);
            // Chat and pre-login events are called on this reading thread, not asynchronously as
            // Bukkit calls them.
            server.getPluginManager().callEvent(event);
            if (!event.isCancelled()) out.println("<" + player.getName() + "> " + rest);
        } else {
            out.println("Unknown input: " + line);
        }
    }

    private void join(String name, boolean op) throws ReflectiveOperationException {
        AsyncPlayerPreLoginEvent event = new AsyncPlayerPreLoginEvent(name);
        server.getPluginManager().callEvent(event);
        if (event.getKickMessage() != null) {
            out.println(name + " was refused: " + ChatColor.stripColor(event.getKickMessage()));
        } else if (server.getBanList(BanList.Type.NAME).isBanned(name)) {
            out.println(name + " was refused: You are banned from this server!");
        } else {
            server.setOnline(new Player(name, op, server, out), true);
            out.println(name + " joined the game.");
        }
    }
}
