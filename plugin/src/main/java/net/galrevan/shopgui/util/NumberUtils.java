package net.galrevan.shopgui.util;

import java.util.Arrays;

public class NumberUtils {

    /**
     * True for a whole number above 0, such as "16".
     */
    public static boolean isPositiveInteger(String input) {
        try {
            return Integer.parseInt(input) > 0;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * True for a number of 0 or more, such as "0.5" or "2".
     */
    public static boolean isPositiveDouble(String input) {
        try {
            return Double.parseDouble(input) >= 0;
        } catch (NumberFormatException | NullPointerException e) {
            return false;
        }
    }

    /**
     * Reads comma-separated whole numbers, such as "1, 2, 3". Throws NumberFormatException for an
     * entry that is not one, and NullPointerException for null.
     */
    public static int[] toIntArray(String input) {
        return Arrays.stream(input.split(",")).map(String::trim).mapToInt(Integer::parseInt).toArray();
    }
}
