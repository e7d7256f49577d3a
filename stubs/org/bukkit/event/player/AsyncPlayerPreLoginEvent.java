// Stand-in for the Bukkit server API.
package org.bukkit.event.player;

public class AsyncPlayerPreLoginEvent {
    public enum Result { KICK_BANNED }

    private final String name;
    // The kick message, or null while the login is allowed.
    private String kickMessage;

    public AsyncPlayerPreLoginEvent(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void disallow(Result result, String message) {
        kickMessage = message;
    }

    public String getKickMessage() {
        return kickMessage;
    }
}
