package net.galrevan.shopgui.core;

import java.io.File;
import java.io.IOException;

import net.galrevan.shopgui.ShopGuiPlugin;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

/**
 * One YAML file in the plugin's data folder. A missing file is first copied from the plugin jar's
 * resource of the same name.
 */
public class BConfig {

    private final ShopGuiPlugin plugin;
    private final File file;
    private final FileConfiguration config;

    public BConfig(ShopGuiPlugin plugin, String fileName) {
        this.plugin = plugin;
        this.file = new File(plugin.getDataFolder(), fileName);

        if (!file.exists()) {
            plugin.saveResource(fileName, false);
        }

        this.config = YamlConfiguration.loadConfiguration(file);
    }

    public FileConfiguration getConfig() {
        return config;
    }

    public void save() {
        try {
            config.save(file);
        } catch (IOException e) {
            plugin.severe("Could not save " + file.getName() + ": " + e.getMessage());
        }
    }
}
