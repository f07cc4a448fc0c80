/*
 * Tests the shop plugin end to end on a TestServer rooted in a temporary directory, with
 * config.yml and shops.yml keys overridden through set(...) before start(). Each test joins
 * players and gives them permissions and balances under the "Vault" economy name. It then drives
 * the plugin with commands and inventory clicks and checks GUI titles, item lore, chat messages,
 * inventory counts and balances. The openShop, recordGiveCommands and slot helpers share that
 * setup. Every test holds its server in try-with-resources, so the server is closed when the test
 * ends, even when an assertion fails.
 */
package net.galrevan.shopgui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.bukkit.GameMode;
import org.bukkit.Material;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.galrevan.shopgui.event.ShopPreTransactionEvent;
import standin.StandInPlayer;

class ShopTest {

    /**
     * JUnit injects a new temporary directory for each test method, and each test passes it as the
     * root of its own TestServer.
     */
    @TempDir
    File root;

    /**
     * Joins Steve with access to the shop and the balance given, and opens that shop.
     */
    private StandInPlayer openShop(TestServer server, String shop, double balance) {
        // The shop permission is granted before the command runs, because opening a shop checks
        // "shopguiplus.shops.<shop>". The player is returned even when the plugin refuses, as the
        // world-list test relies on, so callers must check the title or last message rather than
        // assume the shop is open.
        StandInPlayer steve = server.join("Steve");
        steve.addPermission("shopguiplus.shops." + shop);
        // Tests that only sell pass 0 here, so every later balance comes from sale income alone.
        server.setBalance(steve, "Vault", balance);
        server.command(steve, "shop " + shop);
        return steve;
    }

    /**
     * Records each run of a "give" command as "sender: give args".
     */
    private static List<String> recordGiveCommands(TestServer server) {
        // The list is returned live, so it fills as commands run after registration; tests must
        // call this before the clicks they want to record.
        List<String> ran = new ArrayList<>();
        // The command is registered on the server's own command map, so any "give ..." dispatched
        // by the plugin lands here instead of a real give command. The sender name keeps console
        // runs apart from player runs.
        server.server.getCommandMap().register("test", new Command("give") {
            @Override
            public boolean execute(CommandSender sender, String label, String[] args) {
                // ArrayList.add always returns true, so every recorded command also reports
                // success to the dispatcher.
                return ran.add(sender.getName() + ": give " + String.join(" ", args));
            }
        });
        return ran;
    }

    private static Material slot(TestServer server, StandInPlayer player, int slot) {
        ItemStack item = server.gui(player).getItem(slot);
        // An empty slot yields null, which is mapped to AIR so tests can compare materials without
        // a null check.
        return item == null ? Material.AIR : item.getType();
    }

    @Test
    void mainMenuShowsItsItemsAndOpensAShopWithItsPermission() {
        // The "broken" menu entry has a type and a slot but no item, so loading it should fail
        // with a log line while the rest of the menu still loads.
        try (TestServer server = new TestServer(root, "Vault")
                .set("config.yml", "shopMenuItems.broken", Map.of("type", "SPECIAL", "slot", 4)).start()) {
            assertTrue(server.logged("> broken, item not loaded."));
            StandInPlayer steve = server.join("Steve");
            server.setBalance(steve, "Vault", 1000);
            server.command(steve, "shop");
            assertEquals("Shop menu", server.title(steve));
            assertEquals(27, server.gui(steve).getSize());
            assertEquals(Material.GRAY_STAINED_GLASS_PANE, slot(server, steve, 0));
            assertEquals("Blocks", TestServer.name(server.gui(steve).getItem(10)));
            // The balance of 1000 is shown with a thousands separator, which confirms the lore is
            // formatted rather than printed raw.
            assertEquals(List.of("You have 1,000$"), TestServer.lore(server.gui(steve).getItem(22)));

            // Without the shop permission the click only sends a message, and the main menu stays
            // open, as the next assertion checks.
            server.click(steve, 10);
            assertEquals("Shop > You don't have access to Blocks (page 1) shop.", server.lastMessage(steve));
            assertEquals("Shop menu", server.title(steve));

            // The permission is added while the menu is already open, and the same click then
            // succeeds, so access is checked on each click.
            steve.addPermission("shopguiplus.shops.blocks");
            server.click(steve, 10);
            assertEquals("Blocks (page 1)", server.title(steve));
        }
    }

    @Test
    void shopPageShowsPricesFillAndButtonsAndPagesBackAndForth() {
        // With hideBuyPriceForUnbuyable off, an item that has no buy price still shows a "Buy: -"
        // line instead of losing that line.
        try (TestServer server = new TestServer(root, "Vault").set("config.yml", "hideBuyPriceForUnbuyable", false).start()) {
            StandInPlayer steve = openShop(server, "blocks", 0);
            assertEquals("Blocks (page 1)", server.title(steve));
            // Slot 0 both buys and sells, slot 2 only buys, and slot 3 only sells, so the lore
            // lines appear only for the prices an item has.
            assertEquals(List.of("", "Buy: 64$", "Sell: 16$"), TestServer.lore(server.gui(steve).getItem(0)));
            assertEquals(List.of("", "Buy: 2$"), TestServer.lore(server.gui(steve).getItem(2)));
            assertEquals(List.of("", "Buy: -", "Sell: 0.5$"), TestServer.lore(server.gui(steve).getItem(3)));
            assertEquals(Material.GRAY_STAINED_GLASS_PANE, slot(server, steve, 4));
            // On page 1 there is no previous page, so slot 48 holds filler instead of a "Previous
            // page" button. On page 2, slot 50 loses "Next page" the same way.
            assertEquals(Material.GRAY_STAINED_GLASS_PANE, slot(server, steve, 48));
            assertEquals("Back", TestServer.name(server.gui(steve).getItem(49)));
            assertEquals("Next page", TestServer.name(server.gui(steve).getItem(50)));

            server.click(steve, 50);
            assertEquals("Blocks (page 2)", server.title(steve));
            assertEquals(Material.OAK_LOG, slot(server, steve, 0));
            assertEquals("Previous page", TestServer.name(server.gui(steve).getItem(48)));
            assertEquals(Material.GRAY_STAINED_GLASS_PANE, slot(server, steve, 50));

            server.click(steve, 48);
            assertEquals("Blocks (page 1)", server.title(steve));
            // From page 1, the Back button leaves the shop and returns to the main menu rather
            // than to an earlier page.
            server.click(steve, 49);
            assertEquals("Shop menu", server.title(steve));
        }
    }

    @Test
    void buyByClickTakesMoneyAndGivesItemsOrRefuses() {
        // With the buy GUI off, a left click buys the item's configured quantity at once, with no
        // amount screen in between.
        try (TestServer server = new TestServer(root, "Vault").set("config.yml", "enableBuyGUI", false).start()) {
            StandInPlayer steve = openShop(server, "blocks", 100);
            server.click(steve, 1);
            assertEquals("Shop > You bought 1 x Dirt for 1$.", server.lastMessage(steve));
            assertEquals(1, TestServer.count(steve, Material.DIRT));
            assertEquals(99, server.balance(steve, "Vault"));

            // Slot 3 has no buy price (see the "Buy: -" lore above), so the click is refused.
            server.click(steve, 3);
            assertEquals("Shop > You can't buy this item.", server.lastMessage(steve));

            server.setBalance(steve, "Vault", 10);
            // The balance of 10 is below the 64$ price of 64 stone, so nothing is charged or
            // given.
            server.click(steve, 0);
            assertEquals("Shop > You need 64$ to buy 64 x Stone.", server.lastMessage(steve));
            assertEquals(0, TestServer.count(steve, Material.STONE));

            // Slots 1 to 35 are filled with full cobblestone stacks and slot 0 with 64 dirt, so
            // the 36 main slots are full and even one more dirt cannot stack anywhere.
            for (int i = 1; i < 36; i++) steve.getInventory().setItem(i, new ItemStack(Material.COBBLESTONE, 64));
            steve.getInventory().setItem(0, new ItemStack(Material.DIRT, 64));
            server.click(steve, 1);
            assertEquals("Shop > You don't have enough free space in your inventory.", server.lastMessage(steve));
            // The balance is still 10 and the dirt still 64, so the space check runs before any
            // money is taken.
            assertEquals(10, server.balance(steve, "Vault"));
            assertEquals(64, TestServer.count(steve, Material.DIRT));
        }
    }

    @Test
    void stackOptionsDecideHowBoughtItemsAreLaid() {
        try (TestServer server = new TestServer(root, "Vault").set("config.yml", "enableBuyGUI", false)
                .set("shops.yml", "shops.blocks.items.glass.unstack", true)
                .set("shops.yml", "shops.blocks.items.glass.item.quantity", 3)
                .set("shops.yml", "shops.blocks.items.dirt.stacked", true)
                .set("shops.yml", "shops.blocks.items.dirt.item.quantity", 10)
                .set("shops.yml", "shops.blocks.items.stone.maxStackSize", 16).start()) {
            StandInPlayer steve = openShop(server, "blocks", 1000);
            // Slot 0 holds 60 dirt, which would have room for 4 more if the bought dirt were
            // merged into it.
            steve.getInventory().setItem(0, new ItemStack(Material.DIRT, 60));
            server.click(steve, 1);
            // Because dirt is "stacked", the 10 bought dirt go into slot 1 as one stack, and slot
            // 0 stays at 60 instead of being topped up to 64.
            assertEquals(60, steve.getInventory().getItem(0).getAmount());
            assertEquals(10, steve.getInventory().getItem(1).getAmount());

            server.click(steve, 2);
            // Glass is "unstack" with a quantity of 3, so it lands as three single items in slots
            // 2 to 4.
            for (int i = 2; i < 5; i++) assertEquals(1, steve.getInventory().getItem(i).getAmount());

            server.click(steve, 0);
            // Stone's maxStackSize of 16 splits the 64 bought stone into four stacks of 16 in
            // slots 5 to 8.
            for (int i = 5; i < 9; i++) assertEquals(16, steve.getInventory().getItem(i).getAmount());
            assertEquals(64, TestServer.count(steve, Material.STONE));
        }
    }

    @Test
    void sellByClickAndSellAllByItsClickType() {
        // With the sell GUI off, a right click sells the configured quantity at once.
        try (TestServer server = new TestServer(root, "Vault").set("config.yml", "enableSellGUI", false).start()) {
            StandInPlayer steve = openShop(server, "blocks", 0);
            steve.getInventory().addItem(new ItemStack(Material.DIRT, 3), new ItemStack(Material.STONE, 70));
            server.click(steve, 1, ClickType.RIGHT);
            assertEquals("Shop > You sold 1 x Dirt for 0.25$.", server.lastMessage(steve));
            assertEquals(2, TestServer.count(steve, Material.DIRT));
            assertEquals(0.25, server.balance(steve, "Vault"));

            // Slot 3 has a sell price, but the player holds no cobblestone, so the refusal is
            // about stock, not about the item.
            server.click(steve, 3, ClickType.RIGHT);
            assertEquals("Shop > You don't have 1 x Cobblestone to sell.", server.lastMessage(steve));
            // Slot 2 (glass) has only a buy price, which is why it answers "can't sell".
            server.click(steve, 2, ClickType.RIGHT);
            assertEquals("Shop > You can't sell this item.", server.lastMessage(steve));

            // A middle click sells every unit held: the 2 remaining dirt at 0.25$ each give 0.5$.
            server.click(steve, 1, ClickType.MIDDLE);
            assertEquals("Shop > You sold all Dirt (2 x Dirt) for 0.5$.", server.lastMessage(steve));
            assertEquals(0, TestServer.count(steve, Material.DIRT));

            // Only whole configured stacks are sold: 64 of the 70 stone.
            server.click(steve, 0, ClickType.MIDDLE);
            assertEquals(6, TestServer.count(steve, Material.STONE));
            // Balance trace: 0.25 from the single dirt, plus 0.5 from sell-all, plus 16 for one
            // stack of 64 stone (the "Sell: 16$" on slot 0) makes 16.75.
            assertEquals(16.75, server.balance(steve, "Vault"));
        }
    }

    @Test
    void amountSelectionChangesAmountAndPriceThenConfirmsOrCancels() {
        try (TestServer server = new TestServer(root, "Vault")
                .set("config.yml", "amountSelectionGUI.buttons.set1.slots", List.of(18, 60))
                .set("config.yml", "amountSelectionGUI.buttons.buyFullInventory.item.lore", null).start()) {
            StandInPlayer steve = openShop(server, "blocks", 1000);
            server.click(steve, 1);
            assertEquals("Buying Dirt", server.title(steve));
            // A left click with the buy GUI on opens the amount screen at amount 1. Slot 22
            // previews the item with its amount and price.
            assertEquals(List.of("", "Amount: 1", "Buy: 1$"), TestServer.lore(server.gui(steve).getItem(22)));
            assertEquals(Material.BLACK_STAINED_GLASS_PANE, slot(server, steve, 18));

            // Slot 24 adds one unit, as the later clicks show, and the three clicks together leave
            // the amount at 2. Slot 39's lore tracks the same amount and price.
            server.click(steve, 25);
            server.click(steve, 24);
            server.click(steve, 19);
            assertEquals(2, server.gui(steve).getItem(22).getAmount());
            assertEquals(List.of("", "Amount: 2", "Buy: 2$"), TestServer.lore(server.gui(steve).getItem(22)));
            assertEquals(List.of("2 for 2$"), TestServer.lore(server.gui(steve).getItem(39)));
            // After slot 26 the confirm lore reads "64 for 64$". A click on slot 18, which now
            // holds the moved button, then brings the amount back to 1.
            server.click(steve, 26);
            assertEquals(List.of("64 for 64$"), TestServer.lore(server.gui(steve).getItem(39)));
            server.click(steve, 20);
            server.click(steve, 18);
            assertEquals(1, server.gui(steve).getItem(22).getAmount());

            // Slot 41 cancels: the player returns to page 1 and is not charged.
            server.click(steve, 41);
            assertEquals("Blocks (page 1)", server.title(steve));
            assertEquals(1000, server.balance(steve, "Vault"));

            server.click(steve, 1);
            server.click(steve, 24);
            // Confirming at amount 2 buys 2 dirt for 2$ (1000 to 998) and returns to the shop
            // page.
            server.click(steve, 39);
            assertEquals("Blocks (page 1)", server.title(steve));
            assertEquals(2, TestServer.count(steve, Material.DIRT));
            assertEquals(998, server.balance(steve, "Vault"));

            server.click(steve, 1, ClickType.RIGHT);
            assertEquals("Selling Dirt", server.title(steve));
            // On the selling screen, confirming at the default amount sells 1 dirt for 0.25$,
            // giving 998.25.
            server.click(steve, 39);
            assertEquals(1, TestServer.count(steve, Material.DIRT));
            assertEquals(998.25, server.balance(steve, "Vault"));

            server.click(steve, 1, ClickType.RIGHT);
            // Slot 40's sell-all price is worked out from what is held: the 1 remaining dirt at
            // 0.25$.
            assertEquals(List.of("", "Sell all for 0.25$"), TestServer.lore(server.gui(steve).getItem(40)));
            server.click(steve, 40);
            assertEquals(0, TestServer.count(steve, Material.DIRT));
            assertEquals(998.5, server.balance(steve, "Vault"));
        }
    }

    @Test
    void amountSelectionFixDropsAClickWithinATenthOfASecondOfTheLast() throws InterruptedException {
        // With the fix on, a click that comes less than a tenth of a second after the previous one
        // is ignored.
        try (TestServer server = new TestServer(root, "Vault").set("config.yml", "enableAmountSelectionFix", true).start()) {
            StandInPlayer steve = openShop(server, "blocks", 1000);
            server.click(steve, 1);
            server.click(steve, 24);
            // This second click comes right after the first, so it is dropped and the amount stays
            // at 2 instead of 3.
            server.click(steve, 24);
            assertEquals(2, server.gui(steve).getItem(22).getAmount());
            // Waiting 150 ms, comfortably more than the 100 ms window, lets the next click count.
            Thread.sleep(150);
            server.click(steve, 24);
            assertEquals(3, server.gui(steve).getItem(22).getAmount());
        }
    }

    @Test
    void bulkGuisAndFullInventoryButtonBuyAndSellWholeStacks() {
        try (TestServer server = new TestServer(root, "Vault").start()) {
            StandInPlayer steve = openShop(server, "blocks", 1000);
            // Filling slots 2 to 35 leaves slots 0 and 1 as the only free space, so a full
            // inventory means exactly two stacks.
            for (int i = 2; i < 36; i++) steve.getInventory().setItem(i, new ItemStack(Material.COBBLESTONE, 64));
            server.click(steve, 1);
            // The full-inventory button prices two free slots times 64 dirt at 1$ each: 128$.
            assertEquals(List.of("2 stacks for 128$"), TestServer.lore(server.gui(steve).getItem(49)));
            server.click(steve, 40);
            assertEquals("Buying stacks of Dirt", server.title(steve));
            assertEquals(Material.DIRT, slot(server, steve, 19));
            // In the bulk screen each slot is a number of whole stacks. Slot 19 is one stack at
            // 64$, and slot 20 buys two.
            assertEquals(List.of("Price: 64$"), TestServer.lore(server.gui(steve).getItem(19)));
            server.click(steve, 20);
            assertEquals(128, TestServer.count(steve, Material.DIRT));
            // Two stacks fill both free slots, giving 128 dirt, and cost 128$ (1000 to 872). The
            // purchase then returns to the shop page.
            assertEquals(872, server.balance(steve, "Vault"));
            assertEquals("Blocks (page 1)", server.title(steve));

            server.click(steve, 1, ClickType.RIGHT);
            server.click(steve, 49);
            assertEquals("Selling stacks of Dirt", server.title(steve));
            // Selling one stack frees slot 1 and pays 64 at 0.25$, which is 16$, taking the
            // balance from 872 to 888.
            server.click(steve, 19);
            assertEquals(64, TestServer.count(steve, Material.DIRT));
            assertEquals(888, server.balance(steve, "Vault"));

            server.click(steve, 1);
            // Only one slot is free now, so the full-inventory button buys a single stack for 64$
            // (888 to 824).
            server.click(steve, 49);
            assertEquals(128, TestServer.count(steve, Material.DIRT));
            assertEquals(824, server.balance(steve, "Vault"));
        }
    }

    @Test
    void commandItemRunsItsCommandsOncePerUnitBought() {
        try (TestServer server = new TestServer(root, "Vault").start()) {
            List<String> ran = recordGiveCommands(server);
            StandInPlayer steve = openShop(server, "extras", 1000);
            server.click(steve, 2);
            assertEquals("Buying A diamond by command", server.title(steve));
            // Two clicks on slot 24 raise the amount from 1 to 3 units.
            server.click(steve, 24);
            server.click(steve, 24);
            server.click(steve, 39);
            assertEquals("Shop > You bought A diamond by command for 240$.", server.lastMessage(steve));
            // 3 units for 240$ puts each unit at 80$, and the balance drops from 1000 to 760.
            assertEquals(760, server.balance(steve, "Vault"));
            // The item's command runs once per unit, with the player's name filled in. endsWith is
            // used because the sender's name is not fixed, and the string is passed so a failure
            // shows it.
            assertEquals(3, ran.size());
            assertTrue(ran.get(0).endsWith(": give Steve diamond 1"), ran.get(0));
        }
    }

    @Test
    void permissionItemGrantsThroughVaultOnceAndShowsOwnership() {
        try (TestServer server = new TestServer(root, "Vault").start()) {
            StandInPlayer steve = openShop(server, "extras", 600);
            // The third lore line reports whether the player already holds the item's permission,
            // and it is redrawn after purchase.
            assertEquals(List.of("", "Buy: 500$", "(Not owned)"), TestServer.lore(server.gui(steve).getItem(0)));
            server.click(steve, 0);
            assertEquals("Shop > You bought Fly permission for 500$.", server.lastMessage(steve));
            assertTrue(steve.hasPermission("essentials.fly"));
            // 600 minus the 500$ price leaves 100.
            assertEquals(100, server.balance(steve, "Vault"));
            assertEquals(List.of("", "Buy: 500$", "(Already owned)"), TestServer.lore(server.gui(steve).getItem(0)));

            server.click(steve, 0);
            assertEquals("Shop > You already have the Fly permission.", server.lastMessage(steve));
            // The second purchase is refused before charging, because the permission is already
            // held.
            assertEquals(100, server.balance(steve, "Vault"));

            // returnToShop is turned off, written to disk and reloaded with "shop reload" before
            // the next purchase, so the reload is what brings the new setting into effect.
            server.set("config.yml", "returnToShop", false).writeConfigs();
            server.command(null, "shop reload");
            StandInPlayer alex = server.join("Alex");
            alex.addPermission("shopguiplus.shops.extras");
            // A balance of exactly 500 covers the 500$ price, so the check accepts a balance equal
            // to the price.
            server.setBalance(alex, "Vault", 500);
            server.command(alex, "shop extras");
            server.click(alex, 0);
            assertEquals("Shop > You bought Fly permission for 500$.", server.lastMessage(alex));
            // With returnToShop off, the GUI closes after a purchase and no title is left.
            assertNull(server.title(alex));
        }
    }

    @Test
    void enchantmentItemEnchantsTheHeldItemOrRefuses() {
        try (TestServer server = new TestServer(root, "Vault").start()) {
            StandInPlayer steve = openShop(server, "extras", 100);
            server.click(steve, 1);
            // The balance of 100 is below the 150$ price, yet the message is about the held item,
            // so the item is checked before money.
            assertEquals("Shop > Enchantment sharpness cannot be applied to the item you're holding.", server.lastMessage(steve));

            steve.setItemInHand(new ItemStack(Material.DIAMOND_SWORD));
            server.click(steve, 1);
            assertEquals("Shop > You need 150$ to buy sharpness.", server.lastMessage(steve));

            server.setBalance(steve, "Vault", 200);
            server.click(steve, 1);
            assertEquals("Shop > You bought sharpness enchantment for 150$.", server.lastMessage(steve));
            // The purchase applies sharpness at level 2 to the held sword and takes 150$ from 200.
            assertEquals(2, steve.getItemInHand().getEnchantmentLevel(Enchantment.SHARPNESS));
            assertEquals(50, server.balance(steve, "Vault"));

            server.click(steve, 1);
            // The balance is only 50 here, but the message is "already has", so that check also
            // runs before the money check.
            assertEquals("Shop > This item already has sharpness applied.", server.lastMessage(steve));

            steve.setItemInHand(new ItemStack(Material.STONE));
            server.click(steve, 1);
            assertEquals("Shop > Enchantment sharpness cannot be applied to the item you're holding.", server.lastMessage(steve));
        }
    }

    @Test
    void shopLinkOpensItsShopWhileDummyAndSpecialItemsOnlyShowOrRunClickCommands() {
        try (TestServer server = new TestServer(root, "Vault")
                .set("shops.yml", "shops.extras.items.decoration.commandsOnClickConsole", List.of("give %PLAYER% dummy"))
                .set("shops.yml", "shops.extras.items.decoration.closeGuiOnClick", true).start()) {
            List<String> ran = recordGiveCommands(server);
            StandInPlayer steve = openShop(server, "extras", 42);
            steve.addPermission("shopguiplus.shops.ores");
            // Slot 17 shows the current balance in its lore. Clicking it leaves Extras open and
            // sends no message.
            assertEquals(List.of("You have 42$"), TestServer.lore(server.gui(steve).getItem(17)));
            server.click(steve, 17);
            assertEquals("Extras", server.title(steve));
            assertTrue(server.messages(steve).isEmpty());

            // The ores permission was granted above, so the shop-link item in slot 8 opens Ores
            // directly.
            server.click(steve, 8);
            assertEquals("Ores", server.title(steve));

            server.command(steve, "shop extras");
            server.click(steve, 9);
            assertFalse(steve.hasOpenInventory());
            // Exactly one command was recorded: the earlier clicks ran none, and the decoration
            // ran its console command with %PLAYER% replaced by the clicker's name before closing
            // the GUI.
            assertEquals(List.of("CONSOLE: give Steve dummy"), ran);
        }
    }

    @Test
    void worldListsGuardShopsAndTheNetherShopChargesExperience() {
        try (TestServer server = new TestServer(root, "Vault").set("config.yml", "enableBuyGUI", false)
                .set("shops.yml", "shops.ores.worldsBlacklist", List.of("world_nether")).start()) {
            StandInPlayer steve = openShop(server, "nether", 0);
            // openShop still returns the player after this refusal, which is why no inventory is
            // open.
            assertEquals("Shop > You can't access Nether in this world.", server.lastMessage(steve));
            assertFalse(steve.hasOpenInventory());

            // This player joins in world_nether in survival mode and never gets a balance, because
            // the nether shop is paid in experience.
            StandInPlayer alex = server.join("Alex", "world_nether", GameMode.SURVIVAL);
            alex.addPermission("shopguiplus.shops.nether");
            alex.addPermission("shopguiplus.shops.ores");
            server.command(alex, "shop ores");
            assertEquals("Shop > You can't access Ores in this world.", server.lastMessage(alex));
            // The bypassworld permission overrides the blacklist, and the same command now opens
            // Ores.
            alex.addPermission("shopguiplus.bypassworld");
            server.command(alex, "shop ores");
            assertEquals("Ores", server.title(alex));

            alex.setTotalExperience(100);
            server.command(alex, "shop nether");
            server.click(alex, 0);
            assertEquals(1, TestServer.count(alex, Material.BLAZE_ROD));
            // With the buy GUI off, one click buys one blaze rod for 10 experience: 100 becomes
            // 90.
            assertEquals(90, alex.getTotalExperience());
        }
    }

    @Test
    void itemPermissionsAndShopMessages() {
        try (TestServer server = new TestServer(root, "Vault").set("config.yml", "enableBuyGUI", false)
                .set("shops.yml", "shops.blocks.enablePerItemPermissions", true)
                .set("shops.yml", "shops.blocks.messageBuy", "%prefix%Shop-wide: %amount% x %item% for %price%")
                .set("shops.yml", "shops.blocks.items.dirt.messageBuy", "%prefix%Dirt for %price%").start()) {
            StandInPlayer steve = openShop(server, "blocks", 100);
            server.click(steve, 1);
            // The shop permission alone is not enough: the click is refused and no dirt is given.
            assertEquals("Shop > You don't have access to this item.", server.lastMessage(steve));
            assertEquals(0, TestServer.count(steve, Material.DIRT));

            steve.addPermission("shopguiplus.shops.blocks.dirt");
            steve.addPermission("shopguiplus.shops.blocks.glass");
            server.click(steve, 1);
            // Dirt's own messageBuy replaces the shop-wide one, and %prefix% expands to the "Shop
            // > " prefix.
            assertEquals("Shop > Dirt for 1$", server.lastMessage(steve));
            server.click(steve, 2);
            // Glass has no message of its own, so it uses the shop-wide template with amount 1,
            // Glass and 2$ filled in.
            assertEquals("Shop > Shop-wide: 1 x Glass for 2$", server.lastMessage(steve));
        }
    }

    @Test
    void preTransactionListenersCancelOrChangeTheTransaction() {
        try (TestServer server = new TestServer(root, "Vault").set("config.yml", "enableBuyGUI", false).start()) {
            // The listener is registered under the plugin itself and runs before each transaction.
            // It cancels the transaction for Steve and rewrites it for every other player.
            server.server.getPluginManager().registerEvents(new Listener() {
                @EventHandler
                public void onPreTransaction(ShopPreTransactionEvent event) {
                    if (event.getPlayer().getName().equals("Steve")) {
                        event.setCancelled(true);
                    } else {
                        event.setAmount(5);
                        event.setPrice(3);
                    }
                }
            }, server.plugin);
            StandInPlayer steve = openShop(server, "blocks", 100);
            server.click(steve, 1);
            assertEquals(0, TestServer.count(steve, Material.DIRT));
            // A cancelled event stops the purchase entirely: no dirt and an unchanged balance.
            assertEquals(100, server.balance(steve, "Vault"));

            StandInPlayer alex = server.join("Alex");
            alex.addPermission("shopguiplus.shops.blocks");
            server.setBalance(alex, "Vault", 100);
            server.command(alex, "shop blocks");
            server.click(alex, 1);
            assertEquals(5, TestServer.count(alex, Material.DIRT));
            // The listener's values replace the configured ones, so 5 dirt are bought for 3$ (100
            // to 97) instead of 1 for 1$.
            assertEquals(97, server.balance(alex, "Vault"));
        }
    }

    @Test
    void invertBuySellMakesALeftClickSellAndARightClickBuy() {
        try (TestServer server = new TestServer(root, "Vault").set("config.yml", "enableBuyGUI", false)
                .set("config.yml", "enableSellGUI", false).set("config.yml", "invertBuySell", true).start()) {
            // Both GUIs are off, so each click trades at once. The 3 dirt and balance of 10 allow
            // both a sale and a purchase.
            StandInPlayer steve = openShop(server, "blocks", 10);
            steve.getInventory().addItem(new ItemStack(Material.DIRT, 3));
            server.click(steve, 1, ClickType.LEFT);
            assertEquals("Shop > You sold 1 x Dirt for 0.25$.", server.lastMessage(steve));
            server.click(steve, 1, ClickType.RIGHT);
            assertEquals("Shop > You bought 1 x Dirt for 1$.", server.lastMessage(steve));
        }
    }

    @Test
    void aShopsClickActionsOverrideTheGlobalOnes() {
        try (TestServer server = new TestServer(root, "Vault").set("config.yml", "enableSellGUI", false)
                .set("shops.yml", "shops.blocks.clickActions.LEFT", "SELL").start()) {
            StandInPlayer steve = openShop(server, "blocks", 0);
            steve.getInventory().addItem(new ItemStack(Material.DIRT, 3));
            server.click(steve, 1);
            assertEquals(2, TestServer.count(steve, Material.DIRT));
            // With this shop's mapping, a DROP click does nothing, so the count stays at 2.
            server.click(steve, 1, ClickType.DROP);
            assertEquals(2, TestServer.count(steve, Material.DIRT));
            server.click(steve, 1, ClickType.MIDDLE);
            // MIDDLE still sells all, so the two remaining dirt go.
            assertEquals(0, TestServer.count(steve, Material.DIRT));

            steve.addPermission("shopguiplus.shops.ores");
            server.command(steve, "shop ores");
            // Ores has no override, so a left click still opens the buying GUI.
            server.click(steve, 1);
            assertEquals("Buying Iron Ingot", server.title(steve));
        }
    }

    @Test
    void clicksInAShopAreCancelledAndThrottledByTheCooldown() {
        try (TestServer server = new TestServer(root, "Vault").set("config.yml", "enableBuyGUI", false)
                .set("config.yml", "guiClickCooldown", 60000).start()) {
            StandInPlayer steve = openShop(server, "blocks", 100);
            // The click returns its event, which the plugin cancels so that items cannot be taken
            // from the shop inventory.
            assertTrue(steve.click(60, ClickType.LEFT).isCancelled());
            // This purchase falls inside the 60000 ms cooldown, so it is ignored and no dirt is
            // given.
            server.click(steve, 1);
            assertEquals(0, TestServer.count(steve, Material.DIRT));
        }
    }
}
