// Stand-in for the server's plugin manager: plug-ins by name, enabling and disabling them, and event dispatch to EventHandler methods.
package standin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;

import org.bukkit.command.PluginCommand;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

public class StandInPluginManager implements PluginManager {
    private final StandInServer server;
    private final Map<String, Plugin> plugins = new LinkedHashMap<>();
    private final List<Handler> handlers = new ArrayList<>();

    public StandInPluginManager(StandInServer server) {
        this.server = server;
    }

    /**
     * Makes the plug-in present under its name (not enabled yet).
     */
    public void addPlugin(Plugin plugin) {
        plugins.put(plugin.getName(), plugin);
    }

    @Override
    public Plugin getPlugin(String name) {
        return plugins.get(name);
    }

    /**
     * The plug-ins present, in the order they were added.
     */
    public List<Plugin> getPlugins() {
        return new ArrayList<>(plugins.values());
    }

    /**
     * Registers the plug-in's commands, then enables it. An exception from onEnable is logged.
     */
    @Override
    public void enablePlugin(Plugin plugin) {
        if (plugin.isEnabled()) {
            return;
        }
        JavaPlugin javaPlugin = (JavaPlugin) plugin;
        for (PluginCommand command : javaPlugin.getCommands()) {
            server.getCommandMap().register(plugin.getName(), command);
        }
        server.getLogger().info("Enabling " + plugin.getName());
        try {
            javaPlugin.setEnabled(true);
        } catch (Throwable ex) {
            server.getLogger().log(Level.SEVERE, "Error occurred while enabling " + plugin.getName(), ex);
        }
    }

    @Override
    public void disablePlugin(Plugin plugin) {
        if (!plugin.isEnabled()) {
            return;
        }
        server.getLogger().info("Disabling " + plugin.getName());
        try {
            ((JavaPlugin) plugin).setEnabled(false);
        } catch (Throwable ex) {
            server.getLogger().log(Level.SEVERE, "Error occurred while disabling " + plugin.getName(), ex);
        }
        server.getScheduler().cancelTasks(plugin);
        server.getServicesManager().unregisterAll(plugin);
        synchronized (handlers) {
            handlers.removeIf(handler -> handler.plugin == plugin);
        }
    }

    /**
     * Each public method of the listener's class (inherited ones included) and each method it
     * declares, marked EventHandler and taking one event.
     */
    @Override
    public void registerEvents(Listener listener, Plugin plugin) {
        Set<Method> methods = new LinkedHashSet<>(Arrays.asList(listener.getClass().getMethods()));
        methods.addAll(Arrays.asList(listener.getClass().getDeclaredMethods()));
        for (Method method : methods) {
            EventHandler annotation = method.getAnnotation(EventHandler.class);
            if (annotation == null || method.isBridge() || method.getParameterCount() != 1 || !Event.class.isAssignableFrom(method.getParameterTypes()[0])) {
                continue;
            }
            method.setAccessible(true);
            synchronized (handlers) {
                handlers.add(new Handler(plugin, listener, method, annotation.priority(), annotation.ignoreCancelled()));
            }
        }
    }

    /**
     * Runs the handlers whose parameter takes the event, LOWEST first and MONITOR last (in order
     * of registration within a priority). With ignoreCancelled a handler is skipped while the
     * event is cancelled. An exception from a handler is logged and the others still run.
     */
    @Override
    public void callEvent(Event event) {
        List<Handler> matching = new ArrayList<>();
        synchronized (handlers) {
            for (Handler handler : handlers) {
                if (handler.method.getParameterTypes()[0].isInstance(event)) {
                    matching.add(handler);
                }
            }
        }
        matching.sort(Comparator.comparing(handler -> handler.priority));
        for (Handler handler : matching) {
            if (handler.ignoreCancelled && event instanceof Cancellable cancellable && cancellable.isCancelled()) {
                continue;
            }
            try {
                handler.method.invoke(handler.listener, event);
            } catch (InvocationTargetException ex) {
                server.getLogger().log(Level.SEVERE, "Could not pass event " + event.getEventName() + " to " + handler.plugin.getName(), ex.getCause());
            } catch (IllegalAccessException ex) {
                server.getLogger().log(Level.SEVERE, "Could not pass event " + event.getEventName() + " to " + handler.plugin.getName(), ex);
            }
        }
    }

    private record Handler(Plugin plugin, Listener listener, Method method, EventPriority priority, boolean ignoreCancelled) {
    }
}
