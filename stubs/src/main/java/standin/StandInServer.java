// Stand-in for a Minecraft 1.21 server running Bukkit: worlds, players, plug-ins, services, commands and a tick scheduler, all in memory.
package standin;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.jar.JarFile;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.zip.ZipEntry;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.OfflinePlayer;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.command.SimpleCommandMap;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.profile.PlayerProfile;
import org.bukkit.profile.StandInPlayerProfile;
import org.yaml.snakeyaml.LoaderOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.constructor.SafeConstructor;

public class StandInServer implements Server {
    public static final String BUKKIT_VERSION = "1.21.4-R0.1-SNAPSHOT";
    public static final String MINECRAFT_VERSION = "1.21.4";
    public static final String DEFAULT_WORLD = "world";
    private static final String LOGGER_NAME = "Server";

    private final File rootDir;
    private final Logger logger;
    private final List<String> log = Collections.synchronizedList(new ArrayList<>());
    /** Read by name through reflection by plug-ins that unregister commands. */
    private final SimpleCommandMap commandMap = new SimpleCommandMap();
    private final StandInPluginManager pluginManager = new StandInPluginManager(this);
    private final StandInServicesManager servicesManager = new StandInServicesManager();
    private final StandInScheduler scheduler;
    private final StandInConsole console = new StandInConsole();
    private final Map<String, World> worlds = new LinkedHashMap<>();
    /** Every player who ever joined, online or not. */
    private final Map<UUID, StandInPlayer> players = new LinkedHashMap<>();
    private final Map<UUID, OfflinePlayer> offlinePlayers = new HashMap<>();
    private final Map<String, Object> permissionDefaults = new HashMap<>();
    private final List<URLClassLoader> classLoaders = new ArrayList<>();

    /**
     * A server whose plug-in data folders are rootDir/plugins/<name>, with the world "world".
     * It becomes Bukkit's server.
     */
    public StandInServer(File rootDir) {
        this.rootDir = rootDir;
        new File(rootDir, "plugins").mkdirs();
        this.logger = new Logger(LOGGER_NAME, null) {
        };
        logger.setUseParentHandlers(false);
        logger.addHandler(new ConsoleHandler());
        this.scheduler = new StandInScheduler(logger);
        addWorld(DEFAULT_WORLD);
        Bukkit.setServer(this);
    }

    @Override
    public String getBukkitVersion() {
        return BUKKIT_VERSION;
    }

    /**
     * The Minecraft version, as Paper servers give it.
     */
    public String getMinecraftVersion() {
        return MINECRAFT_VERSION;
    }

    @Override
    public Logger getLogger() {
        return logger;
    }

    /**
     * Every line printed by the server's and plug-ins' loggers so far.
     */
    public List<String> getLog() {
        synchronized (log) {
            return new ArrayList<>(log);
        }
    }

    @Override
    public StandInPluginManager getPluginManager() {
        return pluginManager;
    }

    @Override
    public StandInServicesManager getServicesManager() {
        return servicesManager;
    }

    @Override
    public StandInScheduler getScheduler() {
        return scheduler;
    }

    public SimpleCommandMap getCommandMap() {
        return commandMap;
    }

    @Override
    public StandInConsole getConsoleSender() {
        return console;
    }

    // ---- worlds

    /**
     * The world of that name, made if it does not exist yet.
     */
    public World addWorld(String name) {
        return worlds.computeIfAbsent(name, StandInWorld::new);
    }

    // ---- players

    /**
     * The UUID a player has on a server in offline mode, made from the name.
     */
    public static UUID offlineUuid(String name) {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Brings the player online in the world (made if new) and game mode, and fires
     * PlayerJoinEvent. A player who was here before keeps inventory, permissions and experience.
     */
    public StandInPlayer join(String name, String worldName, GameMode mode) {
        StandInPlayer player = getStandInPlayer(name);
        if (player == null) {
            UUID uniqueId = offlineUuid(name);
            player = new StandInPlayer(this, name, uniqueId, addWorld(worldName), mode);
            players.put(uniqueId, player);
            offlinePlayers.remove(uniqueId);
        } else if (player.isOnline()) {
            return player;
        }
        player.setWorld(addWorld(worldName));
        player.setGameMode(mode);
        player.setOnline(true);
        pluginManager.callEvent(new PlayerJoinEvent(player));
        return player;
    }

    /**
     * Closes the player's open view (firing its close event), fires PlayerQuitEvent and takes
     * the player offline.
     */
    public void quit(String name) {
        StandInPlayer player = getStandInPlayer(name);
        if (player == null || !player.isOnline()) {
            return;
        }
        player.closeInventory();
        pluginManager.callEvent(new PlayerQuitEvent(player));
        player.setOnline(false);
    }

    /**
     * A player who has joined (now online or not), by name in any case, or null.
     */
    public StandInPlayer getStandInPlayer(String name) {
        for (StandInPlayer player : players.values()) {
            if (player.getName().equalsIgnoreCase(name)) {
                return player;
            }
        }
        return null;
    }

    @Override
    public Player getPlayer(String name) {
        String lowerName = name.toLowerCase(Locale.ROOT);
        Player found = null;
        int delta = Integer.MAX_VALUE;
        for (Player player : getOnlinePlayers()) {
            String playerName = player.getName().toLowerCase(Locale.ROOT);
            if (playerName.equals(lowerName)) {
                return player;
            }
            if (playerName.startsWith(lowerName) && playerName.length() - lowerName.length() < delta) {
                found = player;
                delta = playerName.length() - lowerName.length();
            }
        }
        return found;
    }

    public Player getPlayer(UUID id) {
        StandInPlayer player = players.get(id);
        return player != null && player.isOnline() ? player : null;
    }

    /**
     * The online player, else the known player of that name, else a new offline player with the
     * UUID of the name.
     */
    @Override
    public OfflinePlayer getOfflinePlayer(String name) {
        StandInPlayer known = getStandInPlayer(name);
        if (known != null) {
            return getOfflinePlayer(known.getUniqueId());
        }
        UUID uniqueId = offlineUuid(name);
        return offlinePlayers.computeIfAbsent(uniqueId, id -> new StandInOfflinePlayer(this, name, id));
    }

    public OfflinePlayer getOfflinePlayer(UUID id) {
        StandInPlayer known = players.get(id);
        if (known != null && known.isOnline()) {
            return known;
        }
        return offlinePlayers.computeIfAbsent(id, key -> new StandInOfflinePlayer(this, known == null ? null : known.getName(), key));
    }

    @Override
    public Collection<StandInPlayer> getOnlinePlayers() {
        List<StandInPlayer> online = new ArrayList<>();
        for (StandInPlayer player : players.values()) {
            if (player.isOnline()) {
                online.add(player);
            }
        }
        return Collections.unmodifiableList(online);
    }

    /**
     * Whether a player without the node granted has it: the default of the node in a plug-in's
     * plugin.yml ("true", "false", "op", "not op"); op when the node is not declared.
     */
    public boolean getPermissionDefault(String node, boolean op) {
        Object value = permissionDefaults.get(node.toLowerCase(Locale.ROOT));
        String setting = value == null ? "op" : value.toString().toLowerCase(Locale.ROOT);
        return switch (setting) {
            case "true" -> true;
            case "false" -> false;
            case "not op", "notop", "!op", "non-op", "not_op" -> !op;
            default -> op;
        };
    }

    // ---- inventories and profiles

    /**
     * A chest inventory; the size must be a multiple of 9 from 9 to 54.
     */
    @Override
    public Inventory createInventory(InventoryHolder owner, int size, String title) {
        if (size < 9 || size > 54 || size % 9 != 0) {
            throw new IllegalArgumentException("Chests must have a size that is a multiple of 9, between 9 and 54 (given " + size + ")");
        }
        return new StandInInventory(owner, InventoryType.CHEST, size, title);
    }

    @Override
    public PlayerProfile createPlayerProfile(UUID uniqueId, String name) {
        return new StandInPlayerProfile(uniqueId, name);
    }

    // ---- commands

    @Override
    public PluginCommand getPluginCommand(String name) {
        Command command = commandMap.getCommand(name);
        return command instanceof PluginCommand pluginCommand ? pluginCommand : null;
    }

    @Override
    public boolean dispatchCommand(CommandSender sender, String commandLine) {
        return dispatch(sender, commandLine);
    }

    /**
     * Runs a command line (without a leading '/') as the sender: the command is found by name or
     * alias, any case. An unknown command gets "Unknown command: <name>"; an exception from the
     * command is logged and the sender told.
     */
    public boolean dispatch(CommandSender sender, String commandLine) {
        try {
            if (commandMap.dispatch(sender, commandLine)) {
                return true;
            }
        } catch (Throwable ex) {
            logger.log(Level.SEVERE, "Unhandled exception executing command '" + commandLine + "'", ex);
            sender.sendMessage("An internal error occurred while attempting to perform this command");
            return false;
        }
        sender.sendMessage("Unknown command: " + commandLine.trim().split(" +")[0]);
        return false;
    }

    // ---- plug-ins

    /**
     * Makes a stand-in plug-in object present under the name, with its data folder and logger;
     * it is not enabled yet.
     */
    public <T extends JavaPlugin> T addPlugin(String name, T plugin) {
        setUp(plugin, name, plugin.getClass().getClassLoader());
        pluginManager.addPlugin(plugin);
        return plugin;
    }

    /**
     * Loads a plug-in jar or classes folder the way a server does: reads plugin.yml (name, main,
     * commands with aliases, usage and permission, and the permissions' defaults),
     * makes a class loader over it (whose parent is the server's), creates the main class and
     * its data folder. The plug-in is not enabled yet.
     */
    public JavaPlugin loadPlugin(File file) {
        try {
            Map<?, ?> description = readPluginYml(file);
            String name = String.valueOf(description.get("name"));
            URLClassLoader loader = new URLClassLoader(new URL[] {file.toURI().toURL()}, StandInServer.class.getClassLoader());
            classLoaders.add(loader);
            Class<?> mainClass = Class.forName(String.valueOf(description.get("main")), true, loader);
            JavaPlugin plugin = (JavaPlugin) mainClass.getDeclaredConstructor().newInstance();
            setUp(plugin, name, loader);
            if (description.get("commands") instanceof Map<?, ?> commands) {
                for (Map.Entry<?, ?> entry : commands.entrySet()) {
                    plugin.addCommand(createCommand(String.valueOf(entry.getKey()), plugin, entry.getValue() instanceof Map<?, ?> map ? map : Map.of()));
                }
            }
            if (description.get("permissions") instanceof Map<?, ?> permissions) {
                for (Map.Entry<?, ?> entry : permissions.entrySet()) {
                    if (entry.getValue() instanceof Map<?, ?> permission && permission.get("default") != null) {
                        permissionDefaults.put(String.valueOf(entry.getKey()).toLowerCase(Locale.ROOT), permission.get("default"));
                    }
                }
            }
            pluginManager.addPlugin(plugin);
            return plugin;
        } catch (IOException | ReflectiveOperationException ex) {
            throw new IllegalArgumentException("Cannot load the plug-in " + file + ": " + ex, ex);
        }
    }

    private static Map<?, ?> readPluginYml(File file) throws IOException {
        Yaml yaml = new Yaml(new SafeConstructor(new LoaderOptions()));
        if (file.isDirectory()) {
            try (InputStream in = new java.io.FileInputStream(new File(file, "plugin.yml"))) {
                return yaml.load(in);
            }
        }
        try (JarFile jar = new JarFile(file)) {
            ZipEntry entry = jar.getEntry("plugin.yml");
            if (entry == null) {
                throw new IOException("no plugin.yml in " + file);
            }
            try (InputStream in = jar.getInputStream(entry)) {
                return yaml.load(in);
            }
        }
    }

    private static PluginCommand createCommand(String name, Plugin plugin, Map<?, ?> settings) {
        PluginCommand command = new PluginCommand(name, plugin);
        if (settings.get("usage") != null) {
            command.setUsage(String.valueOf(settings.get("usage")));
        }
        if (settings.get("permission") != null) {
            command.setPermission(String.valueOf(settings.get("permission")));
        }
        Object aliases = settings.get("aliases");
        if (aliases instanceof List<?> list) {
            List<String> names = new ArrayList<>();
            list.forEach(alias -> names.add(String.valueOf(alias)));
            command.setAliases(names);
        } else if (aliases != null) {
            command.setAliases(List.of(String.valueOf(aliases)));
        }
        return command;
    }

    private void setUp(JavaPlugin plugin, String name, ClassLoader loader) {
        File dataFolder = new File(new File(rootDir, "plugins"), name);
        dataFolder.mkdirs();
        Logger pluginLogger = new Logger(name, null) {
        };
        pluginLogger.setParent(logger);
        plugin.init(this, name, dataFolder, pluginLogger, loader);
    }

    public void enablePlugin(Plugin plugin) {
        pluginManager.enablePlugin(plugin);
    }

    // ---- ticks

    /**
     * Advances one tick, running the tasks due.
     */
    public void tick() {
        scheduler.tick();
    }

    /**
     * Ticks until no task is left (see StandInScheduler.runAllTasks()).
     */
    public void runAllTasks() {
        scheduler.runAllTasks();
    }

    /**
     * Takes every player offline, disables the plug-ins (the last added first) and closes their
     * class loaders.
     */
    public void shutdown() {
        for (StandInPlayer player : getOnlinePlayers()) {
            quit(player.getName());
        }
        List<Plugin> plugins = pluginManager.getPlugins();
        Collections.reverse(plugins);
        for (Plugin plugin : plugins) {
            pluginManager.disablePlugin(plugin);
        }
        for (URLClassLoader loader : classLoaders) {
            try {
                loader.close();
            } catch (IOException ignored) {
                // Nothing more to release.
            }
        }
        classLoaders.clear();
    }

    /**
     * Prints each log record as "[Plugin] message" (the server's own without a name), with the
     * level first when it is not INFO, and keeps the line.
     */
    private final class ConsoleHandler extends Handler {
        @Override
        public void publish(LogRecord record) {
            String name = record.getLoggerName();
            String line = (record.getLevel() == Level.INFO ? "" : record.getLevel().getName() + ": ")
                    + (name == null || name.equals(LOGGER_NAME) ? "" : "[" + name + "] ")
                    + new java.util.logging.SimpleFormatter().formatMessage(record);
            if (record.getThrown() != null) {
                StringWriter trace = new StringWriter();
                record.getThrown().printStackTrace(new PrintWriter(trace));
                line += System.lineSeparator() + trace.toString().stripTrailing();
            }
            log.add(line);
            System.out.println(line);
        }

        @Override
        public void flush() {
            System.out.flush();
        }

        @Override
        public void close() {
        }
    }
}
