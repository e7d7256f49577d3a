/*
 * Drives the plug-in end to end: host feeds input lines to ConsoleHost in the temp folder and
 * returns everything it printed, and has asserts that each expected text appears somewhere in that
 * output. Each host call is a separate run with a fresh server, ban list and player list, but it
 * sees the config and database files that earlier runs left. db opens that database file directly.
 */
package com.fenlador.fyrebans;

import static org.junit.jupiter.api.Assertions.*;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.io.StringReader;
import java.nio.file.Files;

import org.bukkit.BanList;
import org.bukkit.Bukkit;
import org.bukkit.ConsoleHost;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

// Runs the plug-in in the console host on a fresh server folder.
class FyreBansTest {

    /**
     * JUnit makes a new empty folder for each test, so no test sees another test's database or
     * config.
     */
    @TempDir
    File dir;

    private String host(String... lines) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The lines are joined with newlines; when they run out, the host disables the plug-in.
        ConsoleHost.run(dir, new BufferedReader(new StringReader(String.join("\n", lines))), new PrintStream(out, true));
        return out.toString();
    }

    private static void has(String out, String... expected) {
        for (String text : expected) assertTrue(out.contains(text), text + " not in " + out);
    }

    private DatabaseManager db() {
        // The host uses plugins/ plus the name in plugin.yml, so this assumes that name is
        // FyreBans.
        return new DatabaseManager(new File(dir, "plugins/FyreBans"));
    }

    @Test
    void enableWritesDefaultReasonsAndKeepsAnEditedList() throws Exception {
        host();
        File config = new File(dir, "plugins/FyreBans/config.yml");
        // Counts the YAML block list items that the first run saved as default reasons.
        assertEquals(220, Files.readAllLines(config.toPath()).stream().filter(l -> l.startsWith("- ")).count());
        Files.writeString(config.toPath(), "reasons:\n- custom-one\n");
        // The second run must keep the edited list; the trailing space makes an empty word at the
        // reason position.
        has(host("tab /ban Steve "), "Completions: [custom-one]");
    }

    @Test
    void playerWithoutPermissionIsRefused() throws Exception {
        // Bob joins without admin, so he is not op and lacks every permission.
        has(host("join Bob", "Bob: /ban Alex griefing", "tab Bob: /ban Alex "),
                "[to Bob] You do not have permission to execute FyreBans commands.", "Completion left to the server.");
    }

    @Test
    void missingArgumentsAndBadDurationAreRejected() throws Exception {
        has(host("/ban", "/ban Steve", "/tempban Steve 1m", "/tempmute Alex 2x spam"),
                "Usage: /ban <player> [duration] <reason>", "A reason is strictly required!",
                "Usage: /tempban <player> <duration> <reason>", "Invalid duration format!");
    }

    @Test
    void playerCannotTargetHimselfOrAnotherAdmin() throws Exception {
        // ann in lower case must still be seen as Ann himself.
        has(host("join Ann admin", "join Bob admin", "Ann: /ban ann x", "Ann: /ban Bob x"),
                "You cannot target yourself!", "You cannot target someone who also holds");
        assertFalse(db().isPunished("Bob", "BAN"));
    }

    @Test
    void offendBansKicksAndRefusesLoginAfterRestart() throws Exception {
        has(host("join Steve", "/offend Steve griefing"), "Steve was kicked: OFFENDED (Banned): griefing",
                "Permanently banned/offended Steve | Reason: griefing");
        assertTrue(Bukkit.getBanList(BanList.Type.NAME).isBanned("Steve"));
        // The new run starts with an empty server ban list, and the host's own ban-list refusal
        // carries no reason, so this line comes from the kick message set at pre-login.
        has(host("join Steve"), "Steve was refused: You are banned from this server!\nReason: griefing");
    }

    @Test
    void tempoffendKicksAndRefusesLoginWithoutAServerBan() throws Exception {
        has(host("join Steve", "/tempoffend Steve 1m spam", "join Steve"),
                "Steve was kicked: OFFENDED (Temp-Banned 1m): spam", "Temp-banned Steve for 1m", "Reason: spam");
        assertFalse(Bukkit.getBanList(BanList.Type.NAME).isBanned("Steve"));
    }

    @Test
    void unoffendLetsThePlayerJoinAgain() throws Exception {
        // The fyrebans: prefix labels reach the same commands as the plain ones.
        has(host("/fyrebans:ban Steve griefing", "join Steve", "/fyrebans:unoffend Steve", "join Steve"),
                "Steve was refused", "Unbanned Steve", "Steve joined the game.");
    }

    @Test
    void mutedPlayerIsToldAndHisChatIsBlockedUntilUnmute() throws Exception {
        String out = host("join Alex", "/tempmute Alex 10m flood", "Alex: hello", "/unmute Alex", "Alex: back");
        has(out, "[to Alex] You were temp-muted (10m) by CONSOLE for: flood", "[to Alex] You are muted! Reason: flood",
                "Unmuted Alex", "<Alex> back");
        // The line typed while muted must never be echoed as chat.
        assertFalse(out.contains("<Alex> hello"));
    }

    @Test
    void kickNeedsAnOnlinePlayer() throws Exception {
        // The first kick takes Steve offline, so the second kick finds no player.
        has(host("join Steve", "/kick Steve bye", "/kick Steve bye"), "Steve was kicked: Kicked: bye", "Player is not online.");
    }

    @Test
    void tempwarnIsStoredAndTold() throws Exception {
        has(host("join Steve", "/tempwarn Steve 1d language"), "[to Steve] [TEMP-WARN (1d)] CONSOLE: language");
        assertTrue(db().isPunished("Steve", "WARN"));
    }

    @Test
    void ipCommandsOnlyAcknowledge() throws Exception {
        has(host("/tempbanip Steve 1d x", "join Steve"), "Executed /tempbanip on Steve", "Steve joined the game.");
    }

    @Test
    void tabCompletesPresetReasonsOnlyAtTheReasonPosition() throws Exception {
        String out = host("tab /tempban Steve 1d XRAY-", "tab /ban Ste", "tab /ban Steve fly h");
        has(out, "Completions: [xray-vision, xray-texturepack, xray-auto-mining]");
        // Splitting with limit -1 gives one piece more than the matches, e.g. two matches give
        // three pieces, so this asserts exactly two refusals to complete.
        assertEquals(2, out.split("Completion left to the server.", -1).length - 1);
    }

    @Test
    void punishmentsExpireMatchNamesCaseInsensitivelyAndGiveTheNewestReason() throws Exception {
        DatabaseManager db = db();
        db.addPunishment("Steve", "MUTE", "short", "CONSOLE", 5);
        db.addPunishment("Steve", "BAN", "old", "CONSOLE", 0);
        db.addPunishment("Steve", "BAN", "new", "CONSOLE", 0);
        // Waits past the 5 ms mute so it has expired, while the permanent bans stay.
        Thread.sleep(20);
        assertFalse(db.isPunished("Steve", "MUTE"));
        assertEquals("new", db.getPunishmentReason("sTEVE", "BAN"));
        db.removePunishment("STEVE", "BAN");
        assertFalse(db.isPunished("Steve", "BAN"));
        db.close();
    }

    @Test
    void durationsParseEachUnitAndRejectTheRest() {
        assertEquals(30 * 60_000L, TimeUtil.parseDuration("30m"));
        assertEquals(2 * 3_600_000L, TimeUtil.parseDuration("2h"));
        assertEquals(7 * 86_400_000L, TimeUtil.parseDuration("7d"));
        assertEquals(365 * 86_400_000L, TimeUtil.parseDuration("1y"));
        // 0d parses to 0, not -1, hence <= 0; the last two overflow, one in multiplyExact and one
        // in Long.parseLong.
        for (String bad : new String[] {"", "30", "5w", "m", "-5m", "0d", "999999999999y", "99999999999999999999m"}) {
            assertTrue(TimeUtil.parseDuration(bad) <= 0, bad);
        }
    }
}
