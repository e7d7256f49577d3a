/*
 * Stores punishments as rows of a SQLite file in the given folder and reports the newest active
 * one for a player and type. Writes go through update and reads through getPunishmentReason; both
 * build statements with prepare on the one shared connection under the object's lock. Expired rows
 * stay stored but stop counting. After opening, failures are logged, not thrown, and a failed read
 * counts as no punishment.
 */
package com.fenlador.fyrebans;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.logging.Level;
import java.util.logging.Logger;

public final class DatabaseManager {

    private static final Logger LOGGER = Logger.getLogger("FyreBans");

    // Listeners call in from async threads and commands from the main thread, so every method that
    // uses the shared connection is synchronized.
    private final Connection connection;

    public DatabaseManager(File dataFolder) {
        // The SQLite driver creates the database file but not missing folders, so the folders are
        // made first.
        dataFolder.mkdirs();
        try {
            connection = DriverManager.getConnection("jdbc:sqlite:" + new File(dataFolder, "punishments.db"));
            // expiry is 0 for a permanent punishment, else the time in milliseconds when it ends.
            update("CREATE TABLE IF NOT EXISTS punishments (id INTEGER PRIMARY KEY, player TEXT, type TEXT, "
                    + "reason TEXT, punisher TEXT, time_given INTEGER, expiry INTEGER)");
        } catch (SQLException e) {
            // Unlike the other methods, a failure here is thrown, so no manager exists without an
            // open connection.
            throw new IllegalStateException("Could not open the punishments database", e);
        }
    }

    public void addPunishment(String player, String type, String reason, String punisher, long durationMillis) {
        long now = System.currentTimeMillis();
        // A duration of 0 keeps expiry at 0, which means permanent; otherwise expiry = now +
        // duration, e.g. 600000 ms given at time 1000 expires at 601000.
        update("INSERT INTO punishments (player, type, reason, punisher, time_given, expiry) VALUES (?, ?, ?, ?, ?, ?)",
                player, type, reason, punisher, now, durationMillis == 0 ? 0 : now + durationMillis);
    }

    public boolean isPunished(String player, String type) {
        return getPunishmentReason(player, type) != null;
    }

    // The reason of the newest active punishment of that type, or null when none is active.
    public synchronized String getPunishmentReason(String player, String type) {
        // Names match case-insensitively, and ORDER BY id DESC picks the row inserted last, since
        // SQLite numbers each new row above the largest existing id.
        try (PreparedStatement statement = prepare("SELECT reason FROM punishments WHERE player = ? COLLATE NOCASE "
                + "AND type = ? AND (expiry = 0 OR expiry > ?) ORDER BY id DESC LIMIT 1",
                player, type, System.currentTimeMillis()); ResultSet result = statement.executeQuery()) {
            return result.next() ? result.getString(1) : null;
        } catch (SQLException e) {
            LOGGER.log(Level.SEVERE, "Could not read punishments", e);
            return null;
        }
    }

    public void removePunishment(String player, String type) {
        // Deletes every row of that type for the name, whether active or expired.
        update("DELETE FROM punishments WHERE player = ? COLLATE NOCASE AND type = ?", player, type);
    }

    public synchronized void close() {
        try {
            connection.close();
        } catch (SQLException e) {
            LOGGER.log(Level.SEVERE, "Could not close the punishments database", e);
        }
    }

    /**
     * Also supplies the lock for addPunishment and removePunishment, which call it without being
     * synchronized themselves.
     */
    private synchronized void update(String sql, Object... values) {
        try (PreparedStatement statement = prepare(sql, values)) {
            statement.executeUpdate();
        } catch (SQLException e) {
            LOGGER.log(Level.SEVERE, "Could not write punishments", e);
        }
    }

    private PreparedStatement prepare(String sql, Object... values) throws SQLException {
        PreparedStatement statement = connection.prepareStatement(sql);
        // JDBC parameters count from 1, so the values must come in the order of the ? marks.
        for (int i = 0; i < values.length; i++) statement.setObject(i + 1, values[i]);
        return statement;
    }
}
