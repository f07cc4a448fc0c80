/*
 * Resolves a configured enchantment name to a Bukkit Enchantment across server versions. A static
 * set of EnchantmentName entries, each with an older name, a newer name and optional aliases, is
 * filled once at class load. getEnchantment scans that set for a match and then asks Bukkit for
 * the entry's name that fits the running server, as chosen by USE_NAMES_SINCE_1_20_5.
 */
package net.galrevan.shopgui.enchantment;

import java.util.HashSet;
import java.util.Set;

import net.galrevan.shopgui.util.NmsUtils;
import net.galrevan.shopgui.util.NmsVersion;

import org.bukkit.enchantments.Enchantment;

public class EnchantmentNames {

    /**
     * Computed once at class load: true on NMS v1_21 or later, or on v1_20 when the release number
     * is at least 4. It picks which of an entry's two names is sent to Bukkit.
     */
    private static final boolean USE_NAMES_SINCE_1_20_5 = NmsUtils.isNmsVersionAtLeast(NmsVersion.v1_21) || (NmsUtils.isNmsVersionAtLeast(NmsVersion.v1_20) && NmsUtils.isNmsReleaseVersionAtLeast(4));

    /**
     * A HashSet, so getEnchantment scans entries in no defined order and the first match wins.
     */
    private static final Set<EnchantmentName> ENCHANTMENT_NAMES = new HashSet<>();

    static {
        ENCHANTMENT_NAMES.add(new EnchantmentName("arrow_damage", "power"));
        ENCHANTMENT_NAMES.add(new EnchantmentName("arrow_fire", "flame", "firearrow"));
        ENCHANTMENT_NAMES.add(new EnchantmentName("arrow_infinite", "infinity", "infinitearrow"));
        ENCHANTMENT_NAMES.add(new EnchantmentName("arrow_knockback", "punch", "knockbackarrow"));
        ENCHANTMENT_NAMES.add(new EnchantmentName("binding_curse", "binding_curse", "binding", "curseofbinding"));
        // getEnchantment skips any entry whose name for the running version is null, so such an
        // entry cannot resolve there even when the input matches it.
        ENCHANTMENT_NAMES.add(new EnchantmentName(null, "breach"));
        ENCHANTMENT_NAMES.add(new EnchantmentName("channeling", "channeling"));
        ENCHANTMENT_NAMES.add(new EnchantmentName("damage_all", "sharpness", "alldamage", "dmg"));
        ENCHANTMENT_NAMES.add(new EnchantmentName("damage_arthropods", "bane_of_arthropods", "arthropodsdamage"));
        ENCHANTMENT_NAMES.add(new EnchantmentName("damage_undead", "smite", "undeaddamage"));
        ENCHANTMENT_NAMES.add(new EnchantmentName(null, "density"));
        ENCHANTMENT_NAMES.add(new EnchantmentName("depth_strider", "depth_strider", "striderdepth", "dstrider"));
        ENCHANTMENT_NAMES.add(new EnchantmentName("dig_speed", "efficiency"));
        ENCHANTMENT_NAMES.add(new EnchantmentName("durability", "unbreaking"));
        ENCHANTMENT_NAMES.add(new EnchantmentName("fire_aspect", "fire_aspect", "fire"));
        ENCHANTMENT_NAMES.add(new EnchantmentName("frost_walker", "frost_walker", "frost"));
        ENCHANTMENT_NAMES.add(new EnchantmentName("impaling", "impaling"));
        ENCHANTMENT_NAMES.add(new EnchantmentName("knockback", "knockback", "knock"));
        ENCHANTMENT_NAMES.add(new EnchantmentName("loyalty", "loyalty"));
        ENCHANTMENT_NAMES.add(new EnchantmentName("loot_bonus_blocks", "fortune", "lootbonusblock", "blockslootbonus"));
        ENCHANTMENT_NAMES.add(new EnchantmentName("loot_bonus_mobs", "looting", "lootbonusmob", "mobslootbonus"));
        ENCHANTMENT_NAMES.add(new EnchantmentName("luck", "luck_of_the_sea", "luckofsea"));
        ENCHANTMENT_NAMES.add(new EnchantmentName("lure", "lure", "luring"));
        ENCHANTMENT_NAMES.add(new EnchantmentName(null, "lunge"));
        ENCHANTMENT_NAMES.add(new EnchantmentName("mending", "mending", "mend"));
        ENCHANTMENT_NAMES.add(new EnchantmentName("multishot", "multishot"));
        ENCHANTMENT_NAMES.add(new EnchantmentName("oxygen", "respiration", "waterbreathing", "breathing"));
        ENCHANTMENT_NAMES.add(new EnchantmentName("piercing", "piercing"));
        ENCHANTMENT_NAMES.add(new EnchantmentName("protection_environmental", "protection", "protect", "prot"));
        ENCHANTMENT_NAMES.add(new EnchantmentName("protection_explosions", "blast_protection", "explosionsprotection", "expprotect", "expprot"));
        ENCHANTMENT_NAMES.add(new EnchantmentName("protection_fall", "feather_falling", "fallprotection", "fallprotect", "fallprot"));
        ENCHANTMENT_NAMES.add(new EnchantmentName("protection_fire", "fire_protection", "fireprotect", "fireprot"));
        ENCHANTMENT_NAMES.add(new EnchantmentName("protection_projectile", "projectile_protection", "projectileprotect", "projectileprot"));
        ENCHANTMENT_NAMES.add(new EnchantmentName("quick_charge", "quick_charge"));
        ENCHANTMENT_NAMES.add(new EnchantmentName("riptide", "riptide"));
        ENCHANTMENT_NAMES.add(new EnchantmentName("silk_touch", "silk_touch", "silk"));
        ENCHANTMENT_NAMES.add(new EnchantmentName("soul_speed", "soul_speed"));
        ENCHANTMENT_NAMES.add(new EnchantmentName("sweeping_edge", "sweeping_edge", "sweeping"));
        ENCHANTMENT_NAMES.add(new EnchantmentName("swift_sneak", "swift_sneak", "sneak"));
        ENCHANTMENT_NAMES.add(new EnchantmentName("thorns", "thorns", "thorn"));
        ENCHANTMENT_NAMES.add(new EnchantmentName("vanishing_curse", "vanishing_curse", "vanishing", "curseofvanishing"));
        ENCHANTMENT_NAMES.add(new EnchantmentName("water_worker", "aqua_affinity"));
        ENCHANTMENT_NAMES.add(new EnchantmentName(null, "wind_burst"));
    }

    /**
     * Expects a non-null name. Throws IllegalArgumentException when no usable entry matches, and
     * returns the Bukkit lookup result unchecked.
     */
    public static Enchantment getEnchantment(String enchantmentName) {
        for (EnchantmentName name : ENCHANTMENT_NAMES) {
            // This is the name actually passed to Bukkit, whichever name or alias the input
            // matched.
            String versionName = USE_NAMES_SINCE_1_20_5 ? name.getNameSince1_20_5() : name.getNameBefore1_20_5();
            if (versionName == null) {
                continue;
            }

            // Underscores are stripped from both sides and case is ignored, so "Fire_Aspect",
            // "fireaspect" and "FIRE_ASPECT" all match the entry built from "fire_aspect".
            // Matching either name lets names written for older or newer servers resolve on both.
            if ((name.getNameBefore1_20_5() != null && name.getNameBefore1_20_5().replace("_", "").equalsIgnoreCase(enchantmentName.replace("_", ""))) ||
                    (name.getNameSince1_20_5() != null && name.getNameSince1_20_5().replace("_", "").equalsIgnoreCase(enchantmentName.replace("_", "")))) {
                // Upper-casing gives the Bukkit key, e.g. the "damage_all" entry yields DAMAGE_ALL
                // or SHARPNESS, whichever name the flag selects.
                return Enchantment.getByName(versionName.toUpperCase());
            }

            // Only the input loses its underscores, not the alias, so an alias matches only if it
            // is stored without underscores. For example, "Fall_Prot" becomes "FallProt" and
            // matches "fallprot".
            for (String alias : name.getAliases()) {
                if (enchantmentName.replace("_", "").equalsIgnoreCase(alias)) {
                    return Enchantment.getByName(versionName.toUpperCase());
                }
            }
        }
        throw new IllegalArgumentException("Invalid enchantment name \"" + enchantmentName + "\"");
    }
}
