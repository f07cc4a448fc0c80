package net.galrevan.shopgui.bridge.silkspawners.spawner;

import de.dustplanet.silkspawners.SilkSpawners;
import de.dustplanet.util.SilkUtil;
import net.galrevan.shopgui.util.Constants;

import org.bukkit.entity.EntityType;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.Plugin;

/**
 * Makes and reads spawner items through SilkSpawners, which keeps the numeric entity id on them.
 */
public class SilkSpawnersProviderImpl implements SilkSpawnersProvider {

    private SilkUtil silkUtil;

    @Override
    public void hookIntoSilkSpawners(Plugin plugin) {
        silkUtil = new SilkUtil((SilkSpawners) plugin);
    }

    @Override
    public String getName() {
        return Constants.PLUGIN_SILKSPAWNERS;
    }

    @Override
    public ItemStack getSpawnerItem(EntityType entityType) {
        return silkUtil.newSpawnerItem(entityType.getTypeId(), "", 1, false);
    }

    /**
     * Null when the item carries no id SilkSpawners knows.
     */
    @Override
    public EntityType getSpawnerEntityType(ItemStack itemStack) {
        return EntityType.fromId(silkUtil.nmsProvider.getSilkSpawnersNBTEntityID(itemStack));
    }

}
