/*
 * Turns YAML item definitions into Bukkit ItemStacks, and compares, names and inspects stacks.
 * loadItemStackFromConfig is the entry point. It first asks the plugin's item manager for a custom
 * item and otherwise builds one from material and damage. Unless the result is AIR, it passes the
 * stack through a fixed chain of loaders, each returning the stack the next one receives. Most
 * loaders edit the meta and write it back, while the spawner, spawn-egg and older NBT loaders may
 * return a different stack. The compareItemStacks overloads all reach the eight-argument version,
 * which returns false at the first mismatch.
 */
package net.galrevan.shopgui.util;

import com.google.common.collect.ImmutableMultimap;
import com.google.gson.JsonSyntaxException;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import net.galrevan.shopgui.ShopGuiPlugin;
import net.galrevan.shopgui.config.Settings;
import net.galrevan.shopgui.enchantment.EnchantmentNames;
import net.galrevan.shopgui.exception.item.InvalidArmorTrimException;
import net.galrevan.shopgui.exception.item.InvalidBase64SkinException;
import net.galrevan.shopgui.exception.item.InvalidDyeColorException;
import net.galrevan.shopgui.exception.item.InvalidEnchantmentException;
import net.galrevan.shopgui.exception.item.InvalidItemFlagException;
import net.galrevan.shopgui.exception.item.InvalidMaterialException;
import net.galrevan.shopgui.exception.item.InvalidModelException;
import net.galrevan.shopgui.exception.item.InvalidMusicInstrumentException;
import net.galrevan.shopgui.exception.item.ItemLoadException;
import net.galrevan.shopgui.exception.item.MissingItemDefinitionException;
import net.galrevan.shopgui.exception.item.MissingSpawnEggTypeException;
import net.galrevan.shopgui.exception.item.PotionLoadException;
import net.galrevan.shopgui.exception.item.spawner.InvalidSpawnerEntityTypeException;
import net.galrevan.shopgui.legacy.LegacyItemStackHandler;
import net.galrevan.shopgui.nbt.NbtTagLoader;
import net.galrevan.shopgui.provider.item.ItemProvider;
import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.chat.ComponentSerializer;

import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.WordUtils;
import org.bukkit.Bukkit;
import org.bukkit.Color;
import org.bukkit.DyeColor;
import org.bukkit.FireworkEffect;
import org.bukkit.Material;
import org.bukkit.MusicInstrument;
import org.bukkit.NamespacedKey;
import org.bukkit.Registry;
import org.bukkit.block.Banner;
import org.bukkit.block.banner.Pattern;
import org.bukkit.block.banner.PatternType;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ArmorMeta;
import org.bukkit.inventory.meta.BannerMeta;
import org.bukkit.inventory.meta.BlockStateMeta;
import org.bukkit.inventory.meta.EnchantmentStorageMeta;
import org.bukkit.inventory.meta.FireworkEffectMeta;
import org.bukkit.inventory.meta.FireworkMeta;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.LeatherArmorMeta;
import org.bukkit.inventory.meta.MusicInstrumentMeta;
import org.bukkit.inventory.meta.PotionMeta;
import org.bukkit.inventory.meta.Repairable;
import org.bukkit.inventory.meta.SkullMeta;
import org.bukkit.inventory.meta.trim.ArmorTrim;
import org.bukkit.inventory.meta.trim.TrimMaterial;
import org.bukkit.inventory.meta.trim.TrimPattern;
import org.bukkit.potion.PotionData;
import org.bukkit.potion.PotionType;
import org.bukkit.profile.PlayerProfile;
import org.bukkit.profile.PlayerTextures;

import shaded.de.tr7zw.changeme.nbtapi.NBT;
import shaded.de.tr7zw.changeme.nbtapi.NBTCompound;
import shaded.de.tr7zw.changeme.nbtapi.NBTItem;
import shaded.de.tr7zw.changeme.nbtapi.NBTType;

public class ItemUtils {

    /**
     * Held as names and matched against Material.name() rather than as Material constants, so the
     * check also works on servers whose Material enum lacks some of these entries.
     */
    private static final String[] MATERIALS_WITH_POTION_META = {"POTION", "LINGERING_POTION", "SPLASH_POTION", "TIPPED_ARROW", "OMINOUS_BOTTLE"};
    /**
     * Types that receive a LeatherArmorMeta colour in loadColorMetaForLeatherItems, matched by
     * name in the same way as the potion list.
     */
    private static final String[] MATERIALS_LEATHER = {"LEATHER_HELMET", "LEATHER_CHESTPLATE", "LEATHER_LEGGINGS", "LEATHER_BOOTS", "LEATHER_HORSE_ARMOR"};

    /**
     * Parses "NAME" or "NAME:data" into a stack of exactly one item. For example, "stone:3" gives
     * STONE with damage 3. For "stone:" the split drops the trailing empty part, so the data stays
     * null and damage is 0. For ":5" the name is empty, so no material matches and
     * InvalidMaterialException is thrown.
     */
    public static ItemStack loadSimpleItemStack(String materialStr) {
        String materialName = null;
        String materialDataValue = null;
        if (materialStr.contains(":")) {
            String[] array = materialStr.split(":");
            materialName = array[0];
            materialDataValue = array.length >= 2 ? array[1] : null;
        }
        // With no colon, the whole string is the material name.
        if (materialName == null) materialName = materialStr;

        materialName = materialName.toUpperCase();
        Material material;
        try {
            material = Material.getMaterial(materialName);
        } catch (NullPointerException | IllegalArgumentException e) {
            throw new InvalidMaterialException();
        }
        // Both an unknown name (null result) and a lookup exception become the same
        // InvalidMaterialException.
        if (material == null) throw new InvalidMaterialException();
        short damage = 0;
        if (materialDataValue != null) {
            try {
                // Short.parseShort accepts only -32768..32767. Data such as "40000" or "red" is
                // swallowed here, and damage silently stays 0.
                damage = Short.parseShort(materialDataValue);
            } catch (NumberFormatException ignored) {
            }
        }
        return new ItemStack(material, 1, damage);
    }

    /**
     * An empty section path means the given section itself holds the item definition. A missing
     * subsection throws MissingItemDefinitionException. The quantity defaults to 1 and is applied
     * whichever way the stack is built.
     */
    public static ItemStack loadItemStackFromConfig(ConfigurationSection configurationSection, String section) {
        ConfigurationSection itemStackSection = configurationSection;
        if (!section.isEmpty()) {
            itemStackSection = configurationSection.getConfigurationSection(section);
        }
        if (itemStackSection == null) throw new MissingItemDefinitionException();

        int quantity = itemStackSection.getInt("quantity", 1);
        // The item manager gets the first chance. A null result means it did not handle the
        // section, and the item is then built from the material and damage keys.
        ItemStack itemStack = ShopGuiPlugin.getInstance().getItemManager().loadItem(itemStackSection);
        if (itemStack == null) {
            itemStack = loadItemStack(itemStackSection, quantity);
        } else {
            itemStack.setAmount(quantity);
        }
        // AIR skips every loader. The order matters: loadSpawner runs first because it can swap in
        // a new stack that the later loaders then decorate. Enchantments are added before
        // loadItemGlow, which only adds its hidden enchantment when the item has no enchantments
        // yet. Each loader reads the current meta again, so edits from earlier loaders are kept.
        if (itemStack.getType() != Material.AIR) {
            itemStack = loadSpawner(itemStackSection, itemStack);
            itemStack = loadSpawnEgg(itemStackSection, itemStack);
            itemStack = loadEnchantments(itemStackSection, itemStack);
            itemStack = loadPlayerHeadMeta(itemStackSection, itemStack, quantity);
            itemStack = loadColorMetaForLeatherItems(itemStackSection, itemStack);
            itemStack = loadFireworkMeta(itemStackSection, itemStack);
            itemStack = loadFireworkStarMeta(itemStackSection, itemStack);
            itemStack = loadBannerMeta(itemStackSection, itemStack);
            itemStack = loadShieldMeta(itemStackSection, itemStack);
            itemStack = loadPotionMetaForPotionsAndArrows(itemStackSection, itemStack);
            itemStack = loadItemMeta(itemStackSection, itemStack);
            itemStack = loadItemNbtData(itemStackSection, itemStack);
            itemStack = loadItemGlow(itemStackSection, itemStack);
            itemStack = loadGoatHornMeta(itemStackSection, itemStack);
            itemStack = loadArmorTrim(itemStackSection, itemStack);
        }

        return itemStack;
    }

    /**
     * Only acts on servers from v1_9 up to but not including v1_13; on every other version the
     * stack is returned untouched. On those servers the "mob" key is required, and an empty or
     * missing value throws MissingSpawnEggTypeException.
     */
    private static ItemStack loadSpawnEgg(ConfigurationSection configurationSection, ItemStack itemStack) {
        if (!isSpawnEgg(itemStack)) return itemStack;

        if (NmsUtils.isNmsVersionAtLeast(NmsVersion.v1_9)) {
            if (NmsUtils.isNmsVersionLowerThan(NmsVersion.v1_13)) {
                String mobName = configurationSection.getString("mob");
                if (org.apache.commons.lang.StringUtils.isEmpty(mobName)) {
                    throw new MissingSpawnEggTypeException();
                }
                // From v1_11 the id gets a namespace, so "zombie" is stored as "minecraft:zombie";
                // below that it is stored as written.
                if (NmsUtils.isNmsVersionAtLeast(NmsVersion.v1_11)) {
                    mobName = "minecraft:" + mobName;
                }
                // The NBTItem wraps the stack, addCompound makes sure EntityTag exists, and
                // getCompound returns it for editing. The result of getItem() replaces the running
                // stack.
                NBTItem nbtItem = new NBTItem(itemStack);
                nbtItem.addCompound("EntityTag");
                NBTCompound nbtCompound = nbtItem.getCompound("EntityTag");
                nbtCompound.setString("id", mobName);
                // getInt returns 0 both for a missing key and for an explicit 0, so in either case
                // no Type tag is written.
                if (configurationSection.getInt("mobType") != 0) {
                    nbtCompound.setInteger("Type", configurationSection.getInt("mobType"));
                }

                itemStack = nbtItem.getItem();
            }
        }

        return itemStack;
    }

    /**
     * Only runs from v1_9, and only for the materials in MATERIALS_WITH_POTION_META that also have
     * a "potion" key. Ominous bottles on v1_21+ take their own branch; every other case goes
     * through PotionMeta.
     */
    private static ItemStack loadPotionMetaForPotionsAndArrows(ConfigurationSection configurationSection, ItemStack itemStack) {
        if (NmsUtils.isNmsVersionAtLeast(NmsVersion.v1_9)) {
            if (ArrayUtils.contains(MATERIALS_WITH_POTION_META, itemStack.getType().name())) {
                if (!configurationSection.contains("potion")) return itemStack;

                if (NmsUtils.isNmsVersionAtLeast(NmsVersion.v1_21)
                        && itemStack.getType().name().equalsIgnoreCase("OMINOUS_BOTTLE")) {
                    // The ominous-bottle branch needs potion.level itself; with only other potion
                    // keys the bottle is left unchanged.
                    if (!configurationSection.contains("potion.level")) return itemStack;

                    // Converts the 1-based level to a 0-based amplifier clamped to 0..4. For
                    // example, level 3 gives 2, level 9 gives 4, and level 0 or lower gives 0.
                    int amplifier = Math.max(0, Math.min(configurationSection.getInt("potion.level", 1) - 1, 4));

                    try {
                        // Uses reflection, so the OminousBottleMeta type is resolved only at run
                        // time, on servers that reach this branch. Any lookup or invoke failure is
                        // rethrown wrapped in a RuntimeException.
                        Class<?> clazz = Class.forName("org.bukkit.inventory.meta.OminousBottleMeta");
                        ItemMeta itemMeta = itemStack.getItemMeta();
                        clazz.getMethod("setAmplifier", int.class).invoke(itemMeta, amplifier);
                        itemStack.setItemMeta(itemMeta);
                        return itemStack;
                    } catch (Exception e) {
                        throw new RuntimeException(e);
                    }
                } else {
                    PotionMeta itemMeta = (PotionMeta) itemStack.getItemMeta();

                    PotionType type;
                    try {
                        // Defaults to INSTANT_HEAL when potion.type is absent, and the value is
                        // upper-cased, so "speed" works. An unknown name throws
                        // PotionLoadException carrying the enum error message.
                        type = PotionType.valueOf(configurationSection.getString("potion.type", "INSTANT_HEAL").toUpperCase());
                    } catch (IllegalArgumentException e) {
                        throw new PotionLoadException(e.getMessage());
                    }

                    // True on v1_21+, or on v1_20 with release at least 2. When true, only the
                    // base potion type is set, and potion.extended and potion.level are not read.
                    boolean convertType = NmsUtils.isNmsVersionAtLeast(NmsVersion.v1_21)
                            || (NmsUtils.isNmsVersionAtLeast(NmsVersion.v1_20) && NmsUtils.isNmsReleaseVersionAtLeast(2));

                    if (convertType || NmsUtils.isNmsVersionAtLeast(NmsVersion.v1_21)) {
                        itemMeta.setBasePotionType(type);
                    } else {
                        // Legacy PotionData path. The extended flag comes straight from config,
                        // and upgraded is true only when the level is above 1: level 2 gives
                        // upgraded, while level 1 or a missing level does not.
                        boolean extended = configurationSection.getBoolean("potion.extended", false);
                        boolean upgraded = configurationSection.getInt("potion.level", 0) > 1;

                        itemMeta.setBasePotionData(new PotionData(type, extended, upgraded));
                    }

                    // The colour is optional; when ColorUtils.getColor yields null, the potion
                    // keeps its default colour.
                    Color color = ColorUtils.getColor(configurationSection.getString("potion.color"));
                    if (color != null) itemMeta.setColor(color);

                    itemStack.setItemMeta(itemMeta);
                }
            }
        }

        return itemStack;
    }

    /**
     * Two independent steps run in order: a texture string from "skin", then an owner name from
     * "skullOwner". When both are set, the owner step works on the meta left by the skin step.
     */
    private static ItemStack loadPlayerHeadMeta(ConfigurationSection configurationSection, ItemStack itemStack, int quantity) {
        if (!isPlayerHead(itemStack)) return itemStack;

        if (configurationSection.get("skin") != null) {
            String texture = configurationSection.getString("skin");
            if (org.apache.commons.lang.StringUtils.isNotEmpty(texture)) {
                // From v1_20 a PlayerProfile is built with the fixed profile UUID and name from
                // Constants. The skin URL is pulled out of the texture string and set as the
                // profile's skin. From v1_8 up to v1_20 the work is delegated to
                // NmsUtils.setHeadSkin, whose returned stack replaces the running one. Below v1_8
                // the skin is ignored.
                if (NmsUtils.isNmsVersionAtLeast(NmsVersion.v1_20)) {
                    try {
                        PlayerProfile skinProfile = Bukkit.createPlayerProfile(Constants.BASE64_HEADS_PROFILE_UUID, Constants.BASE64_HEADS_PROFILE_NAME);
                        PlayerTextures skinTextures = skinProfile.getTextures();
                        String url = StringUtils.extractPlayerSkinUrl(texture);
                        skinTextures.setSkin(new URL(url));
                        skinProfile.setTextures(skinTextures);
                        SkullMeta skullMeta = (SkullMeta) itemStack.getItemMeta();
                        skullMeta.setOwnerProfile(skinProfile);
                        itemStack.setItemMeta(skullMeta);
                    } catch (MalformedURLException | NullPointerException ignored) {
                        throw new InvalidBase64SkinException();
                    }
                } else if (NmsUtils.isNmsVersionAtLeast(NmsVersion.v1_8)) {
                    itemStack = NmsUtils.setHeadSkin(itemStack, texture);
                }
            }
        }

        if (configurationSection.get("skullOwner") != null) {
            String skullOwner = configurationSection.getString("skullOwner");
            if (org.apache.commons.lang.StringUtils.isNotEmpty(skullOwner)) {
                SkullMeta skullMeta = (SkullMeta) itemStack.getItemMeta();
                skullMeta.setOwner(skullOwner);
                itemStack.setItemMeta(skullMeta);
            }
        }

        return itemStack;
    }

    /**
     * Only from v1_8 and only for banner types. Below v1_13 the base colour is read from "color"
     * (default BLACK); on newer servers that key is not read here.
     */
    private static ItemStack loadBannerMeta(ConfigurationSection configurationSection, ItemStack itemStack) {
        if (!NmsUtils.isNmsVersionAtLeast(NmsVersion.v1_8)) return itemStack;
        if (!isBanner(itemStack)) return itemStack;

        BannerMeta bannerMeta = (BannerMeta) itemStack.getItemMeta();

        if (NmsUtils.isNmsVersionLowerThan(NmsVersion.v1_13)) {
            bannerMeta.setBaseColor(getDyeColor(configurationSection.getString("color", "BLACK")));
        }

        // With no patterns the meta is still written back, so a base colour set above is kept.
        ConfigurationSection patternsSection = configurationSection.getConfigurationSection("patterns");
        if (patternsSection == null) {
            itemStack.setItemMeta(bannerMeta);
            return itemStack;
        }
        // Patterns are added in the order getKeys returns the child sections. Each child supplies
        // "color" (default BLACK) and "type" (default BASE).
        for (String key : patternsSection.getKeys(false)) {
            DyeColor color;
            PatternType type;
            try {
                color = getDyeColor(patternsSection.getString(key + ".color", "BLACK"));
                // PatternType.valueOf needs the exact enum name and the value is not upper-cased,
                // so "stripe_top" throws IllegalArgumentException and that pattern entry is
                // skipped. A bad dye name throws from getDyeColor as InvalidDyeColorException.
                type = PatternType.valueOf(patternsSection.getString(key + ".type", "BASE"));
            } catch (IllegalArgumentException ignored) {
                continue;
            }

            bannerMeta.addPattern(new Pattern(color, type));
        }

        itemStack.setItemMeta(bannerMeta);

        return itemStack;
    }

    /**
     * Only from v1_9, and only for shields whose block-state meta holds a Banner; any other shield
     * meta is returned untouched. Unlike banners, the base colour from "color" (default BLACK) is
     * set on every version that gets here.
     */
    private static ItemStack loadShieldMeta(ConfigurationSection configurationSection, ItemStack itemStack) {
        if (!NmsUtils.isNmsVersionAtLeast(NmsVersion.v1_9)) return itemStack;
        if (!isShield(itemStack)) return itemStack;

        BlockStateMeta blockStateMeta = (BlockStateMeta) itemStack.getItemMeta();
        if (!(blockStateMeta.getBlockState() instanceof Banner)) return itemStack;
        Banner banner = (Banner) blockStateMeta.getBlockState();
        banner.setBaseColor(getDyeColor(configurationSection.getString("color", "BLACK")));

        // Same pattern parsing and skipping rules as loadBannerMeta, but patterns go onto the
        // banner block state. The banner is then written into the BlockStateMeta, and the meta
        // onto the item.
        ConfigurationSection patternsSection = configurationSection.getConfigurationSection("patterns");
        if (patternsSection == null) {
            blockStateMeta.setBlockState(banner);
            itemStack.setItemMeta(blockStateMeta);
            return itemStack;
        }
        for (String key : patternsSection.getKeys(false)) {
            DyeColor color;
            PatternType type;
            try {
                color = getDyeColor(patternsSection.getString(key + ".color", "BLACK"));
                type = PatternType.valueOf(patternsSection.getString(key + ".type", "BASE"));
            } catch (IllegalArgumentException ignored) {
                continue;
            }

            banner.addPattern(new Pattern(color, type));
            banner.update();
        }
        blockStateMeta.setBlockState(banner);

        itemStack.setItemMeta(blockStateMeta);

        return itemStack;
    }

    /**
     * Each child of "fireworkEffects" becomes one effect. Its "type" is upper-cased and matched
     * against FireworkEffect.Type, and "colors" and "fadeColors" are dye colour names mapped
     * through getFireworkColor. "flicker" and "trail" default to false, and each effect is added
     * after any the meta already has.
     */
    private static ItemStack loadFireworkMeta(ConfigurationSection configurationSection, ItemStack itemStack) {
        if (!isFirework(itemStack)) return itemStack;

        FireworkMeta fireworkMeta = (FireworkMeta) itemStack.getItemMeta();

        ConfigurationSection fireworkEffectsSection = configurationSection.getConfigurationSection("fireworkEffects");
        if (fireworkEffectsSection != null) {
            for (String key : fireworkEffectsSection.getKeys(false)) {
                FireworkEffect.Builder fireworkEffectBuilder = FireworkEffect.builder();
                fireworkEffectBuilder
                        .with(FireworkEffect.Type.valueOf(fireworkEffectsSection.getString(key + ".type").toUpperCase()));

                if (CollectionUtils.isNotEmpty(fireworkEffectsSection.getStringList(key + ".colors"))) {
                    for (String colorStr : fireworkEffectsSection.getStringList(key + ".colors")) {
                        fireworkEffectBuilder.withColor(getFireworkColor(colorStr));
                    }
                }
                if (CollectionUtils.isNotEmpty(fireworkEffectsSection.getStringList(key + ".fadeColors"))) {
                    for (String colorStr : fireworkEffectsSection.getStringList(key + ".fadeColors")) {
                        fireworkEffectBuilder.withFade(getFireworkColor(colorStr));
                    }
                }
                if (fireworkEffectsSection.getBoolean(key + ".flicker")) {
                    fireworkEffectBuilder.withFlicker();
                }
                if (fireworkEffectsSection.getBoolean(key + ".trail")) {
                    fireworkEffectBuilder.withTrail();
                }

                fireworkMeta.addEffect(fireworkEffectBuilder.build());
            }
        }
        // Power is applied only for 1..4. A missing key reads as 0 and, like 5 or any other value,
        // leaves the meta's existing power as it is.
        if (configurationSection.getInt("fireworkPower") >= 1
                && configurationSection.getInt("fireworkPower") <= 4) {
            fireworkMeta.setPower(configurationSection.getInt("fireworkPower"));
        }

        itemStack.setItemMeta(fireworkMeta);

        return itemStack;
    }

    /**
     * Builds at most one effect for a firework star. The main colour accepts whatever
     * ColorUtils.getColor parses, and a value it cannot parse throws InvalidDyeColorException with
     * that text. The fade colour must be a dye colour name.
     */
    private static ItemStack loadFireworkStarMeta(ConfigurationSection configurationSection, ItemStack itemStack) {
        if (!isFireworkStar(itemStack)) return itemStack;

        FireworkEffectMeta fireworkEffectMeta = (FireworkEffectMeta) itemStack.getItemMeta();

        FireworkEffect.Builder fireworkEffectBuilder = FireworkEffect.builder();

        String colorStr = configurationSection.getString("fireworkColor");
        if (org.apache.commons.lang.StringUtils.isNotEmpty(colorStr)) {
            Color color = ColorUtils.getColor(colorStr);
            if (color == null) {
                throw new InvalidDyeColorException(colorStr);
            }
            fireworkEffectBuilder.withColor(color);
        }

        String fadeColorStr = configurationSection.getString("fireworkFadeColor");
        if (org.apache.commons.lang.StringUtils.isNotEmpty(fadeColorStr)) {
            fireworkEffectBuilder.withFade(getFireworkColor(fadeColorStr));
        }

        // FireworkEffect.Builder.build() throws IllegalStateException when no colour was added.
        // With no fireworkColor the effect is left unset instead of failing, though a fade colour
        // alone is then dropped too.
        try {
            fireworkEffectMeta.setEffect(fireworkEffectBuilder.build());
        } catch (IllegalStateException ignored) {
        }

        itemStack.setItemMeta(fireworkEffectMeta);

        return itemStack;
    }

    /**
     * Applies an optional "color" to the leather types in MATERIALS_LEATHER; when
     * ColorUtils.getColor yields null, the item keeps its current colour.
     */
    private static ItemStack loadColorMetaForLeatherItems(ConfigurationSection configurationSection, ItemStack itemStack) {
        if (!ArrayUtils.contains(MATERIALS_LEATHER, itemStack.getType().name())) return itemStack;

        Color color = ColorUtils.getColor(configurationSection.getString("color"));
        if (color != null) {
            LeatherArmorMeta leatherArmorMeta = (LeatherArmorMeta) itemStack.getItemMeta();
            leatherArmorMeta.setColor(color);
            itemStack.setItemMeta(leatherArmorMeta);
        }

        return itemStack;
    }

    /**
     * Only from v1_19 and only for goat horns, and for those items "musicInstrument" is mandatory.
     */
    private static ItemStack loadGoatHornMeta(ConfigurationSection configurationSection, ItemStack itemStack) {
        if (!NmsUtils.isNmsVersionAtLeast(NmsVersion.v1_19)) return itemStack;
        if (!isGoatHorn(itemStack)) return itemStack;

        String instrumentStr = configurationSection.getString("musicInstrument");

        MusicInstrument instrument = null;
        // Compares the key part of each instrument's NamespacedKey, without its namespace and
        // ignoring case. A missing key gives a null string, which equalsIgnoreCase never matches,
        // so it ends in InvalidMusicInstrumentException.
        for (MusicInstrument instrumentEntry : MusicInstrument.values()) {
            if (instrumentEntry.getKey().getKey().equalsIgnoreCase(instrumentStr)) {
                instrument = instrumentEntry;
                break;
            }
        }

        if (instrument == null) throw new InvalidMusicInstrumentException();

        MusicInstrumentMeta instrumentMeta = (MusicInstrumentMeta) itemStack.getItemMeta();
        instrumentMeta.setInstrument(instrument);
        itemStack.setItemMeta(instrumentMeta);

        return itemStack;
    }

    /**
     * Needs an "armorTrim" section, a v1_20+ server and an item whose meta is ArmorMeta. The
     * checks run in that order, and any failing one returns the stack unchanged.
     */
    private static ItemStack loadArmorTrim(ConfigurationSection configurationSection, ItemStack itemStack) {
        if (!configurationSection.isConfigurationSection("armorTrim")) return itemStack;
        if (!NmsUtils.isNmsVersionAtLeast(NmsVersion.v1_20)) return itemStack;
        if (!isArmorPiece(itemStack)) return itemStack;

        // Both values are lower-cased and looked up as minecraft-namespaced registry keys.
        String materialStr = configurationSection.getString("armorTrim.material", "").toLowerCase();
        String patternStr = configurationSection.getString("armorTrim.pattern", "").toLowerCase();

        TrimMaterial material = null;
        TrimPattern pattern = null;
        try {
            material = Registry.TRIM_MATERIAL.get(NamespacedKey.minecraft(materialStr));
            pattern = Registry.TRIM_PATTERN.get(NamespacedKey.minecraft(patternStr));
        } catch (IllegalArgumentException e) {
            throw new InvalidArmorTrimException();
        }

        if (material == null || pattern == null) {
            throw new InvalidArmorTrimException();
        }

        ArmorTrim trim = new ArmorTrim(material, pattern);
        ArmorMeta armorMeta = (ArmorMeta) itemStack.getItemMeta();
        armorMeta.setTrim(trim);
        itemStack.setItemMeta(armorMeta);

        return itemStack;
    }

    /**
     * Applies each "name:level" string from the "enchantments" list, in order; an empty or missing
     * list leaves the stack untouched.
     */
    private static ItemStack loadEnchantments(ConfigurationSection configurationSection, ItemStack itemStack) {
        List<String> enchantments = configurationSection.getStringList("enchantments");
        if (CollectionUtils.isEmpty(enchantments)) return itemStack;

        for (String entry : enchantments) {
            ItemUtils.loadEnchantment(itemStack, entry);
        }

        return itemStack;
    }

    /**
     * Splits on ":" and silently skips an entry with no level part: "sharpness" is ignored, while
     * "sharpness:5" gives level 5. Any parts after the second are ignored. An unknown name or a
     * non-integer level throws InvalidEnchantmentException and stops the item from loading.
     */
    private static void loadEnchantment(ItemStack itemStack, String data) {
        String[] array = data.split(":");
        if (array.length < 2) return;

        Enchantment enchantment;
        try {
            enchantment = EnchantmentNames.getEnchantment(array[0]);
        } catch (IllegalArgumentException e) {
            throw new InvalidEnchantmentException();
        }
        int level;
        try {
            level = Integer.parseInt(array[1]);
        } catch (NumberFormatException e) {
            throw new InvalidEnchantmentException();
        }

        // Enchanted books store the enchantment in EnchantmentStorageMeta, with the true flag
        // lifting the level limit. Every other item gets addUnsafeEnchantment, which applies the
        // level even if the item could not normally take that enchantment.
        if (itemStack.getType() == Material.ENCHANTED_BOOK) {
            EnchantmentStorageMeta itemMeta = (EnchantmentStorageMeta) itemStack.getItemMeta();
            itemMeta.addStoredEnchant(enchantment, level, true);
            itemStack.setItemMeta(itemMeta);
        } else {
            itemStack.addUnsafeEnchantment(enchantment, level);
        }
    }

    /**
     * Fallback builder for sections the item manager does not handle. Damage comes from the
     * "damage" string (default "0"). Short.valueOf throws NumberFormatException for text or
     * out-of-range values, and that exception is not converted to an item exception here.
     */
    private static ItemStack loadItemStack(ConfigurationSection configurationSection, int quantity) {
        Material material = loadMaterial(configurationSection);

        short damage = Short.valueOf(configurationSection.getString("damage", "0"));

        return new ItemStack(material, quantity, damage);
    }

    /**
     * The "material" key is required and upper-cased before lookup; an empty value or an unknown
     * name both throw InvalidMaterialException.
     */
    private static Material loadMaterial(ConfigurationSection configurationSection) {
        String materialName = configurationSection.getString("material");
        if (org.apache.commons.lang.StringUtils.isEmpty(materialName)) {
            throw new InvalidMaterialException();
        }

        Material material = Material.getMaterial(materialName.toUpperCase());
        if (material == null) {
            throw new InvalidMaterialException();
        }

        return material;
    }

    private static ItemStack loadItemNbtData(ConfigurationSection configurationSection, ItemStack itemStack) {
        ConfigurationSection nbtSection = configurationSection.getConfigurationSection("nbt");
        if (nbtSection == null) return itemStack;

        // On v1_21+, or on v1_20 with release at least 4, NbtTagLoader.loadNbtSincev1_20_5 edits
        // the stack directly, and the same instance is returned. Older servers go through an
        // NBTItem wrapper, and its getItem() result replaces the running stack.
        if (NmsUtils.isNmsVersionAtLeast(NmsVersion.v1_21)
                || (NmsUtils.isNmsVersionAtLeast(NmsVersion.v1_20) && NmsUtils.isNmsReleaseVersionAtLeast(4))) {
            NbtTagLoader.loadNbtSincev1_20_5(itemStack, nbtSection);
            return itemStack;
        }

        NBTItem nbtItem = new NBTItem(itemStack);
        NbtTagLoader.loadNbt(nbtItem, null, nbtSection);

        return nbtItem.getItem();
    }


    /**
     * A spawner without "mob" is left as it is. Otherwise the upper-cased name must be an
     * EntityType constant, or InvalidSpawnerEntityTypeException is thrown.
     */
    private static ItemStack loadSpawner(ConfigurationSection configurationSection, ItemStack itemStack) {
        if (!isSpawner(itemStack)) return itemStack;

        String mobName = configurationSection.getString("mob");
        if (mobName == null) return itemStack;
        EntityType entityType;
        try {
            entityType = EntityType.valueOf(mobName.toUpperCase());
        } catch (IllegalArgumentException ignored) {
            throw new InvalidSpawnerEntityTypeException();
        }

        // The stack is replaced by the spawner manager's item for that entity, and only the amount
        // is carried over. Because this loader runs first in the chain, every later loader
        // decorates the replacement.
        ItemStack spawnerItem = ShopGuiPlugin.getInstance().getSpawnerManager().getSpawnerItem(entityType);
        spawnerItem.setAmount(itemStack.getAmount());
        return spawnerItem;
    }

    /**
     * Reads the meta once, applies lore, name, flags, unbreakable, custom model data and tooltip
     * style, and writes it back once at the end. A throw from any step therefore leaves this
     * stack's meta unwritten.
     */
    private static ItemStack loadItemMeta(ConfigurationSection configurationSection, ItemStack itemStack) {
        if (itemStack == null) return itemStack;
        if (itemStack.getType().equals(Material.AIR)) return itemStack;

        ItemMeta itemMeta = itemStack.getItemMeta();

        List<String> lore = configurationSection.getStringList("lore");
        if (CollectionUtils.isNotEmpty(lore)) {
            // Lore and name pass through ChatUtils.fixColors. The name is applied only when it is
            // non-empty, so an empty "name" keeps the default name.
            itemMeta.setLore(ChatUtils.fixColors(lore));
        }

        if (configurationSection.contains("name")) {
            String name = configurationSection.getString("name");
            if (org.apache.commons.lang.StringUtils.isNotEmpty(name)) {
                itemMeta.setDisplayName(ChatUtils.fixColors(name));
            }
        }

        List<String> flagStrings = configurationSection.getStringList("flags");
        if (CollectionUtils.isNotEmpty(flagStrings)) {
            List<ItemFlag> flags = new ArrayList<>();
            for (String flagStr : flagStrings) {
                ItemFlag flag;
                try {
                    // ItemFlag.valueOf needs exact enum names ("HIDE_ENCHANTS", not
                    // "hide_enchants"). One unknown flag throws InvalidItemFlagException for the
                    // whole item.
                    flag = ItemFlag.valueOf(flagStr);
                } catch (IllegalArgumentException ignored) {
                    throw new InvalidItemFlagException();
                }
                flags.add(flag);
            }
            itemMeta.addItemFlags(flags.toArray(new ItemFlag[0]));

            // On v1_21+, or on v1_20 with release at least 4, HIDE_ATTRIBUTES also replaces the
            // item's attribute modifiers with an empty map.
            boolean removeAttributes = NmsUtils.isNmsVersionAtLeast(NmsVersion.v1_21)
                    || (NmsUtils.isNmsVersionAtLeast(NmsVersion.v1_20) && NmsUtils.isNmsReleaseVersionAtLeast(4));

            if (flags.contains(ItemFlag.HIDE_ATTRIBUTES) && removeAttributes) {
                itemMeta.setAttributeModifiers(ImmutableMultimap.of());
            }
        }

        if (configurationSection.getBoolean("unbreakable")) {
            setUnbreakable(itemMeta);
        }

        // Only from v1_14. The "model" value is read as a string and must parse as an int; "12"
        // works, while "12.5" or "abc" throws InvalidModelException.
        if (NmsUtils.isNmsVersionAtLeast(NmsVersion.v1_14) && configurationSection.isSet("model")) {
            int modelData;
            try {
                modelData = Integer.parseInt(configurationSection.getString("model"));
            } catch (NumberFormatException ignored) {
                throw new InvalidModelException();
            }
            itemMeta.setCustomModelData(modelData);
        }

        // Enabled on v26_1+, or on v1_21 with release at least 2. The value needs a colon, or it
        // is silently ignored. With a split limit of 2, "myns:fancy" becomes namespace "myns" and
        // key "fancy", and "a:b:c" keeps "b:c" as the key.
        boolean convertTooltipStyle = NmsUtils.isNmsVersionAtLeast(NmsVersion.v26_1)
                || (NmsUtils.isNmsVersionAtLeast(NmsVersion.v1_21) && NmsUtils.isNmsReleaseVersionAtLeast(2));
        if (convertTooltipStyle && configurationSection.isSet("tooltipStyle")) {
            String tooltipStyle = configurationSection.getString("tooltipStyle", "");
            if (tooltipStyle.contains(":")) {
                String[] parts = tooltipStyle.split(":", 2);
                setTooltipStyle(new NamespacedKey(parts[0], parts[1]), itemMeta);
            }
        }

        itemStack.setItemMeta(itemMeta);

        return itemStack;
    }

    /**
     * Only when "glow" is true and the item has no enchantments yet, so items with real
     * enchantments keep theirs untouched.
     */
    private static ItemStack loadItemGlow(ConfigurationSection configurationSection, ItemStack itemStack) {
        if (!configurationSection.getBoolean("glow", false)) return itemStack;
        if (!itemStack.getEnchantments().isEmpty()) return itemStack;

        // Types whose name contains "ROD" get Silk Touch 1, and all other types get Lure 1; the
        // enchantment is then hidden with HIDE_ENCHANTS.
        itemStack.addUnsafeEnchantment(
                itemStack.getType().name().contains("ROD")
                        ? Enchantment.SILK_TOUCH
                        : Enchantment.LURE,
                1);
        ItemMeta itemMeta = itemStack.getItemMeta();
        itemMeta.addItemFlags(ItemFlag.HIDE_ENCHANTS);
        itemStack.setItemMeta(itemMeta);

        return itemStack;
    }

    /**
     * From v1_9 the ItemMeta API is used directly. Older servers use reflection on the meta's
     * spigot() object and its setUnbreakable(boolean), and any reflective failure becomes
     * ItemLoadException.
     */
    private static void setUnbreakable(ItemMeta itemMeta) {
        if (NmsUtils.isNmsVersionAtLeast(NmsVersion.v1_9)) {
            itemMeta.setUnbreakable(true);
        } else {
            try {
                Method spigotMethod = ItemMeta.class.getDeclaredMethod("spigot");
                spigotMethod.setAccessible(true);
                Object itemSpigot = spigotMethod.invoke(itemMeta);
                Method method = itemSpigot.getClass().getDeclaredMethod("setUnbreakable", boolean.class);
                method.setAccessible(true);
                method.invoke(itemSpigot, true);
            } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
                throw new ItemLoadException("Failed to set unbreakable tag on an item");
            }
        }
    }

    /**
     * Null arguments return without change. The setter is looked up by name on ItemMeta at call
     * time, and any failure, including the method being absent, becomes ItemLoadException.
     */
    private static void setTooltipStyle(NamespacedKey tooltipStyleValue, ItemMeta itemMeta) {
        if (tooltipStyleValue == null) return;
        if (itemMeta == null) return;

        try {
            Method method = ItemMeta.class.getMethod("setTooltipStyle", NamespacedKey.class);
            method.invoke(itemMeta, tooltipStyleValue);
        } catch (Exception e) {
            throw new ItemLoadException("Failed to set tooltip style on an item");
        }
    }

    /**
     * Upper-cases before lookup, so "red" and "RED" both work; an unknown name throws
     * InvalidDyeColorException rather than IllegalArgumentException.
     */
    private static DyeColor getDyeColor(String str) {
        DyeColor color;
        try {
            color = DyeColor.valueOf(str.toUpperCase());
        } catch (IllegalArgumentException e) {
            throw new InvalidDyeColorException();
        }
        return color;
    }

    /**
     * Maps a dye colour name to that dye's firework colour, with the same exception for unknown
     * names.
     */
    private static Color getFireworkColor(String str) {
        return getDyeColor(str).getFireworkColor();
    }

    /**
     * Resolution order: a custom display name, then on v1_21+ (or v1_20 with release at least 4)
     * the "minecraft:item_name" component, then the language provider if enabled. The last
     * fallback is the type name, for example DIAMOND_SWORD gives "diamond sword", or "Diamond
     * Sword" when capitalisation is on.
     */
    public static String formatItemName(ItemStack itemStack, Player player) {
        if (itemStack.getItemMeta() != null && itemStack.getItemMeta().hasDisplayName())
            return itemStack.getItemMeta().getDisplayName();

        if (NmsUtils.isNmsVersionAtLeast(NmsVersion.v1_21)
                || (NmsUtils.isNmsVersionAtLeast(NmsVersion.v1_20) && NmsUtils.isNmsReleaseVersionAtLeast(4))) {
            // Reads components from a one-item copy, so the caller's stack and its amount stay
            // untouched.
            ItemStack clonedItemStack = itemStack.clone();
            clonedItemStack.setAmount(1);

            String name = NBT.getComponents(clonedItemStack, nbt -> {
                BaseComponent[] components = null;
                // A compound tag is parsed as a JSON text component. A string tag is tried as JSON
                // too, and if it is not valid JSON the raw string is returned as the name. Only
                // the first parsed component's legacy text is used, and no components means
                // falling through to the later sources.
                if (nbt.hasTag("minecraft:item_name", NBTType.NBTTagCompound)) {
                    components = ComponentSerializer.parse(
                            nbt.getCompound("minecraft:item_name").toString()
                    );
                } else if (nbt.hasTag("minecraft:item_name", NBTType.NBTTagString)) {
                    try {
                        components = ComponentSerializer.parse(nbt.getString("minecraft:item_name"));
                    } catch (JsonSyntaxException e) {
                        return nbt.getString("minecraft:item_name");
                    }
                }
                if (components == null || components.length == 0) return null;

                return components[0].toLegacyText();
            });

            if (name != null) return name;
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
     * Compares with damage, potions and repair cost on, and custom model data and NBT off;
     * strictItemMeta decides whether the full meta is compared.
     */
    public static boolean compareItemStacks(ItemStack itemStack1, ItemStack itemStack2, boolean strictItemMeta) {
        return compareItemStacks(itemStack1, itemStack2, strictItemMeta, false, true, false);
    }

    /**
     * Fills in comparePotions and compareRepairCost as true.
     */
    public static boolean compareItemStacks(ItemStack itemStack1, ItemStack itemStack2, boolean compareMeta,
                                            boolean compareCustomModel, boolean compareDamage, boolean compareNbt) {
        return compareItemStacks(itemStack1, itemStack2, compareMeta, compareCustomModel, compareDamage, compareNbt, true, true);
    }

    /**
     * Fills in comparePotions as true.
     */
    public static boolean compareItemStacks(ItemStack itemStack1, ItemStack itemStack2, boolean compareMeta,
                                            boolean compareCustomModel, boolean compareDamage, boolean compareNbt,
                                            boolean compareRepairCost) {
        return compareItemStacks(itemStack1, itemStack2, compareMeta, compareCustomModel, compareDamage, compareNbt, true, compareRepairCost);
    }

    /**
     * Checks are cheapest first and return false at the first mismatch. Either stack being null,
     * including both being null, counts as different. Unbreakable state, spawner entity, head skin
     * and owner, and custom item provider are checked whatever the flags say.
     */
    public static boolean compareItemStacks(ItemStack itemStack1, ItemStack itemStack2, boolean compareMeta,
                                            boolean compareCustomModel, boolean compareDamage, boolean compareNbt,
                                            boolean comparePotions, boolean compareRepairCost) {
        if (itemStack1 == null || itemStack2 == null) return false;

        if (itemStack1.getType() != itemStack2.getType()) return false;

        if (compareDamage) {
            if (itemStack1.getDurability() != itemStack2.getDurability()) return false;
        }

        if (compareMeta) {
            if (!compareItemMeta(itemStack1, itemStack2, compareDamage, compareRepairCost)) return false;
        }

        if (!compareUnbreakable(itemStack1, itemStack2)) return false;

        if (isSpawner(itemStack1) && isSpawner(itemStack2)) {
            EntityType itemEntityType = ShopGuiPlugin.getInstance().getSpawnerManager().getEntityType(itemStack1);
            EntityType item2EntityType = ShopGuiPlugin.getInstance().getSpawnerManager().getEntityType(itemStack2);
            if (itemEntityType != item2EntityType) return false;
        }

        // The types are already equal here. Both heads need meta and matching skin strings. Owner
        // names are compared, ignoring case, only when both heads have one, so a head with an
        // owner still matches one without.
        if (isPlayerHead(itemStack1)) {
            if (!itemStack1.hasItemMeta() || !itemStack2.hasItemMeta()) return false;
            if (!compareBase64Skins(itemStack1, itemStack2)) return false;
            SkullMeta itemSkullMeta = (SkullMeta) itemStack1.getItemMeta();
            SkullMeta item2SkullMeta = (SkullMeta) itemStack2.getItemMeta();
            boolean itemSkinsOwnersExists = itemSkullMeta.getOwner() != null && item2SkullMeta.getOwner() != null;
            if (itemSkinsOwnersExists
                    && !itemSkullMeta.getOwner().equalsIgnoreCase(item2SkullMeta.getOwner())
            ) {
                return false;
            }
        }

        // For POTION, LINGERING_POTION and SPLASH_POTION the whole meta must be equal even when
        // compareMeta is false; tipped arrows are not covered by this check.
        if (comparePotions && NmsUtils.isNmsVersionAtLeast(NmsVersion.v1_9)) {
            if (itemStack1.getType() == Material.POTION || itemStack1.getType() == Material.LINGERING_POTION || itemStack1.getType() == Material.SPLASH_POTION) {
                if (!itemStack1.getItemMeta().equals(itemStack2.getItemMeta())) return false;
            }
        }

        if (compareCustomModel && NmsUtils.isNmsVersionAtLeast(NmsVersion.v1_14)) {
            if (!compareCustomModelData(itemStack1, itemStack2)) return false;
        }

        // Compares the complete NBT of both stacks through NBTItem equality.
        if (compareNbt) {
            NBTItem itemNbt = new NBTItem(itemStack1);
            NBTItem item2Nbt = new NBTItem(itemStack2);
            if (!itemNbt.equals(item2Nbt)) return false;
        }

        ItemProvider itemProvider1 = ShopGuiPlugin.getInstance().getItemManager().getCustomItemProvider(itemStack1);
        ItemProvider itemProvider2 = ShopGuiPlugin.getInstance().getItemManager().getCustomItemProvider(itemStack2);
        // If either stack belongs to a custom provider, both must have the same provider and it
        // must report a match. When only one has a provider, Objects.equals already fails, so
        // compare is reached only with a non-null provider.
        if (itemProvider1 != null || itemProvider2 != null) {
            if (!Objects.equals(itemProvider1, itemProvider2) ||
                    !itemProvider1.compare(itemStack1, itemStack2)) {
                return false;
            }
        }

        return true;
    }

    /**
     * Compares the skin strings that NmsUtils.getHeadSkin reads from each head, using exact string
     * equality.
     */
    private static boolean compareBase64Skins(ItemStack itemStack1, ItemStack itemStack2) {
        String itemTextureData1 = NmsUtils.getHeadSkin(itemStack1);
        String itemTextureData2 = NmsUtils.getHeadSkin(itemStack2);
        return itemTextureData1.equals(itemTextureData2);
    }

    /**
     * A symmetric check: whenever either stack has custom model data, the other must have the same
     * value. For example, 5 against none fails, 5 against 5 passes, and two stacks with none pass.
     */
    private static boolean compareCustomModelData(ItemStack itemStack1, ItemStack itemStack2) {
        if (itemStack1.hasItemMeta() &&
                itemStack1.getItemMeta().hasCustomModelData() &&
                (!itemStack2.hasItemMeta() ||
                        !itemStack2.getItemMeta().hasCustomModelData() ||
                        itemStack1.getItemMeta().getCustomModelData() != itemStack2.getItemMeta().getCustomModelData())
        ) {
            return false;
        }
        if (itemStack2.hasItemMeta() &&
                itemStack2.getItemMeta().hasCustomModelData() &&
                (!itemStack1.hasItemMeta() ||
                        !itemStack1.getItemMeta().hasCustomModelData() ||
                        itemStack1.getItemMeta().getCustomModelData() != itemStack2.getItemMeta().getCustomModelData())
        ) {
            return false;
        }

        return true;
    }

    /**
     * Works on clones, so the caller's stacks are never changed. When damage is ignored, both
     * stacks get the same durability of 100, so any damage carried in the meta cannot make equal
     * items differ.
     */
    private static boolean compareItemMeta(ItemStack itemStack1, ItemStack itemStack2, boolean compareDamage, boolean compareRepairCost) {
        itemStack1 = itemStack1.clone();
        itemStack2 = itemStack2.clone();
        if (!compareDamage) {
            itemStack1.setDurability((short) 100);
            itemStack2.setDurability((short) 100);
        }

        // The meta is cloned again before the repair cost is zeroed. When repair cost is not
        // compared and both metas are Repairable, an anvil-used item and a fresh one compare
        // equal.
        ItemMeta itemMeta1 = itemStack1.getItemMeta().clone();
        ItemMeta itemMeta2 = itemStack2.getItemMeta().clone();
        if (!compareRepairCost
                && itemMeta1 instanceof Repairable
                && itemMeta2 instanceof Repairable
        ) {
            ((Repairable) itemMeta1).setRepairCost(0);
            ((Repairable) itemMeta2).setRepairCost(0);
        }

        return itemMeta1.equals(itemMeta2);
    }

    /**
     * A stack without meta counts as breakable. Below v1_9 both flags are read through reflection
     * on the spigot() object, and a reflective failure is swallowed, so the pair is treated as
     * matching. From v1_9 the pair fails only when exactly one stack is unbreakable.
     */
    private static boolean compareUnbreakable(ItemStack itemStack1, ItemStack itemStack2) {
        if (!NmsUtils.isNmsVersionAtLeast(NmsVersion.v1_9)) {
            try {
                boolean itemUnbreakable1 = false;
                boolean itemUnbreakable2 = false;

                Method spigotMethod = ItemMeta.class.getDeclaredMethod("spigot");
                spigotMethod.setAccessible(true);
                if (itemStack1.hasItemMeta()) {
                    Object itemSpigot1 = spigotMethod.invoke(itemStack1.getItemMeta());
                    Method method1 = itemSpigot1.getClass().getDeclaredMethod("isUnbreakable");
                    method1.setAccessible(true);
                    itemUnbreakable1 = (boolean) method1.invoke(itemSpigot1);
                }
                if (itemStack2.hasItemMeta()) {
                    Object itemSpigot2 = spigotMethod.invoke(itemStack2.getItemMeta());
                    Method method2 = itemSpigot2.getClass().getDeclaredMethod("isUnbreakable");
                    method2.setAccessible(true);
                    itemUnbreakable2 = (boolean) method2.invoke(itemSpigot2);
                }

                if (itemUnbreakable1 != itemUnbreakable2) return false;
            } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException ignored) {
            }
        } else {
            if ((
                    itemStack1.hasItemMeta()
                            && itemStack1.getItemMeta().isUnbreakable()
                            && (!itemStack2.hasItemMeta() || !itemStack2.getItemMeta().isUnbreakable())
            )
                    || (
                    itemStack2.hasItemMeta()
                            && itemStack2.getItemMeta().isUnbreakable()
                            && (!itemStack1.hasItemMeta() || !itemStack1.getItemMeta().isUnbreakable())
            )
            ) {
                return false;
            }
        }

        return true;
    }

    /**
     * Fails if the item cannot take the enchantment at all, or if any enchantment already on the
     * item conflicts with it. With allowIdentical, the same enchantment already present is skipped
     * in the conflict loop, whatever conflictsWith reports for that pair.
     */
    public static boolean canApplyEnchantment(ItemStack itemStack, Enchantment enchantment, boolean allowIdentical) {
        if (!enchantment.canEnchantItem(itemStack)) return false;

        Set<Enchantment> enchantments = itemStack.getEnchantments().keySet();
        for (Enchantment enchantment1 : enchantments) {
            if (allowIdentical && enchantment1.equals(enchantment)) continue;
            if (enchantment.conflictsWith(enchantment1)) return false;
        }

        return true;
    }

    /**
     * Edits the given stack in place and returns that same instance. The name and lore are
     * replaced with empty values only when present, and all other meta is kept.
     */
    public static ItemStack stripItemMeta(ItemStack itemStack) {
        ItemMeta itemMeta = itemStack.getItemMeta();
        if (itemMeta.hasDisplayName()) itemMeta.setDisplayName("");
        if (itemMeta.hasLore()) itemMeta.setLore(new ArrayList<>());
        itemStack.setItemMeta(itemMeta);

        return itemStack;
    }


    /**
     * This and the next checks delegate to LegacyItemStackHandler using only the material type.
     */
    public static boolean isSpawner(ItemStack itemStack) {
        return LegacyItemStackHandler.isSpawner(itemStack.getType());
    }

    public static boolean isFirework(ItemStack itemStack) {
        return LegacyItemStackHandler.isFirework(itemStack.getType());
    }

    public static boolean isFireworkStar(ItemStack itemStack) {
        return LegacyItemStackHandler.isFireworkStar(itemStack.getType());
    }

    public static boolean isBanner(ItemStack itemStack) {
        return LegacyItemStackHandler.isBanner(itemStack.getType());
    }

    /**
     * Unlike its neighbours, this passes the whole stack to LegacyItemStackHandler rather than
     * just its type.
     */
    public static boolean isPlayerHead(ItemStack itemStack) {
        return LegacyItemStackHandler.isPlayerHead(itemStack);
    }

    public static boolean isSpawnEgg(ItemStack itemStack) {
        return LegacyItemStackHandler.isSpawnEgg(itemStack.getType());
    }

    /**
     * Compared directly against a Material constant instead of going through
     * LegacyItemStackHandler.
     */
    public static boolean isShield(ItemStack itemStack) {
        return itemStack.getType() == Material.SHIELD;
    }

    public static boolean isGoatHorn(ItemStack itemStack) {
        return itemStack.getType() == Material.GOAT_HORN;
    }

    /**
     * Returns false for null. It is decided by whether the meta is an ArmorMeta rather than by
     * material name, which is what lets loadArmorTrim cast safely afterwards.
     */
    public static boolean isArmorPiece(ItemStack itemStack) {
        return itemStack != null && itemStack.getItemMeta() instanceof ArmorMeta;
    }

}
