// Stand-in for the Bukkit JavaPlugin: the base of a plug-in's main class, set up by the server that loads it.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.bukkit.command.PluginCommand;
import org.bukkit.plugin.Plugin;

public abstract class JavaPlugin implements Plugin {
    private Server server;
    private String name;
    private File dataFolder;
    private Logger logger;
    private ClassLoader classLoader;
    private final List<PluginCommand> commands = new ArrayList<>();
    private boolean enabled;

    public JavaPlugin() {
    }

    /**
     * Called once by the server that loads the plug-in, before it is enabled.
     */
    public final void init(Server server, String name, File dataFolder, Logger logger, ClassLoader classLoader) {
        this.server = server;
        this.name = name;
        this.dataFolder = dataFolder;
        this.logger = logger;
        this.classLoader = classLoader;
    }

    /**
     * Called by the server for each command in plugin.yml.
     */
    public final void addCommand(PluginCommand command) {
        commands.add(command);
    }

    public final List<PluginCommand> getCommands() {
        return commands;
    }

    /**
     * Called by the plugin manager: marks the state first, then calls onEnable or onDisable, so
     * a plug-in may disable itself from onEnable.
     */
    public final void setEnabled(boolean enabled) {
        if (this.enabled == enabled) {
            return;
        }
        this.enabled = enabled;
        if (enabled) {
            onEnable();
        } else {
            onDisable();
        }
    }

    @Override
    public void onEnable() {
    }

    @Override
    public void onDisable() {
    }

    @Override
    public final boolean isEnabled() {
        return enabled;
    }

    @Override
    public final String getName() {
        return name;
    }

    @Override
    public final Server getServer() {
        return server;
    }

    @Override
    public final Logger getLogger() {
        return logger;
    }

    @Override
    public final File getDataFolder() {
        return dataFolder;
    }

    /**
     * The command from this plug-in's plugin.yml with that name or alias, or null.
     */
    public PluginCommand getCommand(String name) {
        String key = name.toLowerCase(Locale.ROOT);
        for (PluginCommand command : commands) {
            if (command.getName().equalsIgnoreCase(key) || command.getAliases().stream().anyMatch(key::equalsIgnoreCase)) {
                return command;
            }
        }
        return null;
    }

    /**
     * A resource of the plug-in's jar (or classes folder), or null when there is none.
     */
    public InputStream getResource(String filename) {
        try {
            URL url = classLoader.getResource(filename);
            if (url == null) {
                return null;
            }
            URLConnection connection = url.openConnection();
            connection.setUseCaches(false);
            return connection.getInputStream();
        } catch (IOException ex) {
            return null;
        }
    }

    /**
     * Copies a resource into the data folder; a file already there is only replaced when
     * replace is true.
     */
    public void saveResource(String resourcePath, boolean replace) {
        String path = resourcePath.replace('\\', '/');
        try (InputStream in = getResource(path)) {
            if (in == null) {
                throw new IllegalArgumentException("The embedded resource '" + path + "' cannot be found");
            }
            File outFile = new File(dataFolder, path);
            if (outFile.exists() && !replace) {
                logger.warning("Could not save " + outFile.getName() + " to " + outFile + " because " + outFile.getName() + " already exists.");
                return;
            }
            outFile.getParentFile().mkdirs();
            Files.copy(in, outFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException ex) {
            logger.severe("Could not save " + path + " to " + new File(dataFolder, path) + ": " + ex);
        }
    }
}
