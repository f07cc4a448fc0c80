// Stand-in for the Bukkit LeatherArmorMeta: the dye colour of leather armour.
package org.bukkit.inventory.meta;

import org.bukkit.Color;

public interface LeatherArmorMeta extends ItemMeta {

    /**
     * The undyed leather colour when none was set.
     */
    Color getColor();

    void setColor(Color color);
}
