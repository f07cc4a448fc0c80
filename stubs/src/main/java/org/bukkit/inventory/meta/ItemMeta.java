// Stand-in for the Bukkit ItemMeta: what an item carries beyond its material and amount.
package org.bukkit.inventory.meta;

import java.util.List;
import java.util.Map;
import java.util.Set;

import com.google.common.collect.Multimap;

import org.bukkit.NamespacedKey;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeModifier;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.persistence.PersistentDataContainer;

public interface ItemMeta extends Cloneable {

    boolean hasDisplayName();

    String getDisplayName();

    /**
     * Null or an empty name removes the name.
     */
    void setDisplayName(String name);

    boolean hasLore();

    List<String> getLore();

    /**
     * Null or an empty list removes the lore.
     */
    void setLore(List<String> lore);

    void addItemFlags(ItemFlag... flags);

    Set<ItemFlag> getItemFlags();

    boolean hasEnchants();

    Map<Enchantment, Integer> getEnchants();

    /**
     * Returns whether the meta changed. Without ignoreLevelRestriction a level above the
     * enchantment's maximum is refused.
     */
    boolean addEnchant(Enchantment enchantment, int level, boolean ignoreLevelRestriction);

    Multimap<Attribute, AttributeModifier> getAttributeModifiers();

    /**
     * Null goes back to the material's default modifiers; an empty map means explicitly none.
     */
    void setAttributeModifiers(Multimap<Attribute, AttributeModifier> attributeModifiers);

    boolean isUnbreakable();

    void setUnbreakable(boolean unbreakable);

    boolean hasCustomModelData();

    int getCustomModelData();

    void setCustomModelData(Integer data);

    NamespacedKey getTooltipStyle();

    void setTooltipStyle(NamespacedKey tooltipStyle);

    PersistentDataContainer getPersistentDataContainer();

    ItemMeta clone();
}
