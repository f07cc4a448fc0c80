/*
 * Connects CraftEngine custom items to the shop's item providers. loadItem builds an item from a
 * namespaced id in the config. isValidItem tests whether a stack carries a custom id, and compare
 * matches two stacks by that id. compare calls isValidItem on both stacks first, so neither id
 * lookup returns null before equals runs.
 */
package net.galrevan.shopgui.provider.item;

import net.momirealms.craftengine.bukkit.api.CraftEngineItems;
import net.momirealms.craftengine.bukkit.item.BukkitItemDefinition;
import net.momirealms.craftengine.core.util.Key;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.inventory.ItemStack;

public class CraftEngineItemProvider extends ItemProvider {

    public CraftEngineItemProvider() {
        super("CraftEngine");
    }

    @Override
    public boolean isValidItem(ItemStack itemStack) {
        return CraftEngineItems.getCustomItemId(itemStack) != null;
    }

    @Override
    public ItemStack loadItem(ConfigurationSection section) {
        String craftEngine = section.getString("craftEngine");

        // A colon is required, and only the first two pieces are used. For example, "pack:ruby"
        // gives namespace pack and id ruby, while a value with no colon falls through to null.
        if (craftEngine != null && craftEngine.contains(":")) {
            //Split into namespace and item id
            String[] craftEngineData = craftEngine.split(":");
            String namespace = craftEngineData[0];
            String id = craftEngineData[1];

            BukkitItemDefinition itemDefinition = CraftEngineItems.byId(Key.of(namespace, id));
            if (itemDefinition != null) {
                return itemDefinition.buildBukkitItem();
            }
        }

        return null;
    }

    @Override
    public boolean compare(ItemStack item1, ItemStack item2) {
        if (isValidItem(item1) && isValidItem(item2)) {
            Key item1CustomId = CraftEngineItems.getCustomItemId(item1);
            Key item2CustomId = CraftEngineItems.getCustomItemId(item2);

            return item1CustomId.equals(item2CustomId);
        }

        // Reached when either stack is not a custom item. The pair then counts as matching, so
        // this provider rejects only two of its own items whose ids differ.
        return true;
    }
}
