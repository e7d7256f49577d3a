// Stand-in for the Bukkit server API.
package org.bukkit;

public enum ChatColor {
    DARK_RED('4'), GREEN('a'), RED('c'), YELLOW('e');

    private final char code;

    ChatColor(char code) {
        this.code = code;
    }

    @Override
    public String toString() {
        return "\u00a7" + code;
    }

    public static String stripColor(String text) {
        // Removes § with any following character; Bukkit removes only valid codes.
        return text.replaceAll("\u00a7.", "");
    }
}
