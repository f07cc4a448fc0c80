// Stand-in for the Bukkit PotionMeta: a potion's (or tipped arrow's) base type and colour.
package org.bukkit.inventory.meta;

import org.bukkit.Color;
import org.bukkit.potion.PotionData;
import org.bukkit.potion.PotionType;

public interface PotionMeta extends ItemMeta {

    PotionType getBasePotionType();

    void setBasePotionType(PotionType type);

    /**
     * The older form: sets the base type from the data.
     */
    void setBasePotionData(PotionData data);

    Color getColor();

    void setColor(Color color);
}
