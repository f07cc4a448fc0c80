// Stand-in for the server's ominous bottle meta: the Bad Omen amplifier.
package org.bukkit.inventory.meta;

import java.util.Map;

class StandInOminousBottleMeta extends StandInItemMeta implements OminousBottleMeta {

    private Integer amplifier;

    @Override
    public int getAmplifier() {
        return amplifier == null ? 0 : amplifier;
    }

    @Override
    public void setAmplifier(int amplifier) {
        this.amplifier = amplifier;
    }

    @Override
    protected Map<String, Object> state() {
        Map<String, Object> state = super.state();
        state.put("amplifier", amplifier);
        return state;
    }
}
