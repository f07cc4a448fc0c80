// Stand-in for MythicMobs' egg manager: spawn eggs for mob types.
package io.lumine.mythic.core.mobs;

import io.lumine.mythic.api.mobs.MythicMob;

import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.inventory.ItemStack;

import standin.OutsidePlugins;

public class EggManager {
    private static final NamespacedKey EGG = new NamespacedKey("mythicmobs", "egg");

    /**
     * The spawn egg of the mob's entity type, named after the mob and marked with its name.
     */
    public MythicEgg createMythicEgg(MythicMob mob) {
        Material material = Material.getMaterial(mob.getEntityType().name() + "_SPAWN_EGG");
        String name = mob.getDisplayName() != null ? mob.getDisplayName() : mob.getInternalName();
        return new MythicEgg(material == null ? null : OutsidePlugins.markedItem(material, name, 1, EGG, mob.getInternalName()));
    }

    /**
     * A made egg; its item is null when the entity type has no spawn egg.
     */
    public record MythicEgg(ItemStack itemStack) {

        public ItemStack getItemStack() {
            return itemStack;
        }
    }
}
