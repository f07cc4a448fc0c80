// Stand-in for the server's banner block state, detached from any world (as a shield keeps it).
package org.bukkit.block;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.bukkit.DyeColor;
import org.bukkit.block.banner.Pattern;

public class StandInBanner implements Banner {

    private DyeColor baseColor = DyeColor.WHITE;
    private final List<Pattern> patterns = new ArrayList<>();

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
    public boolean update() {
        return false;
    }

    public StandInBanner copy() {
        StandInBanner copy = new StandInBanner();
        copy.baseColor = baseColor;
        copy.patterns.addAll(patterns);
        return copy;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof StandInBanner other && baseColor == other.baseColor && patterns.equals(other.patterns);
    }

    @Override
    public int hashCode() {
        return Objects.hash(baseColor, patterns);
    }

    @Override
    public String toString() {
        return "Banner{" + baseColor + ", " + patterns + "}";
    }
}
