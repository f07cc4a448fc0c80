/*
 * Builds ItemStacks from configuration, either a "material:damage" string or a full section with
 * name, lore, enchantments and type-specific data, and compares, names and strips items.
 * loadItemStackFromConfig creates a base stack and applies name, lore, enchantments and leather
 * colour. Then, picked by material and by NmsUtils version checks, at most one type-specific step
 * runs. The private colour helpers fall back to BLACK for unknown names. compareItemStacks is the
 * matching rule that InventoryUtils uses for counting and removing items, and the is* checks
 * delegate to LegacyItemStackHandler.
 */
package net.galrevan.shopgui.util;

import java.util.ArrayList;

import net.galrevan.shopgui.ShopGuiPlugin;
import net.galrevan.shopgui.config.Settings;
import net.galrevan.shopgui.legacy.LegacyItemStackHandler;

import org.apache.commons.lang.WordUtils;
import org.bukkit.Color;
import org.bukkit.DyeColor;
import org.bukkit.FireworkEffect;
import org.bukkit.Material;
import org.bukkit.block.banner.Pattern;
import org.bukkit.block.banner.PatternType;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.BannerMeta;
import org.bukkit.inventory.meta.EnchantmentStorageMeta;
import org.bukkit.inventory.meta.FireworkMeta;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.LeatherArmorMeta;
import org.bukkit.inventory.meta.PotionMeta;
import org.bukkit.inventory.meta.SkullMeta;
import org.bukkit.potion.PotionData;
import org.bukkit.potion.PotionType;

public class ItemUtils {

    /**
     * Loads a basic itemstack from a string ("material:damage")
     * @return the parsed item as itemstack object
     */
    public static ItemStack loadSimpleItemStack(String configString) throws IllegalArgumentException {
        //Start processing item string
        String data[] = null;
        // Without a colon the whole string is the material name. With one, only the first two
        // parts are read, so "wool:14" gives WOOL with damage 14 and anything after a second colon
        // is ignored. A null string throws NullPointerException here, outside any catch.
        if (configString.contains(":")) {
            data = configString.split(":");
        }

        String materialName = data == null ? configString : data[0];

        //Evaluate material (item type)
        Material material;
        try {
            try {
                // The name is upper-cased first, so material names in the config are
                // case-insensitive.
                material = Material.getMaterial(materialName.toUpperCase());
            } catch (NullPointerException ex) {
                throw new IllegalArgumentException();
            }
        } catch (IllegalArgumentException ex) {
            throw new IllegalArgumentException();
        }

        int damage = 0;
        // A missing or non-numeric damage part leaves the damage at 0 instead of failing.
        if (data != null && data.length >= 2) {
            try {
                damage = Integer.parseInt(data[1]);
            } catch (NumberFormatException ex) {
            }
        }

        try {
            // The damage is cast to short, so values outside its range wrap, for example 70000
            // becomes 4464. A NullPointerException while building the stack is rethrown as
            // IllegalArgumentException.
            return new ItemStack(material, 1, (short) damage);
        } catch (NullPointerException ex) {
            throw new IllegalArgumentException();
        }
    }

    /**
     * Loads an itemstack from a config section
     * @return the parsed item as itemstack object
     */
    public static ItemStack loadItemStackFromConfig(ConfigurationSection config, String path) throws NullPointerException, IllegalArgumentException {
        ConfigurationSection configurationSection = config;
        // An empty path means the given section itself holds the item keys.
        if (!path.isEmpty()) {
            configurationSection = config.getConfigurationSection(path);
        }

        // A missing subsection returns null rather than throwing, so callers must check for null.
        if (configurationSection == null) {
            return null;
        }

        int quantity = configurationSection.getInt("quantity", 1);
        //If spawners are enabled, check if item is a spawner
        if (ShopGuiPlugin.getInstance().enableSpawners() && configurationSection.getBoolean("spawner")) {
            String entityId = configurationSection.getString("mob", "pig");
            ItemStack itemStack = ShopGuiPlugin.getInstance().getSpawnerProvider().getSpawnerItem(entityId, configurationSection.getString("name", ""));
            if (itemStack == null) {
                throw new IllegalArgumentException();
            }

            //Set the quantity
            itemStack.setAmount(quantity);

            ItemMeta im = itemStack.getItemMeta();
            //Create lore list
            if (configurationSection.getStringList("lore") != null && configurationSection.getStringList("lore").size() > 0) {
                im.setLore(StringUtils.fixColors(configurationSection.getStringList("lore")));
            }
            itemStack.setItemMeta(im);

            return itemStack;
        }

        //Evaluate material (item type)
        Material material;
        try {
            try {
                // A missing "material" key makes getString return null, and the resulting
                // NullPointerException falls back to STONE.
                material = Material.getMaterial(configurationSection.getString("material").toUpperCase());
            } catch (NullPointerException ex) {
                material = Material.STONE;
            }
        } catch (IllegalArgumentException ex) {
            material = Material.STONE;
        }

        //Setup initial itemstack
        ItemStack itemStack;
        try {
            // The damage string goes through Short.valueOf. A non-numeric value throws
            // NumberFormatException, which is an IllegalArgumentException and reaches the caller.
            itemStack = new ItemStack(material, quantity, Short.valueOf(configurationSection.getString("damage", "0")));
        } catch (NullPointerException ex) {
            throw new IllegalArgumentException();
        }

        //If item is a player's head and hold its texture as base64, load skull skin
        if (isSkullItem(itemStack.getType()) && NmsUtils.isNMSVersionAtLeast("v1_8")) {
            String base64skin = configurationSection.getString("skin");
            if (base64skin != null) {
                itemStack = NmsUtils.getPlayerSkullItemStack(base64skin);
                itemStack.setAmount(quantity);
            }
        }

        // The meta is read after any replacement, so name and lore land on the stack that is
        // returned.
        ItemMeta im = itemStack.getItemMeta();

        //Create custom name
        if (configurationSection.getString("name") != null) {
            im.setDisplayName(StringUtils.fixColors(configurationSection.getString("name")));
        }

        //Create lore list
        if (configurationSection.getStringList("lore") != null && configurationSection.getStringList("lore").size() > 0) {
            im.setLore(StringUtils.fixColors(configurationSection.getStringList("lore")));
        }

        itemStack.setItemMeta(im);

        //Get enchants
        if (configurationSection.getStringList("enchantments") != null) {
            // Entries have the form "name:level". Entries with fewer than two parts, an unknown
            // name (its stack trace is printed) or a non-numeric level are skipped, and the rest
            // continue.
            for (String ench : configurationSection.getStringList("enchantments")) {
                String enchant[] = ench.split(":");
                if (enchant.length < 2) {
                    continue;
                }

                Enchantment enchantment;
                try {
                    enchantment = EnchantmentNames.getEnchantment(enchant[0]);
                } catch (IllegalArgumentException ex) {
                    ex.printStackTrace();
                    continue;
                }
                int level;
                try {
                    level = Integer.parseInt(enchant[1]);
                } catch (NumberFormatException ex) {
                    continue;
                }

                try {
                    // Enchanted books store the enchantment in their meta instead of applying it
                    // to the item.
                    if (itemStack.getType() == Material.ENCHANTED_BOOK) {
                        EnchantmentStorageMeta esm = (EnchantmentStorageMeta) itemStack.getItemMeta();
                        esm.addStoredEnchant(enchantment, level, true);
                        itemStack.setItemMeta(esm);
                        continue;
                    }

                    // addUnsafeEnchantment accepts levels above the normal maximum. An
                    // IllegalArgumentException from either branch skips only that entry.
                    itemStack.addUnsafeEnchantment(enchantment, level);
                } catch (IllegalArgumentException ex) {
                }
            }
        }

        //Check for color
        if (configurationSection.getString("color") != null
                && (material == Material.LEATHER_HELMET || material == Material.LEATHER_CHESTPLATE
                || material == Material.LEATHER_LEGGINGS || material == Material.LEATHER_BOOTS)) {
            // The colour is "r,g,b", for example "255,0,0" for red, and only leather armour reads
            // it. Non-numeric parts or values outside 0 to 255 throw an exception that reaches the
            // caller.
            String[] colorRaw = configurationSection.getString("color").split(",");
            if (colorRaw.length == 3) {
                LeatherArmorMeta lam = (LeatherArmorMeta) itemStack.getItemMeta();
                lam.setColor(Color.fromRGB(Integer.valueOf(colorRaw[0]),
                        Integer.valueOf(colorRaw[1]), Integer.valueOf(colorRaw[2])));
                itemStack.setItemMeta(lam);
            }
        }

        // The branches from here on are one else-if chain, so at most one of firework, skull
        // owner, banner, potion or spawn egg handling runs, checked in that order.
        if (isFirework(material)) {
            FireworkMeta fireworkMeta = (FireworkMeta) itemStack.getItemMeta();
            if (configurationSection.getConfigurationSection("fireworkEffects") != null) {
                ConfigurationSection effectsCs = configurationSection.getConfigurationSection("fireworkEffects");
                for (String key : effectsCs.getKeys(false)) {
                    FireworkEffect.Builder builder = FireworkEffect.builder();
                    // Each child key of fireworkEffects is one effect and needs a "type". A
                    // missing type throws NullPointerException and an unknown one throws
                    // IllegalArgumentException, and neither is caught.
                    builder.with(FireworkEffect.Type.valueOf(effectsCs.getString(key + ".type").toUpperCase()));

                    if (effectsCs.getStringList(key + ".colors") != null) {
                        for (String color : effectsCs.getStringList(key + ".colors")) {
                            builder.withColor(getFireworkColor(color));
                        }
                    }

                    if (effectsCs.getStringList(key + ".fadeColors") != null) {
                        for (String color : effectsCs.getStringList(key + ".fadeColors")) {
                            builder.withFade(getFireworkColor(color));
                        }
                    }

                    if (effectsCs.getBoolean(key + ".flicker")) {
                        builder.withFlicker();
                    }
                    if (effectsCs.getBoolean(key + ".trail")) {
                        builder.withTrail();
                    }

                    fireworkMeta.addEffect(builder.build());
                }

                // The power is read only when an effects section exists and is kept only within 1
                // to 4. Any other value leaves the default.
                if (configurationSection.getInt("fireworkPower") >= 1 && configurationSection.getInt("fireworkPower") <= 4) {
                    fireworkMeta.setPower(configurationSection.getInt("fireworkPower"));
                }

                itemStack.setItemMeta(fireworkMeta);
            }
        } else if (isSkullItem(material) && configurationSection.getString("skullOwner") != null
                && !configurationSection.getString("skullOwner").isEmpty()) {
            // The owner is set only for a non-empty skullOwner, and only when the material is not
            // a firework.
            SkullMeta skullMeta = (SkullMeta) itemStack.getItemMeta();
            skullMeta.setOwner(configurationSection.getString("skullOwner"));
            itemStack.setItemMeta(skullMeta);
        } else if (NmsUtils.isNMSVersionAtLeast("v1_8") && isBanner(material)) {
            BannerMeta bannerMeta = (BannerMeta) itemStack.getItemMeta();
            // The base colour comes from "color" and defaults to BLACK. An unknown name also ends
            // up as BLACK through getDyeColor.
            bannerMeta.setBaseColor(getDyeColor(configurationSection.getString("color", "BLACK")));

            if (configurationSection.getConfigurationSection("patterns") != null) {
                ConfigurationSection configurationSectionPatterns = configurationSection.getConfigurationSection("patterns");
                for (String key : configurationSectionPatterns.getKeys(false)) {
                    DyeColor dyeColor;
                    PatternType patternType;

                    try {
                        dyeColor = getDyeColor(configurationSectionPatterns.getString(key + ".color", "BLACK"));
                        // PatternType.valueOf is case-sensitive and is not upper-cased. An unknown
                        // type skips only that pattern.
                        patternType = PatternType.valueOf(configurationSectionPatterns.getString(key + ".type", "BASE"));
                    } catch (IllegalArgumentException ex) {
                        continue;
                    }

                    Pattern pattern = new Pattern(dyeColor, patternType);
                    bannerMeta.addPattern(pattern);
                }
            }

            itemStack.setItemMeta(bannerMeta);
        } else if (NmsUtils.isNMSVersionAtLeast("v1_9") && (
                material == Material.POTION || material == Material.LINGERING_POTION
                    || material == Material.SPLASH_POTION || material == Material.TIPPED_ARROW
            )) {
            // The durability is reset to 0 and the potion is defined only by PotionData.
            itemStack.setDurability((short) 0);
            // Defaults to INSTANT_HEAL. "upgraded" is true only for a level above 1, so level 2 is
            // upgraded and levels 0 and 1 are not. An unknown type name throws to the caller.
            PotionData potionData = new PotionData(
                    PotionType.valueOf(configurationSection.getString("potion.type", "INSTANT_HEAL").toUpperCase()),
                    configurationSection.getBoolean("potion.extended", false),
                    configurationSection.getInt("potion.level", 0) > 1);
            PotionMeta potionMeta = (PotionMeta) itemStack.getItemMeta();
            potionMeta.setBasePotionData(potionData);
            itemStack.setItemMeta(potionMeta);
        } else if (NmsUtils.isNMSVersionAtLeast("v1_9") && NmsUtils.isNMSVersionLowerThan("v1_13") && isSpawnEgg(material)) {
            if (configurationSection.getString("mob") != null) {
                String entityId = configurationSection.getString("mob");
                // From 1.11 the entity id gets a namespace, so "zombie" is written as
                // "minecraft:zombie".
                if (NmsUtils.isNMSVersionAtLeast("v1_11")) {
                    entityId = "minecraft:" + entityId;
                }

                // The NBT helpers return a stack, and that stack replaces itemStack.
                itemStack = NbtUtils.setString(itemStack, "EntityTag", "id", entityId);

                if (configurationSection.getInt("mobType") != 0) {
                    itemStack = NbtUtils.setInt(itemStack, "EntityTag", "Type", configurationSection.getInt("mobType"));
                }
            } else {
                // On these versions a spawn egg without "mob" is rejected.
                throw new IllegalArgumentException();
            }
        }

        return itemStack;
    }

    /**
     * The match is case-insensitive and unknown names become BLACK. A null name throws
     * NullPointerException from toUpperCase, which is not caught.
     */
    private static DyeColor getDyeColor(String color) {
        DyeColor dyeColor;
        try {
            dyeColor = DyeColor.valueOf(color.toUpperCase());
        } catch (IllegalArgumentException ex) {
            dyeColor = DyeColor.BLACK;
        }
        return dyeColor;
    }

    private static Color getFireworkColor(String color) {
        return getDyeColor(color).getFireworkColor();
    }

    /**
     * A custom display name wins. Otherwise the language provider supplies the name, or the
     * material name is lower-cased with spaces, for example DIAMOND_SWORD becomes "diamond sword",
     * or "Diamond Sword" when capitalizeItemNames is on.
     */
    public static String formatItemName(ItemStack itemStack, Player player) {
        if (itemStack.hasItemMeta() && itemStack.getItemMeta().hasDisplayName()) {
            return itemStack.getItemMeta().getDisplayName();
        }

        String itemName = ShopGuiPlugin.getInstance().enableLanguage()
                ? ShopGuiPlugin.getInstance().getLanguageProvider().getItemName(itemStack, player)
                : itemStack.getType().toString().toLowerCase().replace("_", " ");
        if (Settings.capitalizeItemNames) {
            itemName = WordUtils.capitalize(itemName);
        }

        return itemName;
    }

    /**
     * A null on either side, or a different type or durability, never matches. Amount is never
     * compared. The checks after this only narrow the match.
     */
    public static boolean compareItemStacks(ItemStack itemStack1, ItemStack itemStack2, boolean strictItemMeta) {
        if (itemStack1 == null || itemStack2 == null
                || itemStack1.getType() != itemStack2.getType()
                || itemStack1.getDurability() != itemStack2.getDurability()) {
            return false;
        }

        // With strictItemMeta the whole meta must be equal, including name, lore and enchantments.
        if (strictItemMeta && !itemStack1.getItemMeta().equals(itemStack2.getItemMeta())) {
            return false;
        }

        //Spawner check
        if (ShopGuiPlugin.getInstance().enableSpawners()
                && isSpawner(itemStack1.getType()) && isSpawner(itemStack2.getType())) {
            // Spawners also need the same entity id from the spawner provider, compared ignoring
            // case.
            if (!ShopGuiPlugin.getInstance().getSpawnerProvider().getSpawnerEntityId(itemStack1).equalsIgnoreCase(ShopGuiPlugin.getInstance().getSpawnerProvider().getSpawnerEntityId(itemStack2))) {

                return false;
            }
        }

        //Check player heads
        if (isSkullItem(itemStack1.getType()) && itemStack1.getDurability() == 3) {
            //Both skulls need item meta and, if both have owners, the same owner
            if (!itemStack1.hasItemMeta()
                    || !itemStack2.hasItemMeta()
                    || (((SkullMeta) itemStack1.getItemMeta()).hasOwner()
                    && ((SkullMeta) itemStack2.getItemMeta()).hasOwner()
                    && !((SkullMeta) itemStack1.getItemMeta()).getOwner()
                    .equalsIgnoreCase(((SkullMeta) itemStack2.getItemMeta()).getOwner()))) {
                // Owners are compared ignoring case, and a head without an owner on either side
                // still matches. This applies only when the durability is 3.
                return false;
            }
        }

        //Check potions (v1_9+)
        if (NmsUtils.isNMSVersionAtLeast("v1_9")
                && (itemStack1.getType() == Material.POTION
                || itemStack1.getType() == Material.LINGERING_POTION || itemStack1.getType() == Material.SPLASH_POTION)
                && !itemStack1.getItemMeta().equals(itemStack2.getItemMeta())) {
            // Potion meta must be equal on 1.9 and later even without strictItemMeta. Checking
            // only itemStack1's type is enough because the types already matched.
            return false;
        }

        return true;
    }

    /**
     * Changes and returns the same stack passed in. The name is set to an empty string and the
     * lore to an empty list, and only if they were present.
     */
    public static ItemStack stripItemMeta(ItemStack itemStack) {
        ItemMeta itemMeta = itemStack.getItemMeta();

        if (itemMeta.hasDisplayName()) {
            itemMeta.setDisplayName("");
        }
        if (itemMeta.hasLore()) {
            itemMeta.setLore(new ArrayList<>());
        }

        itemStack.setItemMeta(itemMeta);

        return itemStack;
    }

    /**
     * These checks delegate to LegacyItemStackHandler, and the code above calls them instead of
     * testing materials directly.
     */
    public static boolean isSpawner(Material material) {
        return LegacyItemStackHandler.isSpawner(material);
    }

    public static boolean isFirework(Material material) {
        return LegacyItemStackHandler.isFirework(material);
    }

    public static boolean isBanner(Material material) {
        return LegacyItemStackHandler.isBanner(material);
    }

    public static boolean isSkullItem(Material material) {
        return LegacyItemStackHandler.isSkullItem(material);
    }

    public static boolean isSpawnEgg(Material material) {
        return LegacyItemStackHandler.isSpawnEgg(material);
    }

}
