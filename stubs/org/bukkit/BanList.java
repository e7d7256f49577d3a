// Stand-in for the Bukkit server API.
package org.bukkit;

import java.util.Date;
import java.util.Set;
import java.util.TreeSet;

public class BanList {
    public enum Type { NAME }

    private final Set<String> names = new TreeSet<>(String.CASE_INSENSITIVE_ORDER);

    /**
     * Only the name is kept here; Bukkit also records the reason, expiry and source.
     */
    public synchronized void addBan(String target, String reason, Date expires, String source) {
        names.add(target);
    }

    public synchronized void pardon(String target) {
        names.remove(target);
    }

    public synchronized boolean isBanned(String target) {
        return names.contains(target);
    }
}
