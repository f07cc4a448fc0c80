// Stand-in for the Bukkit banner Pattern: one coloured layer.
package org.bukkit.block.banner;

import java.util.Objects;

import org.bukkit.DyeColor;

/**
 * Bukkit's Pattern is ConfigurationSerializable, but this stub lacks serialize and the map
 * constructor.
 */
public class Pattern {

    private final DyeColor color;
    private final PatternType pattern;

    public Pattern(DyeColor color, PatternType pattern) {
        this.color = color;
        this.pattern = pattern;
    }

    public DyeColor getColor() {
        return color;
    }

    public PatternType getPattern() {
        return pattern;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Pattern other && color == other.color && pattern == other.pattern;
    }

    @Override
    public int hashCode() {
        return Objects.hash(color, pattern);
    }

    @Override
    public String toString() {
        return color + " " + pattern;
    }
}
