/*
 * Supplies item display names through LanguageUtils, passing the player along with the item.
 */
package net.galrevan.shopgui.provider.language;

import com.meowj.langutils.lang.LanguageHelper;

import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public class LanguageLanguageUtilsProvider extends LanguageProvider
{
    @Override
    public String getItemName(ItemStack itemStack, Player player) {
        return LanguageHelper.getItemDisplayName(itemStack, player);
    }
}
