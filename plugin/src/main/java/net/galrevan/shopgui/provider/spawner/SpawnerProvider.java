/*
 * Defines what each spawner integration supplies: a hook step that returns a provider, item
 * creation, and entity lookups from an item. Two helpers convert between entity names and numeric
 * ids.
 */
package net.galrevan.shopgui.provider.spawner;

import org.bukkit.entity.EntityType;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.Plugin;

public abstract class SpawnerProvider
{
    public abstract SpawnerProvider hook(Plugin plugin);
    public abstract ItemStack getSpawnerItem(String spawnerType, String customName);
    public abstract String getSpawnerEntityId(ItemStack spawnerItem);
    public abstract String getSpawnerEntityName(ItemStack spawnerItem);

    protected short getNumericEntityId(String entityId) {
        // An unknown name makes fromName return null, and the NullPointerException from calling
        // getTypeId on it is caught, so the result stays 0.
        short entity = 0;
        try {
            entity = EntityType.fromName(entityId).getTypeId();
        } catch (NullPointerException e) {
        }
        return entity;
    }

    protected String getStringEntityId(short entityId) {
        // The same pattern in reverse: an unknown id leaves the initial value in place.
        String entity = "";
        try {
            entity = EntityType.fromId(entityId).getName();
        } catch (NullPointerException e) {
        }
        return entity;
    }
}
