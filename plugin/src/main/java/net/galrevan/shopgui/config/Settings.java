/*
 * Reads config.yml into public static fields and answers lookups from them. setConfig stores the
 * FileConfiguration and runs load, which first reads scalar keys with defaults and builds the
 * three navigation buttons. It then empties and refills the collections, reads the item stack
 * caps, adds the special element, and parses four enums with a fallback for each. It ends with the
 * shop menu fill item. The helper methods only read this state: parsePrice uses priceRoundType,
 * the two cap methods scan itemStackSizeCappedAt with ItemUtils.compareItemStacks, and
 * getGuiSpecialElement searches specialElements. Calling any helper before setConfig finds null or
 * empty state.
 */
package net.galrevan.shopgui.config;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.galrevan.shopgui.ShopGuiPlugin;
import net.galrevan.shopgui.core.BConfig;
import net.galrevan.shopgui.database.DataManager;
import net.galrevan.shopgui.economy.EconomyType;
import net.galrevan.shopgui.gui.click.GuiClickActions;
import net.galrevan.shopgui.gui.element.button.GuiButton;
import net.galrevan.shopgui.gui.element.special.GuiSpecialElement;
import net.galrevan.shopgui.gui.element.special.GuiSpecialElementType;
import net.galrevan.shopgui.settings.MenuSettings;
import net.galrevan.shopgui.settings.MenuWithItemSettings;
import net.galrevan.shopgui.util.ItemUtils;
import net.galrevan.shopgui.util.StringUtils;

import org.bukkit.GameMode;
import org.bukkit.Material;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.inventory.ItemStack;

/**
 * All values from config.yml live in static fields here. Each setConfig call overwrites them, so
 * readers always see the most recent load, and nothing is usable before the first one.
 */
public class Settings {

    /**
     * Holds the FileConfiguration set by the last setConfig call. Both load and
     * loadGuiSpecialElement read from it, so it must be assigned before either of them runs.
     */
    private static FileConfiguration config;
    /**
     * Each lore format list is cleared in load and then replaced by the list the config returns. A
     * reference to this list that a caller kept from an earlier load is left empty rather than
     * updated.
     */
    public static List<String> shopItemLoreFormatItem = new ArrayList<>();
    public static List<String> shopItemLoreFormatItemBuyGUI = new ArrayList<>();
    public static List<String> shopItemLoreFormatItemSellGUI = new ArrayList<>();
    public static List<String> shopItemLoreFormatItemSellGUISellAll = new ArrayList<>();
    public static List<String> shopItemLoreFormatPermission = new ArrayList<>();
    public static List<String> shopItemLoreFormatEnchantment = new ArrayList<>();
    public static List<String> shopItemLoreFormatCommand = new ArrayList<>();
    /**
     * Holds world names exactly as written in the config. The field is replaced on each load, the
     * same way as the lore format lists.
     */
    public static List<String> disableShopsInWorlds = new ArrayList<>();
    public static List<GameMode> disableShopsInGamemodes = new ArrayList<>();
    /**
     * Lookups scan this map and match keys with ItemUtils.compareItemStacks, not equals/hashCode.
     * Only put() relies on ItemStack equality, and an equal key replaces the earlier size.
     */
    public static Map<ItemStack, Integer> itemStackSizeCappedAt = new HashMap<>();
    /**
     * load clears this list, then loadGuiSpecialElement adds one element per call.
     * getGuiSpecialElement returns the first element whose type matches.
     */
    public static List<GuiSpecialElement> specialElements = new ArrayList<>();
    /**
     * Unlike the lists, this map is the same object across reloads. It is cleared and refilled in
     * place, so a kept reference sees the new parameters.
     */
    public static Map<String, String> databaseMySQLParameters = new HashMap<>();
    /**
     * A new object is built from the "amountSelectionGUI" section on every load. The two bulk menu
     * settings below are built from their own sections in the same way.
     */
    public static MenuWithItemSettings amountSelectionGUISettings;
    public static MenuSettings amountSelectionGUISettingsBulkBuy;
    public static MenuSettings amountSelectionGUISettingsBulkSell;

    public static EconomyType economyType;
    public static DataManager.DatabaseType databaseType;
    public static String databaseMySQLHost;
    public static int databaseMySQLPort;
    public static String databaseMySQLDatabase;
    public static String databaseMySQLUser;
    public static String databaseMySQLPassword;
    public static String databaseTableNamePlayers;
    public static int shopMenuSize;
    public static String shopMenuName;
    public static ItemStack shopMenuFillItem;
    public static String logFormatDate;
    public static String logFormatBuy;
    public static String logFormatSell;
    public static String logFormatSellAll;
    public static String logFormatBuyCommand;
    public static String logFormatBuyEnchantment;
    public static String logFormatBuyPermission;
    public static String buyPriceForUnsellablePlaceholder;
    public static String sellPriceForUnsellablePlaceholder;
    public static String spawnerProvider;
    /**
     * Replaced by a new GuiClickActions on every load and filled from the clickActions section.
     */
    public static GuiClickActions clickActions;
    public static long guiClickCooldown;
    public static String numberFormatDecimalSeparator;
    public static String numberFormatGroupingSeparator;

    public static boolean enableSellAll;
    public static boolean enableBuyGUI;
    public static boolean enableSellGUI;
    public static boolean returnToShop;
    public static boolean quickBuySell;
    public static boolean enableSellGUISellAll;
    public static boolean hideBuyPriceForUnbuyable;
    public static boolean hideSellPriceForUnsellable;
    public static boolean invertBuySell;

    public static boolean logToConsole;
    public static boolean logToFile;
    public static boolean enableAmountSelectionFix;
    public static boolean allowAllSellAllStackSizes;
    public static boolean disableMainMenu;
    public static boolean useDifferentMessagesForFreeItems;
    public static boolean limitEnchantmentLevelDiff;
    public static boolean numberFormatHideFraction;
    public static boolean displayPriceModifiersInPercents;
    public static boolean disableSudoWorldPermissionCheck;
    public static boolean disableSudoShopPermissionCheck;
    public static boolean capitalizeItemNames;
    public static boolean closeGuiAfterSellAll;
    public static boolean openBulkGuiImmediately;
    public static boolean sellHandAllowAllQuantities;
    public static boolean sellHandExcludeFreeItems;
    public static boolean sellHandExcludeArmorSlots;
    public static boolean sellHandExcludeOffHand;
    public static boolean sellAllExcludeFreeItems;
    public static boolean sellAllExcludeArmorSlots;
    public static boolean sellAllExcludeOffHand;
    public static boolean enableBuyMoreGUI;
    public static boolean enableSellMoreGUI;
    public static boolean enforceDefaultStackSize;
    public static boolean allowEnchantmentLevelIncrease;
    public static boolean disableUnsafeEnchantmentCheck;
    public static boolean numberFormatEnableShortScale;
    public static double numberFormatShortScaleLimit;
    public static int numberFormatShortHandDecimalLimit;
    public static int numberFormatShortHandNumberLimit;
    public static boolean sellHandSellsAllItems;
    public static boolean sellAllDetailedSummary;
    public static boolean sellAllFindMaxSellPrice;
    public static boolean defaultItemSettingsCompareMeta;
    public static boolean defaultItemSettingsStripItemMeta;
    public static boolean defaultItemSettingsCompareModel;
    public static boolean defaultItemSettingsCompareDamage;
    public static boolean defaultItemSettingsCompareNbt;
    public static boolean defaultItemSettingsCompareRepairCost;

    /**
     * Stays null until the first load. parsePrice switches on it, so it must be set before any
     * price is rounded.
     */
    public static RoundType priceRoundType;
    public static PriceModifierType priceModifiersType;
    public static int maxEnchantments;

    public static int numberFormatMinimumIntegerDigits;
    public static int numberFormatMaximumIntegerDigits;
    public static int numberFormatMinimumFractionDigits;
    public static int numberFormatMaximumFractionDigits;

    /**
     * All three buttons are rebuilt on every load from buttons.<name>.item and
     * buttons.<name>.slot.
     */
    public static GuiButton buttonGoBack;
    public static GuiButton buttonPreviousPage;
    public static GuiButton buttonNextPage;

    /**
     * Stores the configuration and reads every value from it at once. A second call performs a
     * full reload, and the fields are overwritten in the order that load sets them.
     */
    public static void setConfig(BConfig bConfig) {
        Settings.config = bConfig.getConfig();
        load();
    }

    /**
     * Reads values in this order: scalars, buttons, cleared collections, lore lists, caps, the
     * special element, game modes, MySQL parameters, click actions, menu settings, enums and the
     * fill item. A failure partway through leaves the earlier steps applied and the later ones
     * unchanged.
     */
    private static void load() {
        // Each getString with a default gives that default when the key is absent, so these string
        // fields are never null after a load.
        Settings.databaseMySQLHost = config.getString("database.mySQLHost", "localhost");
        Settings.databaseMySQLDatabase = config.getString("database.mySQLDatabase", "db");
        Settings.databaseMySQLUser = config.getString("database.mySQLUser", "root");
        Settings.databaseMySQLPassword = config.getString("database.mySQLPassword", "");
        Settings.databaseTableNamePlayers = config.getString("database.tableNames.players", "players");
        Settings.shopMenuName = config.getString("shopMenuName", "");
        Settings.logFormatDate = config.getString("log.formatDate", "yyyy/MM/dd HH:mm:ss");
        Settings.logFormatBuy = config.getString("log.formatBuy", "%player% bought %amount% x %item% for %price%$ from %shop% shop");
        Settings.logFormatSell = config.getString("log.formatSell", "%player% sold %amount% x %item% for %price%$ to %shop% shop");
        Settings.logFormatSellAll = config.getString("log.formatSellAll", "%player% sold all %amount% x %item% for %price%$ to %shop% shop");
        Settings.logFormatBuyCommand = config.getString("log.formatBuyCommand", "%player% bought %amount% x %command% for %price% from %shop% shop");
        Settings.logFormatBuyEnchantment = config.getString("log.formatBuyEnchantment", "%player% bought enchantment %enchantment% for %price% from %shop% shop");
        Settings.logFormatBuyPermission = config.getString("log.formatBuyPermission", "%player% bought permission %permission% for %price% from %shop% shop");
        Settings.buyPriceForUnsellablePlaceholder = config.getString("buyPriceForUnsellablePlaceholder", "-");
        Settings.sellPriceForUnsellablePlaceholder = config.getString("sellPriceForUnsellablePlaceholder", "-");
        Settings.spawnerProvider = config.getString("spawnerProvider", "");
        // Read as a long with a default of 200 when the key is missing.
        Settings.guiClickCooldown = config.getLong("guiClickCooldown", 200);
        Settings.numberFormatDecimalSeparator = config.getString("numberFormat.decimalSeparator", ".");
        Settings.numberFormatGroupingSeparator = config.getString("numberFormat.groupingSeparator", ",");
        Settings.enableSellAll = config.getBoolean("enableSellAll", true);
        Settings.enableBuyGUI = config.getBoolean("enableBuyGUI", true);
        Settings.enableSellGUI = config.getBoolean("enableSellGUI", true);
        Settings.returnToShop = config.getBoolean("returnToShop", true);
        Settings.quickBuySell = config.getBoolean("quickBuySell", false);
        Settings.enableSellGUISellAll = config.getBoolean("enableSellGUISellAll", true);
        Settings.hideBuyPriceForUnbuyable = config.getBoolean("hideBuyPriceForUnbuyable", true);
        Settings.hideSellPriceForUnsellable = config.getBoolean("hideSellPriceForUnsellable", true);
        Settings.invertBuySell = config.getBoolean("invertBuySell", false);
        Settings.logToConsole = config.getBoolean("log.toConsole", false);
        Settings.logToFile = config.getBoolean("log.toFile", false);
        Settings.enableAmountSelectionFix = config.getBoolean("enableAmountSelectionFix", false);
        Settings.allowAllSellAllStackSizes = config.getBoolean("allowAllSellAllStackSizes", false);
        Settings.disableMainMenu = config.getBoolean("disableMainMenu", false);
        Settings.useDifferentMessagesForFreeItems = config.getBoolean("useDifferentMessagesForFreeItems", false);
        Settings.limitEnchantmentLevelDiff = config.getBoolean("limitEnchantmentLevelDiff", false);
        Settings.numberFormatHideFraction = config.getBoolean("numberFormat.hideFraction", true);
        Settings.displayPriceModifiersInPercents = config.getBoolean("displayPriceModifiersInPercents", true);
        Settings.disableSudoWorldPermissionCheck = config.getBoolean("disableSudoWorldPermissionCheck", false);
        Settings.disableSudoShopPermissionCheck = config.getBoolean("disableSudoShopPermissionCheck", false);
        Settings.capitalizeItemNames = config.getBoolean("capitalizeItemNames", true);
        Settings.closeGuiAfterSellAll = config.getBoolean("closeGuiAfterSellAll", false);
        Settings.openBulkGuiImmediately = config.getBoolean("openBulkGuiImmediately", false);
        Settings.sellHandAllowAllQuantities = config.getBoolean("sellHand.allowAllQuantities", true);
        // The key read here is sellHand.sellHandAllExcludeFreeItems. Its sibling under sellAll
        // uses the shorter name excludeFreeItems.
        Settings.sellHandExcludeFreeItems = config.getBoolean("sellHand.sellHandAllExcludeFreeItems", true);
        Settings.sellHandExcludeArmorSlots = config.getBoolean("sellHand.excludeArmorSlots", false);
        Settings.sellHandExcludeOffHand = config.getBoolean("sellHand.excludeOffHand", false);
        Settings.sellAllExcludeFreeItems = config.getBoolean("sellAll.excludeFreeItems", true);
        Settings.sellAllExcludeArmorSlots = config.getBoolean("sellAll.excludeArmorSlots", false);
        Settings.sellAllExcludeOffHand = config.getBoolean("sellAll.excludeOffHand", false);
        Settings.enableBuyMoreGUI = config.getBoolean("enableBuyMoreGUI", true);
        Settings.enableSellMoreGUI = config.getBoolean("enableSellMoreGUI", true);
        Settings.enforceDefaultStackSize = config.getBoolean("enforceDefaultStackSize", false);
        Settings.allowEnchantmentLevelIncrease = config.getBoolean("allowEnchantmentLevelIncrease", true);
        Settings.disableUnsafeEnchantmentCheck = config.getBoolean("disableUnsafeEnchantmentCheck", false);
        Settings.numberFormatEnableShortScale = config.getBoolean("numberFormat.enableShortScale", false);
        // Read as a double, so a config value such as 1e6 or 2500000.5 is accepted.
        Settings.numberFormatShortScaleLimit = config.getDouble("numberFormat.shortScaleLimit", 1000000);
        Settings.numberFormatShortHandDecimalLimit = config.getInt("numberFormat.shortHandDecimalLimit", 2);
        Settings.numberFormatShortHandNumberLimit = config.getInt("numberFormat.shortHandNumberLimit", 3);
        Settings.sellHandSellsAllItems = config.getBoolean("sellHand.sellsAllItems", false);
        Settings.sellAllDetailedSummary = config.getBoolean("sellAll.detailedSummary", false);
        Settings.sellAllFindMaxSellPrice = config.getBoolean("sellAll.findMaxSellPrice", true);
        Settings.defaultItemSettingsCompareMeta = config.getBoolean("defaultItemSettings.compareMeta", false);
        Settings.defaultItemSettingsStripItemMeta = config.getBoolean("defaultItemSettings.stripItemMeta", false);
        Settings.defaultItemSettingsCompareModel = config.getBoolean("defaultItemSettings.compareModel", true);
        Settings.defaultItemSettingsCompareDamage = config.getBoolean("defaultItemSettings.compareDamage", true);
        Settings.defaultItemSettingsCompareNbt = config.getBoolean("defaultItemSettings.compareNbt", false);
        Settings.defaultItemSettingsCompareRepairCost = config.getBoolean("defaultItemSettings.compareRepairCost", false);
        // Defaults to 3306, the standard MySQL port, when no port is configured.
        Settings.databaseMySQLPort = config.getInt("database.mySQLPort", 3306);
        // The value is taken as given, with no check that it is a valid inventory size.
        Settings.shopMenuSize = config.getInt("shopMenuSize", 9);
        Settings.maxEnchantments = config.getInt("maxEnchantments", -1);
        Settings.numberFormatMinimumIntegerDigits = config.getInt("numberFormat.minimumIntegerDigits", 1);
        Settings.numberFormatMaximumIntegerDigits = config.getInt("numberFormat.maximumIntegerDigits", 32);
        Settings.numberFormatMinimumFractionDigits = config.getInt("numberFormat.minimumFractionDigits", 0);
        Settings.numberFormatMaximumFractionDigits = config.getInt("numberFormat.maximumFractionDigits", 8);
        // These locals are declared outside the try blocks so that each try or catch branch can
        // assign them before the GuiButton constructors use them.
        ItemStack buttonGoBackItemStack, buttonPreviousPageItemStack, buttonNextPageItemStack;
        // Each button falls back to a plain item when its config entry is missing or invalid. A
        // missing slot reads as 0.
        try {
            // Both IllegalArgumentException and NullPointerException are caught here, so a missing
            // section and an unparsable item take the same fallback.
            buttonGoBackItemStack = ItemUtils.loadItemStackFromConfig(config, "buttons.goBack.item");
        } catch (IllegalArgumentException | NullPointerException ex) {
            buttonGoBackItemStack = new ItemStack(Material.NETHER_STAR, 1);
        }
        try {
            buttonPreviousPageItemStack = ItemUtils.loadItemStackFromConfig(config, "buttons.previousPage.item");
        } catch (IllegalArgumentException | NullPointerException ex) {
            buttonPreviousPageItemStack = new ItemStack(Material.PAPER, 1);
        }
        try {
            buttonNextPageItemStack = ItemUtils.loadItemStackFromConfig(config, "buttons.nextPage.item");
        } catch (IllegalArgumentException | NullPointerException ex) {
            buttonNextPageItemStack = new ItemStack(Material.PAPER, 1);
        }
        // The name passed first is the same as the config subsection it was read from: goBack,
        // previousPage or nextPage.
        Settings.buttonGoBack = new GuiButton("goBack", buttonGoBackItemStack, config.getInt("buttons.goBack.slot"));
        Settings.buttonPreviousPage = new GuiButton("previousPage", buttonPreviousPageItemStack, config.getInt("buttons.previousPage.slot"));
        Settings.buttonNextPage = new GuiButton("nextPage", buttonNextPageItemStack, config.getInt("buttons.nextPage.slot"));

        //Clear current setting lists:
        Settings.shopItemLoreFormatItem.clear();
        // These clear calls run before any collection is repopulated, so an entry removed from
        // config.yml disappears on reload instead of persisting.
        Settings.shopItemLoreFormatItemBuyGUI.clear();
        Settings.shopItemLoreFormatItemSellGUI.clear();
        Settings.shopItemLoreFormatItemSellGUISellAll.clear();
        Settings.shopItemLoreFormatPermission.clear();
        Settings.shopItemLoreFormatEnchantment.clear();
        Settings.shopItemLoreFormatCommand.clear();
        Settings.disableShopsInWorlds.clear();
        Settings.disableShopsInGamemodes.clear();
        // Both cap sources below write into this map, so it must be emptied before either of them
        // runs.
        Settings.itemStackSizeCappedAt.clear();
        Settings.specialElements.clear();
        Settings.databaseMySQLParameters.clear();

        //Load settings:
        if(config.getStringList("shopItemLoreFormat.item") != null) Settings.shopItemLoreFormatItem = config.getStringList("shopItemLoreFormat.item");
        // getStringList is called twice for each key, once for the null check and once for the
        // assignment, and the second result is the one stored.
        if(config.getStringList("shopItemLoreFormat.itemBuyGUI") != null) Settings.shopItemLoreFormatItemBuyGUI = config.getStringList("shopItemLoreFormat.itemBuyGUI");
        if(config.getStringList("shopItemLoreFormat.itemSellGUI") != null) Settings.shopItemLoreFormatItemSellGUI = config.getStringList("shopItemLoreFormat.itemSellGUI");
        if(config.getStringList("shopItemLoreFormat.itemSellGUISellAll") != null) Settings.shopItemLoreFormatItemSellGUISellAll = config.getStringList("shopItemLoreFormat.itemSellGUISellAll");
        if(config.getStringList("shopItemLoreFormat.permission") != null) Settings.shopItemLoreFormatPermission = config.getStringList("shopItemLoreFormat.permission");
        if(config.getStringList("shopItemLoreFormat.enchantment") != null)  Settings.shopItemLoreFormatEnchantment = config.getStringList("shopItemLoreFormat.enchantment");
        if(config.getStringList("shopItemLoreFormat.command") != null)  Settings.shopItemLoreFormatCommand = config.getStringList("shopItemLoreFormat.command");
        // The world list is replaced in the same way as the lore lists above it.
        if(config.getStringList("disableShopsInWorlds") != null) {
            Settings.disableShopsInWorlds = config.getStringList("disableShopsInWorlds");
        }
        // Legacy list form: each entry gets a fixed cap of 16. It is read before the
        // itemStackSizeCappedAt section, so a section entry with an equal ItemStack overrides it.
        if(config.getStringList("itemsStackSizeCappedAt16") != null) {
            // Each legacy entry is a single string that loadSimpleItemStack parses into an
            // ItemStack.
            for(String item : config.getStringList("itemsStackSizeCappedAt16")) {
                ItemStack itemStack = null;
                try {
                    itemStack = ItemUtils.loadSimpleItemStack(item);
                } catch(IllegalArgumentException ex) {
                    // The warning names the entry that failed. The loop then moves on, so the
                    // other entries still load.
                    ShopGuiPlugin.getInstance().warning("Error occurred when loading config.yml > itemsStackSizeCappedAt16 > " + item + ", item not loaded");
                    continue;
                }
                Settings.itemStackSizeCappedAt.put(itemStack, 16);
            }
        }
        // Each direct child key under itemStackSizeCappedAt is one capped item with its item
        // fields and a size. For a key "gems" with size 32, the item is loaded from "gems",
        // getInt("gems.size") returns 32, and the map gets that item with a cap of 32.
        ConfigurationSection configurationSectionItemStackSizeCappedAt = config.getConfigurationSection("itemStackSizeCappedAt");
        if(configurationSectionItemStackSizeCappedAt != null) {
            // getKeys(false) lists only the immediate children, so the nested item and size fields
            // are not treated as separate entries.
            for(String key : configurationSectionItemStackSizeCappedAt.getKeys(false)) {
                ItemStack itemStack = null;
                try {
                    itemStack = ItemUtils.loadItemStackFromConfig(configurationSectionItemStackSizeCappedAt, key);
                } catch(IllegalArgumentException ex) {
                    continue;
                }
                // A missing size reads as 0 and, like any non-positive size, the entry is skipped.
                // A section entry that fails to load is skipped with no warning, unlike the legacy
                // list.
                int size = configurationSectionItemStackSizeCappedAt.getInt(key + ".size");
                if(size <= 0) continue;
                Settings.itemStackSizeCappedAt.put(itemStack, size);
            }
        }
        // This is called after specialElements is cleared so the list holds one BALANCE element
        // per load. There is no fallback here, so an exception from loading its item leaves load()
        // at this point: the fields set below keep their previous values, and the lists cleared
        // above stay empty.
        loadGuiSpecialElement(GuiSpecialElementType.BALANCE);
        if(config.getStringList("disableShopsInGamemodes") != null) {
            // The list is built separately and swapped in whole. Names are matched
            // case-insensitively, and unknown game modes are dropped without a warning.
            List<GameMode> gameModeList = new ArrayList<>();
            // For example, "survival" becomes "SURVIVAL" and maps to GameMode.SURVIVAL, while
            // "survivl" throws IllegalArgumentException and is skipped.
            for(String gamemodeString : config.getStringList("disableShopsInGamemodes")) {
                GameMode gamemode;
                try {
                    gamemode = GameMode.valueOf(gamemodeString.toUpperCase());
                } catch(IllegalArgumentException ex) {
                    continue;
                }
                gameModeList.add(gamemode);
            }
            Settings.disableShopsInGamemodes = gameModeList;
        }
        // When the section is absent, the map stays empty after the clear above.
        ConfigurationSection configurationSectionDatabaseMySQLParameters = config.getConfigurationSection("database.mySQLParameters");
        if(configurationSectionDatabaseMySQLParameters != null) {
            // Only direct child keys are read. Each key is stored with its value as a string.
            for(String key : configurationSectionDatabaseMySQLParameters.getKeys(false)) {
                Settings.databaseMySQLParameters.put(key, configurationSectionDatabaseMySQLParameters.getString(key));
            }
        }

        // A new instance is created before loading, so actions from the previous load do not carry
        // over.
        Settings.clickActions = new GuiClickActions();
        Settings.clickActions.load(config.getConfigurationSection("clickActions"), true);

        // Each settings object reads its own values from the config using the given section name.
        Settings.amountSelectionGUISettings = new MenuWithItemSettings(config, "amountSelectionGUI");
        Settings.amountSelectionGUISettingsBulkBuy = new MenuSettings(config, "amountSelectionGUIBulkBuy");
        Settings.amountSelectionGUISettingsBulkSell = new MenuSettings(config, "amountSelectionGUIBulkSell");

        // A missing key gives getString null, and the uppercase call then throws
        // NullPointerException. An unknown name throws IllegalArgumentException. Both fall back to
        // the default, and the same pattern applies to the three enums below.
        try {
            // For example, "vault" is uppercased and matches VAULT. A misspelled name such as
            // "valt" falls back to VAULT.
            Settings.economyType = EconomyType.valueOf(config.getString("economyType").toUpperCase());
        } catch(IllegalArgumentException | NullPointerException ex) {
            Settings.economyType = EconomyType.VAULT;
        }

        try {
            // A missing or unknown database.type gives SQLITE.
            Settings.databaseType = DataManager.DatabaseType.valueOf(config.getString("database.type").toUpperCase());
        } catch(NullPointerException | IllegalArgumentException ex) {
            Settings.databaseType = DataManager.DatabaseType.SQLITE;
        }

        try {
            // For example, "up" gives UP. A value such as "ceil" throws IllegalArgumentException
            // and gives NONE, so prices stay unrounded.
            Settings.priceRoundType = RoundType.valueOf(config.getString("roundPrices").toUpperCase());
        } catch(IllegalArgumentException | NullPointerException ex) {
            Settings.priceRoundType = RoundType.NONE;
        }

        try {
            // A missing or unknown priceModifiersType gives BOTH.
            Settings.priceModifiersType = PriceModifierType.valueOf(config.getString("priceModifiersType").toUpperCase());
        } catch(IllegalArgumentException | NullPointerException ex) {
            Settings.priceModifiersType = PriceModifierType.BOTH;
        }

        // AIR is the default and is kept when the entry is absent or fails with
        // IllegalArgumentException.
        Settings.shopMenuFillItem = new ItemStack(Material.AIR, 1);
        // config.get returns null for an absent key, so the item loader runs only when
        // shopMenuFillItem is present.
        if(config.get("shopMenuFillItem") != null) {
            try {
                // The field is reassigned only when loading succeeds, so the AIR set just above
                // stays on failure.
                Settings.shopMenuFillItem = ItemUtils.loadItemStackFromConfig(config, "shopMenuFillItem");
            } catch(IllegalArgumentException e) {
            }
        }
    }

    /**
     * Rounds to a whole number according to priceRoundType. For 2.5, UP gives 3, DOWN gives 2 and
     * NEAREST gives 3; NONE returns it unchanged. A null priceRoundType, as before the first load,
     * throws NullPointerException in the switch.
     */
    public static double parsePrice(double price) {
        // For -2.5, UP gives -2, DOWN gives -3 and NEAREST gives -2, because Math.round rounds
        // halves toward positive infinity. Math.round returns a long, so values beyond the long
        // range clamp to Long.MAX_VALUE or Long.MIN_VALUE.
        switch(priceRoundType) {
            case UP:
                return Math.ceil(price);
            case DOWN:
                return Math.floor(price);
            case NEAREST:
                return Math.round(price);
        }
        // NONE reaches this line because it has no case in the switch.
        return price;
    }

    /**
     * Scans every cap key with compareItemStacks and returns true on the first match. An empty map
     * gives false.
     */
    public static boolean isItemStackSizeCapped(ItemStack itemStack) {
        for(ItemStack itemStackCappedAt : itemStackSizeCappedAt.keySet()) {
            if(ItemUtils.compareItemStacks(itemStack, itemStackCappedAt, false)) return true;
        }
        return false;
    }

    /**
     * Returns 1 for items with no cap. Keys come from a HashMap, so when several keys match the
     * item, which cap is returned is not fixed.
     */
    public static int getItemStackSizeCappedAt(ItemStack itemStack) {
        // Scans in the same way as isItemStackSizeCapped, so the two methods agree on whether any
        // key matches.
        for(Map.Entry<ItemStack, Integer> entry : itemStackSizeCappedAt.entrySet()) {
            if(ItemUtils.compareItemStacks(itemStack, entry.getKey(), false)) return entry.getValue();
        }
        return 1;
    }

    /**
     * The stack size a bulk button counts in: the item's cap when one matches, otherwise its
     * vanilla maximum stack size.
     */
    public static int getMaxStackSize(ItemStack itemStack) {
        // For an item capped at 16, this returns 16. For an uncapped diamond, it returns the
        // vanilla 64 from getMaxStackSize. A capped item is scanned twice, once to test for a cap
        // and once to fetch it.
        return isItemStackSizeCapped(itemStack) ? getItemStackSizeCappedAt(itemStack) : itemStack.getMaxStackSize();
    }

    /**
     * With percents enabled, a modifier of 0.25 is formatted as 25 and followed by "%". Otherwise
     * 0.25 itself is formatted.
     */
    public static String formatModifierString(double modifierValue) {
        // The multiplication can carry binary error: 0.07 * 100 is 7.000000000000001. What the
        // string shows therefore depends on how formatCurrencyString rounds the value.
        return Settings.displayPriceModifiersInPercents ? StringUtils.formatCurrencyString(modifierValue * 100) + "%" : StringUtils.formatCurrencyString(modifierValue);
    }

    /**
     * Builds the config path from the lowercased enum name, so BALANCE reads
     * specialElements.balance.item. Nothing checks for duplicates, so a second call for the same
     * type in one load adds a second element that getGuiSpecialElement never returns.
     */
    private static void loadGuiSpecialElement(GuiSpecialElementType type) {
        ItemStack itemStack = ItemUtils.loadItemStackFromConfig(config, "specialElements." + type.toString().toLowerCase() + ".item");
        Settings.specialElements.add(new GuiSpecialElement(type, itemStack));
    }

    /**
     * Returns the first element of the given type, or null if none was loaded.
     */
    public static GuiSpecialElement getGuiSpecialElement(GuiSpecialElementType type) {
        // A linear scan, so the element added first wins when the same type appears more than
        // once.
        for(GuiSpecialElement specialElement : Settings.specialElements) {
            if(specialElement.getType() == type) return specialElement;
        }
        return null;
    }

    /**
     * The roundPrices value is uppercased and matched to these names. parsePrice handles each
     * constant.
     */
    public enum RoundType {
        DOWN, NEAREST, NONE, UP
    }

    /**
     * Parsed from priceModifiersType by uppercase name, with BOTH used when the name is missing or
     * unknown.
     */
    public enum PriceModifierType {
        BOTH, COMMAND, PERMISSION
    }
}
