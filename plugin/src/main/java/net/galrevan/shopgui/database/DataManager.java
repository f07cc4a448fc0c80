/*
 * Base for the plugin's SQL storage of player records. Subclasses supply open() to create the
 * connection and setup() to create the players table. The query methods here queue their work on
 * one background thread, so statements run one at a time, in the order they were submitted. Read
 * results reach callers through a Callback, which runs on that worker thread. getConnection()
 * reopens a missing or closed connection and checks a live one with SELECT 1 at most every five
 * seconds. close() stops accepting work, waits for queued statements, then closes the connection.
 */
package net.galrevan.shopgui.database;

import com.google.gson.reflect.TypeToken;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import net.galrevan.shopgui.ShopGuiPlugin;
import net.galrevan.shopgui.config.Settings;
import net.galrevan.shopgui.modifier.command.CommandPriceModifiers;
import net.galrevan.shopgui.player.PlayerData;

import org.bukkit.entity.Player;

public abstract class DataManager {
    protected ShopGuiPlugin main;
    /**
     * Base name of the SQLite file; SqliteDataManager adds ".db" and places it in the data folder.
     */
    protected String fileBackendName = "database";

    protected Connection connection = null;
    /**
     * A single thread, so queued statements never use the shared connection at the same time.
     */
    protected ExecutorService executorService = null;

    protected String playersTableName;

    public DataManager(ShopGuiPlugin main) {
        this.main = main;
        // Read once here, so a later change to Settings does not affect this manager's queries.
        this.playersTableName = Settings.databaseTableNamePlayers;
        this.executorService = Executors.newFixedThreadPool(1);

        // Starting the clock now means calls in the first five seconds skip the SELECT 1 check.
        this.lastValidation = System.currentTimeMillis();
    }

    public abstract void setup();

    public abstract void open();

    /**
     * Runs the statements still queued, then closes the connection. The connection part does
     * nothing if it was never opened or is already closed.
     */
    public void close() {
        // shutdown() lets already submitted tasks finish but rejects new ones. Any load, save or
        // query submitted after close() throws RejectedExecutionException.
        executorService.shutdown();
        try {
            // After 30 seconds, or if the wait is interrupted, the code goes on and closes the
            // connection even if tasks are still running.
            executorService.awaitTermination(30, TimeUnit.SECONDS);
        } catch (InterruptedException ignored) {
        }
        try {
            if (connection == null || connection.isClosed()) {
                return;
            }
            connection.close();
        } catch (SQLException ex) {
            ex.printStackTrace();
        }
    }

    private long lastValidation;
    /**
     * Opens the connection on first use. If open() fails, the subclasses leave connection unset
     * (null on the first attempt), so callers can get null back. Their prepareStatement call then
     * throws a NullPointerException, which they catch.
     */
    public Connection getConnection() {
        try {
            if (connection == null || connection.isClosed()) {
                open();
            }

            // Check the connection is still alive at most every 5 seconds; reopen it on failure
            if ((System.currentTimeMillis() - lastValidation) >= 5_000) {
                // Example: with the last check at t=0, a call at 4,999 ms skips validation and a
                // call at 5,000 ms runs SELECT 1 and resets the clock.
                PreparedStatement preparedStatement = connection.prepareStatement("SELECT 1");
                preparedStatement.executeQuery();
                // Closing the statement closes its result set as well.
                preparedStatement.close();

                lastValidation = System.currentTimeMillis();
            }
        } catch (SQLException ex) {
            // The stale connection is closed before it is replaced.
            try {
                connection.close();
            } catch (SQLException ignored) {
            }
            // lastValidation is not reset here, so the next call after the five-second mark
            // validates the new connection straight away.
            open();
        }

        return this.connection;
    }

    /**
     * Runs the string as given through executeUpdate on the worker thread, so it suits writes and
     * table changes, not reads. It returns before the statement runs, and errors surface only as a
     * stack trace.
     */
    public void executeQuery(String query) {
        executorService.submit(new Runnable() {
            @Override
            public void run() {
                PreparedStatement preparedStatement = null;
                try {
                    preparedStatement = getConnection().prepareStatement(query);
                    preparedStatement.executeUpdate();
                } catch (SQLException ex) {
                    ex.printStackTrace();
                } finally {
                    try {
                        preparedStatement.close();
                    } catch (SQLException ignored) {
                    }
                }
            }
        });
    }

    /**
     * Reads the uuid, name and priceModifiers columns of the row the cursor is on. priceModifiers
     * holds the Gson JSON written by registerPlayerData and savePlayerData. A uuid value that is
     * not a valid UUID makes UUID.fromString throw IllegalArgumentException.
     */
    protected PlayerData getPlayerDataFromResult(ResultSet resultSet) throws SQLException {
        CommandPriceModifiers priceModifiers = main.getGson().fromJson(
                resultSet.getString("priceModifiers"),
                new TypeToken<CommandPriceModifiers>() {}.getType());

        return new PlayerData(UUID.fromString(resultSet.getString("uuid")),
                resultSet.getString("name"),
                priceModifiers);
    }

    /**
     * Looks the player up by UUID string. If several rows match, only the first one returned is
     * used.
     */
    public void loadPlayerData(Player player, Callback<PlayerData> callback) {
        executorService.submit(new Runnable() {
            @Override
            public void run() {
                PreparedStatement preparedStatement = null;
                ResultSet resultSet = null;
                try {
                    String query = "SELECT * FROM " + playersTableName + " WHERE uuid=?";
                    preparedStatement = getConnection().prepareStatement(query);
                    preparedStatement.setString(1, player.getUniqueId().toString());
                    resultSet = preparedStatement.executeQuery();
                    // With no row for this UUID, the player is registered and the callback
                    // receives the new data.
                    if (!resultSet.next()) {
                        callback.onSuccess(main.getPlayerManager().registerPlayer(player));
                        return;
                    }

                    callback.onSuccess(getPlayerDataFromResult(resultSet));
                } catch (SQLException | NullPointerException ex) {
                    // A null connection (the database could not be opened) fails the same way.
                    callback.onFailure(null);
                    ex.printStackTrace();
                } finally {
                    try {
                        if (resultSet != null) resultSet.close();
                        if (preparedStatement != null) preparedStatement.close();
                    } catch (SQLException ignored) {
                    }
                }
            }
        });
    }

    /**
     * An unknown name reaches onSuccess with null, not onFailure, so callers must check for null.
     * When several rows share a name, only the first one returned is used.
     */
    public void retrievePlayerData(String playerName, Callback<PlayerData> callback) {
        executorService.submit(new Runnable() {
            @Override
            public void run() {
                PreparedStatement preparedStatement = null;
                ResultSet resultSet = null;
                try {
                    preparedStatement = getConnection().prepareStatement("SELECT * FROM " + playersTableName + " WHERE name=?");
                    preparedStatement.setString(1, playerName);
                    resultSet = preparedStatement.executeQuery();
                    if (!resultSet.next()) {
                        callback.onSuccess(null);
                        return;
                    }

                    callback.onSuccess(getPlayerDataFromResult(resultSet));
                } catch (SQLException | NullPointerException ex) {
                    // A null connection (the database could not be opened) fails the same way.
                    callback.onFailure(null);
                    ex.printStackTrace();
                } finally {
                    try {
                        if (resultSet != null) resultSet.close();
                        if (preparedStatement != null) preparedStatement.close();
                    } catch (SQLException ignored) {
                    }
                }
            }
        });
    }

    /**
     * The UUID, the name and the serialized modifiers are captured on the calling thread, so
     * changes to playerData after this call don't alter the queued insert. Nothing checks for an
     * existing row, and neither table schema makes uuid unique, so two calls for one player give
     * two rows.
     */
    public void registerPlayerData(PlayerData playerData) {
        final String uuid = playerData.getId().toString();
        final String name = playerData.getName();
        final String priceModifiers = main.getGson().toJson(playerData.getPriceModifiers());
        executorService.submit(new Runnable() {
            @Override
            public void run() {
                PreparedStatement preparedStatement = null;
                try {
                    preparedStatement = getConnection().prepareStatement("INSERT INTO " + playersTableName + "(uuid, name, priceModifiers)"
                            + " VALUES (?, ?, ?);");
                    preparedStatement.setString(1, uuid);
                    preparedStatement.setString(2, name);
                    preparedStatement.setString(3, priceModifiers);
                    preparedStatement.executeUpdate();
                } catch (SQLException ex) {
                    ex.printStackTrace();
                } finally {
                    try {
                        preparedStatement.close();
                    } catch (SQLException ignored) {
                    }
                }
            }
        });
    }

    /**
     * Matches the row by uuid. If no row exists yet, the update changes zero rows and nothing is
     * inserted. Because the queue runs in order, a save submitted after registerPlayerData runs
     * after the insert. Values are captured up front, as in registerPlayerData.
     */
    public void savePlayerData(PlayerData playerData) {
        final String uuid = playerData.getId().toString();
        final String name = playerData.getName();
        final String priceModifiers = main.getGson().toJson(playerData.getPriceModifiers());
        executorService.submit(new Runnable() {
            @Override
            public void run() {
                PreparedStatement preparedStatement = null;
                try {
                    preparedStatement = getConnection().prepareStatement("UPDATE " + playersTableName + " SET"
                            + " name=?, "
                            + "priceModifiers=?"
                            + " WHERE uuid=?;");
                    preparedStatement.setString(1, name);
                    preparedStatement.setString(2, priceModifiers);
                    preparedStatement.setString(3, uuid);
                    preparedStatement.executeUpdate();
                } catch (SQLException ex) {
                    ex.printStackTrace();
                } finally {
                    try {
                        preparedStatement.close();
                    } catch (SQLException ignored) {
                    }
                }
            }
        });
    }

    public enum DatabaseType {
        MYSQL,
        SQLITE
    }
}
