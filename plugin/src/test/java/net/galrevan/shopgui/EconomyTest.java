/*
 * Checks how charges and payouts go to each economy. The parameterized test repeats one purchase
 * of a dirt and one sale of 64 stone for every economy type. The other tests cover per-shop
 * economy keys with fallback to the default, disabling the plugin when its configured economy
 * plugin is absent, and sell all and handall totals split by currency. Gems is a map-backed
 * provider that the CUSTOM case hands to the plugin between loading and enabling it. Results are
 * read from each economy's own balance, so a payment into the wrong currency shows up as an
 * unchanged balance.
 */
package net.galrevan.shopgui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.galrevan.shopgui.provider.economy.EconomyProvider;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.java.JavaPlugin;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

import standin.OutsidePlugins;
import standin.StandInPlayer;

class EconomyTest {

    @TempDir
    File root;

    /**
     * Another plug-in's economy, in gems written with a "€" prefix.
     */
    static class Gems extends EconomyProvider {
        /**
         * Balances are keyed by player UUID, and a player without an entry reads as 0.
         */
        final Map<UUID, Double> balances = new HashMap<>();

        Gems() {
            // The plugin writes this prefix before amounts in this currency, as in the expected
            // "€100" lore.
            currencyPrefix = "€";
        }

        @Override
        public double getBalance(Player player) {
            return balances.getOrDefault(player.getUniqueId(), 0d);
        }

        @Override
        public void deposit(Player player, double amount) {
            // merge creates the entry or adds to it; withdraw passes a negative amount through the
            // same sum.
            balances.merge(player.getUniqueId(), amount, Double::sum);
        }

        @Override
        public void withdraw(Player player, double amount) {
            balances.merge(player.getUniqueId(), -amount, Double::sum);
        }
    }

    /**
     * Each row gives the economy type, the outside plug-in to load, and the prefix and suffix
     * expected around amounts; an empty unquoted cell becomes null, so EXP and CUSTOM load no
     * plug-in, while '' gives an empty string.
     */
    @ParameterizedTest
    @CsvSource({"VAULT, Vault, '', $", "EXP, , '', ''", "PLAYER_POINTS, PlayerPoints, '', ''",
            "TOKEN_MANAGER, TokenManager, '', ''", "MYSQL_TOKENS, MySQL-Tokens, '', ''",
            "EXCELLENT_ECONOMY, ExcellentEconomy, '', ' coins'", "CUSTOM, , €, ''"})
    void eachEconomyTypeChargesAndPaysInItsCurrency(String type, String plugin, String prefix, String suffix) {
        Gems gems = new Gems();
        // A null plug-in column builds a server without any outside plug-in.
        try (TestServer server = (plugin == null ? new TestServer(root) : new TestServer(root, plugin))
                .set("config.yml", "economyType", type)
                .set("config.yml", "enableBuyGUI", false)) {
            // For CUSTOM the plugin is loaded but enabled only after the Gems provider is set, so
            // the provider is already in place when the plugin enables.
            if (type.equals("CUSTOM")) {
                server.writeConfigs();
                // The plugin's classes are taken from the shopgui.plugin system property, or from
                // target/classes when it is unset.
                server.plugin = server.server.loadPlugin(new File(System.getProperty("shopgui.plugin", "target/classes")));
                server.shopGui().setEconomyProvider(gems);
                server.server.enablePlugin(server.plugin);
                // Tasks scheduled during enable are run before any player joins.
                server.server.runAllTasks();
            } else {
                server.start();
            }
            StandInPlayer steve = server.join("Steve");
            steve.addPermission("shopguiplus.shops.blocks");
            // Each economy receives 100 in its own currency.
            switch (type) {
                case "EXP" -> steve.setTotalExperience(100);
                case "CUSTOM" -> gems.deposit(steve, 100);
                default -> server.setBalance(steve, plugin, 100);
            }

            server.command(steve, "shop");
            // Slot 22 of the main menu shows the balance with the type's prefix and suffix.
            assertEquals(List.of("You have " + prefix + "100" + suffix), TestServer.lore(server.gui(steve).getItem(22)));

            server.command(steve, "shop blocks");
            server.click(steve, 1);
            assertEquals("Shop > You bought 1 x Dirt for " + prefix + "1" + suffix + ".", server.lastMessage(steve));
            assertEquals(1, TestServer.count(steve, Material.DIRT));

            steve.getInventory().setItemInMainHand(new ItemStack(Material.STONE, 64));
            server.command(steve, "sell hand");
            assertEquals("Shop > You sold 64 x Stone for " + prefix + "16" + suffix + ".", server.lastMessage(steve));
            double balance = switch (type) {
                case "EXP" -> steve.getTotalExperience();
                case "CUSTOM" -> gems.getBalance(steve);
                default -> server.balance(steve, plugin);
            };
            // 100 minus 1 for the dirt plus 16 for 64 stone at 0.25 gives 115; the tolerance
            // allows for double rounding.
            assertEquals(115, balance, 1e-9);
        }
    }

    @Test
    void shopEconomyKeyChoosesThatShopsCurrencyAndUnknownOnesFallBack() {
        // Vault and PlayerPoints are loaded but TokenManager is not; GOLD is not an economy name,
        // and the special balance item in slot 17 shows the ores shop's currency.
        try (TestServer server = new TestServer(root, "Vault", "PlayerPoints")
                .set("config.yml", "enableBuyGUI", false)
                .set("shops.yml", "shops.ores.economy", "PLAYER_POINTS")
                .set("shops.yml", "shops.ores.items.balance", Map.of("type", "SPECIAL", "special", "balance", "slot", 17))
                .set("shops.yml", "shops.blocks.economy", "GOLD")
                .set("shops.yml", "shops.items.economy", "TOKEN_MANAGER")
                .start()) {
            assertTrue(server.logged("Invalid economy provider specified for shop 'blocks'. Valid values are "));
            StandInPlayer steve = server.join("Steve");
            List.of("ores", "blocks", "items").forEach(shop -> steve.addPermission("shopguiplus.shops." + shop));
            server.setBalance(steve, "Vault", 100);
            server.setBalance(steve, "PlayerPoints", 200);

            server.command(steve, "shop ores");
            // Ores pays in PlayerPoints, so the balance item shows the 200 points without a "$"
            // suffix.
            assertEquals(List.of("You have 200"), TestServer.lore(server.gui(steve).getItem(17)));
            server.click(steve, 1);
            // The iron costs 10 points, leaving 190, and the diamond sold in ores adds 50 points
            // to reach 240, while Vault stays at 100.
            assertEquals("Shop > You bought 1 x Iron Ingot for 10.", server.lastMessage(steve));
            steve.getInventory().setItemInMainHand(new ItemStack(Material.DIAMOND));
            server.command(steve, "sell hand");
            assertEquals(240, server.balance(steve, "PlayerPoints"), 1e-9);
            assertEquals(100, server.balance(steve, "Vault"), 1e-9);

            // The unknown name and the economy whose plug-in is missing both pay in the default.
            steve.getInventory().setItemInMainHand(new ItemStack(Material.STONE, 64));
            server.command(steve, "sell hand");
            steve.getInventory().setItemInMainHand(new ItemStack(Material.ZOMBIE_SPAWN_EGG));
            server.command(steve, "sell hand");
            // The spawn egg from the items shop, whose TokenManager is absent, pays 20 in Vault
            // currency: 100 plus 16 for the stone from the blocks shop plus 20 gives 136.
            assertEquals("Shop > You sold 1 x Zombie Spawn Egg for 20$.", server.lastMessage(steve));
            assertTrue(server.logged("TokenManager economy or economy plugin not found, shops using it use the default economy."));
            assertEquals(136, server.balance(steve, "Vault"), 1e-9);
            assertEquals(240, server.balance(steve, "PlayerPoints"), 1e-9);
        }
    }

    @Test
    void missingEconomyPluginDisablesThePlugin() {
        try (TestServer server = new TestServer(root, "Vault").set("config.yml", "economyType", "PLAYER_POINTS").start()) {
            // With economyType set to a plug-in that is not loaded, the plugin disables itself at
            // start.
            assertTrue(server.logged("Player Points economy or economy plugin not found, disabling the plugin."));
            assertFalse(server.plugin.isEnabled());
        }
    }

    @Test
    void sellAllAndHandAllTotalEachEconomyApart() {
        // ExcellentEconomy is present but offers its service only after the ores shop, shown
        // once, took it up.
        TestServer server = new TestServer(root, "Vault");
        // ExcellentEconomy is registered but left disabled when the server starts.
        JavaPlugin excellentEconomy = server.server.addPlugin("ExcellentEconomy", OutsidePlugins.create("ExcellentEconomy"));
        try (server) {
            server.set("shops.yml", "shops.ores.economy", "EXCELLENT_ECONOMY").start();
            StandInPlayer steve = server.join("Steve");
            steve.addPermission("shopguiplus.shops.blocks");
            steve.addPermission("shopguiplus.shops.ores");
            server.command(steve, "shop ores");
            steve.closeInventory();
            // Enabling it after the ores menu was shown makes its coins available for the sale
            // below.
            server.server.enablePlugin(excellentEconomy);
            steve.getInventory().addItem(new ItemStack(Material.STONE, 64), new ItemStack(Material.DIAMOND, 2));
            server.command(steve, "sell all");
            String message = server.lastMessage(steve);
            // The two currency totals may come in either order, so both orders are accepted.
            assertTrue(List.of("Shop > You sold 66 items for a total of 16$ and 100 coins.",
                    "Shop > You sold 66 items for a total of 100 coins and 16$.").contains(message), message);
            // 64 stone pay 16 in Vault, and two diamonds from the ores shop pay 100 coins, 50
            // each.
            assertEquals(16, server.balance(steve, "Vault"), 1e-9);
            assertEquals(100, server.balance(steve, "ExcellentEconomy"), 1e-9);

            steve.getInventory().setItemInMainHand(new ItemStack(Material.DIAMOND, 2));
            steve.getInventory().setItem(20, new ItemStack(Material.DIAMOND));
            // handall sells every stack matching the held item, here two in hand and one in slot
            // 20: 3×50 gives 150 coins, raising 100 to 250.
            server.command(steve, "sell handall");
            assertEquals("Shop > You sold 3 x Diamond for a total of 150 coins.", server.lastMessage(steve));
            assertEquals(250, server.balance(steve, "ExcellentEconomy"), 1e-9);
        }
    }
}
