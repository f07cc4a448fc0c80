// Stand-in for the server's firework rocket meta: effects in order and flight power.
package org.bukkit.inventory.meta;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.bukkit.FireworkEffect;

class StandInFireworkMeta extends StandInItemMeta implements FireworkMeta {

    private List<FireworkEffect> effects = new ArrayList<>();
    private int power;

    @Override
    public void addEffect(FireworkEffect effect) {
        effects.add(effect);
    }

    @Override
    public List<FireworkEffect> getEffects() {
        return new ArrayList<>(effects);
    }

    @Override
    public int getPower() {
        return power;
    }

    @Override
    public void setPower(int power) {
        // Any power is stored here, negative ones too. A real server's rocket meta throws an
        // IllegalArgumentException for a power out of its range.
        this.power = power;
    }

    @Override
    protected Map<String, Object> state() {
        Map<String, Object> state = super.state();
        state.put("effects", effects);
        state.put("power", power);
        return state;
    }

    @Override
    public StandInFireworkMeta clone() {
        StandInFireworkMeta copy = (StandInFireworkMeta) super.clone();
        copy.effects = new ArrayList<>(effects);
        return copy;
    }
}
