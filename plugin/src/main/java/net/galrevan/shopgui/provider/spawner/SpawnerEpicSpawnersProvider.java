/*
 * Connects spawner handling to the EpicSpawners plugin. hook stores the plugin instance, and every
 * other method reads spawner data through its spawner manager, so hook must succeed before they
 * are called.
 */
package net.galrevan.shopgui.provider.spawner;

import com.songoda.epicspawners.EpicSpawners;

import org.bukkit.entity.EntityType;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.Plugin;

public class SpawnerEpicSpawnersProvider extends SpawnerProvider
{
    private EpicSpawners epicSpawners;

    @Override
    public SpawnerProvider hook(Plugin plugin) {
        try {
            // If the EpicSpawners classes cannot be loaded, the NoClassDefFoundError is caught and
            // null is returned in place of this provider.
            epicSpawners = (EpicSpawners) plugin;
            return this;
        } catch (NoClassDefFoundError ex) {
            return null;
        }
    }

    @Override
    public ItemStack getSpawnerItem(String spawnerType, String unused) {
        // The second argument is ignored; the item comes only from the spawner data for the type.
        return epicSpawners.getSpawnerManager().getSpawnerData(spawnerType).toItemStack();
    }

    @Override
    public String getSpawnerEntityId(ItemStack spawnerItem) {
        // The identifying name must match an EntityType constant, or valueOf throws. The numeric
        // type id is returned as text.
        return String.valueOf(EntityType.valueOf(epicSpawners.getSpawnerManager().getSpawnerData(spawnerItem).getIdentifyingName()).getTypeId());
    }

    @Override
    public String getSpawnerEntityName(ItemStack spawnerItem) {
        // The name is lowercased and its underscores are removed, so a name such as Cave_Spider
        // becomes cavespider.
        return EntityType.valueOf(epicSpawners.getSpawnerManager().getSpawnerData(spawnerItem).getIdentifyingName()).getName().toLowerCase().replace("_", "");
    }
}
