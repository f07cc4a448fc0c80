package net.galrevan.shopgui.provider.language;

import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

/**
 * Gives item names as a language plugin shows them to a player.
 */
public abstract class LanguageProvider
{
    public abstract String getItemName(ItemStack itemStack, Player player);
}
