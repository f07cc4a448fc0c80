// Stand-in for the Bukkit Enchantment: the vanilla enchantments with their maximum level, the items they fit and which exclude each other.
package org.bukkit.enchantments;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import org.bukkit.Keyed;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.inventory.ItemStack;

public final class Enchantment implements Keyed {

    /**
     * Only the constants below are ever registered, whereas Bukkit takes enchantments from the
     * server's registry, which can hold more than these.
     */
    private static final Map<String, Enchantment> BY_NAME = new LinkedHashMap<>();

    // Items each enchantment fits, as patterns over material names.
    private static final String ARMOR = ".*_(HELMET|CHESTPLATE|LEGGINGS|BOOTS)";
    private static final String HEAD = ".*_HELMET";
    private static final String FEET = ".*_BOOTS";
    private static final String LEGS = ".*_LEGGINGS";
    private static final String SWORD = ".*_SWORD";
    private static final String MELEE = ".*_(SWORD|AXE)";
    private static final String MINING = ".*_(PICKAXE|SHOVEL|AXE|HOE)";
    private static final String DURABLE = ARMOR + "|" + MINING + "|" + SWORD
            + "|BOW|CROSSBOW|TRIDENT|MACE|FISHING_ROD|SHEARS|FLINT_AND_STEEL|SHIELD|ELYTRA";
    private static final String WEARABLE = ARMOR + "|ELYTRA|CARVED_PUMPKIN|.*_HEAD|.*_SKULL";

    /** Enchantments in one set exclude each other. */
    private static final String[][] EXCLUSIVE_SETS = {
            {"PROTECTION", "FIRE_PROTECTION", "BLAST_PROTECTION", "PROJECTILE_PROTECTION"},
            {"SHARPNESS", "SMITE", "BANE_OF_ARTHROPODS", "DENSITY", "BREACH"},
            {"SILK_TOUCH", "FORTUNE"},
            {"INFINITY", "MENDING"},
            {"DEPTH_STRIDER", "FROST_WALKER"},
            {"MULTISHOT", "PIERCING"},
            {"RIPTIDE", "LOYALTY"},
            {"RIPTIDE", "CHANNELING"}};

    public static final Enchantment PROTECTION = new Enchantment("protection", 4, ARMOR);
    public static final Enchantment FIRE_PROTECTION = new Enchantment("fire_protection", 4, ARMOR);
    public static final Enchantment BLAST_PROTECTION = new Enchantment("blast_protection", 4, ARMOR);
    public static final Enchantment PROJECTILE_PROTECTION = new Enchantment("projectile_protection", 4, ARMOR);
    public static final Enchantment FEATHER_FALLING = new Enchantment("feather_falling", 4, FEET);
    public static final Enchantment RESPIRATION = new Enchantment("respiration", 3, HEAD);
    public static final Enchantment AQUA_AFFINITY = new Enchantment("aqua_affinity", 1, HEAD);
    public static final Enchantment THORNS = new Enchantment("thorns", 3, ARMOR);
    public static final Enchantment DEPTH_STRIDER = new Enchantment("depth_strider", 3, FEET);
    public static final Enchantment FROST_WALKER = new Enchantment("frost_walker", 2, FEET);
    public static final Enchantment SOUL_SPEED = new Enchantment("soul_speed", 3, FEET);
    public static final Enchantment SWIFT_SNEAK = new Enchantment("swift_sneak", 3, LEGS);
    public static final Enchantment BINDING_CURSE = new Enchantment("binding_curse", 1, WEARABLE);
    public static final Enchantment VANISHING_CURSE = new Enchantment("vanishing_curse", 1, DURABLE + "|" + WEARABLE + "|COMPASS");
    public static final Enchantment SHARPNESS = new Enchantment("sharpness", 5, MELEE);
    public static final Enchantment SMITE = new Enchantment("smite", 5, MELEE + "|MACE");
    public static final Enchantment BANE_OF_ARTHROPODS = new Enchantment("bane_of_arthropods", 5, MELEE + "|MACE");
    public static final Enchantment KNOCKBACK = new Enchantment("knockback", 2, SWORD);
    public static final Enchantment FIRE_ASPECT = new Enchantment("fire_aspect", 2, SWORD + "|MACE");
    public static final Enchantment LOOTING = new Enchantment("looting", 3, SWORD);
    public static final Enchantment SWEEPING_EDGE = new Enchantment("sweeping_edge", 3, SWORD);
    public static final Enchantment EFFICIENCY = new Enchantment("efficiency", 5, MINING + "|SHEARS");
    public static final Enchantment SILK_TOUCH = new Enchantment("silk_touch", 1, MINING);
    public static final Enchantment FORTUNE = new Enchantment("fortune", 3, MINING);
    public static final Enchantment UNBREAKING = new Enchantment("unbreaking", 3, DURABLE);
    public static final Enchantment MENDING = new Enchantment("mending", 1, DURABLE);
    public static final Enchantment POWER = new Enchantment("power", 5, "BOW");
    public static final Enchantment PUNCH = new Enchantment("punch", 2, "BOW");
    public static final Enchantment FLAME = new Enchantment("flame", 1, "BOW");
    public static final Enchantment INFINITY = new Enchantment("infinity", 1, "BOW");
    public static final Enchantment LUCK_OF_THE_SEA = new Enchantment("luck_of_the_sea", 3, "FISHING_ROD");
    public static final Enchantment LURE = new Enchantment("lure", 3, "FISHING_ROD");
    public static final Enchantment LOYALTY = new Enchantment("loyalty", 3, "TRIDENT");
    public static final Enchantment IMPALING = new Enchantment("impaling", 5, "TRIDENT");
    public static final Enchantment RIPTIDE = new Enchantment("riptide", 3, "TRIDENT");
    public static final Enchantment CHANNELING = new Enchantment("channeling", 1, "TRIDENT");
    public static final Enchantment MULTISHOT = new Enchantment("multishot", 1, "CROSSBOW");
    public static final Enchantment PIERCING = new Enchantment("piercing", 4, "CROSSBOW");
    public static final Enchantment QUICK_CHARGE = new Enchantment("quick_charge", 3, "CROSSBOW");
    public static final Enchantment DENSITY = new Enchantment("density", 5, "MACE");
    public static final Enchantment BREACH = new Enchantment("breach", 4, "MACE");
    public static final Enchantment WIND_BURST = new Enchantment("wind_burst", 3, "MACE");
    public static final Enchantment LUNGE = new Enchantment("lunge", 3, ".*_SPEAR");

    private final NamespacedKey key;
    private final String name;
    private final int maxLevel;
    private final String itemPattern;

    private Enchantment(String key, int maxLevel, String itemPattern) {
        this.key = NamespacedKey.minecraft(key);
        this.name = key.toUpperCase(Locale.ROOT);
        this.maxLevel = maxLevel;
        this.itemPattern = itemPattern;
        BY_NAME.put(name, this);
    }

    /**
     * Looks up the upper-case name, e.g. "SHARPNESS"; null when unknown.
     */
    public static Enchantment getByName(String name) {
        // Only the exact upper-case name matches in this stub, e.g. "sharpness" gives null, while
        // Bukkit's getByName also accepts lower-case keys and old names such as DAMAGE_ALL.
        return name == null ? null : BY_NAME.get(name);
    }

    @Override
    public NamespacedKey getKey() {
        return key;
    }

    public String getName() {
        // The upper-cased key, e.g. SHARPNESS, whereas Bukkit's getName gives the old names for
        // many vanilla enchantments, e.g. DAMAGE_ALL for sharpness.
        return name;
    }

    public int getMaxLevel() {
        return maxLevel;
    }

    /**
     * Books take any enchantment; other items only those meant for their kind.
     */
    public boolean canEnchantItem(ItemStack item) {
        Material type = item.getType();
        return type == Material.BOOK || type == Material.ENCHANTED_BOOK || type.name().matches(itemPattern);
    }

    /**
     * An enchantment conflicts with itself and with the others of its exclusive sets.
     */
    public boolean conflictsWith(Enchantment other) {
        if (other == this) return true;
        for (String[] set : EXCLUSIVE_SETS) {
            if (Arrays.asList(set).contains(name) && Arrays.asList(set).contains(other.name)) return true;
        }
        return false;
    }

    @Override
    public String toString() {
        return name;
    }
}
