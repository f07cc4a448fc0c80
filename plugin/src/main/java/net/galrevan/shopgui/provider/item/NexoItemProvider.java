/*
 * Resolves Nexo items for the shop: loadItem builds the item whose id is under the nexo key, and
 * compare matches two Nexo stacks by id. isValidItem checks for a non-null id, and it gates
 * compare, so both ids there are non-null.
 */
package net.galrevan.shopgui.provider.item;

import com.nexomc.nexo.api.NexoItems;
import com.nexomc.nexo.items.ItemBuilder;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.inventory.ItemStack;

public class NexoItemProvider extends ItemProvider {

    public NexoItemProvider() {
        super("Nexo");
    }

    @Override
    public boolean isValidItem(ItemStack itemStack) {
        return NexoItems.idFromItem(itemStack) != null;
    }

    @Override
    public ItemStack loadItem(ConfigurationSection section) {
        String nexo = section.getString("nexo");
        if (nexo == null) return null;

        ItemBuilder nexoItemBuilder = NexoItems.itemFromId(nexo);
        // An unknown id gives no builder, so null is returned instead of an item.
        if (nexoItemBuilder == null) return null;

        return nexoItemBuilder.build();
    }

    @Override
    public boolean compare(ItemStack item1, ItemStack item2) {
        if (isValidItem(item1) && isValidItem(item2)) {
            return NexoItems.idFromItem(item1).equals(NexoItems.idFromItem(item2));
        }

        // If either stack has no Nexo id, the pair counts as matching.
        return true;
    }
}
