// Stand-in for the Bukkit Color: an RGB colour.
package org.bukkit;

public final class Color {

    private final int red;
    private final int green;
    private final int blue;

    private Color(int red, int green, int blue) {
        if (red < 0 || red > 255 || green < 0 || green > 255 || blue < 0 || blue > 255) {
            throw new IllegalArgumentException("Colour parts must be 0-255: " + red + "," + green + "," + blue);
        }
        this.red = red;
        this.green = green;
        this.blue = blue;
    }

    public static Color fromRGB(int red, int green, int blue) {
        return new Color(red, green, blue);
    }

    /**
     * Takes 0xRRGGBB; anything above 24 bits is an IllegalArgumentException.
     */
    public static Color fromRGB(int rgb) {
        if ((rgb >> 24) != 0) {
            throw new IllegalArgumentException("Extraneous data in: " + Integer.toHexString(rgb));
        }
        return new Color(rgb >> 16 & 0xFF, rgb >> 8 & 0xFF, rgb & 0xFF);
    }

    public int asRGB() {
        return red << 16 | green << 8 | blue;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Color other && asRGB() == other.asRGB();
    }

    @Override
    public int hashCode() {
        return asRGB();
    }

    @Override
    public String toString() {
        // The text differs from Bukkit's own Color, which prints a bracketed hex form starting
        // "Color:[" instead of "#RRGGBB".
        return String.format("Color:#%06X", asRGB());
    }
}
