// Stand-in for the QualityArmory plug-in: custom items read from items.yml on enable.
package me.zombie_striker.qg;

import java.util.Map;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.plugin.java.JavaPlugin;

import standin.OutsidePlugins;

/**
 * items.yml: items: { ak47: { material: IRON_HOE, name: "&7AK-47" } }.
 */
public class QualityArmoryPlugin extends JavaPlugin {
    private static QualityArmoryPlugin instance;

    private Map<String, ConfigurationSection> definitions = Map.of();

    /**
     * The plug-in enabled last, which the static QualityArmory calls go to.
     */
    public static QualityArmoryPlugin getInstance() {
        return instance;
    }

    @Override
    public void onEnable() {
        instance = this;
        definitions = OutsidePlugins.readDefinitions(this, "items");
    }

    /**
     * The entry of the id, or null when there is none.
     */
    public ConfigurationSection getDefinition(String id) {
        return definitions.get(id);
    }
}
