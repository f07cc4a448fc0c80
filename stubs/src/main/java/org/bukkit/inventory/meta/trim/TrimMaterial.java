// Stand-in for the Bukkit TrimMaterial: the armour trim materials, found through Registry.TRIM_MATERIAL.
package org.bukkit.inventory.meta.trim;

import org.bukkit.Keyed;
import org.bukkit.NamespacedKey;

/**
 * A final class of fixed constants; in Bukkit TrimMaterial is an interface whose values come from
 * the server registry, where data packs can add materials that have no object here.
 */
public final class TrimMaterial implements Keyed {

    public static final TrimMaterial QUARTZ = new TrimMaterial("quartz");
    public static final TrimMaterial IRON = new TrimMaterial("iron");
    public static final TrimMaterial NETHERITE = new TrimMaterial("netherite");
    public static final TrimMaterial REDSTONE = new TrimMaterial("redstone");
    public static final TrimMaterial COPPER = new TrimMaterial("copper");
    public static final TrimMaterial GOLD = new TrimMaterial("gold");
    public static final TrimMaterial EMERALD = new TrimMaterial("emerald");
    public static final TrimMaterial DIAMOND = new TrimMaterial("diamond");
    public static final TrimMaterial LAPIS = new TrimMaterial("lapis");
    public static final TrimMaterial AMETHYST = new TrimMaterial("amethyst");

    private final NamespacedKey key;

    private TrimMaterial(String key) {
        this.key = NamespacedKey.minecraft(key);
    }

    @Override
    public NamespacedKey getKey() {
        return key;
    }

    @Override
    public String toString() {
        return key.toString();
    }
}
