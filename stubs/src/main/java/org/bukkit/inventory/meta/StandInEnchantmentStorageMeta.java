// Stand-in for the server's enchanted book meta: the stored enchantments.
package org.bukkit.inventory.meta;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.enchantments.Enchantment;

class StandInEnchantmentStorageMeta extends StandInItemMeta implements EnchantmentStorageMeta {

    private Map<Enchantment, Integer> storedEnchants = new LinkedHashMap<>();

    @Override
    public boolean hasStoredEnchants() {
        return !storedEnchants.isEmpty();
    }

    @Override
    public Map<Enchantment, Integer> getStoredEnchants() {
        return Collections.unmodifiableMap(new LinkedHashMap<>(storedEnchants));
    }

    @Override
    public boolean addStoredEnchant(Enchantment enchantment, int level, boolean ignoreLevelRestriction) {
        // Like addEnchant, this checks only the maximum level. A real server also refuses a level
        // below the start level.
        return putEnchant(storedEnchants, enchantment, level, ignoreLevelRestriction);
    }

    @Override
    protected Map<String, Object> state() {
        Map<String, Object> state = super.state();
        state.put("storedEnchants", storedEnchants);
        return state;
    }

    @Override
    public StandInEnchantmentStorageMeta clone() {
        StandInEnchantmentStorageMeta copy = (StandInEnchantmentStorageMeta) super.clone();
        copy.storedEnchants = new LinkedHashMap<>(storedEnchants);
        return copy;
    }
}
