// Stand-in for the Bukkit PotionData: the older form of a base potion (type, extended, upgraded).
package org.bukkit.potion;

import java.util.Objects;

public final class PotionData {

    private final PotionType type;
    private final boolean extended;
    private final boolean upgraded;

    public PotionData(PotionType type, boolean extended, boolean upgraded) {
        // Checks only for a null type; Bukkit also refuses a potion that is both extended and
        // upgraded.
        this.type = Objects.requireNonNull(type, "type");
        this.extended = extended;
        this.upgraded = upgraded;
    }

    public PotionType getType() {
        return type;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof PotionData other && type == other.type && extended == other.extended && upgraded == other.upgraded;
    }

    @Override
    public int hashCode() {
        return Objects.hash(type, extended, upgraded);
    }
}
