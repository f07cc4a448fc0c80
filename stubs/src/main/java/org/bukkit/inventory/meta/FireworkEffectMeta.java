// Stand-in for the Bukkit FireworkEffectMeta: a firework star's effect.
package org.bukkit.inventory.meta;

import org.bukkit.FireworkEffect;

public interface FireworkEffectMeta extends ItemMeta {

    FireworkEffect getEffect();

    void setEffect(FireworkEffect effect);
}
