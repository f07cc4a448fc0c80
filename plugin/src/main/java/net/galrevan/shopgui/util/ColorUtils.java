package net.galrevan.shopgui.util;

import org.bukkit.Color;
import org.bukkit.DyeColor;

public class ColorUtils {

    /**
     * Reads a dye colour name ("RED"), a hex colour ("#FF0000") or "r,g,b" ("255,0,0"). Returns
     * null for null or anything else.
     */
    public static Color getColor(String input) {
        if (input == null) return null;

        try {
            if (input.startsWith("#")) {
                return Color.fromRGB(Integer.parseInt(input.substring(1), 16));
            }

            String[] rgb = input.split(",");
            if (rgb.length == 3) {
                return Color.fromRGB(Integer.parseInt(rgb[0].trim()), Integer.parseInt(rgb[1].trim()), Integer.parseInt(rgb[2].trim()));
            }

            return DyeColor.valueOf(input.toUpperCase()).getColor();
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
