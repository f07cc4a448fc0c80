package net.galrevan.shopgui.shop;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import net.galrevan.shopgui.ShopGuiPlugin;

import org.bukkit.configuration.ConfigurationSection;

/**
 * Gives ShopManager the shop sections of shops.yml. Each shop is a section under the top-level
 * "shops" section, and the section's name is the shop ID:
 * <pre>
 * shops:
 *   blocks:
 *     name: "Blocks"
 *     items: ...
 * </pre>
 * shops.yml is read from the plugin's current config, so a reload is picked up.
 */
public class ShopFileManager {

    private ShopGuiPlugin main;

    public ShopFileManager(ShopGuiPlugin main) {
        this.main = main;
    }

    /**
     * One section per shop, in file order. Empty, after a warning, when shops.yml has no shops
     * section.
     */
    public Collection<ConfigurationSection> getShopsConfigs() {
        List<ConfigurationSection> shopsConfigs = new ArrayList<>();

        ConfigurationSection shopsSection = getShopsSection();
        if (shopsSection == null) {
            main.warning("No shops found in shops.yml!");
            return shopsConfigs;
        }

        for (String shopId : shopsSection.getKeys(false)) {
            if (shopsSection.isConfigurationSection(shopId)) {
                shopsConfigs.add(shopsSection.getConfigurationSection(shopId));
            }
        }
        return shopsConfigs;
    }

    /**
     * The section of the shop with the exact ID, or null.
     */
    public ConfigurationSection getShopConfig(String shopId) {
        ConfigurationSection shopsSection = getShopsSection();
        return shopsSection != null ? shopsSection.getConfigurationSection(shopId) : null;
    }

    private ConfigurationSection getShopsSection() {
        return main.getConfigShops().getConfig().getConfigurationSection("shops");
    }
}
