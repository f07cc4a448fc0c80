// Stand-in for SilkSpawners' NMS provider: reads the entity id a spawner item is tagged with.
package de.dustplanet.util;

import org.bukkit.NamespacedKey;
import org.bukkit.inventory.ItemStack;
import org.bukkit.persistence.PersistentDataType;

public class NMSProvider {
    static final NamespacedKey ENTITY_ID = new NamespacedKey("silkspawners", "entity_id");

    /**
     * The tagged entity id, or 0 when the item has none.
     */
    public short getSilkSpawnersNBTEntityID(ItemStack itemStack) {
        if (itemStack == null || !itemStack.hasItemMeta()) {
            return 0;
        }
        Integer entityId = itemStack.getItemMeta().getPersistentDataContainer().get(ENTITY_ID, PersistentDataType.INTEGER);
        return entityId == null ? 0 : entityId.shortValue();
    }
}
