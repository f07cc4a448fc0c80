/*
 * Drives the /shop and /sell commands through a TestServer started with Vault, and checks results
 * only from outside: the last message a sender got, the title of the inventory a player has open,
 * item counts and the Vault balance. Config values are set before start, or changed mid-test
 * through reload. A null sender is the console, and messages carry the "Shop > " prefix. Each test
 * opens its server in try-with-resources under a fresh temporary root.
 */
package net.galrevan.shopgui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.List;
import java.util.Map;

import org.bukkit.GameMode;
import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.StandInPlayer;

class CommandTest {

    /**
     * JUnit puts a new temporary directory here for each test method, and it becomes the server
     * root, so configs written by one test do not reach another.
     */
    @TempDir
    File root;

    /**
     * A player in the default world with access to the blocks and ores shops.
     */
    private static StandInPlayer trader(TestServer server, String name) {
        StandInPlayer player = server.join(name);
        player.addPermission("shopguiplus.shops.blocks");
        player.addPermission("shopguiplus.shops.ores");
        return player;
    }

    /**
     * Changes one config.yml value on a running server: the configs are written, then the console
     * runs shop reload so the new value is read without a restart.
     */
    private static void reload(TestServer server, String path, Object value) {
        server.set("config.yml", path, value).writeConfigs();
        server.command(null, "shop reload");
    }

    /**
     * Goes through each refusal of plain /shop in turn (console sender, spectator mode, a world
     * listed in disableShopsInWorlds) with the permission that lifts the last two, then
     * disableMainMenu.
     */
    @Test
    void shopOpensTheMainMenuUnlessRefused() {
        try (TestServer server = new TestServer(root, "Vault")
                .set("config.yml", "disableShopsInWorlds", List.of("world_the_end"))
                .start()) {
            StandInPlayer steve = server.join("Steve");
            server.command(steve, "shop");
            assertEquals("Shop menu", server.title(steve));

            server.command(null, "shop");
            assertEquals("Shop > This command can be used only in the game.", server.lastMessage(null));

            // Adding shopguiplus.bypassgamemode alone is enough for the same command to open the
            // menu.
            StandInPlayer ghost = server.join("Ghost", "world", GameMode.SPECTATOR);
            server.command(ghost, "shop");
            assertEquals("Shop > You can't access the shop when in gamemode spectator.", server.lastMessage(ghost));
            ghost.addPermission("shopguiplus.bypassgamemode");
            server.command(ghost, "shop");
            assertEquals("Shop menu", server.title(ghost));

            // world_the_end is the one world disabled in this server's config, so Ender is refused
            // there until shopguiplus.bypassworld is added.
            StandInPlayer ender = server.join("Ender", "world_the_end", GameMode.SURVIVAL);
            server.command(ender, "shop");
            assertEquals("Shop > You can't access the shop in this world.", server.lastMessage(ender));
            ender.addPermission("shopguiplus.bypassworld");
            server.command(ender, "shop");
            assertEquals("Shop menu", server.title(ender));

            // Steve opened the menu at the start; with disableMainMenu on he is sent to /shop <id>
            // instead.
            reload(server, "disableMainMenu", true);
            server.command(steve, "shop");
            assertEquals("Shop > You can't use this command. Please use /shop <id> instead.", server.lastMessage(steve));
        }
    }

    /**
     * The blocks shop opens on page 1, and three refusals differ: an unknown id, a shop the player
     * has no permission for, and the secret shop, which refuses even with its permission.
     */
    @Test
    void shopWithAShopIdOpensThatShopUnlessRefused() {
        try (TestServer server = new TestServer(root, "Vault")
                .set("config.yml", "disableShopsInWorlds", List.of("world_the_end"))
                .start()) {
            StandInPlayer steve = trader(server, "Steve");
            server.command(steve, "shop blocks");
            assertEquals("Blocks (page 1)", server.title(steve));

            server.command(steve, "shop nope");
            assertEquals("Shop > Shop with ID nope not found.", server.lastMessage(steve));
            server.command(steve, "shop extras");
            assertEquals("Shop > You don't have access to Extras shop.", server.lastMessage(steve));
            // With the permission held the message changes from "don't have access" to "can't
            // access"; this is the denyDirectAccess refusal that the console gets past in the next
            // test.
            steve.addPermission("shopguiplus.shops.secret");
            server.command(steve, "shop secret");
            assertEquals("Shop > You can't access the Secret shop.", server.lastMessage(steve));

            server.command(null, "shop blocks");
            assertEquals("Shop > This command can be used only in the game.", server.lastMessage(null));

            // Ghost holds the blocks permission yet is still refused in spectator mode, so a shop
            // permission does not skip the game mode check.
            StandInPlayer ghost = trader(server, "Ghost");
            ghost.setGameMode(GameMode.SPECTATOR);
            server.command(ghost, "shop blocks");
            assertEquals("Shop > You can't access the shop when in gamemode spectator.", server.lastMessage(ghost));
            StandInPlayer ender = server.join("Ender", "world_the_end", GameMode.SURVIVAL);
            ender.addPermission("shopguiplus.shops.blocks");
            server.command(ender, "shop blocks");
            assertEquals("Shop > You can't access the shop in this world.", server.lastMessage(ender));
            assertNull(server.title(ender));
        }
    }

    /**
     * With a player name as argument, /shop acts on that player; the sender needs
     * shopguiplus.others, a missing shop permission is reported to the target, and game mode or
     * world refusals to the sender.
     */
    @Test
    void shopForAnotherPlayerNeedsTheOthersPermission() {
        try (TestServer server = new TestServer(root, "Vault")
                .set("config.yml", "disableShopsInWorlds", List.of("world_the_end"))
                .start()) {
            StandInPlayer steve = server.join("Steve");
            StandInPlayer alex = server.join("Alex");
            server.command(steve, "shop Alex");
            assertEquals("Shop > You don't have access to do this.", server.lastMessage(steve));
            assertNull(server.title(alex));

            steve.addPermission("shopguiplus.others");
            server.command(steve, "shop Alex");
            assertEquals("Shop menu", server.title(alex));
            assertNull(server.title(steve));

            // The console sends a player to a shop, past denyDirectAccess, once the player may use it.
            server.command(null, "shop Alex secret");
            // Alex lacks the secret shop's permission, so the refusal reaches Alex rather than the
            // console; once it is added the shop opens.
            assertEquals("Shop > You don't have access to Secret shop.", server.lastMessage(alex));
            alex.addPermission("shopguiplus.shops.secret");
            server.command(null, "shop Alex secret");
            assertEquals("Secret", server.title(alex));

            server.join("Ghost", "world", GameMode.SPECTATOR);
            server.command(steve, "shop Ghost blocks");
            assertEquals("Shop > Ghost can't access the shop when in gamemode spectator.", server.lastMessage(steve));
            server.join("Ender", "world_the_end", GameMode.SURVIVAL);
            server.command(null, "shop Ender");
            assertEquals("Shop > Ender can't access the shop in that world.", server.lastMessage(null));
            // disableSudoWorldPermissionCheck drops the world check when a shop is opened for
            // another player, so the same console command now opens Ender's menu; Ender is looked
            // up again by name because the join result was not kept.
            reload(server, "disableSudoWorldPermissionCheck", true);
            server.command(null, "shop Ender");
            assertEquals("Shop menu", server.title(server.server.getStandInPlayer("Ender")));
        }
    }

    /**
     * An empty hand and an item no shop buys are refused first, then the quantity is checked, and
     * the held stack shrinks by what was sold.
     */
    @Test
    void sellHandSellsTheHeldStackOrAQuantity() {
        try (TestServer server = new TestServer(root, "Vault").start()) {
            StandInPlayer steve = trader(server, "Steve");
            server.command(steve, "sell hand");
            assertEquals("Shop > You have to hold an item in your hand in order to sell it.", server.lastMessage(steve));

            steve.getInventory().setItemInMainHand(new ItemStack(Material.GLASS, 5));
            server.command(steve, "sell hand");
            assertEquals("Shop > You can't sell this item.", server.lastMessage(steve));

            steve.getInventory().setItemInMainHand(new ItemStack(Material.STONE, 64));
            // A non-number, zero and 65, one more than the 64 held, all get the same message.
            for (String quantity : List.of("abc", "0", "65")) {
                server.command(steve, "sell hand " + quantity);
                assertEquals("Shop > Invalid quantity specified. Must be between 1 and 64.", server.lastMessage(steve));
            }
            server.command(steve, "sell hand 16");
            // 16 stone for 4$ is 0.25$ each, which the later sales repeat: 48 for 12$ here and 128
            // for 32$ in the next test.
            assertEquals("Shop > You sold 16 x Stone for 4$.", server.lastMessage(steve));
            assertEquals(48, steve.getInventory().getItemInMainHand().getAmount());
            // The abbreviation h works; with no quantity the remaining 48 are sold, leaving AIR in
            // the hand, and the balance is 4$ + 12$.
            server.command(steve, "sell h");
            assertEquals("Shop > You sold 48 x Stone for 12$.", server.lastMessage(steve));
            assertEquals(Material.AIR, steve.getInventory().getItemInMainHand().getType());
            assertEquals(16, server.balance(steve, "Vault"), 1e-9);

            // With sellHand.allowAllQuantities off, 10 of a 64 stack is refused and all 64 stay;
            // only the start of the message is checked.
            reload(server, "sellHand.allowAllQuantities", false);
            steve.getInventory().setItemInMainHand(new ItemStack(Material.STONE, 64));
            server.command(steve, "sell hand 10");
            assertTrue(server.lastMessage(steve).startsWith("Shop > You can't sell that quantity."));
            assertEquals(64, steve.getInventory().getItemInMainHand().getAmount());

            server.command(null, "sell hand");
            assertEquals("Shop > This command can be used only in the game.", server.lastMessage(null));
        }
    }

    /**
     * The 64 stone in hand and the 64 in slot 20 are sold together at 0.25$ each, while the 8 dirt
     * are left alone.
     */
    @Test
    void sellHandAllSellsEveryStackLikeTheHeldOne() {
        try (TestServer server = new TestServer(root, "Vault").start()) {
            StandInPlayer steve = trader(server, "Steve");
            steve.getInventory().setItemInMainHand(new ItemStack(Material.STONE, 64));
            steve.getInventory().setItem(20, new ItemStack(Material.STONE, 64));
            steve.getInventory().setItem(21, new ItemStack(Material.DIRT, 8));
            server.command(steve, "sell handall");
            assertEquals("Shop > You sold 128 x Stone for a total of 32$.", server.lastMessage(steve));
            assertEquals(0, TestServer.count(steve, Material.STONE));
            assertEquals(8, TestServer.count(steve, Material.DIRT));
            assertEquals(32, server.balance(steve, "Vault"), 1e-9);

            // With sellHand.sellsAllItems, /sell hand is handed over to /sell handall.
            reload(server, "sellHand.sellsAllItems", true);
            // With 8 dirt in hand and 8 more in slot 21, the quantity 4 is ignored and all 16 are
            // sold, 0.25$ each.
            steve.getInventory().setItemInMainHand(new ItemStack(Material.DIRT, 8));
            server.command(steve, "sell hand 4");
            assertEquals("Shop > You sold 16 x Dirt for a total of 4$.", server.lastMessage(steve));

            server.command(steve, "sell ha");
            assertEquals("Shop > You have to hold an item in your hand in order to sell it.", server.lastMessage(steve));
            steve.getInventory().setItemInMainHand(new ItemStack(Material.BEDROCK));
            server.command(steve, "sell handall");
            assertEquals("Shop > You can't sell this item.", server.lastMessage(steve));
        }
    }

    @Test
    void sellAllSellsEverythingSellable() {
        try (TestServer server = new TestServer(root, "Vault").start()) {
            StandInPlayer steve = trader(server, "Steve");
            steve.getInventory().setItem(0, new ItemStack(Material.STONE, 64));
            steve.getInventory().setItem(1, new ItemStack(Material.DIAMOND, 2));
            steve.getInventory().setItem(2, new ItemStack(Material.EMERALD, 5));
            // In the player inventory, slot 39 is an armour slot and 40 the off hand; the default
            // settings sell the off hand but not armour.
            steve.getInventory().setItem(39, new ItemStack(Material.STONE, 64));
            steve.getInventory().setItem(40, new ItemStack(Material.DIAMOND, 1));

            // Only the ores shop counts: the 2 diamonds in slot 1 and the 1 in the off hand make 3
            // items at 50$ each.
            server.command(steve, "sell all ores");
            assertEquals("Shop > You sold 3 items for a total of 150$.", server.lastMessage(steve));
            assertEquals(0, TestServer.count(steve, Material.DIAMOND));

            // Armour slots are left (sellAll.excludeArmorSlots) and free items are kept.
            server.command(steve, "sell all");
            assertEquals("Shop > You sold 64 items for a total of 16$.", server.lastMessage(steve));
            assertEquals(64, steve.getInventory().getItem(39).getAmount());
            assertEquals(5, TestServer.count(steve, Material.EMERALD));
            // a is accepted for all, and the second all means every shop; nothing sellable is
            // left.
            server.command(steve, "sell a all");
            assertEquals("Shop > You don't have any items you can sell.", server.lastMessage(steve));

            server.command(steve, "sell all nope");
            assertEquals("Shop > Invalid shop specified.", server.lastMessage(steve));
            server.command(null, "sell all");
            assertEquals("Shop > Player name not specified. Usage: /sell all [shop] [player]", server.lastMessage(null));
        }
    }

    /**
     * The three exclude settings are flipped: armour slot 38 now sells, the off-hand stone is
     * kept, and the emeralds, worth 0$, sell too, giving 6 items for the one diamond's 50$.
     */
    @Test
    void sellAllFollowsTheExcludeSettingsAndSellsForOthers() {
        try (TestServer server = new TestServer(root, "Vault")
                .set("config.yml", "sellAll.excludeArmorSlots", false)
                .set("config.yml", "sellAll.excludeOffHand", true)
                .set("config.yml", "sellAll.excludeFreeItems", false)
                .start()) {
            StandInPlayer alex = trader(server, "Alex");
            alex.getInventory().setItem(38, new ItemStack(Material.DIAMOND, 1));
            alex.getInventory().setItem(40, new ItemStack(Material.STONE, 64));
            alex.getInventory().setItem(5, new ItemStack(Material.EMERALD, 5));

            StandInPlayer steve = server.join("Steve");
            server.command(steve, "sell all all Alex");
            assertEquals("Shop > You don't have access to do this.", server.lastMessage(steve));
            steve.addPermission("shopguiplus.sell.all.others");
            server.command(steve, "sell all all Nobody");
            assertEquals("Shop > Invalid player name specified.", server.lastMessage(steve));

            // Selling for another player sends one message to the sender, naming that player, and
            // one to the player.
            server.command(null, "sell all all Alex");
            assertEquals("Shop > Alex sold 6 items for a total of 50$.", server.lastMessage(null));
            assertEquals("Shop > You sold 6 items for a total of 50$.", server.lastMessage(alex));
            assertEquals(64, alex.getInventory().getItem(40).getAmount());
            assertEquals(0, TestServer.count(alex, Material.EMERALD));

            // Alex now holds only the excluded off-hand stone, so both are told nothing can be
            // sold, each in their own wording.
            server.command(steve, "sell all blocks Alex");
            assertEquals("Shop > Alex doesn't have any items they can sell.", server.lastMessage(steve));
            assertEquals("Shop > You don't have any items you can sell.", server.lastMessage(alex));
        }
    }

    @Test
    void shopWorthShowsTheBestOffers() {
        // Adds a cobblestone item with only a buy price to the ores shop in slot 5, so cobblestone
        // is offered by two shops.
        try (TestServer server = new TestServer(root, "Vault").set("shops.yml", "shops.ores.items.cobble",
                Map.of("type", "ITEM", "item", Map.of("material", "COBBLESTONE"), "buyPrice", 3, "slot", 5)).start()) {
            StandInPlayer steve = trader(server, "Steve");
            server.command(steve, "shop worth");
            assertEquals("Shop > You have to hold an item in your hand in order to check its worth.", server.lastMessage(steve));

            steve.getInventory().setItemInMainHand(new ItemStack(Material.STONE, 3));
            server.command(steve, "shop worth");
            // 3 stone are held, but the 16$ sell quote matches what 64 stone sold for in the sell
            // tests, so the quote does not follow the held amount.
            assertEquals("Shop > This item is purchasable for 64$ from shop blocks and sellable for 16$ from shop blocks.", server.lastMessage(steve));
            steve.getInventory().setItemInMainHand(new ItemStack(Material.GLASS));
            // Glass can be bought but not sold, so the second half reads "not sellable"; w is
            // accepted for worth.
            server.command(steve, "shop w");
            assertEquals("Shop > This item is purchasable for 2$ from shop blocks and not sellable.", server.lastMessage(steve));
            // The blocks shop only buys cobblestone, which does not hide the ores shop's offer.
            steve.getInventory().setItemInMainHand(new ItemStack(Material.COBBLESTONE));
            server.command(steve, "shop worth");
            assertEquals("Shop > This item is purchasable for 3$ from shop ores and sellable for 0.5$ from shop blocks.", server.lastMessage(steve));
            steve.getInventory().setItemInMainHand(new ItemStack(Material.BEDROCK));
            server.command(steve, "shop worth");
            assertEquals("Shop > This item is not listed within the shop.", server.lastMessage(steve));

            server.command(null, "shop worth");
            assertEquals("Shop > This command can be used only in the game.", server.lastMessage(null));
        }
    }

    @Test
    void sellWithoutASubcommandShowsTheUsage() {
        // Neither a missing subcommand nor an unknown one such as everything runs anything; both
        // show the usage.
        try (TestServer server = new TestServer(root, "Vault").start()) {
            StandInPlayer steve = server.join("Steve");
            for (String line : List.of("sell", "sell everything")) {
                server.command(steve, line);
                assertEquals("Shop > Invalid command usage. Correct usage: /sell <hand|all>", server.lastMessage(steve));
            }
        }
    }
}
