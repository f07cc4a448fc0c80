// Stand-in for the Bukkit ArmorTrim: a trim material and pattern pair.
package org.bukkit.inventory.meta.trim;

import java.util.Objects;

public class ArmorTrim {

    private final TrimMaterial material;
    private final TrimPattern pattern;

    public ArmorTrim(TrimMaterial material, TrimPattern pattern) {
        // A null material or pattern throws NullPointerException here; Bukkit's ArmorTrim throws
        // IllegalArgumentException.
        this.material = Objects.requireNonNull(material, "material");
        this.pattern = Objects.requireNonNull(pattern, "pattern");
    }

    public TrimMaterial getMaterial() {
        return material;
    }

    public TrimPattern getPattern() {
        return pattern;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ArmorTrim other && material == other.material && pattern == other.pattern;
    }

    @Override
    public int hashCode() {
        return Objects.hash(material, pattern);
    }

    @Override
    public String toString() {
        return "ArmorTrim{" + material + ", " + pattern + "}";
    }
}
