/*
 * Lets the shop config name MythicMobs items, mob eggs or spawners, and matches stacks by their
 * Mythic item type. loadItem accepts either a plain string under mythicMobs, taken as an item
 * name, or a subsection holding an item, egg or spawner key. isValidItem gates compare, so compare
 * only reads type names from stacks the item manager recognizes. Every lookup goes through the
 * MythicBukkit singleton.
 */
package net.galrevan.shopgui.provider.item;

import io.lumine.mythic.api.mobs.MythicMob;
import io.lumine.mythic.bukkit.MythicBukkit;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.inventory.ItemStack;

public class MythicMobsItemsItemProvider extends ItemProvider {

    public MythicMobsItemsItemProvider() {
        super("MythicMobs");
    }

    @Override
    public boolean isValidItem(ItemStack itemStack) {
        return MythicBukkit.inst().getItemManager().isMythicItem(itemStack);
    }

    @Override
    public ItemStack loadItem(ConfigurationSection section) {
        if (section.isString("mythicMobs")) {
            String mythicMobsItem = section.getString("mythicMobs");
            if (mythicMobsItem == null) return null;

            return MythicBukkit.inst().getItemManager().getItemStack(mythicMobsItem);
        }

        if (section.isConfigurationSection("mythicMobs")) {
            ConfigurationSection advancedSection = section.getConfigurationSection("mythicMobs");

            // Keys are checked in the order item, egg, spawner. A subsection with several keys
            // uses only the first one found, and one with none falls through to null.
            if (advancedSection.isString("item")) {
                return MythicBukkit.inst().getItemManager().getItemStack(advancedSection.getString("item"));
            } else if (advancedSection.isString("egg")) {
                // An unknown mob name yields null instead of an egg.
                MythicMob eggMob = MythicBukkit.inst().getMobManager().getMythicMob(advancedSection.getString("egg")).orElse(null);
                if (eggMob == null) return null;

                return MythicBukkit.inst().getMobManager().getEggManager().createMythicEgg(eggMob).getItemStack();
            } else if (advancedSection.isString("spawner")) {
                MythicMob spawnerMob = MythicBukkit.inst().getMobManager().getMythicMob(advancedSection.getString("spawner")).orElse(null);
                if (spawnerMob == null) return null;

                // The spawner is looked up by the mob's entity type constant name, such as ZOMBIE,
                // not by the Mythic mob name.
                return MythicBukkit.inst().getSpawnerManager().getSpawnerItem(spawnerMob.getEntityType().name()).orElse(null);
            }
        }

        return null;
    }

    @Override
    public boolean compare(ItemStack item1, ItemStack item2) {
        if (isValidItem(item1) && isValidItem(item2)) {
            String item1MythicType = MythicBukkit.inst().getItemManager().getMythicTypeFromItem(item1);
            String item2MythicType = MythicBukkit.inst().getItemManager().getMythicTypeFromItem(item2);

            return item1MythicType.equals(item2MythicType);
        }

        // When either stack is not a Mythic item, the pair counts as matching.
        return true;
    }
}
