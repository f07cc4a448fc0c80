package net.galrevan.shopgui.spawner.external.provider;

import org.bukkit.entity.EntityType;
import org.bukkit.inventory.ItemStack;

/**
 * Spawner support supplied by another plugin through ExternalSpawnerHandler. The name must be
 * unique among the registered providers.
 */
public interface ExternalSpawnerProvider {

    String getName();

    ItemStack getSpawnerItem(EntityType entityType);

    /**
     * The entity the spawner item spawns, or null when the item carries none.
     */
    EntityType getSpawnerEntityType(ItemStack itemStack);

}
