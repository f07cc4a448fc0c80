// Stand-in for the server's item meta: the fields every item kind shares, plus the factory that picks the kind for a material.
package org.bukkit.inventory.meta;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.StringJoiner;

import com.google.common.collect.ImmutableMultimap;
import com.google.common.collect.Multimap;

import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeModifier;
import org.bukkit.block.StandInBanner;
import org.bukkit.block.StandInCreatureSpawner;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.StandInPersistentDataContainer;

public class StandInItemMeta implements ItemMeta, Damageable, Repairable {

    private String displayName;
    private List<String> lore;
    private Set<ItemFlag> flags = EnumSet.noneOf(ItemFlag.class);
    private Map<Enchantment, Integer> enchants = new LinkedHashMap<>();
    private Multimap<Attribute, AttributeModifier> attributeModifiers;
    private boolean unbreakable;
    private Integer customModelData;
    private NamespacedKey tooltipStyle;
    private int damage;
    private int repairCost;
    /** The item's data components by id ("minecraft:custom_data", ...): the NBT the nbt library reads and writes. */
    private Map<String, Object> components = new LinkedHashMap<>();

    /**
     * A new, empty meta of the kind items of the material carry; null for air.
     */
    public static StandInItemMeta forMaterial(Material material) {
        String name = material.name();
        if (material == Material.AIR) return null;
        if (material == Material.SPAWNER) return new StandInBlockStateMeta(new StandInCreatureSpawner());
        if (material == Material.SHIELD) return new StandInBlockStateMeta(new StandInBanner());
        if (material == Material.FIREWORK_ROCKET) return new StandInFireworkMeta();
        if (material == Material.FIREWORK_STAR) return new StandInFireworkEffectMeta();
        if (material == Material.ENCHANTED_BOOK) return new StandInEnchantmentStorageMeta();
        if (material == Material.GOAT_HORN) return new StandInMusicInstrumentMeta();
        if (material == Material.OMINOUS_BOTTLE) return new StandInOminousBottleMeta();
        if (name.matches("(SPLASH_|LINGERING_)?POTION|TIPPED_ARROW")) return new StandInPotionMeta();
        if (name.endsWith("_HEAD") || name.endsWith("_SKULL")) return new StandInSkullMeta();
        if (name.endsWith("_BANNER")) return new StandInBannerMeta();
        if (name.matches("LEATHER_(HELMET|CHESTPLATE|LEGGINGS|BOOTS)")) return new StandInLeatherArmorMeta();
        if (name.matches(".*_(HELMET|CHESTPLATE|LEGGINGS|BOOTS)")) return new StandInArmorMeta();
        // Any material not matched above gets the plain meta, even where a real server gives it a
        // kind of its own, such as a written book (BookMeta) or a filled map (MapMeta).
        return new StandInItemMeta();
    }

    /**
     * A copy of the meta for an item of the material. A meta of another kind is carried over to
     * the material's kind with the fields every kind shares.
     */
    public static StandInItemMeta copyFor(Material material, ItemMeta meta) {
        StandInItemMeta target = forMaterial(material);
        if (target == null) return null;
        StandInItemMeta source = (StandInItemMeta) meta.clone();
        if (target.getClass() == source.getClass()) return source;
        target.displayName = source.displayName;
        target.lore = source.lore;
        target.flags = source.flags;
        target.enchants = source.enchants;
        target.attributeModifiers = source.attributeModifiers;
        target.unbreakable = source.unbreakable;
        target.customModelData = source.customModelData;
        target.tooltipStyle = source.tooltipStyle;
        target.damage = source.damage;
        target.repairCost = source.repairCost;
        target.components = source.components;
        return target;
    }

    /**
     * The live component map of this meta copy.
     */
    public Map<String, Object> getComponentMap() {
        return components;
    }

    @Override
    public boolean hasDisplayName() {
        return displayName != null;
    }

    @Override
    public String getDisplayName() {
        return displayName;
    }

    @Override
    public void setDisplayName(String name) {
        displayName = name == null || name.isEmpty() ? null : name;
    }

    @Override
    public boolean hasLore() {
        return lore != null;
    }

    @Override
    public List<String> getLore() {
        return lore == null ? null : new ArrayList<>(lore);
    }

    @Override
    public void setLore(List<String> lore) {
        this.lore = lore == null || lore.isEmpty() ? null : new ArrayList<>(lore);
    }

    @Override
    public void addItemFlags(ItemFlag... flags) {
        Collections.addAll(this.flags, flags);
    }

    @Override
    public Set<ItemFlag> getItemFlags() {
        return Collections.unmodifiableSet(EnumSet.copyOf(flags));
    }

    @Override
    public boolean hasEnchants() {
        return !enchants.isEmpty();
    }

    @Override
    public Map<Enchantment, Integer> getEnchants() {
        return Collections.unmodifiableMap(new LinkedHashMap<>(enchants));
    }

    @Override
    public boolean addEnchant(Enchantment enchantment, int level, boolean ignoreLevelRestriction) {
        return putEnchant(enchants, enchantment, level, ignoreLevelRestriction);
    }

    static boolean putEnchant(Map<Enchantment, Integer> map, Enchantment enchantment, int level, boolean ignoreLevelRestriction) {
        // Only the maximum level is checked here. Without ignoreLevelRestriction, a real server
        // also refuses a level below the enchantment's start level, so level 0 is taken here but
        // refused there.
        if (!ignoreLevelRestriction && level > enchantment.getMaxLevel()) return false;
        return !Objects.equals(map.put(enchantment, level), level);
    }

    @Override
    public Multimap<Attribute, AttributeModifier> getAttributeModifiers() {
        return attributeModifiers;
    }

    @Override
    public void setAttributeModifiers(Multimap<Attribute, AttributeModifier> attributeModifiers) {
        this.attributeModifiers = attributeModifiers == null ? null : ImmutableMultimap.copyOf(attributeModifiers);
    }

    @Override
    public boolean isUnbreakable() {
        return unbreakable;
    }

    @Override
    public void setUnbreakable(boolean unbreakable) {
        this.unbreakable = unbreakable;
    }

    @Override
    public boolean hasCustomModelData() {
        return customModelData != null;
    }

    @Override
    public int getCustomModelData() {
        // With no value set, this stub gives 0. A real server's meta throws an
        // IllegalStateException instead, so callers must check hasCustomModelData first.
        return customModelData == null ? 0 : customModelData;
    }

    @Override
    public void setCustomModelData(Integer data) {
        customModelData = data;
    }

    @Override
    public NamespacedKey getTooltipStyle() {
        return tooltipStyle;
    }

    @Override
    public void setTooltipStyle(NamespacedKey tooltipStyle) {
        this.tooltipStyle = tooltipStyle;
    }

    @Override
    public PersistentDataContainer getPersistentDataContainer() {
        return new StandInPersistentDataContainer(components);
    }

    @Override
    public int getDamage() {
        return damage;
    }

    @Override
    public void setDamage(int damage) {
        this.damage = damage;
    }

    @Override
    public int getRepairCost() {
        return repairCost;
    }

    @Override
    public void setRepairCost(int cost) {
        repairCost = cost;
    }

    /**
     * Every field by name; kinds add their own. Equality, hash and text are built from it.
     */
    protected Map<String, Object> state() {
        Map<String, Object> state = new LinkedHashMap<>();
        state.put("name", displayName);
        state.put("lore", lore);
        state.put("flags", flags);
        state.put("enchants", enchants);
        state.put("attributeModifiers", attributeModifiers);
        state.put("unbreakable", unbreakable);
        state.put("customModelData", customModelData);
        state.put("tooltipStyle", tooltipStyle);
        state.put("damage", damage);
        state.put("repairCost", repairCost);
        state.put("components", components);
        return state;
    }

    @Override
    public StandInItemMeta clone() {
        try {
            StandInItemMeta copy = (StandInItemMeta) super.clone();
            copy.lore = lore == null ? null : new ArrayList<>(lore);
            copy.flags = EnumSet.copyOf(flags);
            copy.enchants = new LinkedHashMap<>(enchants);
            copy.components = copyTag(components);
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Copies nested maps and lists; other values are not changed in place and are shared.
     */
    @SuppressWarnings("unchecked")
    private static <T> T copyTag(T value) {
        if (value instanceof Map<?, ?> map) {
            Map<Object, Object> copy = new LinkedHashMap<>();
            map.forEach((k, v) -> copy.put(k, copyTag(v)));
            return (T) copy;
        }
        if (value instanceof List<?> list) {
            List<Object> copy = new ArrayList<>();
            list.forEach(v -> copy.add(copyTag(v)));
            return (T) copy;
        }
        return value;
    }

    @Override
    public boolean equals(Object o) {
        return o != null && o.getClass() == getClass() && state().equals(((StandInItemMeta) o).state());
    }

    @Override
    public int hashCode() {
        return state().hashCode();
    }

    /**
     * The kind followed by the fields that are set, e.g. "SkullMeta{name=Head, owner=Steve}".
     */
    @Override
    public String toString() {
        String kind = getClass() == StandInItemMeta.class ? "ItemMeta" : getClass().getSimpleName().replace("StandIn", "");
        StringJoiner joiner = new StringJoiner(", ", kind + "{", "}");
        state().forEach((key, value) -> {
            boolean unset = value == null || Boolean.FALSE.equals(value) || Integer.valueOf(0).equals(value)
                    || value instanceof Collection<?> c && c.isEmpty() || value instanceof Map<?, ?> m && m.isEmpty();
            if (!unset) joiner.add(key + "=" + value);
        });
        return joiner.toString();
    }
}
