// Stand-in for the server's banner meta: base colour and pattern layers in order.
package org.bukkit.inventory.meta;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.bukkit.DyeColor;
import org.bukkit.block.banner.Pattern;

class StandInBannerMeta extends StandInItemMeta implements BannerMeta {

    private DyeColor baseColor;
    private List<Pattern> patterns = new ArrayList<>();

    @Override
    public DyeColor getBaseColor() {
        return baseColor;
    }

    @Override
    public void setBaseColor(DyeColor color) {
        baseColor = color;
    }

    @Override
    public List<Pattern> getPatterns() {
        return new ArrayList<>(patterns);
    }

    @Override
    public void addPattern(Pattern pattern) {
        patterns.add(pattern);
    }

    @Override
    protected Map<String, Object> state() {
        Map<String, Object> state = super.state();
        state.put("baseColor", baseColor);
        state.put("patterns", patterns);
        return state;
    }

    @Override
    public StandInBannerMeta clone() {
        StandInBannerMeta copy = (StandInBannerMeta) super.clone();
        copy.patterns = new ArrayList<>(patterns);
        return copy;
    }
}
