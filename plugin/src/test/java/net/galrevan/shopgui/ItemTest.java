/*
 * Checks how shop item definitions load, show and match when selling. The shop helper writes a
 * shops.yml holding one shop, "test", whose entries come from item; each entry is a one-line YAML
 * flow map with slot, buy and sell price 1 and the item definition. open shows that shop to an op
 * player, and sells puts a stack in the player's hand, sells it and reports whether the sale went
 * through. The tests cover item kinds and their metadata, per-item load errors, compare settings
 * and their defaults, items from outside item plug-ins, and item names in messages.
 */
package net.galrevan.shopgui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.bukkit.Color;
import org.bukkit.DyeColor;
import org.bukkit.FireworkEffect;
import org.bukkit.Material;
import org.bukkit.MusicInstrument;
import org.bukkit.block.Banner;
import org.bukkit.block.banner.Pattern;
import org.bukkit.block.banner.PatternType;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.EntityType;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ArmorMeta;
import org.bukkit.inventory.meta.BannerMeta;
import org.bukkit.inventory.meta.BlockStateMeta;
import org.bukkit.inventory.meta.FireworkEffectMeta;
import org.bukkit.inventory.meta.FireworkMeta;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.LeatherArmorMeta;
import org.bukkit.inventory.meta.MusicInstrumentMeta;
import org.bukkit.inventory.meta.PotionMeta;
import org.bukkit.inventory.meta.Repairable;
import org.bukkit.inventory.meta.SkullMeta;
import org.bukkit.inventory.meta.StandInItemMeta;
import org.bukkit.inventory.meta.trim.TrimMaterial;
import org.bukkit.inventory.meta.trim.TrimPattern;
import org.bukkit.potion.PotionType;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

import shaded.de.tr7zw.changeme.nbtapi.NBTItem;
import standin.StandInPlayer;

class ItemTest {

    /**
     * A new directory is created per test, so the shops.yml written by shop never leaks between
     * tests.
     */
    @TempDir
    File root;

    @Test
    void itemKindsLoadAndShowAsConfigured() {
        // The skin value is the Base64 of a JSON texture entry, and the skull at slot 9 must give
        // back the URL inside it.
        String skin = Base64.getEncoder().encodeToString(
                "{\"textures\":{\"SKIN\":{\"url\":\"http://textures.minecraft.net/texture/abc\"}}}".getBytes(StandardCharsets.UTF_8));
        // Names mix cases and older or short forms (damage_all, prot, healing, Sing_Goat_Horn,
        // Gold), and the assertions below show each one resolved to its current constant.
        try (TestServer server = shop(
                item(0, "material: IRON_SWORD, name: '&6Excalibur', lore: ['&7Old'], damage: 5, flags: [HIDE_ENCHANTS],"
                        + " unbreakable: true, model: 1001, enchantments: ['damage_all:3', 'Unbreaking:2', 'prot:1']"),
                item(1, "material: POTION, potion: {type: healing, color: '#FF0000'}"),
                item(2, "material: TIPPED_ARROW, quantity: 8, potion: {type: POISON}"),
                item(3, "material: ZOMBIE_SPAWN_EGG"),
                item(4, "material: LEATHER_CHESTPLATE, color: '0,128,255'"),
                item(5, "material: FIREWORK_ROCKET, fireworkPower: 2, fireworkEffects: {a: {type: star, colors: [RED],"
                        + " fadeColors: [WHITE], flicker: true}}"),
                item(6, "material: FIREWORK_STAR, fireworkColor: BLUE, fireworkFadeColor: WHITE"),
                item(7, "material: RED_BANNER, patterns: {a: {color: WHITE, type: STRIPE_CENTER}}"),
                item(8, "material: SHIELD, color: YELLOW, patterns: {a: {color: BLACK, type: CROSS}}"),
                item(9, "material: PLAYER_HEAD, skin: '" + skin + "'"),
                item(10, "material: PLAYER_HEAD, skullOwner: Notch"),
                item(11, "material: GOAT_HORN, musicInstrument: Sing_Goat_Horn"),
                item(12, "material: DIAMOND_CHESTPLATE, armorTrim: {material: Gold, pattern: coast}"),
                item(13, "material: PAPER, nbt: {a: {type: STRING, key: voucher, value: gold}, b: {type: int, key: uses, value: 3}}"),
                item(14, "material: SHIELD, color: RED"),
                item(15, "material: FLOWER_BANNER_PATTERN"),
                item(16, "material: SPAWNER, mob: ZOMBIE, quantity: 2"))
                .start()) {
            // open makes the player an op, so the test shop needs no separate permission.
            Inventory gui = open(server, server.join("Steve"));

            ItemStack sword = gui.getItem(0);
            ItemMeta meta = sword.getItemMeta();
            assertEquals("Excalibur", TestServer.name(sword));
            assertEquals("Old", TestServer.lore(sword).get(0));
            // damage 5 is read back as the stack's durability value.
            assertEquals(5, sword.getDurability());
            assertEquals(Set.of(ItemFlag.HIDE_ENCHANTS), meta.getItemFlags());
            assertTrue(meta.isUnbreakable());
            assertEquals(1001, meta.getCustomModelData());
            // damage_all comes back as SHARPNESS and prot as PROTECTION, while Unbreaking matches
            // in any case.
            assertEquals(Map.of(Enchantment.SHARPNESS, 3, Enchantment.UNBREAKING, 2, Enchantment.PROTECTION, 1), sword.getEnchantments());

            PotionMeta potion = (PotionMeta) gui.getItem(1).getItemMeta();
            assertEquals(PotionType.HEALING, potion.getBasePotionType());
            // The '#FF0000' hex colour gives RGB 0xFF0000 on the potion.
            assertEquals(Color.fromRGB(0xFF0000), potion.getColor());
            assertEquals(8, gui.getItem(2).getAmount());
            assertEquals(PotionType.POISON, ((PotionMeta) gui.getItem(2).getItemMeta()).getBasePotionType());
            assertEquals(Material.ZOMBIE_SPAWN_EGG, gui.getItem(3).getType());
            // "0,128,255" is read as red, green and blue.
            assertEquals(Color.fromRGB(0, 128, 255), ((LeatherArmorMeta) gui.getItem(4).getItemMeta()).getColor());

            FireworkMeta rocket = (FireworkMeta) gui.getItem(5).getItemMeta();
            assertEquals(2, rocket.getPower());
            FireworkEffect effect = rocket.getEffects().get(0);
            assertEquals(FireworkEffect.Type.STAR, effect.getType());
            assertEquals(List.of(DyeColor.RED.getFireworkColor()), effect.getColors());
            assertEquals(List.of(DyeColor.WHITE.getFireworkColor()), effect.getFadeColors());
            assertTrue(effect.hasFlicker());
            // Trail was not set in the definition and comes out false.
            assertFalse(effect.hasTrail());
            FireworkEffect star = ((FireworkEffectMeta) gui.getItem(6).getItemMeta()).getEffect();
            // The star's main colour is expected as the dye's plain colour, while its fade colour,
            // like the rocket's colours, is the dye's firework colour.
            assertEquals(List.of(DyeColor.BLUE.getColor()), star.getColors());
            assertEquals(List.of(DyeColor.WHITE.getFireworkColor()), star.getFadeColors());

            assertEquals(List.of(new Pattern(DyeColor.WHITE, PatternType.STRIPE_CENTER)),
                    ((BannerMeta) gui.getItem(7).getItemMeta()).getPatterns());
            // For a shield, color and patterns end up on the banner block state inside its meta,
            // not on a BannerMeta.
            Banner shield = (Banner) ((BlockStateMeta) gui.getItem(8).getItemMeta()).getBlockState();
            assertEquals(DyeColor.YELLOW, shield.getBaseColor());
            assertEquals(List.of(new Pattern(DyeColor.BLACK, PatternType.CROSS)), shield.getPatterns());
            assertEquals(DyeColor.RED, ((Banner) ((BlockStateMeta) gui.getItem(14).getItemMeta()).getBlockState()).getBaseColor());
            assertEquals(Material.FLOWER_BANNER_PATTERN, gui.getItem(15).getType());
            assertEquals(2, gui.getItem(16).getAmount());
            // quantity 2 sets the stack size, and the mob is read back through the plugin's
            // spawner manager.
            assertEquals(EntityType.ZOMBIE, server.shopGui().getSpawnerManager().getEntityType(gui.getItem(16)));

            SkullMeta skinned = (SkullMeta) gui.getItem(9).getItemMeta();
            assertEquals("http://textures.minecraft.net/texture/abc", skinned.getOwnerProfile().getTextures().getSkin().toString());
            // skullOwner sets the owner name that getOwner returns.
            assertEquals("Notch", ((SkullMeta) gui.getItem(10).getItemMeta()).getOwner());
            assertEquals(MusicInstrument.SING_GOAT_HORN, ((MusicInstrumentMeta) gui.getItem(11).getItemMeta()).getInstrument());
            ArmorMeta trimmed = (ArmorMeta) gui.getItem(12).getItemMeta();
            assertEquals(TrimMaterial.GOLD, trimmed.getTrim().getMaterial());
            assertEquals(TrimPattern.COAST, trimmed.getTrim().getPattern());

            // On 1.20.5+ each tag is written as the item's "minecraft:<key>" data component.
            Map<String, Object> components = ((StandInItemMeta) gui.getItem(13).getItemMeta()).getComponentMap();
            // The string tag keeps its value, "gold".
            assertEquals("gold", components.get("minecraft:voucher"));
            // The int tag keeps its number type, 3 rather than "3".
            assertEquals(3, components.get("minecraft:uses"));
        }
    }

    @Test
    void badDefinitionRejectsOnlyThatItemWithItsWarning() {
        // Only the entries in slots 0 and 12 should load; each of the others has one bad field and
        // is dropped with its own message.
        try (TestServer server = shop(
                item(0, "material: STONE"),
                "no_item: {type: ITEM, slot: 1, buyPrice: 1}",
                item(2, "material: NOPE"),
                item(3, "material: STONE, enchantments: ['sharpnes:1']"),
                item(4, "material: STONE, flags: [hide_enchants]"),
                item(5, "material: POTION, potion: {type: FLYING}"),
                item(6, "material: FIREWORK_STAR, fireworkColor: PUCE"),
                item(7, "material: FIREWORK_ROCKET, fireworkEffects: {a: {type: BALL, colors: [PUCE]}}"),
                item(8, "material: IRON_CHESTPLATE, armorTrim: {material: gold, pattern: zigzag}"),
                item(9, "material: STONE, model: big"),
                item(10, "material: GOAT_HORN, musicInstrument: kazoo"),
                item(11, "material: PLAYER_HEAD, skin: notbase64"),
                item(12, "material: PAPER, nbt: {a: {type: WORD, key: x, value: 1}, b: {type: INT, key: uses, value: many},"
                        + " c: {type: STRING, key: voucher, value: gold}}"))
                .start()) {
            // Each message names the shop and then the item id.
            String error = "Error occurred when loading test > ";
            assertTrue(server.logged(error + "no_item, item not loaded: Missing item definition"));
            assertTrue(server.logged(error + "i2, item not loaded: Invalid or missing material specified"));
            assertTrue(server.logged(error + "i3, item not loaded: Invalid enchantment or enchantment level specified"));
            assertTrue(server.logged(error + "i4, item not loaded: Invalid item flag specified"));
            assertTrue(server.logged(error + "i5, item not loaded: Failed to load potion: "));
            assertTrue(server.logged(error + "i6, item not loaded: Invalid dye color specified: PUCE"));
            assertTrue(server.logged(error + "i7, item not loaded: Invalid dye color specified"));
            assertTrue(server.logged(error + "i8, item not loaded: Invalid armor trim material or pattern specified"));
            assertTrue(server.logged(error + "i9, item not loaded: Invalid model specified, it must be a whole number"));
            assertTrue(server.logged(error + "i10, item not loaded: Invalid or missing music instrument specified"));
            assertTrue(server.logged(error + "i11, item not loaded: Invalid base64 skin specified"));
            // The two items that loaded are the stone in slot 0 and the paper in slot 12.
            assertTrue(server.logged("Loaded shop 'test' with 2 items."));

            // On 1.20.5+ a bad NBT entry is skipped (its stack trace printed) and the item loads with the rest.
            Inventory gui = open(server, server.join("Steve"));
            assertEquals(Material.STONE, gui.getItem(0).getType());
            // Of the three nbt entries, WORD is not a known type and "many" is not an int, so only
            // voucher reaches the components.
            Map<String, Object> components = ((StandInItemMeta) gui.getItem(12).getItemMeta()).getComponentMap();
            assertEquals("gold", components.get("minecraft:voucher"));
            assertFalse(components.containsKey("minecraft:uses") || components.containsKey("minecraft:x"));
        }
    }

    @Test
    void sellingMatchesItemsByTheirCompareSettings() {
        // Where a third argument is given it is the shop item's compare setting; items without one
        // fall back to defaultItemSettings.
        String[] items = {
                item(0, "material: IRON_INGOT"),
                item(1, "material: GOLD_INGOT", "compareMeta: true"),
                item(2, "material: DIAMOND_SWORD"),
                item(3, "material: DIAMOND_AXE", "compareDamage: false"),
                item(4, "material: IRON_PICKAXE", "compareMeta: true"),
                item(5, "material: IRON_SHOVEL", "compareMeta: true, compareRepairCost: true"),
                item(6, "material: STICK, model: 7"),
                item(7, "material: BLAZE_ROD, model: 7", "compareModel: false"),
                item(8, "material: PAPER", "compareNbt: true"),
                item(9, "material: BOOK")};
        try (TestServer server = shop(items).start()) {
            StandInPlayer steve = server.join("Steve");
            // As an op the player needs no shop permission to sell.
            steve.setOp(true);
            // Iron compares no meta by default, so a renamed ingot still sells.
            assertTrue(sells(server, steve, named(Material.IRON_INGOT)));
            // Gold compares meta, so it refuses the renamed ingot and takes a plain one.
            assertFalse(sells(server, steve, named(Material.GOLD_INGOT)));
            assertTrue(sells(server, steve, new ItemStack(Material.GOLD_INGOT)));
            // Damage is compared by default, so a sword with damage 9 fails, while the axe with
            // compareDamage false sells.
            assertFalse(sells(server, steve, new ItemStack(Material.DIAMOND_SWORD, 1, (short) 9)));
            assertTrue(sells(server, steve, new ItemStack(Material.DIAMOND_AXE, 1, (short) 9)));
            // The pickaxe compares meta but not repair cost, so a repair cost of 5 still sells;
            // the shovel also compares repair cost, so only the plain one sells.
            assertTrue(sells(server, steve, repaired(Material.IRON_PICKAXE)));
            assertFalse(sells(server, steve, repaired(Material.IRON_SHOVEL)));
            assertTrue(sells(server, steve, new ItemStack(Material.IRON_SHOVEL)));
            // The stick's model 7 is compared by default, so a plain stick fails; the blaze rod
            // turns compareModel off.
            assertFalse(sells(server, steve, new ItemStack(Material.STICK)));
            assertTrue(sells(server, steve, new ItemStack(Material.BLAZE_ROD)));
            // The paper compares NBT, so a voucher-tagged paper fails; the book does not, so its
            // tag is ignored.
            assertFalse(sells(server, steve, tagged(Material.PAPER)));
            assertTrue(sells(server, steve, tagged(Material.BOOK)));
        }

        // The defaultItemSettings are what items without their own settings compare by.
        try (TestServer server = shop(items).set("config.yml", "defaultItemSettings.compareMeta", true)
                .set("config.yml", "defaultItemSettings.compareDamage", false).start()) {
            StandInPlayer steve = server.join("Steve");
            steve.setOp(true);
            // With compareMeta on by default the renamed ingot is now refused, and with
            // compareDamage off the damaged sword sells.
            assertFalse(sells(server, steve, named(Material.IRON_INGOT)));
            assertTrue(sells(server, steve, new ItemStack(Material.DIAMOND_SWORD, 1, (short) 9)));
        }
    }

    /**
     * Each row gives the plug-in, the top-level section of its items.yml, the item id and the
     * definition key pointing at it; since the quote character is ", the single quotes around
     * mypack:ruby stay in the value and quote the YAML key.
     */
    @ParameterizedTest
    @CsvSource(delimiter = '|', quoteCharacter = '"', value = {
            "CraftEngine      | items   | 'mypack:ruby' | craftEngine: 'mypack:ruby'",
            "ExecutableItems  | items   | ruby          | executableItems: ruby",
            "ExecutableBlocks | items   | ruby          | executableBlocks: ruby",
            "MythicMobs       | items   | ruby          | mythicMobs: ruby",
            "Nexo             | items   | ruby          | nexo: ruby",
            "QualityArmory    | items   | ruby          | qualityArmory: ruby",
            "WeaponMechanics  | weapons | ruby          | weaponMechanics: {weapon: ruby}"})
    void customItemPluginBuildsItsItemsAndOnlyThoseSell(String plugin, String section, String id, String key) throws IOException {
        File folder = new File(root, "plugins/" + plugin);
        folder.mkdirs();
        // The plug-in's own items.yml defines the id as an emerald named "&cRuby".
        Files.writeString(new File(folder, "items.yml").toPath(), section + ":\n  " + id + ": {material: EMERALD, name: '&cRuby'}\n");
        // enableBuyGUI false on the shop item makes a click buy the item straight away.
        try (TestServer server = shop(new String[] {item(0, key, "enableBuyGUI: false")}, plugin).start()) {
            assertTrue(server.logged(plugin + " support enabled."));
            StandInPlayer steve = server.join("Steve");
            server.setBalance(steve, "Vault", 100);
            Inventory gui = open(server, steve);
            assertEquals(Material.EMERALD, gui.getItem(0).getType());
            assertEquals("Ruby", TestServer.name(gui.getItem(0)));

            // Clicking slot 0 buys one, and the bought stack lands in inventory slot 0.
            server.click(steve, 0);
            ItemStack bought = steve.getInventory().getItem(0);
            assertEquals("Ruby", TestServer.name(bought));
            // A plain emerald is not the custom item and is refused, while the stack bought from
            // the shop sells.
            assertFalse(sells(server, steve, new ItemStack(Material.EMERALD)));
            assertTrue(sells(server, steve, bought));
        }
    }

    @Test
    void itemNamesInMessagesComeFromLangUtilsWhenPresent() {
        try (TestServer server = shop(item(0, "material: IRON_INGOT")).start()) {
            // By default the material name is capitalized.
            assertEquals("Shop > You sold 1 x Iron Ingot for 1$.", sellIngot(server));
        }
        try (TestServer server = shop(item(0, "material: IRON_INGOT")).set("config.yml", "capitalizeItemNames", false).start()) {
            // With capitalizeItemNames false, the name stays in lower case.
            assertEquals("Shop > You sold 1 x iron ingot for 1$.", sellIngot(server));
        }
        try (TestServer server = shop(new String[] {item(0, "material: IRON_INGOT")}, "LangUtils")
                .set("config.yml", "capitalizeItemNames", false).start()) {
            assertTrue(server.logged("Language Utils support enabled."));
            // With LangUtils loaded, the name comes back capitalized even though
            // capitalizeItemNames is false.
            assertEquals("Shop > You sold 1 x Iron Ingot for 1$.", sellIngot(server));
        }
    }

    /**
     * A server with Vault and the outside plug-ins named, whose shops.yml holds the one shop "test" with the items given.
     */
    private TestServer shop(String[] items, String... plugins) {
        // Vault is always first, followed by the plug-ins requested.
        String[] all = new String[plugins.length + 1];
        all[0] = "Vault";
        System.arraycopy(plugins, 0, all, 1, plugins.length);
        TestServer server = new TestServer(root, all);
        // The data folder is created and shops.yml written before start, so the file is in place
        // when the plugin loads.
        server.dataFolder.mkdirs();
        // Size 54 gives six rows, enough room for slots 0 to 16.
        StringBuilder yaml = new StringBuilder("shops:\n  test:\n    name: Test\n    size: 54\n    items:\n");
        // Each entry goes on one line, indented under items.
        for (String item : items) yaml.append("      ").append(item).append('\n');
        try {
            Files.writeString(new File(server.dataFolder, "shops.yml").toPath(), yaml);
        } catch (IOException e) {
            // The exception is rethrown unchecked, so callers building a server need no throws
            // clause.
            throw new IllegalStateException(e);
        }
        return server;
    }

    private TestServer shop(String... items) {
        return shop(items, new String[0]);
    }

    /**
     * A shop item "i<slot>" selling and buying for 1 with the item definition and shop item settings given.
     */
    private static String item(int slot, String definition, String... settings) {
        // Only the first setting is used, and it is placed after the item map; for example item(3,
        // "material: STONE") gives "i3: {type: ITEM, slot: 3, buyPrice: 1, sellPrice: 1, item:
        // {material: STONE}}".
        return "i" + slot + ": {type: ITEM, slot: " + slot + ", buyPrice: 1, sellPrice: 1, item: {" + definition + "}"
                + (settings.length > 0 ? ", " + settings[0] : "") + "}";
    }

    private static Inventory open(TestServer server, StandInPlayer player) {
        player.setOp(true);
        server.command(player, "shop test");
        return server.gui(player);
    }

    private static boolean sells(TestServer server, StandInPlayer player, ItemStack item) {
        // sellHand sells the given stack for the player and returns the plugin's reply.
        String message = server.sellHand(player, item);
        // Any reply other than a sale or the refusal fails the test, so an unexpected error is
        // never counted as a refusal.
        assertTrue(message.startsWith("Shop > You sold") || message.equals("Shop > You can't sell this item."), message);
        return message.startsWith("Shop > You sold");
    }

    /**
     * Joins a player named Steve, gives him one iron ingot to sell, and returns the sale message,
     * whose item name the caller checks.
     */
    private static String sellIngot(TestServer server) {
        StandInPlayer steve = server.join("Steve");
        steve.setOp(true);
        steve.setItemInHand(new ItemStack(Material.IRON_INGOT));
        server.command(steve, "sell hand");
        return server.lastMessage(steve);
    }

    /**
     * The display name "Bob" changes only the meta, so it matches items that ignore meta.
     */
    private static ItemStack named(Material material) {
        ItemStack item = new ItemStack(material);
        ItemMeta meta = item.getItemMeta();
        meta.setDisplayName("Bob");
        item.setItemMeta(meta);
        return item;
    }

    private static ItemStack repaired(Material material) {
        ItemStack item = new ItemStack(material);
        ItemMeta meta = item.getItemMeta();
        ((Repairable) meta).setRepairCost(5);
        item.setItemMeta(meta);
        return item;
    }

    private static ItemStack tagged(Material material) {
        // The NBT API adds a string tag voucher=gold, and getItem returns the tagged stack.
        NBTItem nbt = new NBTItem(new ItemStack(material));
        nbt.setString("voucher", "gold");
        return nbt.getItem();
    }
}
