// Stand-in for the server's armour meta: the armour trim.
package org.bukkit.inventory.meta;

import java.util.Map;

import org.bukkit.inventory.meta.trim.ArmorTrim;

class StandInArmorMeta extends StandInItemMeta implements ArmorMeta {

    private ArmorTrim trim;

    @Override
    public ArmorTrim getTrim() {
        return trim;
    }

    @Override
    public void setTrim(ArmorTrim trim) {
        this.trim = trim;
    }

    @Override
    protected Map<String, Object> state() {
        Map<String, Object> state = super.state();
        state.put("trim", trim);
        return state;
    }
}
