/*
 * Turns config text into chat-ready strings and turns numbers into display prices. fixColors
 * converts "#rrggbb" hex codes on 1.16+ servers, then '&' colour codes and escaped "\n" sequences.
 * The currency formatters add an economy provider's prefix and suffix around formatDoubleString.
 * That method either shortens large values with a localized short-scale word from generateSuffix
 * or applies the configured separators and digit limits. The getValuesList overloads join enum
 * constants or strings for messages.
 */
package net.galrevan.shopgui.util;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.galrevan.shopgui.config.Lang;
import net.galrevan.shopgui.config.Settings;
import net.galrevan.shopgui.provider.economy.EconomyProvider;
import net.galrevan.shopgui.shop.Shop;
import net.md_5.bungee.api.ChatColor;

import org.bukkit.enchantments.Enchantment;

public class ChatUtils {
    private static final Pattern HEX_COLOR_CODE_PATTERN = Pattern.compile("#[a-fA-F0-9]{6}");

    public static String fixColors(String message) {
        // Null becomes an empty string, so callers can pass missing config values directly.
        if (message == null) {
            return "";
        }

        if (NmsUtils.isNmsVersionAtLeast(NmsVersion.v1_16)) {
            Matcher matcher = HEX_COLOR_CODE_PATTERN.matcher(message);
            // replace swaps every occurrence of that code and changes the string length, so the
            // matcher is rebuilt on the new message instead of continuing at stale offsets.
            while (matcher.find()) {
                String colorCode = message.substring(matcher.start(), matcher.end());
                message = message.replace(colorCode, "" + ChatColor.of(colorCode));
                matcher = HEX_COLOR_CODE_PATTERN.matcher(message);
            }
        }

        // Hex codes run first, then '&' codes; the literal two-character sequence backslash-n
        // becomes a real line break.
        return org.bukkit.ChatColor.translateAlternateColorCodes('&', message).replace("\\n", "\n");
    }

    public static List<String> fixColors(List<String> contents) {
        // Rewrites the given list in place and returns that same list, so the list must be
        // mutable.
        contents.replaceAll(ChatUtils::fixColors);
        return contents;
    }

    public static String formatCurrencyString(double price) {
        return formatDoubleString(price);
    }

    public static String formatCurrencyString(Shop shop, double price) {
        return formatCurrencyString(shop.getEconomyProvider(), price);
    }

    public static String formatCurrencyString(EconomyProvider economyProvider, double price) {
        return economyProvider.getCurrencyPrefix()
                + formatDoubleString(price)
                + economyProvider.getCurrencySuffix();
    }

    /**
     * Keys are exponents that are multiples of 3 from 3 to 33; any other length, including 0,
     * returns null.
     */
    public static String generateSuffix(int length) {
        HashMap<Integer, String> suffix = new HashMap<>();
        suffix.put(3, Lang.MSG_NUMBERFORMAT_SHORTSCALE_THOUSAND.toString());// Thousand
        suffix.put(6, Lang.MSG_NUMBERFORMAT_SHORTSCALE_MILLION.toString());// Million
        suffix.put(9, Lang.MSG_NUMBERFORMAT_SHORTSCALE_BILLION.toString());// Billion
        suffix.put(12, Lang.MSG_NUMBERFORMAT_SHORTSCALE_TRILLION.toString());// Trillion
        suffix.put(15, Lang.MSG_NUMBERFORMAT_SHORTSCALE_QUADRILLION.toString());// Quadrillion
        suffix.put(18, Lang.MSG_NUMBERFORMAT_SHORTSCALE_QUINTILLION.toString());// Quintillion
        suffix.put(21, Lang.MSG_NUMBERFORMAT_SHORTSCALE_SEXTILLION.toString());// Sextillion
        suffix.put(24, Lang.MSG_NUMBERFORMAT_SHORTSCALE_SEPTILLION.toString());// Septillion
        suffix.put(27, Lang.MSG_NUMBERFORMAT_SHORTSCALE_OCTILLION.toString());// Octillion
        suffix.put(30, Lang.MSG_NUMBERFORMAT_SHORTSCALE_NONILLION.toString());// Nonillion
        suffix.put(33, Lang.MSG_NUMBERFORMAT_SHORTSCALE_DECILLION.toString());// Decillion

        return suffix.get(length);
    }

    public static String formatDoubleString(double input) {
        double parsedInput = Settings.parsePrice(input);

        // Short scale applies only when enabled and the parsed value reaches the configured limit.
        if (Settings.numberFormatEnableShortScale && parsedInput >= Settings.numberFormatShortScaleLimit) {
            int length = 0;
            // Finds the largest exponent with value at least 10^i; for 2,500,000 the loop stops at
            // i=6, giving 2.5 plus the million word.
            for (int i = 33; i >= 3; i -= 3) {
                double f = parsedInput / Math.pow(10, i);
                if (f >= 1) {
                    length = i;
                    break;
                }
            }

            // This formatter uses the default locale's separators, not the configured ones used
            // further down.
            NumberFormat formatter = NumberFormat.getInstance();
            formatter.setMaximumFractionDigits(Settings.numberFormatShortHandDecimalLimit);
            formatter.setMaximumIntegerDigits(Settings.numberFormatShortHandNumberLimit);
            return formatter.format(parsedInput / Math.pow(10, length)) + generateSuffix(length);
        }

        DecimalFormatSymbols symbols = new DecimalFormatSymbols(Locale.getDefault());

        // Only the first character of each separator setting is used; an empty setting throws
        // StringIndexOutOfBoundsException.
        char decimalSeparator = Settings.numberFormatDecimalSeparator.charAt(0);
        symbols.setDecimalSeparator(decimalSeparator);

        char groupingSeparator = Settings.numberFormatGroupingSeparator.charAt(0);
        symbols.setGroupingSeparator(groupingSeparator);

        DecimalFormat formatter = new DecimalFormat("###,###,##0.##", symbols);
        formatter.setMinimumIntegerDigits(Settings.numberFormatMinimumIntegerDigits);
        formatter.setMaximumIntegerDigits(Settings.numberFormatMaximumIntegerDigits);
        formatter.setMinimumFractionDigits(Settings.numberFormatMinimumFractionDigits);
        formatter.setMaximumFractionDigits(Settings.numberFormatMaximumFractionDigits);
        String result = formatter.format(parsedInput);

        // For 1200.0 the modulo is 0, so "1,200.00" is cut to "1,200"; 5.5 keeps its fraction, and
        // 0 or values below 1 give NaN and are left untouched.
        if (Settings.numberFormatHideFraction && parsedInput % (long) parsedInput == 0) {
            // Cut at the configured decimal separator, not at a grouping separator
            result = result.split(Pattern.quote(String.valueOf(decimalSeparator)))[0];
        }

        return result;
    }

    public static String formatEnchantmentName(Enchantment enchantment) {
        // Example: an enchantment named "DAMAGE_ALL" becomes "damage all".
        return enchantment.getName().toLowerCase().replace("_", " ");
    }

    /**
     * Joins each constant's toString with ", "; an enum with no constants gives "".
     */
    public static String getValuesList(Class<? extends Enum> enumClass) {
        Enum[] enumConstants = enumClass.getEnumConstants();
        StringBuilder values = new StringBuilder();
        for (int i = 0; i < enumConstants.length; i++) {
            values.append(enumConstants[i]);
            if (i < enumConstants.length - 1) {
                values.append(", ");
            }
        }

        return values.toString();
    }

    /**
     * ["a", "b", "c"] gives "a, b and c"; an empty list throws from subList because lastIndex is
     * -1.
     */
    public static String getValuesList(List<String> list) {
        final int lastIndex = list.size() - 1;
        return String.join(", ", list.subList(0, lastIndex)) + " and " + list.getLast();
    }

}
