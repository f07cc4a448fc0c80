// Stand-in for the server's leather armour meta: armour that also takes a dye colour.
package org.bukkit.inventory.meta;

import java.util.Map;

import org.bukkit.Color;

class StandInLeatherArmorMeta extends StandInArmorMeta implements LeatherArmorMeta {

    private static final Color UNDYED = Color.fromRGB(0xA06540);

    private Color color;

    @Override
    public Color getColor() {
        return color == null ? UNDYED : color;
    }

    @Override
    public void setColor(Color color) {
        this.color = color;
    }

    @Override
    protected Map<String, Object> state() {
        Map<String, Object> state = super.state();
        state.put("color", color);
        return state;
    }
}
