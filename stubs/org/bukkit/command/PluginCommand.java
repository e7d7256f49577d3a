// Stand-in for the Bukkit server API.
package org.bukkit.command;

public class PluginCommand extends Command {
    /**
     * Starts null here; Bukkit defaults the executor to the owning plug-in.
     */
    private CommandExecutor executor;
    private TabCompleter tabCompleter;

    public void setExecutor(CommandExecutor executor) {
        this.executor = executor;
    }

    public CommandExecutor getExecutor() {
        return executor;
    }

    public void setTabCompleter(TabCompleter tabCompleter) {
        this.tabCompleter = tabCompleter;
    }

    public TabCompleter getTabCompleter() {
        return tabCompleter;
    }
}
