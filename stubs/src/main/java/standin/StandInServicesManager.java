// Stand-in for the server's services manager: providers registered by plug-ins, the highest priority first.
package standin;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.RegisteredServiceProvider;
import org.bukkit.plugin.ServicePriority;
import org.bukkit.plugin.ServicesManager;

public class StandInServicesManager implements ServicesManager {
    private final Map<Class<?>, List<RegisteredServiceProvider<?>>> providers = new LinkedHashMap<>();

    /**
     * Fires no ServiceRegisterEvent, unlike Bukkit, which fires one on each registration.
     */
    @Override
    public synchronized <T> void register(Class<T> service, T provider, Plugin plugin, ServicePriority priority) {
        List<RegisteredServiceProvider<?>> registered = providers.computeIfAbsent(service, key -> new ArrayList<>());
        registered.add(new RegisteredServiceProvider<>(provider, priority, plugin));
        registered.sort(Comparator.comparing((RegisteredServiceProvider<?> registration) -> registration.getPriority()).reversed());
    }

    @Override
    @SuppressWarnings("unchecked")
    public synchronized <T> RegisteredServiceProvider<T> getRegistration(Class<T> service) {
        List<RegisteredServiceProvider<?>> registered = providers.get(service);
        return registered == null || registered.isEmpty() ? null : (RegisteredServiceProvider<T>) registered.get(0);
    }

    /**
     * Fires no ServiceUnregisterEvent, unlike Bukkit's services manager.
     */
    public synchronized void unregisterAll(Plugin plugin) {
        for (List<RegisteredServiceProvider<?>> registered : providers.values()) {
            registered.removeIf(registration -> registration.getPlugin() == plugin);
        }
    }
}
