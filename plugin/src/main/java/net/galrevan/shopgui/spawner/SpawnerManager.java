package net.galrevan.shopgui.spawner;

import net.galrevan.shopgui.ShopGuiPlugin;
import net.galrevan.shopgui.provider.spawner.SpawnerProvider;
import net.galrevan.shopgui.spawner.external.ExternalSpawnerHandler;

import org.bukkit.Material;
import org.bukkit.block.CreatureSpawner;
import org.bukkit.entity.EntityType;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.BlockStateMeta;

/**
 * Makes and reads spawner items. The external provider picked by ExternalSpawnerHandler comes
 * first, then the spawner plugin hooked on enable, and with neither the built-in spawner items
 * are used.
 */
public class SpawnerManager {
    private ShopGuiPlugin main;

    public SpawnerManager(ShopGuiPlugin main) {
        this.main = main;
    }

    public ItemStack getSpawnerItem(EntityType entityType) {
        ExternalSpawnerHandler externalSpawnerHandler = main.getExternalSpawnerHandler();
        if (externalSpawnerHandler.isProviderSetup()) {
            return externalSpawnerHandler.getProvider().getSpawnerItem(entityType);
        }

        SpawnerProvider spawnerProvider = main.getSpawnerProvider();
        if (spawnerProvider != null) {
            return spawnerProvider.getSpawnerItem(entityType.getName(), "");
        }

        return getBuiltInSpawnerItem(entityType);
    }

    /**
     * The entity the spawner item spawns, or null when it carries none.
     */
    public EntityType getEntityType(ItemStack itemStack) {
        ExternalSpawnerHandler externalSpawnerHandler = main.getExternalSpawnerHandler();
        if (externalSpawnerHandler.isProviderSetup()) {
            return externalSpawnerHandler.getProvider().getSpawnerEntityType(itemStack);
        }

        SpawnerProvider spawnerProvider = main.getSpawnerProvider();
        if (spawnerProvider != null) {
            // The hooked plugins give the entity name lower-cased with underscores removed.
            String entityName = spawnerProvider.getSpawnerEntityName(itemStack);
            for (EntityType entityType : EntityType.values()) {
                if (entityType.name().replace("_", "").equalsIgnoreCase(entityName)) return entityType;
            }
            return null;
        }

        return getBuiltInEntityType(itemStack);
    }

    /**
     * A plain spawner item whose block state holds the entity type.
     */
    public static ItemStack getBuiltInSpawnerItem(EntityType entityType) {
        ItemStack itemStack = new ItemStack(Material.SPAWNER);
        BlockStateMeta blockStateMeta = (BlockStateMeta) itemStack.getItemMeta();
        CreatureSpawner creatureSpawner = (CreatureSpawner) blockStateMeta.getBlockState();
        creatureSpawner.setSpawnedType(entityType);
        blockStateMeta.setBlockState(creatureSpawner);
        itemStack.setItemMeta(blockStateMeta);
        return itemStack;
    }

    /**
     * The entity type held by a plain spawner item's block state, or null when it has none.
     */
    public static EntityType getBuiltInEntityType(ItemStack itemStack) {
        if (itemStack.getItemMeta() instanceof BlockStateMeta blockStateMeta
                && blockStateMeta.getBlockState() instanceof CreatureSpawner creatureSpawner) {
            return creatureSpawner.getSpawnedType();
        }
        return null;
    }
}
