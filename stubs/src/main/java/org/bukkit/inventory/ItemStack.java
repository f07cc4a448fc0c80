// Stand-in for the Bukkit ItemStack: a material, an amount and a meta copy holding everything else (name, damage, enchantments, NBT).
package org.bukkit.inventory;

import java.util.Map;
import java.util.Objects;

import org.bukkit.Material;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.meta.Damageable;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.StandInItemMeta;

public class ItemStack implements Cloneable {

    private Material type;
    private int amount;
    /** Null while the item carries nothing beyond its material; air never has meta. */
    private ItemMeta meta;

    public ItemStack(Material type) {
        this(type, 1);
    }

    public ItemStack(Material type, int amount) {
        this(type, amount, (short) 0);
    }

    public ItemStack(Material type, int amount, short damage) {
        if (type == null) {
            throw new IllegalArgumentException("Material cannot be null");
        }
        this.type = type;
        this.amount = amount;
        if (damage != 0) {
            setDurability(damage);
        }
    }

    public Material getType() {
        return type;
    }

    /**
     * The meta is carried over to the kind the new material uses, keeping what every kind shares.
     */
    public void setType(Material type) {
        this.type = type;
        if (meta != null) {
            meta = StandInItemMeta.copyFor(type, meta);
        }
    }

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    /**
     * The damage lives in the meta, as on a 1.13+ server.
     */
    public short getDurability() {
        return meta instanceof Damageable damageable ? (short) damageable.getDamage() : 0;
    }

    public void setDurability(short durability) {
        ItemMeta itemMeta = getItemMeta();
        if (itemMeta instanceof Damageable damageable) {
            damageable.setDamage(durability);
            setItemMeta(itemMeta);
        }
    }

    /**
     * A "minecraft:max_stack_size" component overrides the material's stack size.
     */
    public int getMaxStackSize() {
        if (meta instanceof StandInItemMeta standIn
                && standIn.getComponentMap().get("minecraft:max_stack_size") instanceof Integer size) {
            return size;
        }
        return type.getMaxStackSize();
    }

    /**
     * A copy of the meta, or a new empty meta of the material's kind; null for air.
     */
    public ItemMeta getItemMeta() {
        return meta != null ? meta.clone() : StandInItemMeta.forMaterial(type);
    }

    public boolean setItemMeta(ItemMeta itemMeta) {
        meta = itemMeta == null ? null : StandInItemMeta.copyFor(type, itemMeta);
        return true;
    }

    /**
     * True when the meta holds anything a new item of this material would not.
     */
    public boolean hasItemMeta() {
        return meta != null && !meta.equals(StandInItemMeta.forMaterial(type));
    }

    public Map<Enchantment, Integer> getEnchantments() {
        return meta != null ? meta.getEnchants() : Map.of();
    }

    public int getEnchantmentLevel(Enchantment enchantment) {
        return getEnchantments().getOrDefault(enchantment, 0);
    }

    /**
     * Adds the enchantment whatever its level and whatever the item.
     */
    public void addUnsafeEnchantment(Enchantment enchantment, int level) {
        ItemMeta itemMeta = getItemMeta();
        itemMeta.addEnchant(enchantment, level, true);
        setItemMeta(itemMeta);
    }

    /**
     * Same material and same meta; the amount is not compared.
     */
    public boolean isSimilar(ItemStack other) {
        if (other == null) return false;
        if (other == this) return true;
        return type == other.type && Objects.equals(metaOrEmpty(), other.metaOrEmpty());
    }

    private ItemMeta metaOrEmpty() {
        return meta != null ? meta : StandInItemMeta.forMaterial(type);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ItemStack other && amount == other.amount && isSimilar(other);
    }

    @Override
    public int hashCode() {
        return Objects.hash(type, amount, metaOrEmpty());
    }

    @Override
    public ItemStack clone() {
        try {
            ItemStack copy = (ItemStack) super.clone();
            copy.meta = meta == null ? null : meta.clone();
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    @Override
    public String toString() {
        return "ItemStack{" + type + " x " + amount + (hasItemMeta() ? ", " + meta : "") + "}";
    }
}
