/*
 * Runs the plugin end to end through a TestServer. Each test builds a server in a temporary folder
 * and may override config values before start. It then joins players, runs commands, and reads
 * back menu lore, chat replies, sounds and log output. Edits made after start only apply once
 * writeConfigs is followed by a shop reload, and the tests rely on this to check that reload
 * re-reads shops.yml, lang.yml and config.yml. Every server is closed by try-with-resources, so no
 * state leaks from one server to the next.
 */
package net.galrevan.shopgui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.text.NumberFormat;
import java.util.List;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.StandInPlayer;

class CoreTest {

    /**
     * JUnit creates a fresh directory for each test, and every server in that test uses it as its
     * root, so files one server writes are still there for a later server in the same test.
     */
    @TempDir
    File root;

    @Test
    void startsReloadsAndStops() {
        // Vault is loaded beside the plugin; no shop file is overridden here, so the six shops
        // counted come from the configuration the plugin starts with.
        try (TestServer server = new TestServer(root, "Vault").start()) {
            assertTrue(server.plugin.isEnabled());
            assertTrue(server.logged("Loaded 6 shops with total of"));
            assertTrue(server.logged("Vault economy support enabled."));

            StandInPlayer steve = server.join("Steve");
            steve.addPermission("shopguiplus.shops.blocks");
            server.command(steve, "shop blocks");
            // Slot 0 of the blocks shop is the stone item whose buyPrice is changed to 70 below;
            // before the change its lore shows 64 with Vault's "$" suffix.
            assertTrue(TestServer.lore(server.gui(steve).getItem(0)).contains("Buy: 64$"));

            // Without shopguiplus.reload the player is refused, while the console is allowed
            // further down.
            server.command(steve, "shop reload");
            assertEquals("Shop > You don't have access to do this.", server.lastMessage(steve));

            // The files on disk are changed, then re-read by the reload; open menus are closed.
            server.set("shops.yml", "shops.blocks.items.stone.buyPrice", 70)
                    .set("lang.yml", "MSG.RELOADED", "Read again!")
                    .set("config.yml", "shopItemLoreFormat.item", List.of("&7Costs %buy%"))
                    .writeConfigs();
            // A null sender runs the command as the console, which needs no permission, and its
            // reply uses the reloaded MSG.RELOADED text.
            server.command(null, "shop reload");
            assertEquals("Shop > Read again!", server.lastMessage(null));
            // A null title means the player has no menu open, because the reload closed the blocks
            // menu opened above.
            assertNull(server.title(steve));

            server.command(steve, "shop blocks");
            // The single-line lore format replaces the default lines entirely, and %buy% becomes
            // the new price of 70 followed by the currency suffix.
            assertEquals(List.of("Costs 70$"), TestServer.lore(server.gui(steve).getItem(0)));

            // Once the permission is granted, the same player may reload and gets the reloaded
            // message.
            steve.addPermission("shopguiplus.reload");
            server.command(steve, "shop reload");
            assertEquals("Shop > Read again!", server.lastMessage(steve));
        }
    }

    @Test
    void transactionsAreLoggedToConsoleOrFile() throws Exception {
        // The log file sits in the plugin's data folder under the shared root, so it is checked
        // across both servers below.
        File shopLog = new File(root, "plugins/ShopGUI/shop.log");
        try (TestServer server = new TestServer(root, "Vault").start()) {
            StandInPlayer steve = server.join("Steve");
            steve.addPermission("shopguiplus.shops.blocks");
            steve.getInventory().setItemInMainHand(new ItemStack(Material.STONE, 64));
            // 16 stone sold for 4$ means 0.25 each, the same stone sell price that
            // formatsNumbersAndPricesAsConfigured shows as "0,25$".
            server.command(steve, "sell hand 16");
            assertTrue(server.logged("Steve sold 16 x Stone for 4$ to blocks shop"));
            // With default settings the transaction goes to the console only, and no log file is
            // created.
            assertFalse(shopLog.exists());
        }

        try (TestServer server = new TestServer(root, "Vault")
                .set("config.yml", "log.toFile", true)
                .set("config.yml", "log.toConsole", false)
                .set("config.yml", "enableBuyGUI", false)
                .start()) {
            StandInPlayer alex = server.join("Alex");
            alex.addPermission("shopguiplus.shops.blocks");
            // The balance of 100 covers the 1$ dirt bought by the click further down.
            server.setBalance(alex, "Vault", 100);
            alex.getInventory().setItemInMainHand(new ItemStack(Material.STONE, 64));
            server.command(alex, "sell hand 32");
            server.command(alex, "shop blocks");
            // With enableBuyGUI false, one click on slot 1 is enough to buy one dirt.
            server.click(alex, 1);
            assertEquals(1, TestServer.count(alex, Material.DIRT));

            List<String> lines = Files.readAllLines(shopLog.toPath());
            assertEquals(2, lines.size());
            // File lines start with a bracketed yyyy/MM/dd HH:mm:ss stamp, and the pattern accepts
            // any digits so the test does not depend on the clock.
            String date = "\\[\\d{4}/\\d{2}/\\d{2} \\d{2}:\\d{2}:\\d{2}\\] ";
            // 32 stone at 0.25 gives 8$; the sale comes before the purchase in the file because
            // the commands ran in that order.
            assertTrue(lines.get(0).matches(date + "Alex sold 32 x Stone for 8\\$ to blocks shop"), lines.get(0));
            assertTrue(lines.get(1).matches(date + "Alex bought 1 x Dirt for 1\\$ from blocks shop"), lines.get(1));
            // log.toConsole false keeps both transactions out of the server log.
            assertFalse(server.logged("Alex sold"));
            assertFalse(server.logged("Alex bought"));
        }
    }

    @Test
    void playsTheSoundSetForEachAction() {
        // Only the shop-open sound is removed; the main menu and sell sounds keep their configured
        // values.
        try (TestServer server = new TestServer(root, "Vault")
                .set("config.yml", "sounds.SHOP_OPEN", null)
                .start()) {
            StandInPlayer steve = server.join("Steve");
            steve.addPermission("shopguiplus.shops.blocks");

            server.command(steve, "shop");
            // Each recorded sound is written as its key, volume and pitch.
            assertEquals(List.of("block.chest.open 1.0 1.0"), steve.getSounds());
            // Clearing the list makes the next check see only what the shop command played.
            steve.clearSounds();

            server.command(steve, "shop blocks");
            assertEquals("Blocks (page 1)", server.title(steve));
            // The shop did open but played nothing, because its sound key was set to null.
            assertEquals(List.of(), steve.getSounds());

            steve.getInventory().setItemInMainHand(new ItemStack(Material.STONE, 64));
            server.command(steve, "sell hand");
            // Without an amount, sell hand sells the whole stack, and the sell sound plays at
            // pitch 0.8.
            assertEquals(List.of("entity.experience_orb.pickup 1.0 0.8"), steve.getSounds());
        }
    }

    @Test
    void formatsNumbersAndPricesAsConfigured() {
        // The number format keys are set before start, so they apply from the first menu onward.
        try (TestServer server = new TestServer(root, "Vault")
                .set("config.yml", "numberFormat.enableShortScale", true)
                .set("config.yml", "numberFormat.decimalSeparator", ",")
                .set("config.yml", "numberFormat.groupingSeparator", " ")
                .set("shops.yml", "shops.ores.items.diamond.buyPrice", 2500000)
                .set("shops.yml", "shops.ores.items.iron.buyPrice", 12345.5)
                .start()) {
            StandInPlayer steve = server.join("Steve");
            steve.addPermission("shopguiplus.shops.ores");
            steve.addPermission("shopguiplus.shops.blocks");

            server.command(steve, "shop ores");
            // 2,500,000 is shortened to 2.5 Million, and the test expects the 2.5 in the JVM
            // default locale format rather than with the configured comma.
            assertTrue(TestServer.lore(server.gui(steve).getItem(0)).contains("Buy: " + NumberFormat.getInstance().format(2.5) + " Million$"));
            // 12345.5 shows both configured separators: a space between thousands and a comma
            // before the decimals.
            assertTrue(TestServer.lore(server.gui(steve).getItem(1)).contains("Buy: 12 345,5$"));
            server.command(steve, "shop blocks");
            // Stone's sell price of 0.25 is shown with the configured comma.
            assertTrue(TestServer.lore(server.gui(steve).getItem(1)).contains("Sell: 0,25$"));

            // A global modifier of 0.5 scales both buy and sell; the reply shows it as a
            // percentage, 50%.
            server.command(null, "shop addmodifier global Steve 0.5");
            assertEquals("Shop > You set Steve's buy & sell price modifier to 50%.", server.lastMessage(null));

            // roundPrices UP and plain modifier display only take effect after the reload below.
            server.set("config.yml", "roundPrices", "UP")
                    .set("config.yml", "displayPriceModifiersInPercents", false)
                    .writeConfigs();
            server.command(null, "shop reload");
            server.command(steve, "shop blocks");
            // 0.25 with the player's modifier of 0.5 is 0.125, rounded up to 1.
            assertTrue(TestServer.lore(server.gui(steve).getItem(1)).contains("Sell: 1$"));
            // With percent display off, the value 2 is echoed as written rather than as 200%.
            server.command(null, "shop addmodifier global Steve 2");
            assertEquals("Shop > You set Steve's buy & sell price modifier to 2.", server.lastMessage(null));
        }
    }
}
