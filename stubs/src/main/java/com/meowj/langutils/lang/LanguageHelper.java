// Stand-in for LangUtils' LanguageHelper: an item's shown name (English names only, for every player).
package com.meowj.langutils.lang;

import java.util.Locale;

import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public final class LanguageHelper {

    private LanguageHelper() {
    }

    /**
     * The item's display name when it has one, otherwise its material's name in words, so DIAMOND_SWORD gives "Diamond Sword".
     */
    public static String getItemDisplayName(ItemStack itemStack, Player player) {
        if (itemStack.hasItemMeta()) {
            ItemMeta meta = itemStack.getItemMeta();
            if (meta.hasDisplayName()) {
                return meta.getDisplayName();
            }
        }

        StringBuilder name = new StringBuilder();
        for (String word : itemStack.getType().name().toLowerCase(Locale.ROOT).split("_")) {
            if (!name.isEmpty()) {
                name.append(' ');
            }
            name.append(Character.toUpperCase(word.charAt(0))).append(word.substring(1));
        }
        return name.toString();
    }
}
