/*
 * Builds and reads spawner items through SilkSpawners. hook wraps the plugin in a SilkUtil that
 * every other method uses, so hook must return this before any of them is called. Entity names
 * become numeric ids for new items, and the NBT ids on items become names again.
 */
package net.galrevan.shopgui.provider.spawner;

import de.dustplanet.silkspawners.SilkSpawners;
import de.dustplanet.util.SilkUtil;

import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.Plugin;

/**
 * Converts between entity names and numeric entity ids on spawner items.
 */
public class SpawnerSilkSpawnersProvider extends SpawnerProvider
{
    private SilkUtil silkUtil;

    @Override
    public SpawnerProvider hook(Plugin plugin) {
        // A NoClassDefFoundError, as when SilkSpawners classes cannot be loaded, returns null and
        // refuses the hook.
        try {
            silkUtil = new SilkUtil((SilkSpawners) plugin);
            return this;
        } catch (NoClassDefFoundError ex) {
            return null;
        }
    }

    @Override
    public ItemStack getSpawnerItem(String entityId, String customName) {
        // An unknown entity name reaches newSpawnerItem as id 0.
        return silkUtil.newSpawnerItem(getNumericEntityId(entityId), customName, 1, false);
    }

    @Override
    public String getSpawnerEntityId(ItemStack itemStack) {
        // An id with no EntityType comes back as an empty string.
        return getStringEntityId(silkUtil.nmsProvider.getSilkSpawnersNBTEntityID(itemStack));
    }

    @Override
    public String getSpawnerEntityName(ItemStack itemStack) {
        // Lower-cased with underscores removed, so "A_B" becomes "ab".
        return getStringEntityId(silkUtil.nmsProvider.getSilkSpawnersNBTEntityID(itemStack)).toLowerCase().replace("_", "");
    }
}
