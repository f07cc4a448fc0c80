/*
 * Builds the plugin's shop menus from configuration and carries out buy, sell and sell-all trades
 * against an economy provider. loadMainMenu and loadShops fill the shared mainMenuInventory, the
 * mainMenuItems list and the shops map, and every later lookup and menu opening reads that state,
 * so they run first. openShopMenu turns a Shop's entries into fresh inventories, one per page,
 * with price lore, navigation buttons and fill items, and hands those pages to a ShopGui kept in
 * the player's data. Each of the three handle methods fires a pre-transaction event that may
 * cancel the trade or change its amount and price, then applies the trade, and ends by firing a
 * post-transaction event with the result.
 */
package net.galrevan.shopgui.shop;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

import net.galrevan.shopgui.ShopGuiPlugin;
import net.galrevan.shopgui.shop.ShopTransactionResult.ShopTransactionResultType;
import net.galrevan.shopgui.event.ShopPostTransactionEvent;
import net.galrevan.shopgui.event.ShopPreTransactionEvent;
import net.galrevan.shopgui.config.Lang;
import net.galrevan.shopgui.config.Settings;
import net.galrevan.shopgui.gui.element.button.GuiButton;
import net.galrevan.shopgui.gui.element.special.GuiSpecialElement;
import net.galrevan.shopgui.gui.element.special.GuiSpecialElementType;
import net.galrevan.shopgui.gui.gui.OpenGui;
import net.galrevan.shopgui.gui.gui.ShopGui;
import net.galrevan.shopgui.gui.gui.ShopSelectionGui;
import net.galrevan.shopgui.inventory.MainMenuInventoryHolder;
import net.galrevan.shopgui.inventory.ShopInventoryHolder;
import net.galrevan.shopgui.player.PlayerData;
import net.galrevan.shopgui.util.EnchantmentNames;
import net.galrevan.shopgui.util.InventoryUtils;
import net.galrevan.shopgui.util.ItemUtils;
import net.galrevan.shopgui.util.NmsUtils;
import net.galrevan.shopgui.util.StringUtils;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * Owns the loaded menu and shop state; a reload calls the two load methods again, and each
 * replaces or clears its collections before refilling them.
 */
public class ShopManager {

    /**
     * Plugin instance used for config access, warnings, logging, player data and the economy and
     * spawner providers.
     */
    private ShopGuiPlugin main;
    /**
     * A single inventory built by loadMainMenu and opened for every player; closeGui recognises
     * the main menu by comparing against it.
     */
    private Inventory mainMenuInventory;
    /**
     * Click data for the main menu entries; lookups by slot take the first entry whose slot
     * matches.
     */
    private ArrayList<MainMenuItem> mainMenuItems = new ArrayList<>();
    /**
     * Keyed by the exact section name under "shops" in shops.yml; openShopMenu(String) matches
     * keys exactly while getShopById ignores case.
     */
    public HashMap<String, Shop> shops = new HashMap<>();

    /**
     * ITEM, PERMISSION, ENCHANTMENT and COMMAND entries carry prices and get price lore, while
     * SPECIAL and DUMMY entries are built without prices and addShopLore leaves them unchanged.
     */
    public enum ItemType {
        ITEM,
        PERMISSION,
        ENCHANTMENT,
        COMMAND,
        SPECIAL,
        DUMMY
    }

    /**
     * A DUMMY main menu entry gets no shop id, so it only carries its click commands.
     */
    public enum MainMenuItemType {
        SHOP,
        DUMMY
    }

    /**
     * Passed to the transaction events and results to tell which handler produced them.
     */
    public enum ShopAction {
        BUY,
        SELL,
        SELL_ALL
    }

    public ShopManager(ShopGuiPlugin main) {
        this.main = main;
    }

    public Inventory getMainMenuInventory() {
        return mainMenuInventory;
    }

    /**
     * Rebuilds the main menu from the shopMenuItems section of config.yml; an entry with an
     * invalid type, item or slot is skipped with a warning, so one bad entry does not stop the
     * others from loading.
     */
    public void loadMainMenu() {
        mainMenuItems.clear();

        int size;
        // Only multiples of nine are accepted; a configured 20 gives 20 % 9 = 2, so the warning
        // fires and the menu falls back to one row of 9 slots.
        if (Settings.shopMenuSize % 9 != 0) {
            main.warning("Invalid shop menu size! Valid values are 9, 18, 27, 36, 45 and 54.");
            size = 9;
        } else {
            size = Settings.shopMenuSize;
        }

        // A new inventory is created on every reload, replacing the previous one.
        mainMenuInventory = new MainMenuInventoryHolder(size, StringUtils.fixColors(Settings.shopMenuName)).getInventory();
        ConfigurationSection configurationSection = main.getConfigMain().getConfig().getConfigurationSection("shopMenuItems");

        MainMenuItemType itemType;
        ItemStack itemStack;
        // Only top-level keys are read; each one names a single menu entry.
        for (String key : configurationSection.getKeys(false)) {
            try {
                // A missing type makes getString return null and toUpperCase throw
                // NullPointerException, which is caught below and turned into the SHOP default; an
                // unknown name throws IllegalArgumentException from valueOf and skips the entry.
                itemType = MainMenuItemType.valueOf(configurationSection.getString(key + ".type").toUpperCase());
            } catch (NullPointerException ex) {
                itemType = MainMenuItemType.SHOP;
            } catch (IllegalArgumentException ex) {
                main.warning("Invalid item type specified for shopMenuItems > " + key + " (config.yml), item not loaded");
                continue;
            }

            try {
                itemStack = ItemUtils.loadItemStackFromConfig(configurationSection, key + ".item");
            } catch (IllegalArgumentException ex) {
                main.warning("Error occurred when loading shopMenuItems > " + key + " (config.yml), item not loaded");
                continue;
            }

            // A null stack from the item loader skips the entry without a warning.
            if (itemStack == null) {
                continue;
            }

            // A slot beyond the inventory size is reported, and the entry is skipped before it
            // reaches mainMenuItems, so clicks on it find nothing.
            try {
                mainMenuInventory.setItem(configurationSection.getInt(key + ".slot"), itemStack);
            } catch (ArrayIndexOutOfBoundsException ex) {
                main.warning("Slot number is bigger than the size of the inventory! (shopMenuItems > " + key + ")");
                continue;
            }
            // Every empty or air slot gets its own clone of the fill item; this runs after each
            // placed entry, and later entries simply overwrite the fill item in their own slots.
            for (int slot = 0; slot < mainMenuInventory.getSize(); slot++) {
                if (mainMenuInventory.getItem(slot) == null
                        || mainMenuInventory.getItem(slot).getType() == Material.AIR) {
                    mainMenuInventory.setItem(slot, Settings.shopMenuFillItem.clone());
                }
            }

            // The recorded item is a clone, so it is independent of the stack placed in the
            // inventory.
            MainMenuItem mainMenuItem = new MainMenuItem(itemType, itemStack.clone(), configurationSection.getInt(key + ".slot"));

            // Only SHOP entries record a target shop id.
            switch (itemType) {
                case SHOP:
                    mainMenuItem.setShopId(configurationSection.getString(key + ".shop"));
                    break;
            }

            if (configurationSection.getStringList(key + ".commandsOnClick") != null) {
                mainMenuItem.setCommandsOnClick(configurationSection.getStringList(key + ".commandsOnClick"));
            }

            if (configurationSection.getStringList(key + ".commandsOnClickConsole") != null) {
                mainMenuItem.setCommandsOnClickConsole(configurationSection.getStringList(key + ".commandsOnClickConsole"));
            }

            mainMenuItems.add(mainMenuItem);
        }
    }

    /**
     * Linear search through the loaded entries; returns null when no entry occupies the slot, for
     * example a fill slot.
     */
    public MainMenuItem getMainMenuItemBySlot(int slot) {
        for (MainMenuItem mainMenuItem : mainMenuItems) {
            if (mainMenuItem.getSlot() == slot) {
                return mainMenuItem;
            }
        }

        return null;
    }

    /**
     * Unlike getMainMenuItemBySlot, an unmatched slot yields an empty string rather than null.
     */
    public String getShopIdBySlot(int slot) {
        for (MainMenuItem mainMenuItem : mainMenuItems) {
            if (mainMenuItem.getSlot() == slot) {
                return mainMenuItem.getShopId();
            }
        }

        return "";
    }

    /**
     * Does nothing for players whose data is not loaded yet; otherwise opens the shared inventory
     * with a MAIN selection gui recorded for click handling.
     */
    public void openMainMenu(Player player) {
        if (main.getPlayerManager().isPlayerLoaded(player)) {
            PlayerData playerData = main.getPlayerManager().getPlayerData(player);

            ShopSelectionGui shopSelectionGui = new ShopSelectionGui(player, playerData, OpenGui.MenuType.MAIN, null);
            InventoryUtils.openInventory(player, playerData, mainMenuInventory, shopSelectionGui);
        }
    }

    /**
     * Rebuilds every shop from shops.yml, replacing the whole map; items that fail validation are
     * skipped with a warning, and the rest of their shop still loads.
     */
    public void loadShops() {
        shops.clear();

        ConfigurationSection configurationSectionShops = main.getConfigShops().getConfig().getConfigurationSection("shops");
        if (configurationSectionShops == null) {
            main.warning("No shops found in shops.yml!");
            return;
        }

        for (String shopKey : configurationSectionShops.getKeys(false)) {
            // Entries that pass validation collect here and are handed to the Shop constructor
            // once all item keys are processed.
            ArrayList<ShopItem> shopItems = new ArrayList<>();
            ItemType itemType = null;
            ItemStack itemStack;

            ConfigurationSection configurationSectionItems = configurationSectionShops.getConfigurationSection(shopKey + ".items");

            for (String itemKey : configurationSectionItems.getKeys(false)) {

                try {
                    // As in loadMainMenu, a missing type surfaces as a NullPointerException, but
                    // here both a missing and an unknown type skip the item.
                    itemType = ItemType.valueOf(configurationSectionItems.getString(itemKey + ".type").toUpperCase());
                    itemStack = null;
                } catch (NullPointerException | IllegalArgumentException ex) {
                    main.warning("Invalid or missing item type specified for item " +
                            shopKey + " > " + itemKey + " (shops.yml), item not loaded");
                    continue;
                }

                try {
                    itemStack = ItemUtils.loadItemStackFromConfig(configurationSectionItems, itemKey + ".item");
                } catch (IllegalArgumentException ex) {
                    main.warning("Error occurred when loading " +
                            shopKey + " > " + itemKey + " (shops.yml), item not loaded");
                    continue;
                }

                // Missing prices default to -1, which addShopLore shows as "-" and which the hide
                // options treat as not buyable or not sellable.
                double buyPrice = configurationSectionItems.getDouble(itemKey + ".buyPrice", -1);
                double sellPrice = configurationSectionItems.getDouble(itemKey + ".sellPrice", -1);
                // Page defaults to 1 and slot to 0 when the keys are absent.
                int page = configurationSectionItems.getInt(itemKey + ".page", 1);
                int slot = configurationSectionItems.getInt(itemKey + ".slot");
                boolean unstack = configurationSectionItems.getBoolean(itemKey + ".unstack", false);

                ShopItem shopItem;
                // Special and dummy entries use the short constructor without prices; their switch
                // cases below fill in item, page and slot.
                if (itemType != ItemType.SPECIAL && itemType != ItemType.DUMMY) {
                    // The configured stack amount becomes the original stack size, which
                    // handleSellAll later divides the sell price by.
                    shopItem = new ShopItem(itemKey, itemType, itemStack,
                            unstack, page, slot, buyPrice, sellPrice, itemStack.getAmount());
                } else {
                    shopItem = new ShopItem(itemKey, itemType);
                }

                switch (itemType) {
                    case ITEM:
                        // Both flags fall back to the global defaults from Settings when absent.
                        shopItem.setStripMeta(configurationSectionItems.getBoolean(itemKey + ".stripItemMeta", Settings.defaultItemSettingsStripItemMeta));
                        shopItem.setCompareMeta(configurationSectionItems.getBoolean(itemKey + ".compareMeta", Settings.defaultItemSettingsCompareMeta));
                        // Any value of zero or below, including an absent key, becomes -1.
                        int itemStackSizeCappedAt = configurationSectionItems.getInt(itemKey + ".maxStackSize") > 0 ? configurationSectionItems.getInt(itemKey + ".maxStackSize") : -1;
                        shopItem.setItemStackSizeCappedAt(itemStackSizeCappedAt);
                        break;
                    case PERMISSION:
                        // Each continue inside this switch moves on to the next item key, so the
                        // entry is never added to shopItems.
                        if (!main.enablePermissions()) {
                            main.warning("Permissions are not enabled, item " +
                                    shopKey + " > " + itemKey + " not loaded");
                            continue;
                        }

                        List<String> permissions = new ArrayList<>();
                        // A single "permission" string takes precedence; the "permissions" list is
                        // read only when that key is absent.
                        if (configurationSectionItems.getString(itemKey + ".permission") != null) {
                            permissions.add(configurationSectionItems.getString(itemKey + ".permission"));
                        } else {
                            if (configurationSectionItems.getStringList(itemKey + ".permissions") != null) {
                                permissions.addAll(configurationSectionItems.getStringList(itemKey + ".permissions"));
                            } else {
                                main.warning("Missing permission for item " +
                                        shopKey + " > " + itemKey + ", item not loaded");
                                continue;
                            }
                        }

                        shopItem.setPermissions(permissions);
                        // force defaults to false when absent.
                        shopItem.setForce(configurationSectionItems.getBoolean(itemKey + ".force"));
                        break;
                    case ENCHANTMENT:
                        Enchantment enchantment;
                        int enchantmentLevel;
                        int enchantmentStackSizeLimit;
                        try {
                            // A name that EnchantmentNames cannot resolve gives null, which is
                            // rejected just below with the same warning as a thrown exception.
                            enchantment = EnchantmentNames.getEnchantment(configurationSectionItems.getString(itemKey + ".enchantment"));
                            // getInt returns 0 for a missing level or stack-size limit, so those
                            // keys are not rejected here.
                            enchantmentLevel = configurationSectionItems.getInt(itemKey + ".enchantmentLevel");
                            enchantmentStackSizeLimit = configurationSectionItems.getInt(itemKey + ".enchantmentStackSizeLimit");
                        } catch (NullPointerException | IllegalArgumentException ex) {
                            main.warning("Missing or invalid enchantment type/level for item " +
                                    shopKey + " > " + itemKey + ", item not loaded");
                            continue;
                        }
                        if (enchantment == null) {
                            main.warning("Missing or invalid enchantment type/level for item " +
                                    shopKey + " > " + itemKey + ", item not loaded");
                            continue;
                        }

                        shopItem.setEnchantment(enchantment);
                        shopItem.setEnchantmentLevel(enchantmentLevel);
                        shopItem.setEnchantmentStackSizeLimit(enchantmentStackSizeLimit);
                        break;
                    case COMMAND:
                        List<String> commands;
                        try {
                            commands = configurationSectionItems.getStringList(itemKey + ".commands");
                        } catch (NullPointerException ex) {
                            main.warning("Missing commands for item " +
                                    shopKey + " > " + itemKey + ", item not loaded");
                            continue;
                        }

                        shopItem.setCommands(commands);
                        // runAsBuyer defaults to false when absent.
                        shopItem.setRunCommandsAsBuyer(configurationSectionItems.getBoolean(itemKey + ".runAsBuyer"));
                        break;
                    case SPECIAL:
                        GuiSpecialElementType specialElementType;
                        try {
                            // The element type name is matched case-insensitively by upper-casing
                            // it first.
                            specialElementType = GuiSpecialElementType.valueOf(configurationSectionItems.getString(itemKey + ".special").toUpperCase());
                        } catch (NullPointerException | IllegalArgumentException ex) {
                            main.warning("Invalid special item type specified for " + shopKey + " > " + itemKey + ", item not loaded");
                            continue;
                        }

                        // The element returned by Settings is stored as is, and openShopMenu later
                        // sets its slot and inventory on that same object.
                        GuiSpecialElement specialElement = Settings.getGuiSpecialElement(specialElementType);
                        if (specialElement == null) {
                            main.warning("Invalid special item type specified for " + shopKey + " > " + itemKey + ", item not loaded");
                            continue;
                        }

                        shopItem.setSpecialElement(specialElement);
                        // The entry takes the element's stack, so the placeholder fallback below
                        // clones that stack rather than the one loaded from the item key.
                        shopItem.setItem(specialElement.getItemStack());
                        shopItem.setPage(page);
                        shopItem.setSlot(slot);
                        break;
                    case DUMMY:
                        shopItem.setItem(itemStack);
                        shopItem.setSlot(slot);
                        shopItem.setPage(page);
                        break;
                }

                // The placeholder is what shop pages display; when the placeholder key is missing
                // or fails to load, a clone of the entry's own stack is used instead.
                ItemStack itemStackPlaceholder = null;
                if (configurationSectionItems.getString(itemKey + ".placeholder") != null) {
                    try {
                        itemStackPlaceholder = ItemUtils.loadItemStackFromConfig(configurationSectionItems, itemKey + ".placeholder");
                    } catch (IllegalArgumentException ex) {
                        itemStackPlaceholder = shopItem.getItem().clone();
                    }
                } else {
                    itemStackPlaceholder = shopItem.getItem().clone();
                }

                shopItem.setPlaceholder(itemStackPlaceholder);

                // The handlers use these custom messages only when they are non-empty, otherwise
                // falling back to the language messages.
                if (configurationSectionItems.getString(itemKey + ".messageBuy") != null) {
                    shopItem.setMessageBuy(configurationSectionItems.getString(itemKey + ".messageBuy"));
                }
                if (configurationSectionItems.getString(itemKey + ".messageSell") != null) {
                    shopItem.setMessageSell(configurationSectionItems.getString(itemKey + ".messageSell"));
                }
                if (configurationSectionItems.getString(itemKey + ".messageSellAll") != null) {
                    shopItem.setMessageSellAll(configurationSectionItems.getString(itemKey + ".messageSellAll"));
                }
                if (configurationSectionItems.getStringList(itemKey + ".requiredPermissions") != null) {
                    shopItem.setRequiredPermissions(configurationSectionItems.getStringList(itemKey + ".requiredPermissions"));
                }
                // The buy and sell command lists are run by handleBuy, handleSell and
                // handleSellAll, the Console variants from the console sender and the others as
                // the player.
                if (configurationSectionItems.getStringList(itemKey + ".commandsOnClick") != null) {
                    shopItem.setCommandsOnClick(configurationSectionItems.getStringList(itemKey + ".commandsOnClick"));
                }
                if (configurationSectionItems.getStringList(itemKey + ".commandsOnBuy") != null) {
                    shopItem.setCommandsOnBuy(configurationSectionItems.getStringList(itemKey + ".commandsOnBuy"));
                }
                if (configurationSectionItems.getStringList(itemKey + ".commandsOnSell") != null) {
                    shopItem.setCommandsOnSell(configurationSectionItems.getStringList(itemKey + ".commandsOnSell"));
                }
                if (configurationSectionItems.getStringList(itemKey + ".commandsOnClickConsole") != null) {
                    shopItem.setCommandsOnClickConsole(configurationSectionItems.getStringList(itemKey + ".commandsOnClickConsole"));
                }
                if (configurationSectionItems.getStringList(itemKey + ".commandsOnBuyConsole") != null) {
                    shopItem.setCommandsOnBuyConsole(configurationSectionItems.getStringList(itemKey + ".commandsOnBuyConsole"));
                }
                if (configurationSectionItems.getStringList(itemKey + ".commandsOnSellConsole") != null) {
                    shopItem.setCommandsOnSellConsole(configurationSectionItems.getStringList(itemKey + ".commandsOnSellConsole"));
                }

                shopItems.add(shopItem);
            }

            int size;
            // Zero, including a missing key, gives 54 slots; a non-multiple of nine such as 50
            // warns and also gives 54, while 27 is used as given.
            if (configurationSectionShops.getInt(shopKey + ".size") == 0) {
                size = 54;
            } else if (configurationSectionShops.getInt(shopKey + ".size") % 9 != 0) {
                main.warning("Invalid shop size (" + shopKey + ")! Valid values are 9, 18, 27, 36, 45 and 54.");
                size = 54;
            } else {
                size = configurationSectionShops.getInt(shopKey + ".size");
            }

            // Keys under namePerPage are page numbers parsed with Integer.valueOf, each mapped to
            // a colour-fixed title.
            Map<Integer, String> namePerPage = new HashMap<>();
            if (configurationSectionShops.getConfigurationSection(shopKey + ".namePerPage") != null) {
                for (String pageNumber : configurationSectionShops.getConfigurationSection(shopKey + ".namePerPage").getKeys(false)) {
                    namePerPage.put(Integer.valueOf(pageNumber), StringUtils.fixColors(configurationSectionShops.getConfigurationSection(shopKey + ".namePerPage").getString(pageNumber)));
                }
            }

            // Air is the default fill, so empty slots stay empty; a fillItem that fails to load
            // also leaves air.
            ItemStack fillItem = new ItemStack(Material.AIR, 1);
            if (configurationSectionShops.get(shopKey + ".fillItem") != null) {
                try {
                    fillItem = ItemUtils.loadItemStackFromConfig(configurationSectionShops, shopKey + ".fillItem");
                } catch (IllegalArgumentException e) { }
            }

            boolean enablePerItemPermissions = configurationSectionShops.getBoolean(shopKey + ".enablePerItemPermissions", false);
            boolean denyDirectAccess = configurationSectionShops.getBoolean(shopKey + ".denyDirectAccess", false);

            // Names are lowercased here and the player's world name is lowercased in openShopMenu,
            // so world matching ignores case. The blacklist is read only when no whitelist list is
            // configured.
            List<String> worldsWhitelist = new ArrayList<>();
            List<String> worldsBlacklist = new ArrayList<>();
            if (configurationSectionShops.isList(shopKey + ".worldsWhitelist")) {
                configurationSectionShops.getStringList(shopKey + ".worldsWhitelist").forEach(world -> worldsWhitelist.add(world.toLowerCase()));
            } else if (configurationSectionShops.isList(shopKey + ".worldsBlacklist")) {
                configurationSectionShops.getStringList(shopKey + ".worldsBlacklist").forEach(world -> worldsBlacklist.add(world.toLowerCase()));
            }

            Shop shop = new Shop(shopKey, StringUtils.fixColors(configurationSectionShops.getString(shopKey + ".name")),
                    namePerPage, size, enablePerItemPermissions, denyDirectAccess, fillItem, worldsWhitelist, worldsBlacklist, shopItems);

            // A button section overrides the defaults only when present; its item falls back to a
            // clone of the global button stack when missing or unloadable, and its slot falls back
            // to the global button slot.
            if (configurationSectionShops.get(shopKey + ".buttons.goBack") != null) {
                try {
                    itemStack = ItemUtils.loadItemStackFromConfig(configurationSectionShops, shopKey + ".buttons.goBack.item");
                } catch (NullPointerException | IllegalArgumentException ex) {
                    itemStack = Settings.buttonGoBack.getItemStack().clone();
                }

                if (itemStack == null) {
                    itemStack = Settings.buttonGoBack.getItemStack().clone();
                }

                // Checking get(...) for null tells a missing slot apart from a configured slot 0,
                // which getInt alone could not.
                int slot = configurationSectionShops.get(shopKey + ".buttons.goBack.slot") == null ? Settings.buttonGoBack.getSlot() : configurationSectionShops.getInt(shopKey + ".buttons.goBack.slot");
                shop.setButtonGoBack(new GuiButton("goBack", itemStack, slot));
            }
            if (configurationSectionShops.get(shopKey + ".buttons.previousPage") != null) {
                try {
                    itemStack = ItemUtils.loadItemStackFromConfig(configurationSectionShops, shopKey + ".buttons.previousPage.item");
                } catch (NullPointerException | IllegalArgumentException ex) {
                    itemStack = Settings.buttonPreviousPage.getItemStack().clone();
                }

                if (itemStack == null) {
                    itemStack = Settings.buttonPreviousPage.getItemStack().clone();
                }

                int slot = configurationSectionShops.get(shopKey + ".buttons.previousPage.slot") == null ? Settings.buttonPreviousPage.getSlot() : configurationSectionShops.getInt(shopKey + ".buttons.previousPage.slot");
                shop.setButtonPreviousPage(new GuiButton("previousPage", itemStack, slot));
            }
            if (configurationSectionShops.get(shopKey + ".buttons.nextPage") != null) {
                try {
                    itemStack = ItemUtils.loadItemStackFromConfig(configurationSectionShops, shopKey + ".buttons.nextPage.item");
                } catch (NullPointerException | IllegalArgumentException ex) {
                    itemStack = Settings.buttonNextPage.getItemStack().clone();
                }

                if (itemStack == null) {
                    itemStack = Settings.buttonNextPage.getItemStack().clone();
                }

                int slot = configurationSectionShops.get(shopKey + ".buttons.nextPage.slot") == null ? Settings.buttonNextPage.getSlot() : configurationSectionShops.getInt(shopKey + ".buttons.nextPage.slot");
                shop.setButtonNextPage(new GuiButton("nextPage", itemStack, slot));
            }

            shops.put(shopKey, shop);
        }
    }

    /**
     * Case-insensitive linear scan over all shops, returning null when none matches.
     */
    public Shop getShopById(String id) {
        for (Iterator iterator = shops.values().iterator(); iterator.hasNext(); ) {
            Shop shop = (Shop) iterator.next();
            if (shop.getId().equalsIgnoreCase(id)) {
                return shop;
            }
        }

        return null;
    }

    /**
     * Appends the price lore template for the entry's type to the given stack's lore, in place;
     * SPECIAL and DUMMY have no template, so the stack is returned to the caller untouched.
     */
    private void addShopLore(ItemStack itemStack, Player player, ShopItem shopItem, double buyPrice, double sellPrice) {
        ItemType itemType = shopItem.getType();
        ItemMeta itemMeta = itemStack.getItemMeta();
        List<String> lore = null;

        switch (itemType) {
            case ITEM:
                lore = new ArrayList<>(Settings.shopItemLoreFormatItem);
                break;
            case PERMISSION:
                lore = new ArrayList<>(Settings.shopItemLoreFormatPermission);
                break;
            case ENCHANTMENT:
                lore = new ArrayList<>(Settings.shopItemLoreFormatEnchantment);
                break;
            case COMMAND:
                lore = new ArrayList<>(Settings.shopItemLoreFormatCommand);
                break;
        }

        if (lore == null) {
            return;
        }

        // A negative price, such as the -1 default, shows as "-".
        String buyPriceStr = buyPrice < 0 ? "-" : StringUtils.formatCurrencyString(buyPrice);
        String sellPriceStr = sellPrice < 0 ? "-" : StringUtils.formatCurrencyString(sellPrice);

        // Lines are removed before placeholders are replaced, so the checks still see the raw
        // %buy% and %sell% tokens; matching uses the lowercased line.
        ListIterator<String> stringIterator = lore.listIterator();
        while(stringIterator.hasNext()) {
            String line = stringIterator.next();
            // Example: with hideBuyPriceForUnbuyable on and buyPrice -1, a line "Buy: %buy%" is
            // dropped entirely instead of showing "Buy: -". The sell branch also drops lines that
            // mention sell all.
            if (Settings.hideBuyPriceForUnbuyable && buyPrice < 0 && line.toLowerCase().contains("%buy%")) {
                stringIterator.remove();
            }
            else if (Settings.hideSellPriceForUnsellable && sellPrice < 0 && (line.toLowerCase().contains("%sell%") ||
                    line.toLowerCase().contains("%sellall%") || line.toLowerCase().contains("sell all") ||
                    line.toLowerCase().contains("sellall"))) {
                stringIterator.remove();
            }
        }

        // Only %buy% and %sell% are replaced here, and colour codes are translated after the
        // replacement.
        for (int i = 0; i < lore.size(); i++) {
            lore.set(i, StringUtils.fixColors(lore.get(i)
                    .replace("%buy%", buyPriceStr)
                    .replace("%sell%", sellPriceStr)));
        }

        // The player counts as owning the item only when they hold every listed permission; one
        // missing permission makes it not owned, and an empty list counts as owned.
        if (itemType == ItemType.PERMISSION) {
            boolean alreadyOwned = true;
            for (String permission : shopItem.getPermissions()) {
                if (!player.hasPermission(permission)) {
                    alreadyOwned = false;
                    break;
                }
            }

            if (alreadyOwned) {
                // When the owned text is empty, the lines are left as they are.
                if (!Lang.SHOP_PERMISSION_ALREADYOWNED.toString().isEmpty()) {
                    for (int i = 0; i < lore.size(); i++) {
                        lore.set(i, lore.get(i).replace("%owned%", Lang.SHOP_PERMISSION_ALREADYOWNED.toString()));
                    }
                }
            } else {
                stringIterator = lore.listIterator();
                while(stringIterator.hasNext()) {
                    String line = stringIterator.next();
                    if (line.toLowerCase().contains("%owned%")) {
                        // An empty not-owned text removes the whole line rather than leaving a
                        // blank.
                        if (Lang.SHOP_PERMISSION_NOTOWNED.toString().isEmpty()) {
                            stringIterator.remove();
                        } else {
                            stringIterator.set(line.replace("%owned%", Lang.SHOP_PERMISSION_NOTOWNED.toString()));
                        }
                    }
                }
            }
        }

        // Price lore is appended after any lore the placeholder already has, and the meta is
        // written back because getItemMeta returns a copy.
        if (itemMeta.hasLore()) {
            List<String> finalLore = itemMeta.getLore();
            finalLore.addAll(lore);
            itemMeta.setLore(finalLore);
        } else {
            itemMeta.setLore(lore);
        }
        itemStack.setItemMeta(itemMeta);
    }

    /**
     * Opens page 1.
     */
    public void openShopMenu(Player player, String shopId, boolean direct) {
        openShopMenu(player, shopId, 1, direct);
    }
    public void openShopMenu(Player player, String shopId, int page, boolean direct) {
        // Exact, case-sensitive key match, unlike getShopById; an unknown id sends the
        // invalid-shop message.
        if (!shops.containsKey(shopId)) {
            player.sendMessage(Lang.PREFIX + Lang.MSG_INVALIDSHOP.toString().replace("%shop%", shopId));
        } else {
            openShopMenu(player, shops.get(shopId), page, direct);
        }
    }

    public void openShopMenu(Player player, Shop shop, boolean direct) {
        openShopMenu(player, shop, 1, direct);
    }
    /**
     * Checks player data, direct access, shop permission and world in that order, each failure
     * messaging the player and returning, then builds every page afresh for this opening.
     */
    public void openShopMenu(Player player, Shop shop, int page, boolean direct) {
        if (!main.getPlayerManager().isPlayerLoaded(player)) {
            player.sendMessage(Lang.PREFIX + Lang.MSG_NOTLOADED.toString());
            return;
        }

        // Direct openings are refused outright for shops with denyDirectAccess set; other openings
        // pass this check.
        if (direct && shop.isDenyDirectAccess()) {
            player.sendMessage(Lang.PREFIX + Lang.MSG_NODIRECTACCESSTOSHOP.toString()
                    .replace("%shop%", shop.getName(page).replace("%page%", "1")));
            return;
        }

        PlayerData playerData = main.getPlayerManager().getPlayerData(player);
        // The permission shopguiplus.shops.<id> is required for every direct opening, and for
        // other openings unless disableSudoShopPermissionCheck is set.
        if ((direct || !Settings.disableSudoShopPermissionCheck) &&
                !player.hasPermission("shopguiplus.shops." + shop.getId())) {
            player.sendMessage(Lang.PREFIX + Lang.MSG_NOACCESSTOSHOP.toString()
                    .replace("%shop%", shop.getName(page).replace("%page%", "1")));
            return;
        }

        // Players with shopguiplus.bypassworld skip both world lists. A non-empty whitelist is
        // checked alone; the blacklist applies only when the whitelist is empty.
        if (!player.hasPermission("shopguiplus.bypassworld")) {
            if (!shop.getWorldsWhitelist().isEmpty()) {
                if (!shop.getWorldsWhitelist().contains(player.getWorld().getName().toLowerCase())) {
                    player.sendMessage(Lang.MSG_WORLDBLACKLISTED.toMsg().replace("%shop%", shop.getName()));
                    return;
                }
            } else if (!shop.getWorldsBlacklist().isEmpty()){
                if (shop.getWorldsBlacklist().contains(player.getWorld().getName().toLowerCase())) {
                    player.sendMessage(Lang.MSG_WORLDBLACKLISTED.toMsg().replace("%shop%", shop.getName()));
                    return;
                }
            }
        }

        // One inventory for each page number that has at least one entry, keyed by page; a page
        // number with no entries gets no inventory.
        HashMap<Integer, Inventory> shopInventory = new HashMap<>();
        for (ShopItem shopItem : shop.getShopItems()) {

            int itemPage = shopItem.getPage();
            int itemSlot = shopItem.getSlot();

            if (!shopInventory.containsKey(itemPage)) {
                // The title replaces %page% with the page number; before server version 1.9,
                // titles longer than 32 characters are cut to 32.
                String rawTitle = shop.getName(itemPage).replace("%page%", String.valueOf(itemPage));
                String title = (!NmsUtils.isNMSVersionAtLeast("v1_9")) && (rawTitle.length() > 32) ?
                        rawTitle.substring(0, 32) : rawTitle;
                Inventory inventory = new ShopInventoryHolder(shop.getSize(), title).getInventory();
                shopInventory.put(itemPage, inventory);
            }

            // The placeholder is cloned so the lore added below does not pile up on the shop's
            // stored stack across openings.
            ItemStack itemPlaceholder = shopItem.getPlaceholder().clone();

            // Special elements place themselves, and continue skips the lore and placeholder steps
            // for them.
            if (shopItem.getType() == ItemType.SPECIAL) {
                GuiSpecialElement specialElement = shopItem.getSpecialElement();
                specialElement.setSlot(itemSlot);

                switch (specialElement.getType()) {
                    case BALANCE:
                        // The balance is read at opening time, so the shown value stays as it was
                        // when the menu was built.
                        specialElement.replaceLorePlaceholder("%balance%",
                                StringUtils.formatCurrencyString(main.getEconomyProvider().getBalance(player)));
                        break;
                }
                specialElement.setInInventory(shopInventory.get(itemPage));
                continue;
            } else {
                addShopLore(itemPlaceholder, player, shopItem,
                        shopItem.getBuyPrice(shop, player, playerData),
                        shopItem.getSellPrice(shop, player, playerData));
            }

            // An out-of-range slot logs a warning, and that entry is left off the page.
            try {
                shopInventory.get(itemPage).setItem(itemSlot, itemPlaceholder);
            } catch (ArrayIndexOutOfBoundsException ex) {
                main.warning("Slot number is bigger than the size of the inventory! (shop > " +
                        shop.getId() + " > " + shopItem.getId() + ")");
            }
        }

        // The back button goes on every page, previous and next only where the neighbouring page
        // exists: with pages 1, 2 and 3, page 1 gets next, page 2 both and page 3 previous. The
        // same button objects are placed on each page.
        for (int key : shopInventory.keySet()) {
            shop.getButtonGoBack().setInInventory(shopInventory.get(key));
            if (shopInventory.containsKey((key - 1))) {
                shop.getButtonPreviousPage().setInInventory(shopInventory.get(key));
            }
            if (shopInventory.containsKey((key + 1))) {
                shop.getButtonNextPage().setInInventory(shopInventory.get(key));
            }
        }

        // Fill runs after entries and buttons, so it only covers slots still empty or air, with a
        // fresh clone per slot.
        for (Inventory inventory : shopInventory.values()) {
            for (int slot = 0; slot < inventory.getContents().length; slot++) {
                if (inventory.getItem(slot) == null || inventory.getItem(slot).getType() == Material.AIR) {
                    inventory.setItem(slot, shop.getFillItem().clone());
                }
            }
        }

        // The ShopGui keeps every page for clicks and page changes; the requested page is the one
        // shown.
        ShopGui shopGui = new ShopGui(player, playerData, OpenGui.MenuType.SHOP, shop, shopInventory, page);
        InventoryUtils.openInventory(player, playerData, shopInventory.get(page), shopGui);
    }

    /**
     * Finds the shop entry that matches a stack. With sellAllFindMaxSellPrice set, all shops are
     * searched and the match with the highest sell price is kept; otherwise the first matching
     * shop in the map's iteration order wins. Returns null when no shop matches.
     */
    public WrappedShopItem findShopItemByItemStack(Player player, PlayerData playerData, ItemStack itemStack, boolean excludeFreeItems) {
        boolean findMaxSellPrice = Settings.sellAllFindMaxSellPrice;
        WrappedShopItem result = null;

        if (findMaxSellPrice) {
            for (Shop shop : shops.values()) {
                WrappedShopItem tempResult = shop.findShopItem(player, playerData, itemStack, excludeFreeItems);
                if (tempResult == null) {
                    continue;
                }

                if (result == null) {
                    result = tempResult;
                    continue;
                }

                // Example: matches paying 5 and then 8 end with the 8 match, and a later match
                // also paying 8 does not replace it, because only a strictly higher price wins.
                if (result.getShopItem().getSellPrice(result.getShop(), player, playerData) <
                        tempResult.getShopItem().getSellPrice(shop, player, playerData)) {
                    result = tempResult;
                }
            }
        } else {
            for (Shop shop : shops.values()) {
                result = shop.findShopItem(player, playerData, itemStack, excludeFreeItems);
                if (result != null) {
                    return result;
                }
            }
        }

        return result;
    }

    /**
     * Applies closeGui to every online player.
     */
    public void closeAllGuis() {
        for(Player p : Bukkit.getOnlinePlayers()) {
            closeGui(p);
        }
    }

    /**
     * Closes the view only when its top inventory is the main menu or one of the pages of the
     * player's open shop gui, so other inventories stay open; players without loaded data are
     * ignored.
     */
    public void closeGui(Player p) {
        if (!main.getPlayerManager().isPlayerLoaded(p)) {
            return;
        }

        if (p.getOpenInventory().getTopInventory() != null) {
            Inventory inv = p.getOpenInventory().getTopInventory();

            if (InventoryUtils.compareInventories(inv, mainMenuInventory)) {
                p.closeInventory();
            } else {
                PlayerData playerData = main.getPlayerManager().getPlayerData(p);
                // Only SHOP guis hold page inventories, so the cast is guarded by the type check.
                if (playerData.hasOpenGui() && playerData.getOpenGui().getType() == OpenGui.MenuType.SHOP) {
                    ShopGui shopGui = (ShopGui) playerData.getOpenGui();
                    if (shopGui.getShopInventory() != null) {
                        for (int page : shopGui.getShopInventory().keySet()) {
                            if (InventoryUtils.compareInventories(inv, shopGui.getShopInventory().get(page))) {
                                p.closeInventory();
                                return;
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Buys amount units of an entry: price the request, fire the pre event, check funds, check
     * space, withdraw, give the items, log, message, run the commands, then fire the post event
     * whatever the outcome.
     */
    public ShopTransactionResult handleBuy(Player player, PlayerData playerData, Shop shop, ShopItem shopItem, int amount, boolean sendMessage) {
        ShopTransactionResultType resultType = ShopTransactionResultType.SUCCESS;

        ItemStack itemStack = shopItem.getItem().clone();
        // The price for the whole amount is computed and passed through Settings.parsePrice before
        // listeners see it.
        double price = Settings.parsePrice(shopItem.getBuyPriceForAmount(shop, player, playerData, amount));

        ShopPreTransactionEvent preTransactionEvent = new ShopPreTransactionEvent(ShopAction.BUY, shopItem, player, amount, price);
        Bukkit.getPluginManager().callEvent(preTransactionEvent);
        if (preTransactionEvent.isCancelled()) {
            resultType = ShopTransactionResultType.FAILURE_CANCELLED;
        } else {
            // Listeners may change the price and amount; the stack size is set only after this, so
            // the number granted follows the event's amount.
            price = preTransactionEvent.getPrice();
            amount = preTransactionEvent.getAmount();

            itemStack.setAmount(amount);

            // Funds are checked before space, so a player short of both gets only the
            // cannot-afford message.
            if (!main.getEconomyProvider().has(player, price)) {
                resultType = ShopTransactionResultType.FAILURE_NO_MONEY;
                player.sendMessage(Lang.PREFIX + Lang.MSG_ITEM_CANNOTAFFORD.toString()
                        .replace("%amount%", String.valueOf(amount))
                        .replace("%item%", ItemUtils.formatItemName(itemStack, player))
                        .replace("%price%", StringUtils.formatCurrencyString(price)));
            } else {
                boolean canCarry = true;
                // Unstacked items need one empty slot per unit: buying 5 needs 5 empty slots.
                if (shopItem.isUnstack()) {
                    if (InventoryUtils.getEmptyInventorySlots(player) < amount) {
                        canCarry = false;
                    }
                } else {
                    // Capped items need one empty slot per capped stack: 100 units with a cap of
                    // 16 need ceil(100 / 16) = 7 empty slots; a cap of 64 or more uses
                    // canCarryItem instead.
                    if (shopItem.getMaxStackSize() < 64) {
                        if (InventoryUtils.getEmptyInventorySlots(player) < Math.ceil((double) amount / shopItem.getMaxStackSize())) {
                            canCarry = false;
                        }
                    } else if (!InventoryUtils.canCarryItem(player, itemStack, shopItem.isCompareMeta())) {
                        canCarry = false;
                    }
                }

                if (!canCarry) {
                    resultType = ShopTransactionResultType.FAILURE_FULL_INVENTORY;
                    player.sendMessage(Lang.PREFIX + Lang.MSG_ITEM_FULLINVENTORY.toString());
                } else {
                    // Money is withdrawn only after both checks pass, and before the items are
                    // added.
                    main.getEconomyProvider().withdraw(player, price);

                    if (shopItem.isStripMeta()) {
                        itemStack = ItemUtils.stripItemMeta(itemStack);
                    }
                    // The per-slot size passed here matches the space check: 1 for unstacked items
                    // and the cap for capped ones.
                    if (shopItem.isUnstack()) {
                        InventoryUtils.addUnstackedItem(player, itemStack, 1);
                    } else {
                        if (shopItem.getMaxStackSize() < 64) {
                            InventoryUtils.addUnstackedItem(player, itemStack, shopItem.getMaxStackSize());
                        } else {
                            player.getInventory().addItem(itemStack);
                        }
                    }
                    if (Settings.logToConsole || Settings.logToFile) {
                        // %spawner% is filled only when the item is a spawner and spawner support
                        // is enabled, and is empty otherwise.
                        String spawner = (ItemUtils.isSpawner(itemStack.getType()) && main.enableSpawners()) ?
                                main.getSpawnerProvider().getSpawnerEntityName(itemStack) : "";
                        main.log(Settings.logFormatBuy
                                .replace("%player%", player.getName())
                                .replace("%amount%", String.valueOf(amount))
                                .replace("%item%", ItemUtils.formatItemName(itemStack, player))
                                .replace("%price%", StringUtils.formatCurrencyString(price))
                                .replace("%shop%", shop.getId())
                                .replace("%spawner%", spawner));
                    }

                    // Sends the changed inventory to the client.
                    player.updateInventory();

                    if (sendMessage) {
                        String msg;
                        if (!shopItem.getMessageBuy().isEmpty()) {
                            msg = StringUtils.fixColors(shopItem.getMessageBuy());
                        } else {
                            // A price of 0 selects the free-item message when
                            // useDifferentMessagesForFreeItems is on.
                            msg = (Settings.useDifferentMessagesForFreeItems && price == 0) ?
                                    Lang.MSG_ITEM_BOUGHTFREE.toString() : Lang.MSG_ITEM_BOUGHT.toString();
                        }
                        player.sendMessage(Lang.PREFIX + msg
                                .replace("%amount%", String.valueOf(amount))
                                .replace("%item%", ItemUtils.formatItemName(itemStack, player))
                                .replace("%price%", StringUtils.formatCurrencyString(price)));
                    }

                    // Console commands run before player commands; %PLAYER% in either list is
                    // replaced with the buyer's name, matching case exactly.
                    for (String command : shopItem.getCommandsOnBuyConsole()) {
                        Bukkit.dispatchCommand(Bukkit.getConsoleSender(), command.replace("%PLAYER%", player.getName()));
                    }

                    for (String command : shopItem.getCommandsOnBuy()) {
                        Bukkit.dispatchCommand(player, command.replace("%PLAYER%", player.getName()));
                    }
                }
            }
        }

        // The result carries the amount and price after any event changes, including on failure.
        ShopTransactionResult result = new ShopTransactionResult(ShopAction.BUY, resultType, shopItem, player, amount, price);
        ShopPostTransactionEvent postTransactionEvent = new ShopPostTransactionEvent(result);
        Bukkit.getPluginManager().callEvent(postTransactionEvent);
        return result;
    }

    /**
     * Sells amount units; logTransaction lets a caller skip the log line while still paying out
     * and messaging.
     */
    public ShopTransactionResult handleSell(Player player, PlayerData playerData, Shop shop, ShopItem shopItem, int amount, boolean sendMessage, boolean logTransaction) {
        ShopTransactionResultType resultType = ShopTransactionResultType.SUCCESS;

        ItemStack itemStack = shopItem.getItem().clone();
        // The stack size is set from the requested amount before the event; the stack is used for
        // matching and naming, while the count removed comes from the event's amount.
        itemStack.setAmount(amount);
        double price = Settings.parsePrice(shopItem.getSellPriceForAmount(shop, player, playerData, amount));

        ShopPreTransactionEvent preTransactionEvent = new ShopPreTransactionEvent(ShopAction.SELL, shopItem, player, amount, price);
        Bukkit.getPluginManager().callEvent(preTransactionEvent);
        if (preTransactionEvent.isCancelled()) {
            resultType = ShopTransactionResultType.FAILURE_CANCELLED;
        } else {
            price = preTransactionEvent.getPrice();
            amount = preTransactionEvent.getAmount();

            // Held items are counted with the entry's compareMeta rule; holding fewer than the
            // event's amount fails with FAILURE_NO_ITEMS and removes nothing.
            if (InventoryUtils.getPlayersItemAmount(player, itemStack, shopItem.isCompareMeta()) < amount) {
                resultType = ShopTransactionResultType.FAILURE_NO_ITEMS;
                player.sendMessage(Lang.PREFIX + Lang.MSG_ITEM_NOTENOUGH.toString()
                        .replace("%amount%", String.valueOf(amount))
                        .replace("%item%", ItemUtils.formatItemName(itemStack, player)));
            } else {
                // Items are removed before the payment is deposited.
                InventoryUtils.removeItemFromPlayer(player, itemStack, amount, shopItem.isCompareMeta());
                main.getEconomyProvider().deposit(player, price);

                if (logTransaction && (Settings.logToConsole || Settings.logToFile)) {
                    main.log(Settings.logFormatSell
                            .replace("%player%", player.getName())
                            .replace("%amount%", String.valueOf(amount))
                            .replace("%item%", ItemUtils.formatItemName(itemStack, player))
                            .replace("%price%", StringUtils.formatCurrencyString(price))
                            .replace("%shop%", shop.getId()));
                }

                if (sendMessage) {
                    String msg;
                    if (!shopItem.getMessageSell().isEmpty()) {
                        msg = StringUtils.fixColors(shopItem.getMessageSell());
                    } else {
                        msg = (Settings.useDifferentMessagesForFreeItems && price == 0) ?
                                Lang.MSG_ITEM_SOLDFREE.toString() : Lang.MSG_ITEM_SOLD.toString();
                    }
                    player.sendMessage(Lang.PREFIX + msg
                            .replace("%amount%", String.valueOf(amount))
                            .replace("%item%", ItemUtils.formatItemName(itemStack, player))
                            .replace("%price%", StringUtils.formatCurrencyString(price)));
                }

                for (String command : shopItem.getCommandsOnSellConsole()) {
                    Bukkit.dispatchCommand(Bukkit.getConsoleSender(), command.replace("%PLAYER%", player.getName()));
                }

                for (String command : shopItem.getCommandsOnSell()) {
                    Bukkit.dispatchCommand(player, command.replace("%PLAYER%", player.getName()));
                }
            }
        }

        ShopTransactionResult result = new ShopTransactionResult(ShopAction.SELL, resultType, shopItem, player, amount, price);
        ShopPostTransactionEvent shopPostTransactionEvent = new ShopPostTransactionEvent(result);
        Bukkit.getPluginManager().callEvent(shopPostTransactionEvent);
        return result;
    }

    /**
     * Sells every matching item the player holds for one entry, with amount and price worked out
     * here rather than passed in.
     */
    public ShopTransactionResult handleSellAll(Player player, PlayerData playerData, Shop shop, ShopItem shopItem, boolean sendMessage) {
        ShopTransactionResultType resultType = ShopTransactionResultType.SUCCESS;

        ItemStack itemStack = shopItem.getItem().clone();
        int amount;
        double price;

        // With allowAllSellAllStackSizes, any count sells at a per-unit price: sell price 10 for a
        // stack of 16 with 40 held gives 10 / 16 * 40 = 25.
        if (Settings.allowAllSellAllStackSizes) {
            amount = InventoryUtils.getPlayersItemAmount(player, itemStack, shopItem.isCompareMeta());
            price = (shopItem.getSellPrice(shop, player, playerData) / shopItem.getOriginalStackSize()) * amount;
        } else {
            // Otherwise only whole stacks of the item's size count: with a stack of 16 and 40
            // held, 40 / 16 = 2 stacks, so 32 are sold for (10 * 16 / 16) * 2 = 20 and 8 stay.
            int possessedStacks = InventoryUtils.getPlayersItemAmount(player, itemStack, shopItem.isCompareMeta()) / itemStack.getAmount();
            amount = possessedStacks * itemStack.getAmount();

            price = ((shopItem.getSellPrice(shop, player, playerData) * itemStack.getAmount()) / shopItem.getOriginalStackSize()) * possessedStacks;
            // Holding less than one whole stack marks failure and sends the message now, yet the
            // pre event below still fires with that amount and price.
            if (possessedStacks < 1) {
                resultType = ShopTransactionResultType.FAILURE_NO_ITEMS;
                player.sendMessage(Lang.PREFIX + Lang.MSG_ITEM_NOTENOUGH.toString()
                        .replace("%amount%", String.valueOf(itemStack.getAmount()))
                        .replace("%item%", ItemUtils.formatItemName(itemStack, player)));
            }
        }

        // The total is passed through Settings.parsePrice once, before listeners see it.
        price = Settings.parsePrice(price);

        ShopPreTransactionEvent preTransactionEvent = new ShopPreTransactionEvent(ShopAction.SELL_ALL, shopItem, player, amount, price);
        Bukkit.getPluginManager().callEvent(preTransactionEvent);
        // A cancel overrides an earlier no-items failure, so the result reports the cancel.
        if (preTransactionEvent.isCancelled()) {
            resultType = ShopTransactionResultType.FAILURE_CANCELLED;
        }

        // Removal, payment, log, message, closing and commands happen only while the result is
        // still SUCCESS.
        if (resultType == ShopTransactionResultType.SUCCESS) {
            price = preTransactionEvent.getPrice();
            amount = preTransactionEvent.getAmount();

            InventoryUtils.removeItemFromPlayer(player, itemStack, amount, shopItem.isCompareMeta());
            main.getEconomyProvider().deposit(player, price);

            if (Settings.logToConsole || Settings.logToFile) {
                main.log(Settings.logFormatSellAll
                        .replace("%player%", player.getName())
                        .replace("%amount%", String.valueOf(amount))
                        .replace("%item%", ItemUtils.formatItemName(itemStack, player))
                        .replace("%price%", StringUtils.formatCurrencyString(price))
                        .replace("%shop%", shop.getId()));
            }
            if (sendMessage) {
                String msg;
                if (!shopItem.getMessageSellAll().isEmpty()) {
                    msg = StringUtils.fixColors(shopItem.getMessageSellAll());
                } else {
                    msg = (Settings.useDifferentMessagesForFreeItems && price == 0) ?
                            Lang.MSG_ITEM_SOLDALLFREE.toString() : Lang.MSG_ITEM_SOLDALL.toString();
                }
                player.sendMessage(Lang.PREFIX + msg
                        .replace("%amount%", String.valueOf(amount))
                        .replace("%item%", ItemUtils.formatItemName(itemStack, player))
                        .replace("%price%", StringUtils.formatCurrencyString(price)));
            }

            // The gui closes before the sell commands run.
            if (Settings.closeGuiAfterSellAll) {
                player.closeInventory();
            }

            for (String command : shopItem.getCommandsOnSellConsole()) {
                Bukkit.dispatchCommand(Bukkit.getConsoleSender(), command.replace("%PLAYER%", player.getName()));
            }

            for (String command : shopItem.getCommandsOnSell()) {
                Bukkit.dispatchCommand(player, command.replace("%PLAYER%", player.getName()));
            }
        }

        // The post event fires for every outcome, including the no-items and cancelled cases.
        ShopTransactionResult result = new ShopTransactionResult(ShopAction.SELL_ALL, resultType, shopItem, player, amount, price);
        ShopPostTransactionEvent postTransactionEvent = new ShopPostTransactionEvent(result);
        Bukkit.getPluginManager().callEvent(postTransactionEvent);
        return result;
    }
}
