package net.galrevan.shopgui.provider.spawner;

import net.galrevan.shopgui.spawner.SpawnerManager;

import org.bukkit.entity.EntityType;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.Plugin;

/**
 * PickUpSpawners keeps the entity type on plain spawner items, so they are made and read the
 * built-in way.
 */
public class SpawnerPickUpSpawnersProvider extends SpawnerProvider
{
    @Override
    public SpawnerProvider hook(Plugin plugin) {
        return this;
    }

    @Override
    public ItemStack getSpawnerItem(String entityId, String unused) {
        return SpawnerManager.getBuiltInSpawnerItem(EntityType.fromName(entityId));
    }

    /**
     * Returns an empty string when the item carries no entity type.
     */
    @Override
    public String getSpawnerEntityId(ItemStack itemStack) {
        EntityType entityType = SpawnerManager.getBuiltInEntityType(itemStack);
        return entityType == null ? "" : entityType.getName();
    }

    @Override
    public String getSpawnerEntityName(ItemStack itemStack) {
        // Lower-cased with underscores removed, so "A_B" becomes "ab".
        return getSpawnerEntityId(itemStack).toLowerCase().replace("_", "");
    }
}
