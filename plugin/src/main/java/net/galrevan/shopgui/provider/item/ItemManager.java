package net.galrevan.shopgui.provider.item;

import java.util.ArrayList;
import java.util.List;

import net.galrevan.shopgui.ShopGuiPlugin;
import net.galrevan.shopgui.util.Constants;
import net.galrevan.shopgui.util.PluginUtils;

import org.bukkit.Bukkit;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.event.Listener;
import org.bukkit.inventory.ItemStack;

/**
 * Holds a provider for each installed custom item plugin. Providers are asked in the order they
 * were registered, and those not ready yet are skipped.
 */
public class ItemManager {
    private final ShopGuiPlugin main;
    private final List<ItemProvider> itemProviders = new ArrayList<>();

    public ItemManager(ShopGuiPlugin main) {
        this.main = main;

        if (PluginUtils.isPluginInstalled(Constants.PLUGIN_CRAFTENGINE)) registerItemProvider(new CraftEngineItemProvider());
        if (PluginUtils.isPluginInstalled(Constants.PLUGIN_EXECUTABLEBLOCKS)) registerItemProvider(new ExecutableBlocksItemProvider());
        if (PluginUtils.isPluginInstalled(Constants.PLUGIN_EXECUTABLEITEMS)) registerItemProvider(new ExecutableItemsItemProvider());
        if (PluginUtils.isPluginInstalled(Constants.PLUGIN_MYTHICMOBS)) registerItemProvider(new MythicMobsItemsItemProvider());
        if (PluginUtils.isPluginInstalled(Constants.PLUGIN_NEXO)) registerItemProvider(new NexoItemProvider());
        if (PluginUtils.isPluginInstalled(Constants.PLUGIN_QUALITYARMORY)) registerItemProvider(new QualityArmoryItemProvider());
        if (PluginUtils.isPluginInstalled(Constants.PLUGIN_WEAPONMECHANICS)) registerItemProvider(new WeaponMechanicsItemProvider());
    }

    /**
     * A provider that is also a Listener gets its events, e.g. the post-load events that make the
     * ExecutableItems and ExecutableBlocks providers ready.
     */
    private void registerItemProvider(ItemProvider itemProvider) {
        itemProviders.add(itemProvider);
        if (itemProvider instanceof Listener) {
            Bukkit.getPluginManager().registerEvents((Listener) itemProvider, main);
        }
        main.info(itemProvider.getName() + " support enabled.");
    }

    /**
     * Returns the first item a ready provider builds from the section, or null when none does.
     */
    public ItemStack loadItem(ConfigurationSection section) {
        for (ItemProvider itemProvider : itemProviders) {
            if (!itemProvider.isReady()) continue;

            ItemStack itemStack = itemProvider.loadItem(section);
            if (itemStack != null) return itemStack;
        }

        return null;
    }

    /**
     * Returns the first ready provider the item belongs to, or null for a vanilla item.
     */
    public ItemProvider getCustomItemProvider(ItemStack itemStack) {
        for (ItemProvider itemProvider : itemProviders) {
            if (itemProvider.isReady() && itemProvider.isValidItem(itemStack)) return itemProvider;
        }

        return null;
    }
}
