// Stand-in for the server's firework star meta: one effect.
package org.bukkit.inventory.meta;

import java.util.Map;

import org.bukkit.FireworkEffect;

class StandInFireworkEffectMeta extends StandInItemMeta implements FireworkEffectMeta {

    private FireworkEffect effect;

    @Override
    public FireworkEffect getEffect() {
        return effect;
    }

    @Override
    public void setEffect(FireworkEffect effect) {
        this.effect = effect;
    }

    @Override
    protected Map<String, Object> state() {
        Map<String, Object> state = super.state();
        state.put("effect", effect);
        return state;
    }
}
