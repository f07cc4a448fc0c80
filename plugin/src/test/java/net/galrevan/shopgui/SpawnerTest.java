/*
 * Tests how the shop plug-in makes and reads spawner items through several sources: its own
 * built-in spawners, the SilkSpawners bridge, a provider that a dependent plug-in registers, and
 * the EpicSpawners hook. Each test boots a TestServer in a fresh folder with the named outside
 * plug-ins and sets enableBuyGUI to false. It then buys a zombie spawner through buyZombieSpawner
 * and checks which mob the bought item carries. Finally it sells items with /sell hand to check
 * which ones are accepted and at what price.
 */
package net.galrevan.shopgui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.List;

import de.dustplanet.util.NMSProvider;
import net.galrevan.shopgui.spawner.SpawnerManager;
import net.galrevan.shopgui.spawner.external.provider.ExternalSpawnerProvider;

import org.bukkit.Material;
import org.bukkit.entity.EntityType;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.java.JavaPlugin;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.StandInPlayer;

class SpawnerTest {

    /**
     * Both servers in the spawner-provider test share this folder, so the config.yml written by
     * the first server is still on disk when the second one starts.
     */
    @TempDir
    File root;

    /**
     * Buys the zombie spawner of the extras shop with one click and returns the item bought.
     */
    private static ItemStack buyZombieSpawner(TestServer server, StandInPlayer steve) {
        // Without this permission the extras shop does not open for the player.
        steve.addPermission("shopguiplus.shops.extras");
        // The 5000 balance covers the 1,000$ price that the message below checks.
        server.setBalance(steve, "Vault", 5000);
        server.command(steve, "shop extras");
        // With the buy menu off, this single left click on slot 3 of the extras shop completes the
        // purchase.
        server.click(steve, 3);
        String message = server.lastMessage(steve);
        // The mob name in the message depends on the provider, so the pattern accepts both "Zombie
        // Spawner" (EpicSpawners) and plain "Spawner".
        assertTrue(message.matches("Shop > You bought 1 x (Zombie )?Spawner for 1,000\\$\\."), message);
        steve.closeInventory();
        // The player starts with an empty inventory, so the bought spawner lands in slot 0.
        return steve.getInventory().getItem(0);
    }

    @Test
    void builtInSpawnersCarryTheirMobAndSellOnlyToTheSameMob() {
        try (TestServer server = new TestServer(root, "Vault").set("config.yml", "enableBuyGUI", false).start()) {
            // These two log lines show that the built-in path was chosen because no spawner
            // plug-in is present.
            assertTrue(server.logged("Spawners plugin not found, spawners won't be supported."));
            assertTrue(server.logged("No external spawner plugins registered, using built-in spawners support."));
            StandInPlayer steve = server.join("Steve");
            ItemStack bought = buyZombieSpawner(server, steve);
            assertEquals(EntityType.ZOMBIE, SpawnerManager.getBuiltInEntityType(bought));

            // The sell price follows the mob on the item: a creeper spawner is refused, a skeleton
            // one sells for 400$ and the zombie one for 500$.
            assertEquals("Shop > You can't sell this item.", server.sellHand(steve, SpawnerManager.getBuiltInSpawnerItem(EntityType.CREEPER)));
            assertEquals("Shop > You sold 1 x Spawner for 400$.", server.sellHand(steve, SpawnerManager.getBuiltInSpawnerItem(EntityType.SKELETON)));
            assertEquals("Shop > You sold 1 x Spawner for 500$.", server.sellHand(steve, bought));
        }
    }

    @Test
    void silkSpawnersBridgeMakesAndReadsSpawnerItems() {
        try (TestServer server = new TestServer(root, "Vault", "SilkSpawners").set("config.yml", "enableBuyGUI", false).start()) {
            assertTrue(server.logged("Registered spawners support for SilkSpawners."));
            assertTrue(server.logged("Using SilkSpawners for spawners support."));
            StandInPlayer steve = server.join("Steve");
            ItemStack bought = buyZombieSpawner(server, steve);
            // SilkSpawners keeps the mob's numeric type id in the item's NBT, so reading it back
            // proves the shop asked SilkSpawners to make the item.
            assertEquals(EntityType.ZOMBIE.getTypeId(), new NMSProvider().getSilkSpawnersNBTEntityID(bought));

            // A spawner SilkSpawners did not make carries no mob it knows.
            assertEquals("Shop > You can't sell this item.", server.sellHand(steve, SpawnerManager.getBuiltInSpawnerItem(EntityType.ZOMBIE)));
            assertEquals("Shop > You sold 1 x Spawner for 500$.", server.sellHand(steve, bought));
        }
    }

    /**
     * A plug-in that depends on ShopGUI, so the server enables it after ShopGUI, and registers its
     * spawner support in its onEnable: its spawner items carry their mob in the lore.
     */
    public static class CagesPlugin extends JavaPlugin {
        @Override
        public void onEnable() {
            // This runs in onEnable, which TestServer.start calls after the shop plug-in is
            // enabled, so the provider is registered after the shop has already chosen one.
            ShopGuiPlugin.getInstance().getExternalSpawnerHandler().registerExternalSpawnerProvider(new ExternalSpawnerProvider() {
                public String getName() {
                    return "Cages";
                }

                public ItemStack getSpawnerItem(EntityType entityType) {
                    ItemStack item = new ItemStack(Material.SPAWNER);
                    ItemMeta meta = item.getItemMeta();
                    // The mob's constant name is stored as the first lore line, which
                    // getSpawnerEntityType reads back.
                    meta.setLore(List.of(entityType.name()));
                    item.setItemMeta(meta);
                    return item;
                }

                public EntityType getSpawnerEntityType(ItemStack itemStack) {
                    // An item without lore gives null, meaning it carries no mob this provider
                    // knows.
                    return itemStack.getItemMeta().hasLore() ? EntityType.valueOf(itemStack.getItemMeta().getLore().get(0)) : null;
                }
            });
        }
    }

    @Test
    void spawnerProviderSettingPicksOneOfSeveralProvidersRegisteredAfterEnable() {
        // The lower-case "cages" still selects the provider registered as "Cages", so provider
        // names match without regard to case.
        try (TestServer server = new TestServer(root, "Vault", "SilkSpawners").set("config.yml", "enableBuyGUI", false)
                .set("config.yml", "spawnerProvider", "cages").start(new CagesPlugin())) {
            assertTrue(server.logged("Using Cages for spawners support."));
            StandInPlayer steve = server.join("Steve");
            ItemStack bought = buyZombieSpawner(server, steve);
            assertEquals(List.of("ZOMBIE"), bought.getItemMeta().getLore());
            assertEquals("Shop > You sold 1 x Spawner for 500$.", server.sellHand(steve, bought));

            // The unknown name is saved to disk before the reload, so the reload reads it and
            // reports the providers in the order they were registered.
            server.set("config.yml", "spawnerProvider", "Nests").writeConfigs();
            server.command(null, "shop reload");
            assertTrue(server.logged("Invalid spawnerProvider name provided in config.yml! List of registered providers you can use: SilkSpawners, Cages"));
        }
        // With no provider picked, the SilkSpawners hook reads the items, and a spawner it did not
        // make carries no mob it knows.
        try (TestServer server = new TestServer(root, "Vault", "SilkSpawners").start(new CagesPlugin())) {
            // The config.yml left on disk still names "Nests", so the shop falls back to built-in
            // support.
            assertTrue(server.logged("Using built-in spawners support until valid name is provided."));
            StandInPlayer steve = server.join("Steve");
            steve.addPermission("shopguiplus.shops.extras");
            assertEquals("Shop > You can't sell this item.", server.sellHand(steve, SpawnerManager.getBuiltInSpawnerItem(EntityType.CREEPER)));
        }
    }

    @Test
    void spawnerPluginHookMakesAndReadsSpawnerItems() {
        try (TestServer server = new TestServer(root, "Vault", "EpicSpawners").set("config.yml", "enableBuyGUI", false).start()) {
            assertTrue(server.logged("EpicSpawners support enabled."));
            StandInPlayer steve = server.join("Steve");
            ItemStack bought = buyZombieSpawner(server, steve);
            assertEquals(EntityType.ZOMBIE, server.shopGui().getSpawnerManager().getEntityType(bought));
            assertEquals("Shop > You can't sell this item.", server.sellHand(steve, SpawnerManager.getBuiltInSpawnerItem(EntityType.CREEPER)));
            // The full name comes from the EpicSpawners item, which is named after its mob.
            assertEquals("Shop > You sold 1 x Zombie Spawner for 500$.", server.sellHand(steve, bought));
        }
    }

    @Test
    void unknownMobRejectsOnlyThatItem() {
        // An unknown mob on one shop item is logged but does not stop the shop from loading.
        try (TestServer server = new TestServer(root, "Vault").set("shops.yml", "shops.extras.items.zombie_spawner.item.mob", "DRAGONFLY").start()) {
            assertTrue(server.logged("Invalid spawner entity type specified"));
            // The extras shop still loads, with 7 items.
            assertTrue(server.logged("Loaded shop 'extras' with 7 items."));
        }
    }
}
