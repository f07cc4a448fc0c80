/*
 * Points DataManager at a MySQL server described in Settings and creates the players table there
 * if it is missing. setup() gets its connection through getConnection(), which calls open() when
 * needed. A failed open logs the error, disables the plugin, and leaves the connection as it was,
 * so later statements fail and are caught by the callers.
 */
package net.galrevan.shopgui.database;

import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Map;

import net.galrevan.shopgui.ShopGuiPlugin;
import net.galrevan.shopgui.config.Settings;

import org.bukkit.Bukkit;

public class MySqlDataManager extends DataManager {
    public MySqlDataManager(ShopGuiPlugin main) {
        super(main);
    }

    /**
     * Runs on the calling thread rather than the worker queue. id is an auto-increment key, and
     * uuid carries no unique constraint. name is limited to 16 characters by its varchar(16) type.
     */
    @Override
    public void setup() {
        PreparedStatement players = null;

        try {
            players = getConnection().prepareStatement("CREATE TABLE IF NOT EXISTS " + playersTableName +
                        " (`id` int(11) NOT NULL AUTO_INCREMENT, `uuid` char(36) CHARACTER SET utf8 NOT NULL, `name` varchar(16) CHARACTER SET utf8 NOT NULL, `priceModifiers` TEXT NOT NULL, PRIMARY KEY (`id`));");
            players.executeUpdate();
        } catch (SQLException | NullPointerException ex) {
            // A null connection (the database could not be opened) is reported the same way.
            ex.printStackTrace();
        } finally {
            try {
                if (players != null) players.close();
            } catch (SQLException ignored) {
            }
        }
    }

    @Override
    public void open() {
        try {
            Class.forName("com.mysql.jdbc.Driver");

            // The encoding and autoReconnect options always come first. Each entry of
            // Settings.databaseMySQLParameters is then appended as &key=value without URL
            // encoding. For example, {useSSL=false} gives
            // "?characterEncoding=utf8&autoReconnect=true&useSSL=false".
            String url = "jdbc:mysql://" + Settings.databaseMySQLHost + ":"
                    + Settings.databaseMySQLPort + "/"
                    + Settings.databaseMySQLDatabase
                    + "?characterEncoding=utf8&autoReconnect=true";
            for (Map.Entry<String, String> parameter : Settings.databaseMySQLParameters.entrySet()) {
                url += "&" + parameter.getKey() + "=" + parameter.getValue();
            }

            connection = DriverManager.getConnection(url,
                    Settings.databaseMySQLUser,
                    Settings.databaseMySQLPassword);
        } catch (SQLException ex) {
            // Disabling the plugin does not stop this method. It returns with connection
            // unchanged, which is null if no connection was ever opened.
            main.severe("Plugin disabled due to MySQL error!");
            Bukkit.getServer().getPluginManager().disablePlugin(main);
            ex.printStackTrace();
        } catch (ClassNotFoundException driverEx) {
            main.severe("Plugin disabled due to no MySQL driver found!");
            Bukkit.getServer().getPluginManager().disablePlugin(main);
            driverEx.printStackTrace();
        }
    }
}
