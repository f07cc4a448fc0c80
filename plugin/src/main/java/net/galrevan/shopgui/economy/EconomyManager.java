/*
 * Picks which EconomyProvider handles a purchase or sale. setup() loads the provider for
 * Settings.economyType, and getEconomyProvider() loads any other type the first time it is asked
 * for and keeps the result in an EnumMap. A type whose plugin is missing is stored as the default
 * provider, so shops naming it are charged in the default economy without another lookup or
 * warning. setup() must run before getEconomyProvider(), because the fallback reads
 * defaultEconomyProvider when a type is first loaded.
 */
package net.galrevan.shopgui.economy;

import java.util.EnumMap;
import java.util.Map;

import net.galrevan.shopgui.ShopGuiPlugin;
import net.galrevan.shopgui.config.Settings;
import net.galrevan.shopgui.provider.economy.EconomyExcellentEconomyProvider;
import net.galrevan.shopgui.provider.economy.EconomyExpProvider;
import net.galrevan.shopgui.provider.economy.EconomyMySqlTokensProvider;
import net.galrevan.shopgui.provider.economy.EconomyPlayerPointsProvider;
import net.galrevan.shopgui.provider.economy.EconomyProvider;
import net.galrevan.shopgui.provider.economy.EconomyTokenManagerProvider;
import net.galrevan.shopgui.provider.economy.EconomyVaultProvider;
import net.galrevan.shopgui.util.Constants;
import net.milkbowl.vault.economy.Economy;

import org.black_ixx.playerpoints.PlayerPoints;
import org.bukkit.plugin.RegisteredServiceProvider;

/**
 * Holds the default economy provider, picked by economyType in config.yml, and the providers of
 * the other economies shops name, each made the first time a shop asks for it.
 */
public class EconomyManager {
    private ShopGuiPlugin main;
    private EconomyProvider defaultEconomyProvider;
    /**
     * One provider for each type asked for so far. A type that failed to load maps to the default
     * provider instead of being absent, which is what keeps its warning to a single log line.
     */
    private Map<EconomyType, EconomyProvider> economyProviders;

    public EconomyManager(ShopGuiPlugin main) {
        this.main = main;
        this.economyProviders = new EnumMap<>(EconomyType.class);
    }

    /**
     * Returns false when the configured economy is not available, which makes onEnable() disable
     * the plugin.
     */
    public boolean setup() {
        this.defaultEconomyProvider = loadEconomyProvider(Settings.economyType, true);
        // Clearing on each setup() drops providers kept from an earlier run, so after a reload
        // every other economy is looked up and warned about again.
        economyProviders.clear();
        if (defaultEconomyProvider != null) {
            // Seeding the map means a shop that names the default type gets this same instance,
            // not a second load that would log the support message again.
            economyProviders.put(Settings.economyType, defaultEconomyProvider);
        }

        return defaultEconomyProvider != null;
    }

    public EconomyProvider getDefaultEconomyProvider() {
        return defaultEconomyProvider;
    }

    /**
     * A null type gives the default provider. An economy that is not available is warned about
     * once and then served by the default provider.
     */
    public EconomyProvider getEconomyProvider(EconomyType economyType) {
        if (economyType == null) return defaultEconomyProvider;

        // Example: the default is VAULT and a shop asks for PLAYER_POINTS while PlayerPoints is
        // absent. loadEconomyProvider warns and returns null, the Vault provider is stored under
        // PLAYER_POINTS, and later calls return it straight from the map.
        return economyProviders.computeIfAbsent(economyType, type -> {
            EconomyProvider economyProvider = loadEconomyProvider(type, false);
            return economyProvider != null ? economyProvider : defaultEconomyProvider;
        });
    }

    /**
     * Returns null when the economy's plugin is not there. For CUSTOM the provider is the one
     * another plugin set with ShopGuiPlugin.setEconomyProvider() before onEnable().
     */
    private EconomyProvider loadEconomyProvider(EconomyType economyType, boolean isDefault) {
        EconomyProvider economyProvider = null;
        String economyName = "";
        // EXP needs no plugin and always yields a provider. CUSTOM yields whatever was set on the
        // plugin, which may be null. The other types need their plugin to be loaded.
        switch(economyType) {
            case CUSTOM:
                economyName = "Custom";
                economyProvider = main.getEconomyProvider();
                break;
            case EXCELLENT_ECONOMY:
                economyName = Constants.PLUGIN_EXCELLENTECONOMY;
                if (main.getServer().getPluginManager().getPlugin(Constants.PLUGIN_EXCELLENTECONOMY) != null) {
                    economyProvider = new EconomyExcellentEconomyProvider();
                }
                break;
            case EXP:
                economyName = "Exp";
                economyProvider = new EconomyExpProvider();
                break;
            case MYSQL_TOKENS:
                economyName = "MySQL-Tokens";
                if (main.getServer().getPluginManager().getPlugin("MySQL-Tokens") != null) {
                    economyProvider = new EconomyMySqlTokensProvider();
                }
                break;
            case PLAYER_POINTS:
                economyName = "Player Points";
                if (main.getServer().getPluginManager().getPlugin("PlayerPoints") != null) {
                    PlayerPoints playerPoints = (PlayerPoints) main.getServer().getPluginManager().getPlugin("PlayerPoints");
                    economyProvider = new EconomyPlayerPointsProvider(playerPoints.getAPI());
                }
                break;
            case TOKEN_MANAGER:
                economyName = "TokenManager";
                if (main.getServer().getPluginManager().getPlugin("TokenManager") != null) {
                    economyProvider = new EconomyTokenManagerProvider();
                }
                break;
            case VAULT:
                economyName = "Vault";
                if(main.getServer().getPluginManager().getPlugin("Vault") != null) {
                    // Vault being installed is not enough: an economy plugin must also have
                    // registered an Economy service, otherwise the provider stays null.
                    RegisteredServiceProvider<Economy> rsp = main.getServer().getServicesManager().getRegistration(Economy.class);
                    if(rsp != null) {
                        economyProvider = new EconomyVaultProvider(rsp.getProvider());
                    }
                }
                break;
        }

        // A success is logged as info. A failure is logged as a warning whose wording matches its
        // effect: the plugin is disabled for the default type, and a shop's own type falls back to
        // the default.
        if(economyProvider != null) {
            main.info(economyName + " economy support enabled.");
        } else if(isDefault) {
            main.warning(economyName + " economy or economy plugin not found, disabling the plugin.");
        } else {
            main.warning(economyName + " economy or economy plugin not found, shops using it use the default economy.");
        }

        return economyProvider;
    }
}
