// Stand-in for the Bukkit FireworkEffect: one firework burst (shape, colours, fade colours, flicker, trail).
package org.bukkit;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public final class FireworkEffect {

    public enum Type {
        BALL, BALL_LARGE, STAR, BURST, CREEPER
    }

    private final Type type;
    private final List<Color> colors;
    private final List<Color> fadeColors;
    private final boolean flicker;
    private final boolean trail;

    private FireworkEffect(Type type, List<Color> colors, List<Color> fadeColors, boolean flicker, boolean trail) {
        this.type = type;
        this.colors = List.copyOf(colors);
        this.fadeColors = List.copyOf(fadeColors);
        this.flicker = flicker;
        this.trail = trail;
    }

    public static Builder builder() {
        return new Builder();
    }

    public Type getType() {
        return type;
    }

    public List<Color> getColors() {
        return colors;
    }

    public List<Color> getFadeColors() {
        return fadeColors;
    }

    public boolean hasFlicker() {
        return flicker;
    }

    public boolean hasTrail() {
        return trail;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof FireworkEffect other && type == other.type && colors.equals(other.colors)
                && fadeColors.equals(other.fadeColors) && flicker == other.flicker && trail == other.trail;
    }

    @Override
    public int hashCode() {
        return Objects.hash(type, colors, fadeColors, flicker, trail);
    }

    @Override
    public String toString() {
        return "FireworkEffect{" + type + ", colors=" + colors + ", fadeColors=" + fadeColors
                + ", flicker=" + flicker + ", trail=" + trail + "}";
    }

    public static final class Builder {

        private Type type = Type.BALL;
        private final List<Color> colors = new ArrayList<>();
        private final List<Color> fadeColors = new ArrayList<>();
        private boolean flicker;
        private boolean trail;

        private Builder() {
        }

        public Builder with(Type type) {
            this.type = Objects.requireNonNull(type, "type");
            return this;
        }

        public Builder withColor(Color color) {
            colors.add(Objects.requireNonNull(color, "color"));
            return this;
        }

        public Builder withFade(Color color) {
            fadeColors.add(Objects.requireNonNull(color, "color"));
            return this;
        }

        public Builder withFlicker() {
            flicker = true;
            return this;
        }

        public Builder withTrail() {
            trail = true;
            return this;
        }

        /**
         * An effect needs at least one colour; without one this throws IllegalStateException.
         */
        public FireworkEffect build() {
            // Bukkit rejects a colourless effect with IllegalArgumentException, whereas this stub
            // throws IllegalStateException.
            if (colors.isEmpty()) {
                throw new IllegalStateException("Firework effect must have at least one color");
            }
            return new FireworkEffect(type, colors, fadeColors, flicker, trail);
        }
    }
}
