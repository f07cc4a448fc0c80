/*
 * Checks player data storage and price modifiers. Joining starts an asynchronous load from the
 * database, and until it finishes commands answer with a not-loaded message. The tests use await
 * to run server tasks until the player manager reports the player loaded. The helpers hide this:
 * joined waits for the load, ores reads the buy and sell lore lines of an ores-shop slot, and
 * reply waits for the console's answer, which for offline players comes only after a database
 * round trip. Results are read from menu lore or from Vault balances after sales. In the ores
 * shop, slot 0 (diamond) is priced buy 100 and sell 50, and slot 1 (iron) buy 10 and sell 5.
 */
package net.galrevan.shopgui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.StandInPlayer;

/**
 * Player data (join, quit, restart, SQLite and MySQL) and the price modifiers set by command or
 * granted by permission.
 */
class DataTest {

    /**
     * Both servers in modifiersSurviveRestart share this root, which is how the SQLite file
     * outlives the first server.
     */
    @TempDir
    File root;

    @Test
    void joinLoadsDataCommandsWaitForItAndQuitDropsIt() throws Exception {
        // The test opens its own JDBC connection to the plugin's database.db in the data folder.
        try (TestServer server = new TestServer(root, "Vault").start();
                Connection db = DriverManager.getConnection("jdbc:sqlite:" + new File(server.dataFolder, "database.db"))) {
            Statement sql = db.createStatement();
            // The exclusive transaction locks the database, so the plugin cannot finish loading
            // the joining player's data yet.
            sql.execute("BEGIN EXCLUSIVE");
            StandInPlayer steve = server.join("Steve");
            steve.addPermission("shopguiplus.shops.ores");
            server.command(steve, "shop ores");
            // While the load is blocked, the shop command answers with the not-loaded message
            // instead of opening the menu.
            assertEquals("Shop > Shops haven't been loaded yet, please try again later.", server.lastMessage(steve));
            // Committing releases the lock; the load then completes, and await runs server tasks
            // until the player counts as loaded.
            sql.execute("COMMIT");

            await(server, () -> server.shopGui().getPlayerManager().isPlayerLoaded(steve));
            server.command(steve, "shop ores");
            assertEquals("Ores", server.title(steve));

            // A new player gets a row with neutral modifiers; once he quits, a change made to the
            // row shows at his next join.
            server.server.quit("Steve");
            // The console's check for the now offline player reads the stored row, which holds
            // neutral 100% globals and empty shop and item sections.
            assertEquals("Shop > Steve's command modifiers:\nGlobal modifiers:\nBuy: 100%, sell: 100%\nShop modifiers:\n\nItem modifiers:\n",
                    reply(server, "shop checkmodifiers Steve"));
            // The stored row is keyed by UUID and also carries the player's name.
            PreparedStatement select = db.prepareStatement("SELECT uuid FROM players WHERE name=?");
            select.setString(1, "Steve");
            ResultSet row = select.executeQuery();
            assertTrue(row.next());
            assertEquals(steve.getUniqueId().toString(), row.getString("uuid"));
            // Only neutral global values are stored, so replacing "BUY":1.0 with "BUY":0.5 in the
            // stored text sets the global buy modifier to 50%.
            PreparedStatement update = db.prepareStatement("UPDATE players SET priceModifiers=replace(priceModifiers, ?, ?)");
            update.setString(1, "\"BUY\":1.0");
            update.setString(2, "\"BUY\":0.5");
            update.executeUpdate();
            // Rejoining loads the edited row: diamond buy goes from 100 to 50, and sell stays at
            // its base of 50.
            assertEquals(List.of("Buy: 50$", "Sell: 50$"), ores(server, joined(server, "Steve"), 0));
        }
    }

    @Test
    void sqliteKeepsModifiersOverRestart() {
        // An empty map keeps the default database settings, which use the SQLite file.
        modifiersSurviveRestart(Map.of());
    }

    @Test
    void mySqlKeepsModifiersOverRestart() throws Exception {
        // The MySQL case needs a server on this port that has a shopgui database and user; without
        // the variable the test is skipped rather than failed.
        String port = System.getenv("SHOPGUI_TEST_MYSQL_PORT");
        Assumptions.assumeTrue(port != null, "SHOPGUI_TEST_MYSQL_PORT is not set");
        try (Connection db = DriverManager.getConnection("jdbc:mysql://127.0.0.1:" + port + "/shopgui", "shopgui", "shopgui")) {
            // Dropping the table first keeps rows from earlier runs out of the final row check.
            db.createStatement().execute("DROP TABLE IF EXISTS players");
            modifiersSurviveRestart(Map.of("database.type", "MYSQL", "database.mySQLHost", "127.0.0.1",
                    "database.mySQLPort", Integer.parseInt(port), "database.mySQLDatabase", "shopgui",
                    "database.mySQLUser", "shopgui", "database.mySQLPassword", "shopgui"));
            // After both servers have run, the emptied table must hold exactly one row, for the
            // one player who joined.
            ResultSet rows = db.createStatement().executeQuery("SELECT name FROM players");
            assertTrue(rows.next());
            assertEquals("Steve", rows.getString("name"));
            assertFalse(rows.next());
        }
    }

    @Test
    void addModifierChangesPricesInMenuAndSales() {
        try (TestServer server = new TestServer(root, "Vault").start()) {
            // Alex joins and quits first, so he has a stored row and is offline when his modifier
            // is set further down.
            joined(server, "Alex");
            server.server.quit("Alex");
            StandInPlayer steve = joined(server, "Steve");
            steve.addPermission("shopguiplus.sell.hand");

            // Only buy is set for diamond, and because the player is online he is told at once who
            // set it.
            assertEquals("Shop > You set Steve's buy price modifier for the diamond item in ores shop to 50%.",
                    reply(server, "shop addmodifier item Steve ores diamond 0.5 buy"));
            assertEquals("Shop > Your buy price modifier for the diamond item in ores shop was set to 50% by Console.",
                    server.lastMessage(steve));
            // The shop scope doubles sell for every item in ores.
            assertEquals("Shop > You set Steve's sell price modifier for all items in ores shop to 200%.",
                    reply(server, "shop addmodifier shop Steve ores 2 sell"));

            // The item entry wins outright over the shop entry, also for the side it leaves unset.
            assertEquals(List.of("Buy: 50$", "Sell: 50$"), ores(server, steve, 0));
            // Iron has no item entry, so the shop entry applies: sell 5 doubled to 10, while buy
            // stays at 10.
            assertEquals(List.of("Buy: 10$", "Sell: 10$"), ores(server, steve, 1));
            steve.closeInventory();
            steve.getInventory().setItemInMainHand(new ItemStack(Material.IRON_INGOT, 4));
            // Four iron at the doubled 10 each bring the empty Vault balance to 40.
            server.command(steve, "sell hand");
            assertEquals(40, server.balance(steve, "Vault"));

            // An offline player with stored data is changed in the database.
            assertEquals("Shop > You set Alex's buy & sell price modifier to 50%.", reply(server, "shop addmodifier global Alex 0.5"));
            // After Alex rejoins, the stored 0.5 applies: iron buy 10 becomes 5 and sell 5 becomes
            // 2.5.
            assertEquals(List.of("Buy: 5$", "Sell: 2.5$"), ores(server, joined(server, "Alex"), 1));
        }
    }

    @Test
    void addModifierRefusesWrongArguments() {
        try (TestServer server = new TestServer(root, "Vault").start()) {
            StandInPlayer steve = joined(server, "Steve");
            // Nobody never joined and has no stored data, so the name is rejected.
            assertEquals("Shop > Invalid player name specified.", reply(server, "shop addmodifier global Nobody 0.5"));
            // "player" is not one of the item, shop or global scopes.
            assertEquals("Shop > Invalid command usage. Correct usage: /shop addmodifier <item|shop|global>",
                    reply(server, "shop addmodifier player Steve 0.5"));
            // The item scope needs a value after the shop and item ids.
            assertEquals("Shop > Invalid command usage. Correct usage: /shop addmodifier item <player> <shop> <item> <value> [buy|sell]",
                    reply(server, "shop addmodifier item Steve ores diamond"));
            assertEquals("Shop > Shop with ID nope not found.", reply(server, "shop addmodifier item Steve nope diamond 0.5"));
            assertEquals("Shop > Item with ID nope not found in ores.", reply(server, "shop addmodifier item Steve ores nope 0.5"));
            // A negative value is refused; values are multipliers such as 0.5 or 2.
            assertEquals("Shop > Invalid modifier value specified. Valid values are for instance 0.50 which is 50%, 2.0 which is 200% etc.",
                    reply(server, "shop addmodifier shop Steve ores -1"));
            assertEquals("Shop > Invalid modifier type specified. Valid values are buy, sell and both.",
                    reply(server, "shop addmodifier global Steve 0.5 up"));
            // None of the refused commands stored anything, so diamond keeps its base 100 buy and
            // 50 sell.
            assertEquals(List.of("Buy: 100$", "Sell: 50$"), ores(server, steve, 0));
        }
    }

    @Test
    void checkModifiersListsStoredAndPermissionModifiers() {
        try (TestServer server = new TestServer(root, "Vault").start()) {
            StandInPlayer steve = joined(server, "Steve");
            // These grant the permission modifiers that the expected output below shows as a 90%
            // global buy and a 200% diamond sell in ores.
            steve.addPermission("shopguiplus.pricemodifiers.vipDiscount");
            steve.addPermission("shopguiplus.pricemodifiers.diamondBonus");
            reply(server, "shop addmodifier shop Steve ores 2 sell");

            // The console gets two messages, stored modifiers first and permission modifiers
            // second; a side an entry leaves unset shows as empty, as in "buy: ,".
            List<String> expected = List.of(
                    "Shop > Steve's command modifiers:\nGlobal modifiers:\nBuy: 100%, sell: 100%\nShop modifiers:\n"
                            + "Shop: ores, buy: , sell: 200%\n\nItem modifiers:\n",
                    "Shop > Steve's permission modifiers:\nGlobal modifiers:\nBuy: 90%, sell: 100%\nShop modifiers:\n\n"
                            + "Item modifiers:\nItem: diamond, shop: ores, buy: 100%, sell: 200%\n");
            server.command(null, "shop checkmodifiers Steve");
            assertEquals(expected, server.messages(null));
            // The reload must keep both kinds; messages(null) drains the reload's reply before the
            // check is repeated.
            server.command(null, "shop reload");
            server.messages(null);
            server.command(null, "shop checkmodifiers Steve");
            assertEquals(expected, server.messages(null));

            // Offline: the stored modifiers only.
            server.server.quit("Steve");
            // For an offline player only the stored modifiers message is sent, so the console has
            // nothing more afterward.
            assertEquals(expected.get(0), reply(server, "shop checkmodifiers Steve"));
            assertEquals(List.of(), server.messages(null));
        }
    }

    @Test
    void resetModifierReturnsPricesToBase() {
        try (TestServer server = new TestServer(root, "Vault").start()) {
            StandInPlayer steve = joined(server, "Steve");
            // Without a buy or sell argument, the item modifier applies to both sides.
            reply(server, "shop addmodifier item Steve ores diamond 0.5");
            reply(server, "shop addmodifier global Steve 2");
            // The item entry wins over the global 2: buy 100×0.5=50 and sell 50×0.5=25.
            assertEquals(List.of("Buy: 50$", "Sell: 25$"), ores(server, steve, 0));

            assertEquals("Shop > You reset Steve's buy & sell price modifier for the diamond item in ores shop.",
                    reply(server, "shop resetmodifier item Steve ores diamond"));
            // With the item entry gone, the global 2 applies: buy 200 and sell 100.
            assertEquals(List.of("Buy: 200$", "Sell: 100$"), ores(server, steve, 0));

            server.server.quit("Steve");
            // Resetting only the sell side while offline edits the stored row, so buy keeps its 2
            // (200) and sell returns to 50.
            assertEquals("Shop > You reset Steve's sell price modifier.", reply(server, "shop resetmodifier global Steve sell"));
            assertEquals(List.of("Buy: 200$", "Sell: 50$"), ores(server, joined(server, "Steve"), 0));
        }
    }

    @Test
    void permissionModifiersFollowPrecedenceAndModifierType() {
        // oresSell and allBoth are valid; typo names an unknown scope and noShop is a SHOP scope
        // without a shop, so both are dropped at load with an error.
        try (TestServer server = new TestServer(root, "Vault")
                .set("pricemodifiers.yml", "priceModifiers.oresSell", Map.of("scope", "SHOP", "type", "SELL", "value", 1.5, "shop", "ores"))
                .set("pricemodifiers.yml", "priceModifiers.allBoth", Map.of("scope", "GLOBAL", "type", "BOTH", "value", 0.8))
                .set("pricemodifiers.yml", "priceModifiers.typo", Map.of("scope", "GLOBL", "type", "BUY", "value", 2))
                .set("pricemodifiers.yml", "priceModifiers.noShop", Map.of("scope", "SHOP", "type", "SELL", "value", 3))
                .start()) {
            assertTrue(server.logged("Error occurred when loading price modifier typo, price modifier not loaded"));
            assertTrue(server.logged("Error occurred when loading price modifier noShop, price modifier not loaded"));
            StandInPlayer steve = joined(server, "Steve");
            for (String id : List.of("diamondBonus", "oresSell", "allBoth")) {
                steve.addPermission("shopguiplus.pricemodifiers." + id);
            }
            // Diamond buy is 100×0.8 from allBoth, giving 80, and sell is 50×2 from diamondBonus,
            // giving 100.
            assertEquals(List.of("Buy: 80$", "Sell: 100$"), ores(server, steve, 0));
            // Iron buy is 10×0.8, giving 8, and sell is 5×1.5 from oresSell, giving 7.5, so the
            // shop entry takes precedence over the global one for sell.
            assertEquals(List.of("Buy: 8$", "Sell: 7.5$"), ores(server, steve, 1));
            // A player without the permissions sees the base prices.
            assertEquals(List.of("Buy: 100$", "Sell: 50$"), ores(server, joined(server, "Alex"), 0));

            reply(server, "shop addmodifier global Steve 0.5");
            // With the default type both kinds combine: the command's 0.5 scales the permission
            // result, so 80 becomes 40 and 100 becomes 50.
            assertEquals(List.of("Buy: 40$", "Sell: 50$"), ores(server, steve, 0));
            // COMMAND uses only stored modifiers: 100×0.5=50 and 50×0.5=25.
            server.set("config.yml", "priceModifiersType", "COMMAND").writeConfigs();
            server.command(null, "shop reload");
            assertEquals(List.of("Buy: 50$", "Sell: 25$"), ores(server, steve, 0));
            // PERMISSION uses only permission modifiers, which brings prices back to 80 and 100.
            server.set("config.yml", "priceModifiersType", "PERMISSION").writeConfigs();
            server.command(null, "shop reload");
            assertEquals(List.of("Buy: 80$", "Sell: 100$"), ores(server, steve, 0));
        }
    }

    /**
     * Modifiers set for a player are still there after a restart with the given database
     * settings.
     */
    private void modifiersSurviveRestart(Map<String, Object> database) {
        // The server is built outside the try so the database keys can be set before start; try
        // (first) still closes it before the second server opens the same root.
        TestServer first = new TestServer(root, "Vault");
        database.forEach((path, value) -> first.set("config.yml", path, value));
        try (first) {
            first.start();
            joined(first, "Steve");
            reply(first, "shop addmodifier item Steve ores diamond 0.5 buy");
            // Stores a diamond buy of 0.5 and a global sell of 2 for the second server to find.
            reply(first, "shop addmodifier global Steve 2 sell");
        }
        try (TestServer second = new TestServer(root, "Vault").start()) {
            // Diamond buy is 100×0.5=50 from the item entry, and its sell stays 50, because the
            // item entry also decides the side it leaves unset.
            assertEquals(List.of("Buy: 50$", "Sell: 50$"), ores(second, joined(second, "Steve"), 0));
            // Iron has no item entry, so the global sell of 2 gives 5×2=10, and buy stays 10; the
            // player is taken from the server, where he is still loaded.
            assertEquals(List.of("Buy: 10$", "Sell: 10$"), ores(second, second.server.getStandInPlayer("Steve"), 1));
        }
    }

    /**
     * Joins the player with access to the ores shop and waits until the data is loaded.
     */
    private static StandInPlayer joined(TestServer server, String name) {
        StandInPlayer player = server.join(name);
        player.addPermission("shopguiplus.shops.ores");
        // Without this wait, the shop command in ores would get the not-loaded reply instead of a
        // menu.
        await(server, () -> server.shopGui().getPlayerManager().isPlayerLoaded(player));
        return player;
    }

    /**
     * The buy and sell lines of a slot of the ores shop, as the player sees them.
     */
    private static List<String> ores(TestServer server, StandInPlayer player, int slot) {
        server.command(player, "shop ores");
        return TestServer.lore(server.gui(player).getItem(slot)).subList(1, 3);
    }

    /**
     * Runs a console command and waits for its answer, which comes from the database thread when
     * the player's data is not loaded.
     */
    private static String reply(TestServer server, String line) {
        // Draining the console queue first means the wait below can only be ended by this
        // command's answer.
        server.messages(null);
        server.command(null, line);
        // Server tasks keep running until a reply arrives, which covers answers sent after a
        // database load.
        await(server, () -> !server.server.getConsoleSender().getMessages().isEmpty());
        return server.lastMessage(null);
    }

    /**
     * Checks the condition, runs all pending server tasks between checks, and fails with "timed
     * out" once 10 seconds have passed.
     */
    private static void await(TestServer server, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            assertTrue(System.currentTimeMillis() < end, "timed out");
            server.server.runAllTasks();
        }
    }
}
