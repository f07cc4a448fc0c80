/*
 * Checks other plugins through the Bukkit plugin manager and removes a plugin's command from the
 * server by reflection. isPluginInstalledAndEnabled combines the installed check with the enabled
 * check. For two named plugins, the installed check also requires an API class to load.
 * unregisterCommand reads the server's private command map and strips the command's keys from
 * SimpleCommandMap's known-commands map. It then asks the command to unregister itself.
 */
package net.galrevan.shopgui.util;

import java.lang.reflect.Field;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.command.CommandMap;
import org.bukkit.command.PluginCommand;
import org.bukkit.command.SimpleCommandMap;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;

public class PluginUtils {

    /**
     * For CustomItems and MythicMobs the plugin must be registered and its API class must load.
     * Other names only need to be registered.
     */
    public static boolean isPluginInstalled(String pluginName) {
        PluginManager pluginManager = Bukkit.getPluginManager();

        if(pluginName.equals(Constants.PLUGIN_CUSTOMITEMS)) {
            if(pluginManager.getPlugin(Constants.PLUGIN_CUSTOMITEMS) == null) {
                return false;
            }
            try {
                Class.forName("com.jojodmo.customitems.api.CustomItemsAPI");
                return true;
            } catch (ClassNotFoundException e) {
                return false;
            }
        }

        if(pluginName.equals(Constants.PLUGIN_MYTHICMOBS)) {
            if(pluginManager.getPlugin(Constants.PLUGIN_MYTHICMOBS) == null) {
                return false;
            }

            try {
                Class.forName("io.lumine.mythic.bukkit.MythicBukkit");
                return true;
            } catch (ClassNotFoundException e) {
                return false;
            }
        }

        return pluginManager.getPlugin(pluginName) != null;
    }

    public static boolean isPluginEnabled(String pluginName) {
        PluginManager pluginManager = Bukkit.getPluginManager();
        // The null check short-circuits, so isEnabled is never called on a plugin that is not
        // registered.
        return pluginManager.getPlugin(pluginName) != null && pluginManager.getPlugin(pluginName).isEnabled();
    }

    public static boolean isPluginInstalledAndEnabled(String pluginName) {
        // A plugin that is registered but disabled gives false. So does an enabled plugin whose
        // required API class cannot be loaded.
        return isPluginInstalled(pluginName) && isPluginEnabled(pluginName);
    }

    /**
     * Reads the private "commandMap" field of the server class. If it is missing, this throws
     * RuntimeException.
     */
    public static void unregisterCommand(Plugin plugin, String commandName) {
        CommandMap commandMap = null;
        try {
            final Field commandMapField = Bukkit.getServer().getClass().getDeclaredField("commandMap");
            commandMapField.setAccessible(true);
            // The map is kept for the second unregister call further down.
            commandMap = (CommandMap)commandMapField.get(Bukkit.getServer());
        } catch (NoSuchFieldException | IllegalAccessException e) {
            // A failure here aborts before any key is removed, unlike later failures, which are
            // only logged.
            throw new RuntimeException(e);
        }

        try {
            final Field commandMapField = Bukkit.getServer().getClass().getDeclaredField("commandMap");
            commandMapField.setAccessible(true);

            // The field is declared on SimpleCommandMap, so reading it from a map of another type
            // throws IllegalArgumentException, which lands in the catch below.
            final Field field = SimpleCommandMap.class.getDeclaredField("knownCommands");
            field.setAccessible(true);

            Map<?, ?> knownCommands = (Map<?, ?>) field.get(commandMapField.get(Bukkit.getServer()));

            PluginCommand command = plugin.getServer().getPluginCommand(commandName);
            // Bukkit keys commands both plainly and as "<plugin name in lower case>:<name>", so
            // both forms are removed for the command and for each alias.
            knownCommands.remove(commandName);
            knownCommands.remove(plugin.getName().toLowerCase() + ":" + commandName);

            for (String alias : command.getAliases()) {
                knownCommands.remove(alias);
                knownCommands.remove(plugin.getName().toLowerCase() + ":" + alias);
            }

            // Only this call's result decides which message is logged. The next call reuses the
            // map read in the first block.
            boolean result = command.unregister((CommandMap) commandMapField.get(Bukkit.getServer()));
            command.unregister(commandMap);

            if(result) {
                plugin.getLogger().info("Successfully unregistered command: " + command.getName());
            } else {
                plugin.getLogger().warning("Failed to unregister command: " + command.getName());
            }
        } catch (Exception e) {
            plugin.getLogger().warning("Something went wrong while trying to unregister command:");
            e.printStackTrace();
        }
    }
}
