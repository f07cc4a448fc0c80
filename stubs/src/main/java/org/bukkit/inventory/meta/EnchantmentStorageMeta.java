// Stand-in for the Bukkit EnchantmentStorageMeta: the enchantments an enchanted book stores.
package org.bukkit.inventory.meta;

import java.util.Map;

import org.bukkit.enchantments.Enchantment;

public interface EnchantmentStorageMeta extends ItemMeta {

    boolean hasStoredEnchants();

    Map<Enchantment, Integer> getStoredEnchants();

    /**
     * Returns whether the meta changed. Without ignoreLevelRestriction a level above the
     * enchantment's maximum is refused.
     */
    boolean addStoredEnchant(Enchantment enchantment, int level, boolean ignoreLevelRestriction);
}
