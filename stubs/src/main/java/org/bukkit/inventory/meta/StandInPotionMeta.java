// Stand-in for the server's potion meta: base potion type and custom colour.
package org.bukkit.inventory.meta;

import java.util.Map;

import org.bukkit.Color;
import org.bukkit.potion.PotionData;
import org.bukkit.potion.PotionType;

class StandInPotionMeta extends StandInItemMeta implements PotionMeta {

    private PotionType basePotionType;
    private Color color;

    @Override
    public PotionType getBasePotionType() {
        return basePotionType;
    }

    @Override
    public void setBasePotionType(PotionType type) {
        basePotionType = type;
    }

    @Override
    public void setBasePotionData(PotionData data) {
        // Keeps only the type and drops the extended and upgraded flags; the server picks the long
        // or strong variant of the type from those flags.
        basePotionType = data == null ? null : data.getType();
    }

    @Override
    public Color getColor() {
        return color;
    }

    @Override
    public void setColor(Color color) {
        this.color = color;
    }

    @Override
    protected Map<String, Object> state() {
        Map<String, Object> state = super.state();
        state.put("basePotionType", basePotionType);
        state.put("color", color);
        return state;
    }
}
