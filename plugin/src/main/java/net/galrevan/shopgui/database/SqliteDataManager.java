/*
 * Stores DataManager's players table in a SQLite file in the plugin's data folder, named from
 * fileBackendName (for example database.db). open() loads the driver and connects, and setup()
 * creates the table when missing, getting its connection through getConnection(), which opens it
 * on demand.
 */
package net.galrevan.shopgui.database;

import java.io.File;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;

import net.galrevan.shopgui.ShopGuiPlugin;

import org.bukkit.Bukkit;

public class SqliteDataManager extends DataManager {

    public SqliteDataManager(ShopGuiPlugin main) {
        super(main);
    }

    @Override
    public void setup() {
        PreparedStatement players = null;

        try {
            // An INTEGER PRIMARY KEY column is SQLite's rowid alias, so id is filled in
            // automatically when an insert leaves it out, as registerPlayerData does.
            players = getConnection().prepareStatement("CREATE TABLE IF NOT EXISTS " + playersTableName +
                    " (`id` INTEGER PRIMARY KEY, `uuid` TEXT NOT NULL, `name` TEXT NOT NULL, `priceModifiers` TEXT NOT NULL);");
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
            Class.forName("org.sqlite.JDBC");
            // The SQLite driver creates the .db file if it does not exist. On any failure below,
            // the plugin is disabled and connection keeps its previous value.
            this.connection = DriverManager.getConnection("jdbc:sqlite:" + main.getDataFolder().getPath() + File.separator + fileBackendName + ".db");
        } catch (SQLException ex) {
            main.severe("Plugin disabled due to SQLite error!");
            Bukkit.getServer().getPluginManager().disablePlugin(main);
            ex.printStackTrace();
        } catch (ClassNotFoundException driverEx) {
            main.severe("Plugin disabled due to no SQLite driver found!");
            Bukkit.getServer().getPluginManager().disablePlugin(main);
            driverEx.printStackTrace();
        }
    }
}
