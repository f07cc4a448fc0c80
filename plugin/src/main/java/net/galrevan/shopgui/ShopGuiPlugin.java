/*
 * Serves as the plugin's entry point and holds the single instance, the shared scheduler and every
 * manager, config and hook that other code reaches through getters. onEnable() runs in a fixed
 * order: probe for optional permission, language and spawner plugins, build the managers, load the
 * configs, queue shop loading for the next tick, set up the transaction logger and economy, then
 * open the database and register the commands and listener. load() repeats only the config and
 * shop loading. onDisable() releases the log file handler and the database connection.
 */
package net.galrevan.shopgui;

import com.google.gson.Gson;

import java.io.File;
import java.io.IOException;
import java.util.logging.FileHandler;
import java.util.logging.Logger;

import net.galrevan.shopgui.bridge.silkspawners.spawner.SilkSpawnersProvider;
import net.galrevan.shopgui.bridge.silkspawners.spawner.SilkSpawnersProviderImpl;
import net.galrevan.shopgui.command.CmdSell;
import net.galrevan.shopgui.command.CmdShop;
import net.galrevan.shopgui.config.Lang;
import net.galrevan.shopgui.config.Settings;
import net.galrevan.shopgui.core.BConfig;
import net.galrevan.shopgui.database.DataManager;
import net.galrevan.shopgui.database.MySqlDataManager;
import net.galrevan.shopgui.database.SqliteDataManager;
import net.galrevan.shopgui.economy.EconomyManager;
import net.galrevan.shopgui.listener.PlayerListener;
import net.galrevan.shopgui.modifier.PriceModifierManager;
import net.galrevan.shopgui.player.PlayerManager;
import net.galrevan.shopgui.provider.economy.EconomyProvider;
import net.galrevan.shopgui.provider.item.ItemManager;
import net.galrevan.shopgui.provider.language.LanguageLanguageUtilsProvider;
import net.galrevan.shopgui.provider.language.LanguageProvider;
import net.galrevan.shopgui.provider.spawner.SpawnerEpicSpawnersProvider;
import net.galrevan.shopgui.provider.spawner.SpawnerPickUpSpawnersProvider;
import net.galrevan.shopgui.provider.spawner.SpawnerProvider;
import net.galrevan.shopgui.provider.spawner.SpawnerSilkSpawnersProvider;
import net.galrevan.shopgui.settings.MenuSettingsValidator;
import net.galrevan.shopgui.shop.ShopFileManager;
import net.galrevan.shopgui.shop.ShopManager;
import net.galrevan.shopgui.sound.SoundManager;
import net.galrevan.shopgui.spawner.SpawnerManager;
import net.galrevan.shopgui.spawner.external.ExternalSpawnerHandler;
import net.galrevan.shopgui.util.Constants;
import net.galrevan.shopgui.util.FileUtils;
import net.galrevan.shopgui.util.LogFormatter;
import net.galrevan.shopguiplus.libs.folialib.FoliaLib;
import net.galrevan.shopguiplus.libs.folialib.impl.PlatformScheduler;
import net.milkbowl.vault.permission.Permission;

import org.bukkit.Bukkit;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.RegisteredServiceProvider;
import org.bukkit.plugin.java.JavaPlugin;

public class ShopGuiPlugin extends JavaPlugin {

	/**
	 * Set as the first step of onEnable(), so getInstance() returns null until the server enables
	 * the plugin.
	 */
	private static ShopGuiPlugin instance;
	private static PlatformScheduler scheduler;

	/**
	 * Each loadConfigs() call replaces all four of these with new BConfig objects, so a reference
	 * kept from before a reload still points at the old file contents.
	 */
	private BConfig configMain;
	private BConfig configLang;
	private BConfig configPriceModifiers;
	private BConfig configShops;

	private CmdSell cmdSell;
	private CmdShop cmdShop;

	/**
	 * Stays null if economy setup fails and onEnable() returns early, which is why onDisable()
	 * checks it before closing.
	 */
	private DataManager dataManager;
	private PlayerManager playerManager;
	private PriceModifierManager priceModifierManager;
	private ShopManager shopManager;
	private ShopFileManager shopFileManager;
	private SoundManager soundManager;
	private ItemManager itemManager;
	private SpawnerManager spawnerManager;
	private ExternalSpawnerHandler externalSpawnerHandler;

	private EconomyProvider economyProvider;
	private EconomyManager economyManager;
	private LanguageProvider languageProvider;
	/**
	 * May already be set through setSpawnerProvider() before onEnable(); setupSpawners() keeps
	 * such a provider instead of probing for spawner plugins.
	 */
	private SpawnerProvider spawnerProvider;

	/**
	 * Vault's permission service, or null when no plugin has registered one; enablePermissions()
	 * reports which.
	 */
	private Permission permissions;

	private Logger logger;
	private Logger transactionLogger;
	/**
	 * Only the file handler that initLogger() actually opened is kept here, so onDisable() can
	 * close it and detach it from the transaction logger.
	 */
	private FileHandler handler;

	private Gson gson;

	public static ShopGuiPlugin getInstance() {
		return instance;
	}

	/**
	 * Set at the start of onEnable(), before anything that schedules tasks is created.
	 */
	public static PlatformScheduler scheduler() {
		return scheduler;
	}

	public BConfig getConfigMain() {
		return configMain;
	}

	public BConfig getConfigLang() {
		return configLang;
	}

	public BConfig getConfigPriceModifiers() {
		return configPriceModifiers;
	}

	public BConfig getConfigShops() {
		return configShops;
	}

	public CmdSell getCmdSell() {
		return cmdSell;
	}

	public CmdShop getCmdShop() {
		return cmdShop;
	}

	public DataManager getDataManager() {
		return this.dataManager;
	}

	public PlayerManager getPlayerManager() {
		return this.playerManager;
	}

	public PriceModifierManager getPriceModifierManager() {
		return priceModifierManager;
	}

	public ShopManager getShopManager() {
		return this.shopManager;
	}

	public ShopFileManager getShopFileManager() {
		return this.shopFileManager;
	}

	public SoundManager getSoundManager() {
		return this.soundManager;
	}

	public ItemManager getItemManager() {
		return this.itemManager;
	}

	public SpawnerManager getSpawnerManager() {
		return this.spawnerManager;
	}

	public ExternalSpawnerHandler getExternalSpawnerHandler() {
		return this.externalSpawnerHandler;
	}

	/**
	 * Lets another plugin supply its own economy; with economyType CUSTOM, EconomyManager.setup() only
	 * succeeds if this was called before onEnable().
	 */
	public void setEconomyProvider(EconomyProvider economyProvider) {
		this.economyProvider = economyProvider;
	}

	public EconomyProvider getEconomyProvider() {
		return this.economyProvider;
	}

	public EconomyManager getEconomyManager() {
		return this.economyManager;
	}

	public LanguageProvider getLanguageProvider() {
		return this.languageProvider;
	}

	/**
	 * Package-private; it only takes effect on startup if called before onEnable() reaches
	 * setupSpawners(), which then logs "Custom spawner provider" instead of looking for
	 * PickUpSpawners, SilkSpawners or EpicSpawners.
	 */
	void setSpawnerProvider(SpawnerProvider spawnerProvider) {
		this.spawnerProvider = spawnerProvider;
	}

	public SpawnerProvider getSpawnerProvider() {
		return this.spawnerProvider;
	}

	public Permission getPermissions() {
		return this.permissions;
	}

	public Gson getGson() {
		return this.gson;
	}

	@Override
	public void onEnable() {
		// Assigned before anything else, so any object built later in this method that calls
		// getInstance() gets this plugin.
		instance = this;
		this.logger = this.getLogger();
		this.gson = new Gson();
		scheduler = new FoliaLib(this).getScheduler();

		// These three only probe for services and plugins; when nothing is found, each leaves its
		// field null and the matching enable...() check returns false.
		this.setupPermissions();
		this.setupLanguage();
		this.setupSpawners();

		// The managers must exist first: loading the configs and shops calls into the price
		// modifier and shop managers.
		this.init();
		this.loadConfigs();
		// The spawner provider and shops wait for the next tick, once the server has enabled every
		// plugin, so a provider registered in the onEnable() of a plugin depending on this one is
		// used. Until then, opening a shop answers that shops haven't been loaded yet.
		scheduler.runNextTick(task -> this.loadShops());

		// Runs after loadConfigs() because it reads Settings, which loadConfigs() has just pointed
		// at config.yml.
		this.initLogger();

		// Also reads Settings.economyType, so it must follow loadConfigs(). On failure the plugin
		// disables itself and returns, so the database, commands and listener are never set up.
		this.economyManager = new EconomyManager(this);
		if(!this.economyManager.setup()) {
			this.getServer().getPluginManager().disablePlugin(this);
			return;
		}

		// The database backend comes from config.yml, which loadConfigs() has already loaded at
		// this point.
		switch(Settings.databaseType) {
			case MYSQL:
				dataManager = new MySqlDataManager(this);
				break;
			case SQLITE:
				dataManager = new SqliteDataManager(this);
				break;
			default:
				break;
		}

		// The connection is opened before setup() is run on it.
		dataManager.open();
		dataManager.setup();

		this.cmdSell = new CmdSell(this);
		this.cmdShop = new CmdShop(this);

		// The listener and both command executors are registered last, after the economy and
		// database are ready.
		Bukkit.getPluginManager().registerEvents(new PlayerListener(this), this);

		this.getCommand("sell").setExecutor(cmdSell);
		this.getCommand("shop").setExecutor(cmdShop);
	}

	/**
	 * Builds the managers with no config loaded yet. The external spawner handler comes before
	 * SpawnerManager, and a SilkSpawners hook is registered with it here, so it is already known
	 * when loadShops() calls setupMainProvider() on the next tick.
	 */
	private void init() {
		this.itemManager = new ItemManager(this);
		this.externalSpawnerHandler = new ExternalSpawnerHandler(this);
		// Bukkit returns null when no plugin with this name is installed, and in that case the
		// external provider is simply not registered.
		Plugin silkSpawners = getServer().getPluginManager().getPlugin(Constants.PLUGIN_SILKSPAWNERS);
		if(silkSpawners != null) {
			SilkSpawnersProvider silkSpawnersProvider = new SilkSpawnersProviderImpl();
			silkSpawnersProvider.hookIntoSilkSpawners(silkSpawners);
			this.externalSpawnerHandler.registerExternalSpawnerProvider(silkSpawnersProvider);
		}
		this.spawnerManager = new SpawnerManager(this);
		this.soundManager = new SoundManager(this);
		this.shopFileManager = new ShopFileManager(this);
		this.shopManager = new ShopManager(this);
		this.playerManager = new PlayerManager(this);
		this.priceModifierManager = new PriceModifierManager(this);
	}

	/**
	 * Used by the reload command; unlike onEnable(), it loads shops right away instead of waiting
	 * a tick. It does not rebuild the logger, economy, database or commands.
	 */
	public void load() {
		this.loadConfigs();
		this.loadShops();
	}

	/**
	 * Reads the four YAML files again on every call. Lang and Settings are switched to the new
	 * files before menu validation, sound loading and price modifiers run; soundManager and
	 * priceModifierManager must already exist, which is why init() comes first.
	 */
	private void loadConfigs() {
		this.configMain =  new BConfig(this, "config.yml");
		this.configLang = new BConfig(this, "lang.yml");
		this.configPriceModifiers = new BConfig(this, "pricemodifiers.yml");
		this.configShops = new BConfig(this, "shops.yml");

		Lang.setConfig(this.configLang);
		Settings.setConfig(this.configMain);
		new MenuSettingsValidator(this).validateMenus();
		this.soundManager.load();

		this.priceModifierManager.loadPriceModifiers();
	}

	/**
	 * The main spawner provider is chosen before the shops are loaded.
	 */
	private void loadShops() {
		this.externalSpawnerHandler.setupMainProvider();
		this.shopManager.load();
	}

	/**
	 * Transactions go to their own logger, a child of the plugin's, so log.toFile and
	 * log.toConsole apply to them alone.
	 */
	public void initLogger() {
		// Logger.getLogger hands back the same named logger every time, so this object is shared
		// with anything else that asks for that name.
		this.transactionLogger = Logger.getLogger(Constants.LOGGER_FILE_NAME);
		this.transactionLogger.setParent(this.logger);

		if(Settings.logToFile) {
			File log = FileUtils.loadFile("shop.log");

			FileHandler handler = null;
			try {
				// Append mode, so each server start adds to the existing shop.log instead of
				// overwriting it.
				handler = new FileHandler(log.getAbsolutePath(), true);
			} catch (IOException ex) {
				// If the file can't be opened, the stack trace is printed and file logging is
				// skipped; handler stays null.
				ex.printStackTrace();
			}

			if(handler != null) {
				handler.setFormatter(new LogFormatter());

				this.handler = handler;
				transactionLogger.addHandler(handler);
			}
		}

		// With log.toConsole false, transactions don't reach the plugin's console logger; if
		// log.toFile is also false, they are not written anywhere.
		transactionLogger.setUseParentHandlers(Settings.logToConsole);
	}

	@Override
	public void onDisable() {
		if(handler != null) {
			// Closing flushes and releases shop.log before the handler is detached.
			handler.close();
			this.transactionLogger.removeHandler(handler);
		}

		if(dataManager != null) dataManager.close();
	}

	public void severe(String s) {
		this.logger.severe(s);
	}

	public void warning(String s) {
		this.logger.warning(s);
	}

	public void info(String s) {
		this.logger.info(s);
	}

	/**
	 * Same as info().
	 */
	public void log(String s) {
		this.logger.info(s);
	}

	/**
	 * Goes through transactionLogger, which is null until initLogger() has run in onEnable().
	 */
	public void logTransaction(String s) {
		this.transactionLogger.info(s);
	}

	private void setupLanguage() {
		String languageProviderName = "";
		// Only LangUtils is checked; without it, languageProvider stays null and nothing is
		// logged.
		if (getServer().getPluginManager().getPlugin("LangUtils") != null) {
			languageProviderName = "Language Utils";
			this.languageProvider = new LanguageLanguageUtilsProvider();
		}

		if (enableLanguage()) {
			this.info(languageProviderName + " support enabled.");
		}
	}

	public boolean enableLanguage() {
		return languageProvider != null;
	}

	private void setupPermissions() {
		// getRegistration returns null when no plugin has registered a Permission service; in that
		// case permissions stays null.
		RegisteredServiceProvider<Permission> rsp = getServer().getServicesManager().getRegistration(Permission.class);
		this.permissions = rsp != null ? rsp.getProvider() : null;

		if(enablePermissions()) {
			this.info("Permissions support enabled.");
		} else {
			this.warning("Permissions plugin not found, permissions won't be supported.");
		}
	}

	public boolean enablePermissions() {
		return this.permissions != null;
	}

	/**
	 * Picks the first match, in this order: a custom provider set earlier, then PickUpSpawners,
	 * SilkSpawners and EpicSpawners. For example, with both SilkSpawners and EpicSpawners
	 * installed, SilkSpawners is used.
	 */
	private void setupSpawners() {
		String spawnersName = "";
		if (spawnerProvider != null) {
			spawnersName = "Custom spawner provider";
		}else if (getServer().getPluginManager().getPlugin("PickUpSpawners") != null) {
			spawnersName = "PickUpSpawners";
			this.spawnerProvider = new SpawnerPickUpSpawnersProvider();
		} else if (getServer().getPluginManager().getPlugin("SilkSpawners") != null) {
			spawnersName = "SilkSpawners";
			this.spawnerProvider = new SpawnerSilkSpawnersProvider().hook(getServer().getPluginManager().getPlugin("SilkSpawners"));
		} else if (getServer().getPluginManager().getPlugin("EpicSpawners") != null) {
			spawnersName = "EpicSpawners";
			this.spawnerProvider = new SpawnerEpicSpawnersProvider().hook(getServer().getPluginManager().getPlugin("EpicSpawners"));
		}

		if (enableSpawners()) {
			this.info(spawnersName + " support enabled.");
		} else {
			this.warning("Spawners plugin not found, spawners won't be supported.");
		}
	}

	public boolean enableSpawners() {
		return this.spawnerProvider != null;
	}
}
