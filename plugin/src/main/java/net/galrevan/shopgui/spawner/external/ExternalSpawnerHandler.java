/*
 * Keeps the spawner providers registered by name and picks at most one of them as the active
 * provider. Registration rejects any name already present, compared ignoring case, by throwing a
 * conflict exception. setupMainProvider chooses only among providers registered before it runs: a
 * lone provider is taken as is, and with several the name in Settings.spawnerProvider selects one.
 * If nothing is chosen, provider stays null and built-in spawner support is reported. getProvider
 * returns that field, and isProviderSetup tells whether it is set.
 */
package net.galrevan.shopgui.spawner.external;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import lombok.SneakyThrows;
import net.galrevan.shopgui.ShopGuiPlugin;
import net.galrevan.shopgui.config.Settings;
import net.galrevan.shopgui.exception.api.ExternalSpawnerProviderNameConflictException;
import net.galrevan.shopgui.spawner.external.provider.ExternalSpawnerProvider;

import org.apache.commons.lang.StringUtils;

public class ExternalSpawnerHandler {
    private ShopGuiPlugin main;
    private List<ExternalSpawnerProvider> registeredProviders;
    private ExternalSpawnerProvider provider;

    public ExternalSpawnerHandler(ShopGuiPlugin main) {
        this.main = main;
        this.registeredProviders = new ArrayList<>();
    }

    @SneakyThrows
    public void registerExternalSpawnerProvider(ExternalSpawnerProvider provider) {
        String name = provider.getName();

        // The lookup ignores case, so registering "Foo" after "foo" throws; @SneakyThrows lets the
        // checked exception pass without a throws clause.
        if (getSpawnerProvider(name).isPresent()) {
            throw new ExternalSpawnerProviderNameConflictException(name);
        }

        registeredProviders.add(provider);
        main.getLogger().info("Registered spawners support for " + name + ".");
    }

    public void setupMainProvider() {
        if (registeredProviders.size() > 1) {
            // An empty or null setting leaves provider unset even though providers exist.
            if (StringUtils.isEmpty(Settings.spawnerProvider)) {
                main.getLogger().info("Found multiple registered spawner plugins (" + buildRegisteredProvidersList() + ").");
                main.getLogger().info("Add \"spawnerProvider: <NAME>\" to config.yml, replacing <NAME> with one of names listed above to select one of them.");
                main.getLogger().info("Using built-in spawners support until one of them is chosen.");
            } else {
                Optional<ExternalSpawnerProvider> spawnerProvider = getSpawnerProvider(Settings.spawnerProvider);

                if (spawnerProvider.isEmpty()) {
                    main.getLogger().info("Invalid spawnerProvider name provided in config.yml! List of registered providers you can use: " + buildRegisteredProvidersList());
                    main.getLogger().info("Using built-in spawners support until valid name is provided.");
                } else {
                    provider = spawnerProvider.get();
                }
            }
        } else if (registeredProviders.size() == 1) {
            provider = registeredProviders.get(0);
        }

        // Provider is null here both when nothing is registered and when several are registered
        // but none was selected.
        if (provider == null) {
            main.getLogger().info("No external spawner plugins registered, using built-in spawners support.");
        } else {
            main.getLogger().info("Using " + provider.getName() + " for spawners support.");
        }
    }

    public ExternalSpawnerProvider getProvider() {
        return provider;
    }

    public boolean isProviderSetup() {
        return provider != null;
    }

    private String buildRegisteredProvidersList() {
        StringBuilder str = new StringBuilder();
        for (ExternalSpawnerProvider provider : registeredProviders) {
            str.append(provider.getName()).append(", ");
        }

        // Drops the trailing separator, so "A, B, " becomes "A, B"; an empty registry yields "".
        if (str.toString().endsWith(", ")) {
            str = new StringBuilder(str.substring(0, str.length() - 2));
        }

        return str.toString();
    }

    /**
     * Returns the first case-insensitive match; registration keeps names unique, so at most one
     * can match.
     */
    private Optional<ExternalSpawnerProvider> getSpawnerProvider(String providerName) {
        return registeredProviders.stream()
                .filter(provider -> provider.getName().equalsIgnoreCase(providerName))
                .findFirst();
    }

}
