// Stand-in for the Bukkit RegisteredServiceProvider: one provider registered for a service.
package org.bukkit.plugin;

public class RegisteredServiceProvider<T> {
    private final Plugin plugin;
    private final T provider;
    private final ServicePriority priority;

    /**
     * Takes no service class, unlike Bukkit's constructor, which takes the service first.
     */
    public RegisteredServiceProvider(T provider, ServicePriority priority, Plugin plugin) {
        this.provider = provider;
        this.priority = priority;
        this.plugin = plugin;
    }

    public Plugin getPlugin() {
        return plugin;
    }

    public T getProvider() {
        return provider;
    }

    public ServicePriority getPriority() {
        return priority;
    }
}
