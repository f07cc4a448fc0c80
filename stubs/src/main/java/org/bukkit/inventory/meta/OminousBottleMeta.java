// Stand-in for the Bukkit OminousBottleMeta: the Bad Omen amplifier of an ominous bottle.
package org.bukkit.inventory.meta;

public interface OminousBottleMeta extends ItemMeta {

    int getAmplifier();

    void setAmplifier(int amplifier);
}
