/*
 * Moderates players on a Bukkit server, with one object acting as plugin, command executor, tab
 * completer and event listener. Each command turns its label and arguments into a target name, an
 * optional duration and a reason, then writes a BAN, MUTE or WARN record through DatabaseManager;
 * permanent bans also go into the server's name ban list. The login and chat listeners query the
 * same database, refusing a login when isPunished reports a BAN and cancelling chat when it
 * reports a MUTE. Tab completion suggests reasons from the config's reasons list, which is seeded
 * on first start with a generated default list. onEnable must run first, because it builds the
 * reason list and the database handle that every other handler uses.
 */
package com.fenlador.fyrebans;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.bukkit.BanList;
import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.AsyncPlayerPreLoginEvent;
import org.bukkit.plugin.java.JavaPlugin;

public final class FyreBans extends JavaPlugin implements CommandExecutor, TabCompleter, Listener {

    /**
     * Filled once in onEnable from the config and only read afterwards, by tab completion.
     */
    private List<String> presetReasons;
    /**
     * Shared by the listeners and by onCommand, so it stays null until onEnable has assigned it.
     */
    private DatabaseManager db;

    @Override
    public void onEnable() {
        // Runs before commands are bound, so presetReasons is already set when the first tab
        // completion arrives.
        loadReasons();
        db = new DatabaseManager(getDataFolder());

        getServer().getPluginManager().registerEvents(this, this);

        String[] commands = {
                "ban", "tempban", "banip", "tempbanip", "unban", "unbanip",
                "kick", "mute", "tempmute", "unmute", "warn", "tempwarn",
                "offend", "tempoffend"
        };

        // getCommand returns null for a name that plugin.yml does not declare; such names are
        // skipped here instead of throwing.
        for (String cmd : commands) {
            if (getCommand(cmd) != null) {
                getCommand(cmd).setExecutor(this);
                getCommand(cmd).setTabCompleter(this);
            }
        }
    }

    @Override
    public void onDisable() {
        // Guards the case where onEnable stopped before the database was created.
        if (db != null) db.close();
    }

    // --- EVENT LISTENERS ---

    @EventHandler
    public void onPreLogin(AsyncPlayerPreLoginEvent event) {
        // This is the name sent with the login attempt, so a ban written for that exact name
        // blocks the player before they join.
        String name = event.getName();
        if (db.isPunished(name, "BAN")) {
            String reason = db.getPunishmentReason(name, "BAN");
            event.disallow(AsyncPlayerPreLoginEvent.Result.KICK_BANNED,
                    ChatColor.RED + "You are banned from this server!\nReason: " + reason);
        }
    }

    @EventHandler
    public void onPlayerChat(AsyncPlayerChatEvent event) {
        Player player = event.getPlayer();
        if (db.isPunished(player.getName(), "MUTE")) {
            String reason = db.getPunishmentReason(player.getName(), "MUTE");
            player.sendMessage(ChatColor.RED + "You are muted! Reason: " + reason);
            // Cancelling the event stops the message going to anyone, while the muted player still
            // sees the reason sent above.
            event.setCancelled(true);
        }
    }

    // --- CONFIG & LOGIC ---

    private void loadReasons() {
        // Defaults are written only when the key is absent, so a reasons list that has been
        // edited, even to empty, is kept across restarts.
        if (!getConfig().contains("reasons")) {
            getConfig().set("reasons", generateDefaultReasons());
            saveConfig();
        }
        presetReasons = getConfig().getStringList("reasons");
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {

        // A single permission gates every command; without it nothing is parsed or stored.
        if (!sender.hasPermission("fyrebans.all")) {
            sender.sendMessage(ChatColor.RED + "You do not have permission to execute FyreBans commands.");
            return true;
        }

        if (args.length < 1) {
            sender.sendMessage(ChatColor.RED + "Usage: /" + label + " <player> [duration] <reason>");
            return true;
        }

        // Bukkit.getPlayer returns null when no online player matches, so every later step that
        // affects the live player checks for null.
        String targetName = args[0];
        Player targetPlayer = Bukkit.getPlayer(targetName);

        // --- SAFETY CHECKS ---
        if (sender instanceof Player executor) {
            // Only a player sender is checked here; the console may target any name. The name
            // comparison ignores case.
            if (executor.getName().equalsIgnoreCase(targetName)) {
                executor.sendMessage(ChatColor.RED + "You cannot target yourself!");
                return true;
            }
            // The protection only applies when the target is online, since permissions are read
            // from the live Player.
            if (targetPlayer != null && targetPlayer.hasPermission("fyrebans.all")) {
                executor.sendMessage(ChatColor.RED + "You cannot target someone who also holds the 'fyrebans.all' permission!");
                return true;
            }
        }

        // indexOf gives -1 when there is no colon, so "ban" stays "ban" while "fyrebans:Ban"
        // becomes "ban".
        String lowerCmd = label.substring(label.indexOf(':') + 1).toLowerCase();
        // These flags come from the label without its plugin prefix, so only labels starting
        // with "un" or "temp" get unpunish or timed handling.
        boolean isUnpunish = lowerCmd.startsWith("un");
        boolean isTemp = lowerCmd.startsWith("temp") || lowerCmd.equals("tempoffend");

        // Arguments are player, then duration for timed commands, then at least one reason word.
        // For example, /tempmute Steve spam has 2 arguments against the 3 required, so it only
        // shows usage.
        int minArgsRequired = isUnpunish ? 1 : (isTemp ? 3 : 2);
        if (args.length < minArgsRequired) {
            if (isTemp) sender.sendMessage(ChatColor.RED + "Usage: /" + label + " <player> <duration> <reason> (e.g. 30m, 2h, 7d)");
            else if (!isUnpunish) sender.sendMessage(ChatColor.RED + "A reason is strictly required!");
            return true;
        }

        long durationMillis = 0;
        // Worked trace: "/fyrebans:tempmute Steve 2h chat spam" gives lowerCmd "tempmute", args[1]
        // "2h" is parsed to a positive duration, and the reason becomes "chat spam".
        if (isTemp) {
            durationMillis = TimeUtil.parseDuration(args[1]);
            // A result of zero or below from parseDuration is treated as unparseable and ends the
            // command with nothing stored.
            if (durationMillis <= 0) {
                sender.sendMessage(ChatColor.RED + "Invalid duration format! Use 30m, 2h, 7d, 1y.");
                return true;
            }
        }

        String durationStr = isTemp ? args[1] : "";
        String reason = "";
        if (!isUnpunish) {
            // All words after the name, or after the duration for timed commands, are joined with
            // single spaces into one reason.
            int reasonStartIndex = isTemp ? 2 : 1;
            reason = String.join(" ", Arrays.copyOfRange(args, reasonStartIndex, args.length));
        }

        switch (lowerCmd) {
            case "ban":
            case "offend":
                // A duration of 0 is passed where the sender is told the ban is permanent; the
                // timed variants below pass the parsed milliseconds instead.
                db.addPunishment(targetName, "BAN", reason, sender.getName(), 0);
                // The name ban list entry is given a null expiry, and the sender name is recorded
                // as its source.
                Bukkit.getBanList(BanList.Type.NAME).addBan(targetName, reason, null, sender.getName());
                if (targetPlayer != null) targetPlayer.kickPlayer(ChatColor.DARK_RED + "OFFENDED (Banned): " + ChatColor.RED + reason);
                sender.sendMessage(ChatColor.GREEN + "Permanently banned/offended " + targetName + " | Reason: " + reason);
                break;

            case "tempban":
            case "tempoffend":
                // Only the database record is written here, and onPreLogin checks that record on
                // the next login.
                db.addPunishment(targetName, "BAN", reason, sender.getName(), durationMillis);
                if (targetPlayer != null) targetPlayer.kickPlayer(ChatColor.DARK_RED + "OFFENDED (Temp-Banned " + durationStr + "): " + ChatColor.RED + reason);
                sender.sendMessage(ChatColor.GREEN + "Temp-banned " + targetName + " for " + durationStr + " | Reason: " + reason);
                break;

            case "mute":
                db.addPunishment(targetName, "MUTE", reason, sender.getName(), 0);
                if (targetPlayer != null) targetPlayer.sendMessage(ChatColor.RED + "You were muted by " + sender.getName() + " for: " + reason);
                sender.sendMessage(ChatColor.GREEN + "Muted " + targetName + " | Reason: " + reason);
                break;

            case "tempmute":
                db.addPunishment(targetName, "MUTE", reason, sender.getName(), durationMillis);
                if (targetPlayer != null) targetPlayer.sendMessage(ChatColor.RED + "You were temp-muted (" + durationStr + ") by " + sender.getName() + " for: " + reason);
                sender.sendMessage(ChatColor.GREEN + "Temp-muted " + targetName + " for " + durationStr + " | Reason: " + reason);
                break;

            case "kick":
                // No record is stored for a kick, so it only works on an online target and returns
                // early otherwise.
                if (targetPlayer == null) { sender.sendMessage(ChatColor.RED + "Player is not online."); return true; }
                targetPlayer.kickPlayer(ChatColor.RED + "Kicked: " + reason);
                sender.sendMessage(ChatColor.GREEN + "Kicked " + targetName + " | Reason: " + reason);
                break;

            case "warn":
                db.addPunishment(targetName, "WARN", reason, sender.getName(), 0);
                if (targetPlayer != null) targetPlayer.sendMessage(ChatColor.RED + "[WARNING] " + sender.getName() + ": " + reason);
                sender.sendMessage(ChatColor.GREEN + "Warned " + targetName + " | Reason: " + reason);
                break;

            case "tempwarn":
                db.addPunishment(targetName, "WARN", reason, sender.getName(), durationMillis);
                if (targetPlayer != null) targetPlayer.sendMessage(ChatColor.RED + "[TEMP-WARN (" + durationStr + ")] " + sender.getName() + ": " + reason);
                sender.sendMessage(ChatColor.GREEN + "Temp-Warned " + targetName + " for " + durationStr + " | Reason: " + reason);
                break;

            case "unban":
            case "unoffend":
                // Both stores that a permanent ban writes are cleared, the database record and the
                // name ban list entry.
                db.removePunishment(targetName, "BAN");
                Bukkit.getBanList(BanList.Type.NAME).pardon(targetName);
                sender.sendMessage(ChatColor.GREEN + "Unbanned " + targetName);
                break;

            case "unmute":
                db.removePunishment(targetName, "MUTE");
                sender.sendMessage(ChatColor.GREEN + "Unmuted " + targetName);
                break;

            // Any other label reaching this point, for example banip, only gets this confirmation
            // and changes no stored state.
            default:
                sender.sendMessage(ChatColor.YELLOW + "Executed /" + label + " on " + targetName);
                break;
        }

        return true;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        // Returning null lets Bukkit fall back to its default completion of online player names.
        if (!sender.hasPermission("fyrebans.all")) return null;

        // The label is stripped and classified the same way as in onCommand, so suggestions line
        // up with the argument layout that command expects.
        String lowerAlias = alias.substring(alias.indexOf(':') + 1).toLowerCase();
        boolean isTemp = lowerAlias.startsWith("temp") || lowerAlias.equals("tempoffend");
        boolean isUnpunish = lowerAlias.startsWith("un");

        if (!isUnpunish) {
            // Suggestions appear only while the first reason word is typed: position 2 for plain
            // commands and 3 after a duration. For example, "/tempban Steve 2h ha" has 3
            // arguments, so "ha" is matched.
            int reasonArgPos = isTemp ? 3 : 2;
            if (args.length == reasonArgPos) {
                String input = args[reasonArgPos - 1].toLowerCase();
                // Matching is a case-insensitive prefix test, so "ha" offers "hate-speech" and
                // "harassment".
                return presetReasons.stream().filter(r -> r.toLowerCase().startsWith(input)).collect(Collectors.toList());
            }
        }
        // For the name and duration positions, and for un-commands, null again defers to
        // player-name completion.
        return null;
    }

    // --- DEFAULT REASONS LIST (220 reasons) ---
    private List<String> generateDefaultReasons() {
        // Used only when the config has no reasons key; the result is written to the config and
        // then read back by loadReasons.
        List<String> list = new ArrayList<>();

        // 1. Fixed Reasons
        String[] specificReasons = {
                // X-Ray Binds
                "xray-vision", "xray-texturepack", "xray-auto-mining",
                // Visuals (ESP)
                "esp-player-tracking", "esp-chest-finder",
                // Movement & Combat (General)
                "fly-hacking", "speed-hacking", "killaura", "reach-mods",
                "auto-clicker", "triggerbot", "anti-knockback", "no-fall-damage",
                "jesus-water-walk", "spider-climb",
                // Player/Item Binds
                "inventory-cleaner", "auto-totem", "fast-place", "fast-break",
                "scaffold-hack",
                // Interactions
                "lying-to-staff", "staff-impersonation", "staff-disrespect",
                "wasting-staff-time", "fake-bug-report",
                // Chat & Behavior
                "hate-speech", "racial-slurs", "severe-toxicity", "harassment",
                "dox-threats", "ddos-threats",
                // Bans/Advertising
                "advertising-discord", "advertising-server", "spamming-chat", "command-spam",
                // Miscellaneous
                "duplicating-items", "exploiting-glitches", "illegal-item-possession",
                "ban-evasion", "alt-account-abuse"
        };
        // The fixed names come first, so they are listed ahead of the generated combinations in
        // the completion results.
        list.addAll(Arrays.asList(specificReasons));

        // 2. Hack Modifiers (9 hacks * 5 states = 45 reasons)
        String[] hacks = {"killaura", "reach", "velocity", "hitboxes", "aimbot", "criticals", "bow-aimbot", "auto-shield", "strafe-hack"};
        String[] hackTypes = {"detected", "suspicion", "blatant", "confession", "refused-ss"};
        // Each hack is paired with every state in turn, giving names such as "killaura-detected"
        // followed by "killaura-suspicion".
        for (String hack : hacks) for (String type : hackTypes) list.add(hack + "-" + type);

        // 3. Movement Modifiers (9 hacks * 5 states = 45 reasons)
        String[] movement = {"fly", "speed", "bhop", "phase", "clip", "glide", "step-hack", "timer-hack", "air-jump"};
        String[] moveTypes = {"bypass", "flagged-by-anticheat", "blatant", "in-pvp", "in-event"};
        for (String move : movement) for (String type : moveTypes) list.add(move + "-" + type);

        // 4. Chat Modifiers (9 offenses * 5 severities = 45 reasons)
        String[] chat = {"swearing", "bypass-filter", "begging", "caps-spam", "political-chat", "trade-scamming", "death-threats", "trolling", "provoking-staff"};
        String[] severities = {"minor", "warning-ignored", "repeat-offense", "severe", "extreme"};
        for (String c : chat) for (String s : severities) list.add(c + "-" + s);

        // 5. Griefing Modifiers (9 types * 5 levels = 45 reasons)
        String[] grief = {"claim-griefing", "spawn-griefing", "lava-cast", "killing-farm-animals", "stolen-items", "nether-roof-grief", "insider-raid", "tp-trapping", "portal-trapping"};
        String[] griefLevels = {"minor", "moderate", "major", "rollback-required", "perm-damage"};
        for (String g : grief) for (String l : griefLevels) list.add(g + "-" + l);

        return list;
    }
}
