// Stand-in for the Bukkit ServicesManager: services other plug-ins provide, such as an economy.
package org.bukkit.plugin;

public interface ServicesManager {
    <T> void register(Class<T> service, T provider, Plugin plugin, ServicePriority priority);

    /**
     * The provider with the highest priority (the first registered among equals), or null.
     */
    <T> RegisteredServiceProvider<T> getRegistration(Class<T> service);
}
