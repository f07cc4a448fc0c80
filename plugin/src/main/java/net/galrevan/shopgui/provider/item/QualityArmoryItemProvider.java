/*
 * Resolves QualityArmory custom items from the qualityArmory key and matches two custom items by
 * the name of their definitions. compare looks up those definitions only after isValidItem
 * confirms that both stacks are custom items.
 */
package net.galrevan.shopgui.provider.item;

import me.zombie_striker.qg.api.QualityArmory;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.inventory.ItemStack;

public class QualityArmoryItemProvider extends ItemProvider {

    public QualityArmoryItemProvider() {
        super("QualityArmory");
    }

    @Override
    public boolean isValidItem(ItemStack itemStack) {
        return QualityArmory.isCustomItem(itemStack);
    }

    @Override
    public ItemStack loadItem(ConfigurationSection section) {
        String qualityArmoryId = section.getString("qualityArmory");

        if (qualityArmoryId == null) return null;
        else return QualityArmory.getCustomItemAsItemStack(qualityArmoryId);
    }

    @Override
    public boolean compare(ItemStack item1, ItemStack item2) {
        if (isValidItem(item1) && isValidItem(item2)) {
            return QualityArmory.getCustomItem(item1).getName().equals(QualityArmory.getCustomItem(item2).getName());
        }

        // If either stack is not a custom item, the pair is treated as matching.
        return true;
    }
}
