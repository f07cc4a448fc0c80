/*
 * Loads shop definitions from configuration sections into Shop and ShopItem objects, builds the
 * paged inventories players browse, and carries out buy, sell, sell-hand, sell-all and command-buy
 * transactions. load() fills the main menu and then the shops. Every shop's settings are loaded
 * before any shop's items, so shop-link items can resolve shops defined anywhere. Only then are
 * shops marked loaded, which openMainMenu, openShopMenu and getShops check first. Each transaction
 * fires a cancellable pre-event whose price and amount replace the computed ones, and always ends
 * with a post-event carrying the result.
 */
package net.galrevan.shopgui.shop;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import lombok.SneakyThrows;
import net.galrevan.shopgui.ShopGuiPlugin;
import net.galrevan.shopgui.config.Lang;
import net.galrevan.shopgui.config.Settings;
import net.galrevan.shopgui.database.Callback;
import net.galrevan.shopgui.economy.EconomyType;
import net.galrevan.shopgui.enchantment.EnchantmentNames;
import net.galrevan.shopgui.event.ShopPostTransactionEvent;
import net.galrevan.shopgui.event.ShopPreTransactionEvent;
import net.galrevan.shopgui.event.ShopsPostLoadEvent;
import net.galrevan.shopgui.exception.item.ItemLoadException;
import net.galrevan.shopgui.exception.player.PlayerDataNotLoadedException;
import net.galrevan.shopgui.exception.shop.ShopsNotLoadedException;
import net.galrevan.shopgui.gui.click.GuiClickActions;
import net.galrevan.shopgui.gui.element.button.GuiButton;
import net.galrevan.shopgui.gui.element.special.GuiSpecialElement;
import net.galrevan.shopgui.gui.element.special.GuiSpecialElementType;
import net.galrevan.shopgui.gui.gui.OpenGui;
import net.galrevan.shopgui.gui.gui.ShopGui;
import net.galrevan.shopgui.gui.gui.ShopSelectionGui;
import net.galrevan.shopgui.inventory.ShopInventoryHolder;
import net.galrevan.shopgui.permission.PermissionManager;
import net.galrevan.shopgui.player.PlayerData;
import net.galrevan.shopgui.shop.ShopTransactionResult.ShopTransactionResultType;
import net.galrevan.shopgui.shop.item.ShopItem;
import net.galrevan.shopgui.shop.item.ShopItemPermission;
import net.galrevan.shopgui.shop.item.ShopItemType;
import net.galrevan.shopgui.shop.item.ShopLink;
import net.galrevan.shopgui.sound.SoundAction;
import net.galrevan.shopgui.util.ChatUtils;
import net.galrevan.shopgui.util.InventoryUtils;
import net.galrevan.shopgui.util.ItemUtils;
import net.galrevan.shopgui.util.ListUtils;
import net.galrevan.shopgui.util.NmsUtils;
import net.galrevan.shopgui.util.NmsVersion;
import net.galrevan.shopguiplus.libs.folialib.impl.PlatformScheduler;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class ShopManager {

    /**
     * The set of loaded shops, which loadShops clears and refills. Lookups by ID scan it in a line
     * and compare case-insensitively. Because it is a HashSet, any "first match" across shops
     * follows hash iteration order, not the order the shops appear in configuration.
     */
    public Set<Shop> shops = new HashSet<>();
    /**
     * Only load() sets this, after both the menu and the shops finish. No code here sets it back
     * to false, so during a later reload it stays true while loadShops clears and refills the set.
     */
    private boolean shopsLoaded = false;

    private ShopGuiPlugin main;
    /**
     * The scheduler is taken from the plugin at construction. Transactions use it to run
     * configured commands: console commands on the next tick and player-run commands on the
     * player's own scheduler.
     */
    private PlatformScheduler scheduler;
    private MainMenu mainMenu;

    public ShopManager(ShopGuiPlugin main) {
        this.main = main;
        this.scheduler = ShopGuiPlugin.scheduler();

        mainMenu = new MainMenu();
    }

    /**
     * Lombok's SneakyThrows lets the not-loaded exception escape without a throws clause. Callers
     * calling this before load() has finished get that exception instead of an empty set.
     */
    @SneakyThrows
    public Set<Shop> getShops() {
        if(!areShopsLoaded()) {
            throw new ShopsNotLoadedException();
        }

        return shops;
    }

    public boolean areShopsLoaded() {
        return shopsLoaded;
    }

    public void loadMainMenu() {
        mainMenu.load();
    }

    public MainMenuItem getMainMenuItemBySlot(int slot) {
        return mainMenu.getMainMenuItemBySlot(slot);
    }

    public String getShopIdBySlot(int slot) {
        return mainMenu.getShopIdBySlot(slot);
    }

    public Inventory getMainMenuInventory(Player player) {
        return mainMenu.getInventory(player);
    }

    /**
     * The order of these steps matters. The main menu is loaded before the shops, and the loaded
     * flag is set before ShopsPostLoadEvent fires, so listeners of that event can already call
     * getShops without it throwing.
     */
    public void load() {
        loadMainMenu();
        loadShops();

        shopsLoaded = true;
        Bukkit.getPluginManager().callEvent(new ShopsPostLoadEvent());
    }

    public void openMainMenu(Player player) {
        openMainMenu(player, false);
    }

    /**
     * allowAllShopsAccess is stored on the player's data, and openShopMenu later reads it to skip
     * the per-shop access check for shops opened from this menu. The menu opens only when the
     * player data reaches onSuccess. A failure just sends the error message.
     */
    public void openMainMenu(Player player, boolean allowAllShopsAccess) {
        if(!shopsLoaded) {
            player.sendMessage(Lang.MSG_NOTLOADED.toMsg());
            return;
        }

        main.getPlayerManager().handlePlayerData(player, new Callback<PlayerData>() {
            @Override
            public void onSuccess(PlayerData data) {
                main.getSoundManager().playSound(player, SoundAction.MAIN_MENU_OPEN);

                data.setAllowAllShopsAccessFromCurrentGui(allowAllShopsAccess);

                ShopSelectionGui gui = new ShopSelectionGui(player, data, OpenGui.MenuType.MAIN, null);
                InventoryUtils.openInventory(player, data, getMainMenuInventory(player), gui);
            }

            @Override
            public void onFailure(PlayerData data) {
                player.sendMessage(Lang.MSG_ERROR.toMsg());
            }
        });
    }

    public void loadShops() {
        // Shops load in two passes: the first creates every Shop without items and the second
        // loads the items. Shop-link items look up their target with getShopById, so every shop
        // must already be in the set before any item is read, whatever order the configuration
        // sections come in.
        shops.clear();

        int totalItems = 0;
        for(ConfigurationSection shopConfig : main.getShopFileManager().getShopsConfigs()) {
            String shopId = shopConfig.getName();

            // Duplicate detection goes through getShopById, which compares case-insensitively.
            // Sections named "Tools" and "tools" therefore count as the same shop, and only the
            // first one returned by the shop file manager is kept.
            if(getShopById(shopId) != null) {
                main.getLogger().info("Shop '" + shopId + "' already exists, duplicate shop not loaded.");
                continue;
            }

            Shop shop = loadShop(shopId, shopConfig);
            shops.add(shop);
        }

        for(Shop shop : shops) {
            String shopId = shop.getId();
            // totalItems counts ShopItem entries after page and slot splitting. One configured
            // item with two pages and three slots adds six to the total and to that shop's logged
            // count.
            ConfigurationSection shopConfig = main.getShopFileManager().getShopConfig(shopId);

            loadShopItems(shop, shopConfig);
            totalItems += shop.getShopItems().size();
            main.getLogger().info("Loaded shop '" + shopId + "' with " + shop.getShopItems().size() + " items.");
        }

        main.getLogger().info("Loaded " + shops.size() + " shops with total of " + totalItems + " items.");
    }

    /**
     * Builds a Shop from its section, without items. A missing or zero "size" gives 54, because
     * getInt returns 0 for a missing key. A value not divisible by 9, such as 20, gives 54 with a
     * warning, and a value like 27 is used as is. Invalid optional values are logged rather than
     * thrown, except a non-numeric namePerPage key, where Integer.valueOf throws
     * NumberFormatException out of the load.
     */
    private Shop loadShop(String shopId, ConfigurationSection section) {
        int size;
        if(section.getInt("size") == 0) {
            size = 54;
        } else if(section.getInt("size") % 9 != 0) {
            main.warning("Invalid shop size set for shop '" + shopId + "'. Valid values are 9, 18, 27, 36, 45 and 54. Using default size 54.");
            size = 54;
        } else {
            size = section.getInt("size");
        }

        Map<Integer, String> namesPerPage = new HashMap<>();
        // namePerPage maps page numbers to colour-fixed titles; for example, key "2" becomes map
        // entry 2. The map is passed to Shop alongside the default name, and getShopInventory asks
        // the shop for its name per page.
        if(section.isConfigurationSection("namePerPage")) {
            for (String pageNumber : section.getConfigurationSection("namePerPage").getKeys(false)) {
                namesPerPage.put(Integer.valueOf(pageNumber), ChatUtils.fixColors(section.getConfigurationSection("namePerPage").getString(pageNumber)));
            }
        }

        EconomyType economy = null;
        // An unknown economy name only produces a warning. economy then stays null and is passed
        // to Shop that way.
        if(section.isSet("economy")) {
            try {
                economy = EconomyType.valueOf(section.getString("economy"));
            } catch (IllegalArgumentException e) {
                main.warning("Invalid economy provider specified for shop '" + shopId + "'. Valid values are " + ChatUtils.getValuesList(EconomyType.class) + ".");
            }
        }

        // The default fill is air, which openShopMenu writes into every empty slot. A fillItem
        // section that fails to load is ignored, and the air default is kept.
        ItemStack fillItem = new ItemStack(Material.AIR, 1);
        if(section.isConfigurationSection("fillItem")) {
            try {
                fillItem = ItemUtils.loadItemStackFromConfig(section, "fillItem");
            } catch (ItemLoadException e) {
                // keep the default empty fill item
            }
        }

        GuiClickActions clickActions = new GuiClickActions();
        if(section.isConfigurationSection("clickActions")) {
            clickActions.load(section.getConfigurationSection("clickActions"), false);
        }

        List<String> whitelistedWorlds = new ArrayList<>();
        List<String> blacklistedWorlds = new ArrayList<>();
        // The whitelist wins: the blacklist is read only when no whitelist list is set. Names are
        // lowercased here because openShopMenu lowercases the player's world name before
        // comparing, which makes the match case-insensitive.
        if(section.isList("worldsWhitelist")) {
            section.getStringList("worldsWhitelist").forEach(world -> whitelistedWorlds.add(world.toLowerCase()));
        } else if(section.isList("worldsBlacklist")) {
            section.getStringList("worldsBlacklist").forEach(world -> blacklistedWorlds.add(world.toLowerCase()));
        }

        Shop shop = new Shop(shopId, ChatUtils.fixColors(section.getString("name")), namesPerPage, size, economy, fillItem, clickActions, whitelistedWorlds, blacklistedWorlds);
        // The per-shop GUI toggles default to the global Settings values, and loadShopItem later
        // uses these shop values as the defaults for each item. That gives a chain of item, then
        // shop, then global. Message overrides stay null when absent, and the transactions then
        // fall back to the language messages.
        shop.setDenyDirectAccess(section.getBoolean("denyDirectAccess", false));
        shop.setEnablePerItemPermissions(section.getBoolean("enablePerItemPermissions", false));
        shop.setEnableBuyGUI(section.getBoolean("enableBuyGUI", Settings.enableBuyGUI));
        shop.setEnableSellGUI(section.getBoolean("enableSellGUI", Settings.enableSellGUI));
        shop.setEnableBuyMoreGUI(section.getBoolean("enableBuyMoreGUI", Settings.enableBuyMoreGUI));
        shop.setEnableSellMoreGUI(section.getBoolean("enableSellMoreGUI", Settings.enableSellMoreGUI));
        shop.setEnableSellGUISellAll(section.getBoolean("enableSellGUISellAll", Settings.enableSellGUISellAll));
        shop.setMessageBuy(section.getString("messageBuy"));
        shop.setMessageSell(section.getString("messageSell"));
        shop.setMessageSellAll(section.getString("messageSellAll"));
        shop.setMessageCannotAfford(section.getString("messageCannotAfford"));

        // The go-back button is replaced only when its section exists. Its item falls back to a
        // clone of the global button's item when loading fails or returns null. A "slots" list
        // takes priority over a single "slot". When neither is set, no button is assigned even
        // though the section exists.
        if (section.isConfigurationSection("buttons.goBack")) {
            ItemStack buttonGoBackItem;
            try {
                buttonGoBackItem = ItemUtils.loadItemStackFromConfig(section, "buttons.goBack.item");
            } catch (ItemLoadException e) {
                buttonGoBackItem = Settings.buttonGoBack.getItemStack().clone();
            }
            if(buttonGoBackItem == null) buttonGoBackItem = Settings.buttonGoBack.getItemStack().clone();

            if(section.get("buttons.goBack.slots") != null) {
                List<Integer> buttonGoBackSlots = section.getIntegerList("buttons.goBack.slots");
                shop.setButtonGoBack(new GuiButton("goBack", buttonGoBackItem, buttonGoBackSlots));
            } else if(section.get("buttons.goBack.slot") != null) {
                int buttonGoBackSlot = section.getInt("buttons.goBack.slot");
                shop.setButtonGoBack(new GuiButton("goBack", buttonGoBackItem, buttonGoBackSlot));
            }

        }

        if (section.isConfigurationSection("buttons.previousPage")) {
            ItemStack buttonPreviousPageItem;
            try {
                buttonPreviousPageItem = ItemUtils.loadItemStackFromConfig(section, "buttons.previousPage.item");
            } catch (ItemLoadException e) {
                buttonPreviousPageItem = Settings.buttonPreviousPage.getItemStack().clone();
            }
            if(buttonPreviousPageItem == null) buttonPreviousPageItem = Settings.buttonPreviousPage.getItemStack().clone();

            // Unlike go-back, the previous-page and next-page buttons always get a slot: the
            // configured one, or the global button's slot when "slot" is absent.
            int buttonPreviousPageSlot = section.get("buttons.previousPage.slot") == null ? Settings.buttonPreviousPage.getSlot() : section.getInt("buttons.previousPage.slot");

            shop.setButtonPreviousPage(new GuiButton("previousPage", buttonPreviousPageItem, buttonPreviousPageSlot));
        }

        if (section.isConfigurationSection("buttons.nextPage")) {
            ItemStack buttonNextPageItem;
            try {
                buttonNextPageItem = ItemUtils.loadItemStackFromConfig(section, "buttons.nextPage.item");
            } catch (ItemLoadException e) {
                buttonNextPageItem = Settings.buttonNextPage.getItemStack().clone();
            }
            if(buttonNextPageItem == null) buttonNextPageItem = Settings.buttonNextPage.getItemStack().clone();

            int buttonNextPageSlot = section.get("buttons.nextPage.slot") == null ? Settings.buttonNextPage.getSlot() : section.getInt("buttons.nextPage.slot");

            shop.setButtonNextPage(new GuiButton("nextPage", buttonNextPageItem, buttonNextPageSlot));
        }

        return shop;
    }

    /**
     * Items load in two passes: ordinary items first, then shop links, which shouldLoadItemLast
     * defers. An item that fails to load is skipped, and loadShopItem has already logged why.
     * After both passes, items that share a page and slot are reported, but all of them are kept.
     */
    private List<ShopItem> loadShopItems(Shop shop, ConfigurationSection shopConfig) {
        List<ShopItem> shopItems = new ArrayList<>();

        ConfigurationSection itemsSection = shopConfig.getConfigurationSection("items");
        if(itemsSection == null) {
            return shopItems;
        }

        //Items that should be loaded last
        List<String> lastLoadItems = new ArrayList<>();

        // getKeys(false) returns only the direct children of "items", so each key is one item ID
        // and its section holds that item's settings.
        for(String shopItemId : itemsSection.getKeys(false)) {
            ConfigurationSection itemSection = itemsSection.getConfigurationSection(shopItemId);

            if(shouldLoadItemLast(itemSection)) {
                lastLoadItems.add(shopItemId);
                continue;
            }

            List<ShopItem> loadedItems = loadShopItem(shop, shopItemId, itemSection);

            if(loadedItems == null) {
                continue;
            }

            shopItems.addAll(loadedItems);
        }

        // The list is set here, before the link pass, so this shop's ordinary items are already
        // visible on the Shop while shop links are loaded. The final call below sets the completed
        // list.
        shop.setShopItems(shopItems);

        for(String shopItemId : lastLoadItems) {
            ConfigurationSection itemSection = itemsSection.getConfigurationSection(shopItemId);

            List<ShopItem> loadedItems = loadShopItem(shop, shopItemId, itemSection);
            if(loadedItems == null) {
                continue;
            }

            shopItems.addAll(loadedItems);
        }

        // Keys have the form "page-slot"; an item on page 2 slot 13 becomes "2-13". Items whose
        // slot is negative or greater than the shop size are left out of this check. Any key
        // collecting more than one ID logs a single warning that names all of them.
        Map<String, List<String>> slotSharedWith = new HashMap<>();
        for(ShopItem shopItem : shopItems) {
            if(shopItem.getSlot() < 0 || shopItem.getSlot() > shop.getSize()) {
                continue;
            }
            slotSharedWith.computeIfAbsent(shopItem.getPage() + "-" + shopItem.getSlot(), k -> new ArrayList<>())
                          .add(shopItem.getId());
        }
        for(Map.Entry<String, List<String>> entry : slotSharedWith.entrySet()) {
            if(entry.getValue().size() > 1) {
                String page = entry.getKey().split("-")[0];
                String slot = entry.getKey().split("-")[1];
                main.getLogger().warning("Shop '" + shop.getId() + "' has items with IDs " + ChatUtils.getValuesList(entry.getValue().stream().map(id -> "'" + id + "'").collect(Collectors.toList())) + " configured to use the same slot (Slot " + slot + " on Page " + page + "). Please ensure all Shop Items have unique slots to prevent conflicts.");
            }
        }

        shop.setShopItems(shopItems);

        return shopItems;
    }

    /**
     * An unknown or missing type counts as not deferred. The item then goes through the first
     * pass, where loadShopItem logs the type warning and skips it.
     */
    private boolean shouldLoadItemLast(ConfigurationSection section) {
        ShopItemType shopItemType;
        try {
            shopItemType = ShopItemType.getType(section.getString("type"));
        } catch (NullPointerException | IllegalArgumentException e) {
            return false;
        }
        return shopItemType.equals(ShopItemType.SHOP_LINK);
    }

    /**
     * Returns one ShopItem per page-and-slot combination, or null when the item must be skipped.
     * Every null return has already logged a warning naming "shop > item". A base ShopItem is
     * built and configured first, then copied once for each placement.
     */
    private List<ShopItem> loadShopItem(Shop shop, String itemId, ConfigurationSection section) {
        List<ShopItem> shopItems = new ArrayList<>();

        ShopItemType type;
        try {
            type = ShopItemType.getType(section.getString("type"));
        } catch (NullPointerException | IllegalArgumentException e) {
            main.warning("Invalid or missing item type specified for item " + shop.getId() + " > " + itemId + ", item not loaded. Valid values are " + ChatUtils.getValuesList(ShopItemType.class));
            return null;
        }

        ItemStack item = null;
        // Only SPECIAL items skip loading "item", because they take their display stack from the
        // global special element instead. An air item is rejected by throwing into the same catch
        // as a load failure, so both give the same warning.
        if(type != ShopItemType.SPECIAL) {
            try {
                item = ItemUtils.loadItemStackFromConfig(section, "item");

                if(item.getType() == Material.AIR) {
                    throw new ItemLoadException("Shop Item Material cannot be air!");
                }
            } catch (ItemLoadException e) {
                main.warning("Error occurred when loading " + shop.getId() + " > " + itemId + ", item not loaded: " + e.getMessage());
                return null;
            }
        }

        // Pages default to [1]. A "pages" list keeps only the entries ListUtils reports as valid;
        // otherwise a single "page" int is used. Slots have no default, so an item with neither
        // "slots" nor "slot" is not loaded.
        List<Integer> pages = new ArrayList<>(Arrays.asList(1));
        if(section.isList("pages")) {
            pages = ListUtils.getIntegerListFromStringList(section.getStringList("pages")).validList;
        } else if(section.isInt("page")) {
            pages = new ArrayList<>(Arrays.asList(section.getInt("page")));
        }

        List<Integer> slots = new ArrayList<>();
        if(section.isList("slots")) {
            slots.addAll(ListUtils.getIntegerListFromStringList(section.getStringList("slots")).validList);
        } else if(section.isInt("slot")) {
            slots.add(section.getInt("slot"));
        }
        if(slots.isEmpty()) {
            main.warning("No slot specified for item " + shop.getId() + " > " + itemId + ", item not loaded.");
            return null;
        }

        // unstack and stacked reach only the full constructor. That constructor also gets the
        // first page, the buy and sell prices (-1 when unset) and the amount of the configured
        // item.
        boolean unstack = section.getBoolean("unstack", false);
        boolean stacked = section.getBoolean("stacked", false);

        ShopItem shopItem;
        // SPECIAL and DUMMY items get no item and no prices here, and SHOP_LINK gets the item but
        // no prices. Every other type goes through the full constructor.
        if(type == ShopItemType.SPECIAL || type == ShopItemType.DUMMY) {
            shopItem = new ShopItem(shop, itemId, type);
        }else if(type == ShopItemType.SHOP_LINK) {
            shopItem = new ShopItem(shop, itemId, type, item);
        } else {
            shopItem = new ShopItem(shop, itemId, type, item, unstack, stacked, pages.get(0), section.getDouble("buyPrice", -1), section.getDouble("sellPrice", -1), item.getAmount());
        }

        switch(type) {
            case ITEM: {
                // The match flags default to the global default item settings. A maxStackSize of 0
                // or less, or a missing one, is stored as -1.
                shopItem.setStripMeta(section.getBoolean("stripItemMeta", Settings.defaultItemSettingsStripItemMeta));
                shopItem.setCompareMeta(section.getBoolean("compareMeta", Settings.defaultItemSettingsCompareMeta));
                shopItem.setCompareModel(section.getBoolean("compareModel", Settings.defaultItemSettingsCompareModel));
                shopItem.setCompareDamage(section.getBoolean("compareDamage", Settings.defaultItemSettingsCompareDamage));
                shopItem.setCompareNbt(section.getBoolean("compareNbt", Settings.defaultItemSettingsCompareNbt));
                shopItem.setCompareRepairCost(section.getBoolean("compareRepairCost", Settings.defaultItemSettingsCompareRepairCost));
                shopItem.setItemStackSizeCappedAt(section.getInt("maxStackSize") > 0 ? section.getInt("maxStackSize") : -1);
                break;
            }
            case PERMISSION: {
                // Permission items need the plugin's permission support; without it they are
                // skipped entirely.
                if(!main.enablePermissions()) {
                    main.warning("Permissions are not enabled, item " + shop.getId() + " > " + itemId + " not loaded.");
                    return null;
                }

                List<ShopItemPermission> permissions = new ArrayList<>();
                // Three forms are accepted. A single "permission" string and a "permissions" list
                // both apply in every world, with world null. A "permissions" section has child
                // entries that each carry "permission" and an optional "world". In the section
                // form, an entry without a permission is warned about and skipped, and the
                // remaining entries still load.
                if(section.isString("permission")) {
                    permissions.add(new ShopItemPermission(section.getString("permission"), null));
                } else if(section.isList("permissions")){
                    for(String key : section.getStringList("permissions")) {
                        permissions.add(new ShopItemPermission(key, null));
                    }
                } else if(section.isConfigurationSection("permissions")){
                    ConfigurationSection worldPermissions = section.getConfigurationSection("permissions");
                    for(String key : worldPermissions.getKeys(false)) {
                        String permission = worldPermissions.getString(key + ".permission");

                        if(permission == null) {
                            main.warning("Missing permissions for item " + shop.getId() + " > " + itemId + ", item not loaded.");
                            continue;
                        }

                        String world = worldPermissions.getString(key + ".world");
                        permissions.add(new ShopItemPermission(permission, world));
                    }

                } else {
                    main.warning("Missing permissions for item " + shop.getId() + " > " + itemId + ", item not loaded.");
                    return null;
                }

                shopItem.setPermissions(permissions);

                shopItem.setForce(section.getBoolean("force"));
                break;
            }
            case ENCHANTMENT: {
                Enchantment enchantment;
                int enchantmentLevel;
                int enchantmentLimit;

                // The catch covers failures while resolving the enchantment name. A null result
                // from EnchantmentNames is handled below with the same warning. Missing level or
                // limit keys read as 0 through getInt.
                try {
                    enchantment = EnchantmentNames.getEnchantment(section.getString("enchantment"));
                    enchantmentLevel = section.getInt("enchantmentLevel");
                    enchantmentLimit = section.getInt("enchantmentStackSizeLimit");
                } catch (NullPointerException | IllegalArgumentException e) {
                    main.warning("Missing or invalid enchantment type/level for item " + shop.getId() + " > " + itemId + ", item not loaded.");
                    return null;
                }

                if(enchantment == null) {
                    main.warning("Missing or invalid enchantment type/level for item " + shop.getId() + " > " + itemId + ", item not loaded.");
                    return null;
                }

                shopItem.setEnchantment(enchantment);
                shopItem.setEnchantmentLevel(enchantmentLevel);
                shopItem.setEnchantmentStackSizeLimit(enchantmentLimit);
                break;
            }
            case COMMAND: {
                List<String> commands;
                try {
                    commands = section.getStringList("commands");
                } catch (NullPointerException e) {
                    main.warning("Missing commands for item " + shop.getId() + " > " + itemId + ", item not loaded.");
                    return null;
                }

                shopItem.setRequireInventorySpace(section.getBoolean("requireInventorySpace"));
                shopItem.setCommands(commands);
                shopItem.setRunSingleCommand(section.getBoolean("runSingleCommand"));
                shopItem.setRunCommandsAsBuyer(section.getBoolean("runAsBuyer"));
                // commandsLimit defaults to the amount of the configured item, so a stack of 8
                // without commandsLimit stores 8.
                shopItem.setCommandsLimit(section.getInt("commandsLimit", item.getAmount()));
                break;
            }
            case SHOP_LINK: {
                // The target is read from "link.shop", falling back to a top-level "shop". It must
                // name a shop that loadShops has already created, compared case-insensitively.
                String shopId = section.getString("link.shop", section.getString("shop"));
                int shopPage = section.getInt("link.page", 1);

                Shop linkedShop = null;
                if(shopId != null) {
                    linkedShop = getShopById(shopId);
                }

                if(linkedShop == null) {
                    main.warning("Invalid shop ID specified for shop link " + shop.getId() + " > " + itemId + ", item not loaded.");
                    return null;
                }

                // Because && binds tighter than ||, this reads as shopPage < 1 || (shopPage >
                // pages && shopPage != 1). Page 0 or -2 resets to 1 with a warning, and so does
                // page 5 when the linked shop reports 3 pages.
                if(shopPage < 1 || shopPage > linkedShop.getPages() && shopPage != 1) {
                    main.warning("Invalid shop page specified for shop link " + shop.getId() + " > " + itemId + ", defaulted to page 1.");
                    shopPage = 1;
                }
                
                // The link stores the ID as configured, not the matched shop's own casing, and the
                // item sits on its first configured page.
                shopItem.setShopLink(new ShopLink(shopId, shopPage));
                shopItem.setPage(pages.get(0));
                break;
            }
            case SPECIAL: {
                GuiSpecialElementType specialElementType;
                try {
                    // The name is uppercased before valueOf, so "balance" and "BALANCE" both
                    // match. A missing "special" key makes toUpperCase throw NullPointerException,
                    // which the catch handles.
                    specialElementType = GuiSpecialElementType.valueOf(section.getString("special").toUpperCase());
                } catch (NullPointerException | IllegalArgumentException e) {
                    main.warning("Invalid special item type specified for " + shop.getId() + " > " + itemId + ", item not loaded.");
                    return null;
                }

                // A type with no element configured in Settings is rejected. The element's item
                // stack becomes the item's stack, which the placeholder step below clones when no
                // placeholder section exists.
                GuiSpecialElement specialElement = Settings.getGuiSpecialElement(specialElementType);
                if(specialElement == null) {
                    main.warning("Invalid special item type specified for " + shop.getId() + " > " + itemId + ", item not loaded.");
                    return null;
                }

                shopItem.setSpecialElement(specialElement);
                shopItem.setItem(specialElement.getItemStack());
                shopItem.setPage(pages.get(0));
                break;
            }
            case DUMMY: {
                shopItem.setItem(item);
                shopItem.setPage(pages.get(0));
                break;
            }
        }

        // The placeholder is the stack shown in the shop GUI. Without a valid "placeholder"
        // section it is a clone of the item, so the shown stack and the sold stack are separate
        // objects.
        if(section.isConfigurationSection("placeholder")) {
            try {
                item = ItemUtils.loadItemStackFromConfig(section, "placeholder");
            } catch (ItemLoadException e) {
                item = shopItem.getItem().clone();
            }
        } else {
            item = shopItem.getItem().clone();
        }

        shopItem.setPlaceholder(item);
        shopItem.setCloseGuiOnClick(section.getBoolean("closeGuiOnClick"));
        // Item-level overrides default to the shop's values, which loadShop already defaulted to
        // the global Settings.
        shopItem.setEnableBuyGUI(section.getBoolean("enableBuyGUI", shop.isEnableBuyGUI()));
        shopItem.setEnableSellGUI(section.getBoolean("enableSellGUI", shop.isEnableSellGUI()));
        shopItem.setEnableBuyMoreGUI(section.getBoolean("enableBuyMoreGUI", shop.isEnableBuyMoreGUI()));
        shopItem.setEnableSellMoreGUI(section.getBoolean("enableSellMoreGUI", shop.isEnableSellMoreGUI()));
        shopItem.setMessageBuy(section.getString("messageBuy", shop.getMessageBuy()));
        shopItem.setMessageSell(section.getString("messageSell", shop.getMessageSell()));
        shopItem.setMessageSellAll(section.getString("messageSellAll", shop.getMessageSellAll()));
        shopItem.setMessageCannotAfford(section.getString("messageCannotAfford", shop.getMessageCannotAfford()));

        // Each optional command list is set only when the key is present as a list; otherwise
        // ShopItem keeps whatever default it holds.
        if(section.isList("requiredPermissions")) {
            shopItem.setRequiredPermissions(section.getStringList("requiredPermissions"));
        }

        if(section.isList("commandsOnClick")) {
            shopItem.setCommandsOnClick(section.getStringList("commandsOnClick"));
        }

        if(section.isList("commandsOnBuy")) {
            shopItem.setCommandsOnBuy(section.getStringList("commandsOnBuy"));
        }

        if(section.isList("commandsOnSell")) {
            shopItem.setCommandsOnSell(section.getStringList("commandsOnSell"));
        }

        if(section.isList("commandsOnClickConsole")) {
            shopItem.setCommandsOnClickConsole(section.getStringList("commandsOnClickConsole"));
        }

        if(section.isList("commandsOnBuyConsole")) {
            shopItem.setCommandsOnBuyConsole(section.getStringList("commandsOnBuyConsole"));
        }

        if(section.isList("commandsOnSellConsole")) {
            shopItem.setCommandsOnSellConsole(section.getStringList("commandsOnSellConsole"));
        }

        // One copy is made per page-and-slot pair. Pages [1, 2] and slots [10, 11] give four
        // ShopItems, on 1/10, 1/11, 2/10 and 2/11. The copies come from ShopItem's copy
        // constructor, so only page and slot differ between them.
        for(int itemPage : pages) {
            for(int itemSlot : slots) {
                ShopItem splitItem = new ShopItem(shopItem);
                splitItem.setPage(itemPage);
                splitItem.setSlot(itemSlot);

                shopItems.add(splitItem);
            }
        }

        return shopItems;
    }

    /**
     * Scans the shops in a line and compares IDs case-insensitively. It returns null when no shop
     * matches, and openShopMenu(String) turns that null into an invalid-shop message.
     */
    public Shop getShopById(String shopId) {
        for(Shop shop : shops) {
            if(shop.getId().equalsIgnoreCase(shopId)) {
                return shop;
            }
        }

        return null;
    }

    /**
     * Appends price lore to the given stack, which openShopMenu passes as a fresh clone of the
     * placeholder. Only ITEM, PERMISSION, ENCHANTMENT and COMMAND have lore templates; other types
     * return unchanged. The chosen template is copied into a new list, so editing it leaves the
     * Settings lists untouched.
     */
    private void addShopLore(ItemStack itemStack, Player player, Shop shop, ShopItem shopItem, double buyPrice, double sellPrice) {
        ShopItemType shopItemType = shopItem.getType();
        ItemMeta itemMeta = itemStack.getItemMeta();

        List<String> loreLines = null;
        switch(shopItemType) {
            case ITEM: {
                loreLines = new ArrayList<>(Settings.shopItemLoreFormatItem);
                break;
            }
            case PERMISSION: {
                loreLines = new ArrayList<>(Settings.shopItemLoreFormatPermission);
                break;
            }
            case ENCHANTMENT: {
                loreLines = new ArrayList<>(Settings.shopItemLoreFormatEnchantment);
                break;
            }
            case COMMAND: {
                loreLines = new ArrayList<>(Settings.shopItemLoreFormatCommand);
                break;
            }
            default:
                break;
        }

        if(loreLines == null) {
            return;
        }

        // A negative price marks the action as unavailable. The configured placeholder text is
        // then shown instead of a formatted amount.
        String buyPriceString = buyPrice < 0 ? Settings.buyPriceForUnsellablePlaceholder : ChatUtils.formatCurrencyString(shop, buyPrice);
        String sellPriceString = sellPrice < 0 ? Settings.sellPriceForUnsellablePlaceholder : ChatUtils.formatCurrencyString(shop, sellPrice);

        ListIterator<String> loreIterator = loreLines.listIterator();
        // Lines are removed before placeholders are replaced. With hideBuyPriceForUnbuyable on and
        // a buy price of -1, a template line "Buy: %buy%" is dropped entirely instead of showing
        // the placeholder text. Sell lines are recognised by several spellings, matched on the
        // lowercased line.
        while(loreIterator.hasNext()) {
            String loreLine = loreIterator.next();

            if(Settings.hideBuyPriceForUnbuyable && buyPrice < 0 && loreLine.toLowerCase().contains("%buy%")) {
                loreIterator.remove();
                continue;
            }

            if(Settings.hideSellPriceForUnsellable && sellPrice < 0 && (
                    loreLine.toLowerCase().contains("%sell%") || loreLine.toLowerCase().contains("%sellall%")
                            || loreLine.toLowerCase().contains("sell-all") || loreLine.toLowerCase().contains("sell all")
                            || loreLine.toLowerCase().contains("sellall"))) {
                loreIterator.remove();
            }
        }

        for(int i = 0; i < loreLines.size(); i++) {
            loreLines.set(i, ChatUtils.fixColors(
                    loreLines.get(i)
                    .replace("%buy%", buyPriceString)
                    .replace("%sell%", sellPriceString)
            ));
        }

        // The player owns the item when they hold any one of its permissions, as checked by
        // ShopItemPermission.has.
        if(shopItemType == ShopItemType.PERMISSION) {
            boolean hasNoPermission = true;
            for(ShopItemPermission permission : shopItem.getPermissions()) {
                if(permission.has(player)) {
                    hasNoPermission = false;
                    break;
                }
            }
            // When the player holds any of the permissions, %owned% is replaced with the
            // SHOP_PERMISSION_ALREADYOWNED text, unless that text is empty.
            if(!hasNoPermission) {
                if(!Lang.SHOP_PERMISSION_ALREADYOWNED.toString().isEmpty()) {
                    for (int i = 0; i < loreLines.size(); i++) {
                        loreLines.set(i, loreLines.get(i).replace("%owned%", Lang.SHOP_PERMISSION_ALREADYOWNED.toString()));
                    }
                }
            } else {
                // When the player holds none of the permissions, lines with %owned% are removed if
                // SHOP_PERMISSION_NOTOWNED is empty, and filled with that text otherwise.
                ListIterator<String> it = loreLines.listIterator();
                while (it.hasNext()) {
                    String loreLine = it.next();

                    if(loreLine.toLowerCase().contains("%owned%")){
                        if(Lang.SHOP_PERMISSION_NOTOWNED.toString().isEmpty()) {
                            it.remove();
                        } else {
                            it.set(loreLine.replace("%owned%", Lang.SHOP_PERMISSION_NOTOWNED.toString()));
                        }
                    }
                }
            }
        }

        // Bukkit's getItemMeta returns a copy, so the edited meta must be written back with
        // setItemMeta for the lore to show. Existing lore is kept, and the shop lines are appended
        // after it.
        if(itemMeta.hasLore()) {
            List<String> existingLore = itemMeta.getLore();
            existingLore.addAll(loreLines);
            itemMeta.setLore(existingLore);
        } else {
            itemMeta.setLore(loreLines);
        }

        itemStack.setItemMeta(itemMeta);
    }

    public void openShopMenu(Player player, String shopId, boolean directAccess) {
        openShopMenu(player, shopId, 1, directAccess);
    }

    public void openShopMenu(Player player, String shopId, int shopPage, boolean directAccess) {
        Shop shop = getShopById(shopId);
        if(shop != null) {
            openShopMenu(player, shop, shopPage, directAccess);
        } else {
            player.sendMessage(Lang.PREFIX + Lang.MSG_INVALIDSHOP.toString().replace("%shop%", shopId));
        }
    }

    public void openShopMenu(Player player, Shop shop, boolean directAccess) {
        openShopMenu(player, shop, 1, directAccess);
    }

    /**
     * The checks run in this order, and each failure messages the player and returns: shops
     * loaded, direct access allowed, page in range, player data loaded, shop access, world rules.
     * Only then are the page inventories built, fresh for this player, because lore shows
     * player-specific prices and special elements such as balance are filled per player.
     */
    public void openShopMenu(Player player, Shop shop, int shopPage, boolean directAccess) {
        if(!shopsLoaded) {
            player.sendMessage(Lang.MSG_NOTLOADED.toMsg());
            return;
        }

        // directAccess marks an open that did not come through the GUI, and shops with
        // denyDirectAccess refuse it.
        if(directAccess && shop.isDenyDirectAccess()) {
            player.sendMessage(Lang.PREFIX + Lang.MSG_NODIRECTACCESSTOSHOP.toString().replace("%shop%", shop.getName(shopPage).replace("%page%", String.valueOf(shopPage))));
            return;
        }

        if(shopPage > shop.getPages()) {
            player.sendMessage(Lang.PREFIX + Lang.MSG_INVALIDPAGE.toString().replace("%shop%", shop.getName(shopPage).replace("%page%", String.valueOf(shopPage))).replace("%page%", String.valueOf(shopPage)));
            return;
        }

        PlayerData playerData;
        try {
            playerData = main.getPlayerManager().getPlayerData(player);
        } catch (PlayerDataNotLoadedException e) {
            e.printStackTrace();
            player.sendMessage(Lang.MSG_ERROR.toMsg());
            return;
        }

        // The access check is skipped when the current GUI allows all shops. Otherwise it always
        // runs for direct opens, and runs for in-GUI opens unless disableSudoShopPermissionCheck
        // is set. For example, with that setting on, a player following a link inside the GUI is
        // not checked.
        if((!playerData.isAllowAllShopsAccessFromCurrentGui()) && (directAccess || !Settings.disableSudoShopPermissionCheck) && !shop.hasAccess(player)) {
            player.sendMessage(Lang.PREFIX + Lang.MSG_NOACCESSTOSHOP.toString().replace("%shop%", shop.getName(shopPage).replace("%page%", "1")));
            return;
        }

        // Players with shopguiplus.bypassworld skip the world rules. A non-empty whitelist is
        // checked on its own, and the blacklist is checked only when the whitelist is empty. Both
        // cases send the same blacklisted-world message.
        if(!PermissionManager.hasPermission(player, "shopguiplus.bypassworld")) {
            if(!shop.getWorldsWhitelist().isEmpty()) {
                if(!shop.getWorldsWhitelist().contains(player.getWorld().getName().toLowerCase())) {
                    player.sendMessage(Lang.MSG_WORLDBLACKLISTED.toMsg().replace("%shop%", shop.getName()));
                    return;
                }
            } else if(!shop.getWorldsBlacklist().isEmpty()) {
                if(shop.getWorldsBlacklist().contains(player.getWorld().getName().toLowerCase())) {
                    player.sendMessage(Lang.MSG_WORLDBLACKLISTED.toMsg().replace("%shop%", shop.getName()));
                    return;
                }
            }
        }

        HashMap<Integer, Inventory> guiPages = new HashMap<>();

        // Create Gui Pages and Place Shop Items
        for (ShopItem shopItem : shop.getShopItems()) {
            // Pages are created lazily from item positions, so a shop whose items sit on pages 1
            // and 3 gets inventories for pages 1 and 3 only.
            int itemPage = shopItem.getPage();
            int itemSlot = shopItem.getSlot();

            if(!guiPages.containsKey(itemPage)) {
                Inventory guiPage = getShopInventory(shop, itemPage);
                guiPages.put(itemPage, guiPage);
            }

            // The placeholder is cloned so that per-player lore goes onto a fresh stack on every
            // open.
            ItemStack itemStackClone = shopItem.getPlaceholder().clone();

            if(shopItem.getType() == ShopItemType.SPECIAL) {
                GuiSpecialElement specialElement = shopItem.getSpecialElement();

                // The special element takes its slot from this ShopItem on every open and places
                // itself in the page inventory. A BALANCE element first gets the player's balance,
                // formatted in the shop's currency.
                specialElement.setSlot(itemSlot);

                if(specialElement.getType() == GuiSpecialElementType.BALANCE) {
                    specialElement.replacePlaceholder("%balance%", ChatUtils.formatCurrencyString(shop, shop.getEconomyProvider().getBalance(player)));
                }

                specialElement.setInInventory(guiPages.get(itemPage));
            } else {
                //Add lore for buy/sell
                addShopLore(itemStackClone, player, shop, shopItem, shopItem.getBuyPrice(player), shopItem.getSellPrice(player));

                // A slot past the end of the inventory raises ArrayIndexOutOfBoundsException. It
                // is caught and logged, so the remaining items are still placed.
                try {
                    guiPages.get(itemPage).setItem(itemSlot, itemStackClone);
                } catch (ArrayIndexOutOfBoundsException e) {
                    main.warning("Slot number is bigger than the size of the inventory! (shop > " + shop.getId() + " > " + shopItem.getId() + ")");
                }
            }
        }

        //This is for if the shop has no items
        if(guiPages.isEmpty()) {
            // An empty shop still opens, as a single page 1 that holds only buttons and fill.
            Inventory guiPage = getShopInventory(shop, 1);
            guiPages.put(1, guiPage);
        }

        //Add buttons to gui according to page
        for(int guiPageIndex : guiPages.keySet()) {
            // Every page gets the go-back button. Previous and next are added only when the
            // neighbouring page exists, so with pages 1 and 3, neither page shows navigation
            // buttons.
            shop.getButtonGoBack().setInInventory(guiPages.get(guiPageIndex));

            if(guiPages.containsKey(guiPageIndex-1)) {
                shop.getButtonPreviousPage().setInInventory(guiPages.get(guiPageIndex));
            }

            if(guiPages.containsKey(guiPageIndex+1)) {
                shop.getButtonNextPage().setInInventory(guiPages.get(guiPageIndex));
            }
        }

        //Populate empty slots with fill item
        for(Inventory guiPage : guiPages.values()) {
            // Filling runs after items and buttons, so it covers only slots that are still empty
            // or hold air.
            for(int itemSlotIteration = 0; itemSlotIteration < guiPage.getContents().length; itemSlotIteration++) {
                if(guiPage.getItem(itemSlotIteration) == null || guiPage.getItem(itemSlotIteration).getType() == Material.AIR) {
                    guiPage.setItem(itemSlotIteration, shop.getFillItem().clone());
                }
            }
        }

        main.getSoundManager().playSound(player, SoundAction.SHOP_OPEN);

        // The ShopGui keeps every page inventory, and the page shown first is shopPage.
        ShopGui gui = new ShopGui(player, playerData, OpenGui.MenuType.SHOP, shop, guiPages, shopPage);
        InventoryUtils.openInventory(player, playerData, guiPages.get(shopPage), gui);
    }

    /**
     * Titles have %page% replaced with the page number. Servers older than 1.9 get the title cut
     * to 32 characters, so a 40-character title keeps its first 32. The inventory comes from a
     * ShopInventoryHolder sized to the shop.
     */
    private Inventory getShopInventory(Shop shop, int pageNumber) {
        String title = shop.getName(pageNumber);
        title = title.replace("%page%", String.valueOf(pageNumber));
        if (!NmsUtils.isNmsVersionAtLeast(NmsVersion.v1_9)) {
            title = title.length() > 32 ? title.substring(0, 32) : title;
        }
        ShopInventoryHolder holder = new ShopInventoryHolder(shop.getSize(), title);
        return holder.getInventory();
    }

    /**
     * The PlayerData argument is ignored; the call forwards to the three-argument version.
     */
    @Deprecated
    public ShopItem findShopItemByItemStack(Player player, PlayerData playerData, ItemStack itemStack, boolean strictly) {
        return findShopItemByItemStack(player, itemStack, strictly);
    }

    /**
     * Collects every match from each shop the player can access, without choosing between them.
     */
    public List<ShopItem> findShopItemsByItemStack(Player player, ItemStack itemStack) {
        List<ShopItem> shopItems = new ArrayList<>();

        for(Shop shop : shops) {
            if(!shop.hasAccess(player)) continue;

            shopItems.addAll(shop.findShopItems(player, itemStack));
        }

        return shopItems;
    }

    public ShopItem findShopItemByItemStack(Player player, ItemStack itemStack, boolean strictly) {
        ShopItem matchedShopItem = null;

        // With max sell price enabled, the accessible match with the highest sell price for this
        // player wins. The first match is always taken, even at a sell price of 0.
        if(Settings.sellAllFindMaxSellPrice) {
            double highestSellPrice = 0;
            for (Shop shop : shops) {
                if (!shop.hasAccess(player)) continue;

                ShopItem shopItem = shop.findShopItem(player, itemStack, strictly);
                if (shopItem == null) continue;

                double sellPrice = shopItem.getSellPrice(player);
                if (matchedShopItem == null || highestSellPrice < sellPrice) {
                    matchedShopItem = shopItem;
                    highestSellPrice = sellPrice;
                }
            }
        } else {
            // Without max-price mode, the first accessible shop with a match wins, in the
            // HashSet's iteration order.
            for (Shop shop : shops) {
                if (!shop.hasAccess(player)) continue;

                matchedShopItem = shop.findShopItem(player, itemStack, strictly);
                if (matchedShopItem == null) continue;
                break;
            }
        }

        return matchedShopItem;
    }

    /**
     * This variant takes no player: it skips the shop access check and compares getSellPrice()
     * without a player. In max-price mode a later match replaces the current one only when its
     * price is strictly higher, so ties keep the earlier match.
     */
    public ShopItem findShopItemByItemStack(ItemStack itemStack, boolean strictly) {
        ShopItem matchedShopItem = null;

        if(Settings.sellAllFindMaxSellPrice) {
            for (Shop shop : shops) {
                ShopItem foundShopItem = shop.findShopItem(itemStack, strictly);
                if (foundShopItem == null) continue;

                if (matchedShopItem == null || matchedShopItem.getSellPrice() < foundShopItem.getSellPrice()) {
                    matchedShopItem = foundShopItem;
                }
            }
        } else {
            for (Shop shop : shops) {
                matchedShopItem = shop.findShopItem(itemStack, strictly);
                if (matchedShopItem == null) continue;
                break;
            }
        }

        return matchedShopItem;
    }

    public void closeAllGuis() {
        for(Player player : Bukkit.getOnlinePlayers()) {
            closeGui(player);
        }
    }

    /**
     * Closes the player's inventory only when player data tracks an open GUI. A non-shop GUI is
     * closed directly. A shop GUI is closed only when the top inventory matches one of its pages.
     * Players whose data is not loaded are left alone.
     */
    public void closeGui(Player player) {
        if(!main.getPlayerManager().isPlayerLoaded(player)) {
            return;
        }

        // The top inventory is read before handlePlayerData, so the comparison inside the callback
        // uses the view that was open when closeGui was called.
        Inventory topInventory = player.getOpenInventory().getTopInventory();

        main.getPlayerManager().handlePlayerData(player, new Callback<PlayerData>() {
            @Override
            public void onSuccess(PlayerData data) {
                if(!data.hasOpenGui()) {
                    return;
                }

                if(data.getOpenGui().getType() != OpenGui.MenuType.SHOP) {
                    player.closeInventory();
                    return;
                }

                ShopGui gui = (ShopGui) data.getOpenGui();
                if(gui.getShopInventory() == null) {
                    return;
                }
                for(int page : gui.getShopInventory().keySet()) {
                    if(InventoryUtils.compareInventories(topInventory, gui.getShopInventory().get(page))) {
                        player.closeInventory();
                        break;
                    }
                }
            }

            @Override
            public void onFailure(PlayerData data) {

            }
        });
    }

    /**
     * Runs an item purchase in this order: price from the amount, pre-event adjustment, funds
     * check, space check, then withdraw, give, log, message and commands. A failure leaves money
     * and inventory untouched and only sets the result type. The post-event fires, and the result
     * is returned, in every case, including cancellation.
     */
    public ShopTransactionResult handleItemBuy(Player player, ShopItem shopItem, int amount, boolean sendMessage) {
        ShopTransactionResultType result = ShopTransactionResultType.SUCCESS;

        ItemStack itemStack = shopItem.getItem().clone();
        final Shop shop = shopItem.getShop();
        double price = shopItem.getBuyPriceForAmount(player, amount);

        ShopPreTransactionEvent preTransactionEvent = new ShopPreTransactionEvent(ShopAction.BUY, shopItem, player, amount, price);
        Bukkit.getPluginManager().callEvent(preTransactionEvent);

        if(preTransactionEvent.isCancelled()) {
            result = ShopTransactionResultType.FAILURE_CANCELLED;
        } else {
            // Event listeners may change the price and the amount, so the stack amount is set only
            // after the event. The price is not recomputed from a changed amount.
            price = preTransactionEvent.getPrice();
            amount = preTransactionEvent.getAmount();
            itemStack.setAmount(amount);

            if (!shop.getEconomyProvider().has(player, price)) {
                result = ShopTransactionResultType.FAILURE_NO_MONEY;

                //Not enough money message
                main.getSoundManager().playSound(player, SoundAction.INSUFFICIENT_FUNDS);
                String msg;
                // A per-item cannot-afford message overrides the language default. Both get
                // %prefix%, %amount%, %item% and %price% filled in the same way.
                if(shopItem.getMessageCannotAfford() != null) {
                    msg = ChatUtils.fixColors(shopItem.getMessageCannotAfford());
                } else {
                    msg = Lang.MSG_ITEM_CANNOTAFFORD.toMsg();
                }
                player.sendMessage(msg
                        .replace("%prefix%", Lang.PREFIX.toString())
                        .replace("%amount%", String.valueOf(amount))
                        .replace("%item%", ItemUtils.formatItemName(itemStack, player))
                        .replace("%price%", ChatUtils.formatCurrencyString(shop, price)));
            } else {
                //check inventory space
                boolean hasSpace = true;
                // Unstacked purchases need one empty slot per unit, so buying 5 needs 5 free
                // slots. Stacked items use a stack size of min(amount, max stack size, 64): 100
                // with a max of 64 gives 64, and 16 gives 16. Otherwise the stack size is the
                // material's default or ShopItem's max, depending on enforceDefaultStackSize.
                if(shopItem.isUnstack()) {
                    if (InventoryUtils.countEmptyInventorySlots(player) < amount) {
                        hasSpace = false;
                    }
                } else {
                    int itemStackSize;
                    if(shopItem.isStacked()) {
                        itemStackSize = Math.min(Math.min(amount, shopItem.getMaxStackSize()), 64); //Stack size is capped at 64
                    } else if(Settings.enforceDefaultStackSize) {
                        itemStackSize = shopItem.getItem().getMaxStackSize();
                    } else {
                        itemStackSize = shopItem.getMaxStackSize();
                    }
                    if (!InventoryUtils.canPlayerCarryItem(player, itemStack, shopItem.isCompareMeta(), shopItem.isCompareModel(), shopItem.isCompareDamage(), shopItem.isCompareNbt(), shopItem.isCompareRepairCost(), itemStackSize)) {
                        hasSpace = false;
                    }
                }

                if(!hasSpace) {
                    result = ShopTransactionResultType.FAILURE_FULL_INVENTORY;
                    main.getSoundManager().playSound(player, SoundAction.FULL_INVENTORY);
                    player.sendMessage(Lang.PREFIX + Lang.MSG_ITEM_FULLINVENTORY.toString());
                } else {
                    //withdraw balance
                    shop.getEconomyProvider().withdraw(player, price);

                    // Strip meta from the item if required.
                    if(shopItem.isStripMeta() && !ItemUtils.isSpawner(itemStack)) itemStack = ItemUtils.stripItemMeta(itemStack);

                    //add item to inventory
                    if(shopItem.isUnstack()) {
                        // Unstacked items go in with a stack size of 1, one per slot, matching the
                        // slot count checked above. Money has already been withdrawn at this
                        // point, and the stack's meta is stripped first when stripMeta is on,
                        // except for spawners.
                        InventoryUtils.addItemToInventory(player, itemStack, 1);
                    } else {
                        int itemStackSize;

                        // Repeats the stack-size rule from the space check, using the stack whose
                        // amount was set from the event.
                        if(shopItem.isStacked()) {
                            itemStackSize = Math.min(Math.min(itemStack.getAmount(), shopItem.getMaxStackSize()), 64); //Stack size is capped at 64
                        } else if(Settings.enforceDefaultStackSize) {
                            itemStackSize = itemStack.getMaxStackSize();
                        } else {
                            itemStackSize = shopItem.getMaxStackSize();
                        }
                        InventoryUtils.addItemToInventory(player, itemStack, itemStackSize);
                    }

                    //log and send message
                    main.logTransaction(Settings.logFormatBuy
                            .replace("%player%", player.getName())
                            .replace("%amount%", String.valueOf(amount))
                            .replace("%item%", ItemUtils.formatItemName(itemStack, player))
                            .replace("%price%", ChatUtils.formatCurrencyString(shop, price))
                            .replace("%shop%", shop.getId()));

                    // updateInventory resends the inventory to the client so that the added items
                    // show at once.
                    player.updateInventory();
                    main.getSoundManager().playSound(player, SoundAction.BUY_ITEM);

                    if(sendMessage) {
                        String msg;
                        if(shopItem.getMessageBuy() != null) {
                            msg = ChatUtils.fixColors(shopItem.getMessageBuy());
                        } else {
                            // The free-item message is chosen only when
                            // useDifferentMessagesForFreeItems is on and the price after the event
                            // is exactly 0.
                            msg = Settings.useDifferentMessagesForFreeItems && price == 0 ? Lang.MSG_ITEM_BOUGHTFREE.toMsg() : Lang.MSG_ITEM_BOUGHT.toMsg();
                        }
                        player.sendMessage(msg
                                .replace("%prefix%", Lang.PREFIX.toString())
                                .replace("%amount%", String.valueOf(amount))
                                .replace("%item%", ItemUtils.formatItemName(itemStack, player))
                                .replace("%price%", ChatUtils.formatCurrencyString(shop, price)));
                    }

                    // finalAmount is an effectively final copy that the scheduled lambdas can
                    // capture. Console commands run on the next tick, and player commands run on
                    // the player's scheduler, dispatched as the player. Only the upper-case
                    // %PLAYER% and %AMOUNT% are replaced.
                    int finalAmount = amount;
                    for(String command : shopItem.getCommandsOnBuyConsole()) {
                        scheduler.runNextTick(task -> {
                            Bukkit.dispatchCommand(Bukkit.getConsoleSender(),
                                    command.replace("%PLAYER%", player.getName()).replace("%AMOUNT%", String.valueOf(finalAmount))
                            );
                        });
                    }

                    for(String command : shopItem.getCommandsOnBuy()) {
                        scheduler.runAtEntity(player, (t) -> {
                            Bukkit.dispatchCommand(player,
                                    command.replace("%PLAYER%", player.getName()).replace("%AMOUNT%", String.valueOf(finalAmount))
                            );
                        });
                    }
                }
            }
        }

        ShopTransactionResult shopTransactionResult = new ShopTransactionResult(ShopAction.BUY, result, shopItem, player, amount, price);
        ShopPostTransactionEvent postTransactionEvent = new ShopPostTransactionEvent(shopTransactionResult);
        Bukkit.getPluginManager().callEvent(postTransactionEvent);

        return shopTransactionResult;
    }

    /**
     * Sells from the whole inventory. Counting follows the armor and off-hand exclusion settings,
     * and the off-hand one applies only on 1.9 or newer. Items are removed before money is
     * deposited. showLog controls only the transaction log; the sound plays regardless, and the
     * post-event fires in every case.
     */
    public ShopTransactionResult handleItemSell(Player player, ShopItem shopItem, int amount, boolean sendMessage, boolean showLog) {
        ShopTransactionResultType result = ShopTransactionResultType.SUCCESS;

        ItemStack itemStack = shopItem.getItem().clone();
        // The stack amount is set before the pre-event, and this stack is used to count and name
        // the item. The amount returned by the event decides how many are required and removed.
        itemStack.setAmount(amount);

        Shop shop = shopItem.getShop();
        double price = shopItem.getSellPriceForAmount(player, amount);

        ShopPreTransactionEvent preTransactionEvent = new ShopPreTransactionEvent(ShopAction.SELL, shopItem, player, amount, price);
        Bukkit.getPluginManager().callEvent(preTransactionEvent);
        if(preTransactionEvent.isCancelled()) {
            result = ShopTransactionResultType.FAILURE_CANCELLED;
        } else {
            price = preTransactionEvent.getPrice();
            amount = preTransactionEvent.getAmount();

            //check if player has enough items
            int playersItemCount = InventoryUtils.getPlayersItemAmount(player, itemStack, shopItem.isCompareMeta(), shopItem.isCompareModel(), shopItem.isCompareDamage(), shopItem.isCompareNbt(), shopItem.isCompareRepairCost(), Settings.sellAllExcludeArmorSlots, Settings.sellAllExcludeOffHand && NmsUtils.isNmsVersionAtLeast(NmsVersion.v1_9));
            // With too few items the result is no-items, a message is sent, and nothing is removed
            // or paid.
            if (playersItemCount < amount) {
                result = ShopTransactionResultType.FAILURE_NO_ITEMS;
                player.sendMessage(Lang.PREFIX + Lang.MSG_ITEM_NOTENOUGH.toString()
                        .replace("%amount%", String.valueOf(amount))
                        .replace("%item%", ItemUtils.formatItemName(itemStack, player)));
            } else {
                //remove items from player's inventory
                InventoryUtils.removeItemFromPlayer(player, itemStack, amount, shopItem.isCompareMeta(), shopItem.isCompareModel(), shopItem.isCompareDamage(), shopItem.isCompareNbt(), shopItem.isCompareRepairCost());

                //give money to player
                shop.getEconomyProvider().deposit(player, price);

                if(showLog) {
                    //log and send message
                    main.logTransaction(Settings.logFormatSell
                            .replace("%player%", player.getName())
                            .replace("%amount%", String.valueOf(amount))
                            .replace("%item%", ItemUtils.formatItemName(itemStack, player))
                            .replace("%price%", ChatUtils.formatCurrencyString(shop, price))
                            .replace("%shop%", shop.getId()));
                }

                main.getSoundManager().playSound(player, SoundAction.SELL_ITEM);

                if(sendMessage) {
                    String msg;
                    if(shopItem.getMessageSell() != null) {
                        msg = ChatUtils.fixColors(shopItem.getMessageSell());
                    } else {
                        msg = Settings.useDifferentMessagesForFreeItems && price == 0 ? Lang.MSG_ITEM_SOLDFREE.toMsg() : Lang.MSG_ITEM_SOLD.toMsg();
                    }
                    player.sendMessage(msg
                            .replace("%prefix%", Lang.PREFIX.toString())
                            .replace("%amount%", String.valueOf(amount))
                            .replace("%item%", ItemUtils.formatItemName(itemStack, player))
                            .replace("%price%", ChatUtils.formatCurrencyString(shop, price)));
                }

                int finalAmount = amount;
                for(String command : shopItem.getCommandsOnSellConsole()) {
                    scheduler.runNextTick(task -> {
                        Bukkit.dispatchCommand(Bukkit.getConsoleSender(),
                                command.replace("%PLAYER%", player.getName()).replace("%AMOUNT%", String.valueOf(finalAmount))
                        );
                    });
                }

                for(String command : shopItem.getCommandsOnSell()) {
                    scheduler.runAtEntity(player, (t) -> {
                        Bukkit.dispatchCommand(player,
                                command.replace("%PLAYER%", player.getName()).replace("%AMOUNT%", String.valueOf(finalAmount))
                        );
                    });
                }
            }
        }

        ShopTransactionResult shopTransactionResult = new ShopTransactionResult(ShopAction.SELL, result, shopItem, player, amount, price);
        ShopPostTransactionEvent postTransactionEvent = new ShopPostTransactionEvent(shopTransactionResult);
        Bukkit.getPluginManager().callEvent(postTransactionEvent);

        return shopTransactionResult;
    }

    /**
     * Follows the same flow as handleItemSell, but counts and removes only the item held in the
     * player's hand.
     */
    public ShopTransactionResult handleItemSellHand(Player player, ShopItem shopItem, int amount, boolean sendMessage, boolean showLog) {
        ShopTransactionResultType result = ShopTransactionResultType.SUCCESS;

        ItemStack itemStack = shopItem.getItem().clone();
        itemStack.setAmount(amount);

        Shop shop = shopItem.getShop();
        double price = shopItem.getSellPriceForAmount(player, amount);

        ShopPreTransactionEvent preTransactionEvent = new ShopPreTransactionEvent(ShopAction.SELL, shopItem, player, amount, price);
        Bukkit.getPluginManager().callEvent(preTransactionEvent);

        if(preTransactionEvent.isCancelled()) {
            result = ShopTransactionResultType.FAILURE_CANCELLED;
        } else {
            price = preTransactionEvent.getPrice();
            amount = preTransactionEvent.getAmount();

            //check if player has enough items
            int playersItemCount = InventoryUtils.getPlayersItemAmountInHand(player, itemStack, shopItem.isCompareMeta(), shopItem.isCompareModel(), shopItem.isCompareDamage(), shopItem.isCompareNbt(), shopItem.isCompareRepairCost());
            if (playersItemCount < amount) {
                result = ShopTransactionResultType.FAILURE_NO_ITEMS;
                player.sendMessage(Lang.PREFIX + Lang.MSG_ITEM_NOTENOUGH.toString()
                        .replace("%amount%", String.valueOf(amount))
                        .replace("%item%", ItemUtils.formatItemName(itemStack, player)));
            } else {
                //remove items from player's hand
                InventoryUtils.removeItemFromPlayersHand(player, itemStack, amount, shopItem.isCompareMeta(), shopItem.isCompareModel(), shopItem.isCompareDamage(), shopItem.isCompareNbt(), shopItem.isCompareRepairCost());

                //give money to player
                shop.getEconomyProvider().deposit(player, price);

                if(showLog) {
                    //log and send message
                    main.logTransaction(Settings.logFormatSell
                            .replace("%player%", player.getName())
                            .replace("%amount%", String.valueOf(amount))
                            .replace("%item%", ItemUtils.formatItemName(itemStack, player))
                            .replace("%price%", ChatUtils.formatCurrencyString(shop, price))
                            .replace("%shop%", shop.getId()));
                }

                main.getSoundManager().playSound(player, SoundAction.SELL_ITEM);

                if(sendMessage) {
                    String msg;
                    if(shopItem.getMessageSell() != null) {
                        msg = ChatUtils.fixColors(shopItem.getMessageSell());
                    } else {
                        msg = Settings.useDifferentMessagesForFreeItems && price == 0 ? Lang.MSG_ITEM_SOLDFREE.toMsg() : Lang.MSG_ITEM_SOLD.toMsg();
                    }
                    player.sendMessage(msg
                            .replace("%prefix%", Lang.PREFIX.toString())
                            .replace("%amount%", String.valueOf(amount))
                            .replace("%item%", ItemUtils.formatItemName(itemStack, player))
                            .replace("%price%", ChatUtils.formatCurrencyString(shop, price)));
                }

                int finalAmount = amount;
                for(String command : shopItem.getCommandsOnSellConsole()) {
                    scheduler.runNextTick(task -> {
                        Bukkit.dispatchCommand(Bukkit.getConsoleSender(),
                                command.replace("%PLAYER%", player.getName()).replace("%AMOUNT%", String.valueOf(finalAmount))
                        );
                    });
                }

                for(String command : shopItem.getCommandsOnSell()) {
                    scheduler.runAtEntity(player, (t) -> {
                        Bukkit.dispatchCommand(player,
                                command.replace("%PLAYER%", player.getName()).replace("%AMOUNT%", String.valueOf(finalAmount))
                        );
                    });
                }
            }
        }

        ShopTransactionResult shopTransactionResult = new ShopTransactionResult(ShopAction.SELL, result, shopItem, player, amount, price);
        ShopPostTransactionEvent postTransactionEvent = new ShopPostTransactionEvent(shopTransactionResult);
        Bukkit.getPluginManager().callEvent(postTransactionEvent);

        return shopTransactionResult;
    }

    /**
     * Sells every matching item the player carries, at the item's per-player sell price. The
     * result starts as success and becomes no-items when nothing qualifies. The pre-event still
     * fires in that case, and only a result that is still success afterwards moves items and
     * money.
     */
    public ShopTransactionResult handleItemSellAll(Player player, ShopItem shopItem, boolean sendMessage) {
        double unitPrice = shopItem.getSellPrice(player);

        ShopTransactionResultType result = ShopTransactionResultType.SUCCESS;
        ItemStack itemStack = shopItem.getItem().clone();
        int amount;
        double price;
        Shop shop = shopItem.getShop();

        if(Settings.allowAllSellAllStackSizes) {
            //check how many items player has
            amount = InventoryUtils.getPlayersItemAmount(player, itemStack, shopItem.isCompareMeta(), shopItem.isCompareModel(), shopItem.isCompareDamage(), shopItem.isCompareNbt(), shopItem.isCompareRepairCost(), Settings.sellAllExcludeArmorSlots, Settings.sellAllExcludeOffHand && NmsUtils.isNmsVersionAtLeast(NmsVersion.v1_9));
            // Any-amount mode prices per unit. A sell price of 10 for an original stack of 16,
            // with 40 items carried, gives 10 / 16 × 40 = 25. With zero items it fails without a
            // message.
            price = unitPrice / shopItem.getOriginalStackSize() * amount;

            if (amount == 0) {
                result = ShopTransactionResultType.FAILURE_NO_ITEMS;
            }
        } else {
            //check how many item stacks player has
            int multiplier = InventoryUtils.getPlayersItemAmount(player, itemStack, shopItem.isCompareMeta(), shopItem.isCompareModel(), shopItem.isCompareDamage(), shopItem.isCompareNbt(), shopItem.isCompareRepairCost(), Settings.sellAllExcludeArmorSlots, Settings.sellAllExcludeOffHand && NmsUtils.isNmsVersionAtLeast(NmsVersion.v1_9)) / itemStack.getAmount();

            // Whole-stack mode sells only multiples of the configured stack amount. With 16 per
            // stack and 40 carried, integer division gives 2, so 32 items sell for 10 × 16 / 16 ×
            // 2 = 20 and 8 remain. Fewer than 16 fails, with a message when sendMessage is set.
            amount = multiplier * itemStack.getAmount();
            price = unitPrice * itemStack.getAmount() / shopItem.getOriginalStackSize() * multiplier;

            if (multiplier < 1) {
                result = ShopTransactionResultType.FAILURE_NO_ITEMS;

                if(sendMessage) {
                    player.sendMessage(Lang.PREFIX + Lang.MSG_ITEM_NOTENOUGH.toString()
                            .replace("%amount%", String.valueOf(itemStack.getAmount()))
                            .replace("%item%", ItemUtils.formatItemName(itemStack, player)));
                }
            }
        }

        // The price goes through Settings.parsePrice before the event, so listeners see the
        // processed value.
        price = Settings.parsePrice(price);

        ShopPreTransactionEvent preTransactionEvent = new ShopPreTransactionEvent(ShopAction.SELL_ALL, shopItem, player, amount, price);
        Bukkit.getPluginManager().callEvent(preTransactionEvent);

        // Cancellation overrides any earlier result, including no-items.
        if(preTransactionEvent.isCancelled()) {
            result = ShopTransactionResultType.FAILURE_CANCELLED;
        }

        if(result == ShopTransactionResultType.SUCCESS) {
            price = preTransactionEvent.getPrice();
            amount = preTransactionEvent.getAmount();


            //remove items from player's inventory
            InventoryUtils.removeItemFromPlayer(player, itemStack, amount, shopItem.isCompareMeta(), shopItem.isCompareModel(), shopItem.isCompareDamage(), shopItem.isCompareNbt(), shopItem.isCompareRepairCost());

            //give money to player
            shop.getEconomyProvider().deposit(player, price);

            //log and send message
            main.logTransaction(Settings.logFormatSellAll
                    .replace("%player%", player.getName())
                    .replace("%amount%", String.valueOf(amount))
                    .replace("%item%", ItemUtils.formatItemName(itemStack, player))
                    .replace("%price%", ChatUtils.formatCurrencyString(shop, price))
                    .replace("%shop%", shop.getId()));

            main.getSoundManager().playSound(player, SoundAction.SELL_ALL_ITEM);

            if(sendMessage) {
                String msg;
                if(shopItem.getMessageSellAll() != null) {
                    msg = ChatUtils.fixColors(shopItem.getMessageSellAll());
                } else {
                    msg = Settings.useDifferentMessagesForFreeItems && price == 0 ? Lang.MSG_ITEM_SOLDALLFREE.toMsg() : Lang.MSG_ITEM_SOLDALL.toMsg();
                }
                player.sendMessage(msg
                        .replace("%prefix%", Lang.PREFIX.toString())
                        .replace("%amount%", String.valueOf(amount))
                        .replace("%item%", ItemUtils.formatItemName(itemStack, player))
                        .replace("%price%", ChatUtils.formatCurrencyString(shop, price)));
            }

            // Only a successful sell-all closes the GUI. This happens after the message and before
            // the commands are scheduled.
            if(Settings.closeGuiAfterSellAll) {
                player.closeInventory();
            }

            int finalAmount = amount;
            for(String command : shopItem.getCommandsOnSellConsole()) {
                scheduler.runNextTick(task -> {
                    Bukkit.dispatchCommand(Bukkit.getConsoleSender(),
                            command.replace("%PLAYER%", player.getName()).replace("%AMOUNT%", String.valueOf(finalAmount))
                    );
                });
            }

            for(String command : shopItem.getCommandsOnSell()) {
                scheduler.runAtEntity(player, (t) -> {
                    Bukkit.dispatchCommand(player,
                            command.replace("%PLAYER%", player.getName()).replace("%AMOUNT%", String.valueOf(finalAmount))
                    );
                });
            }
        }

        ShopTransactionResult shopTransactionResult = new ShopTransactionResult(ShopAction.SELL_ALL, result, shopItem, player, amount, price);
        ShopPostTransactionEvent postTransactionEvent = new ShopPostTransactionEvent(shopTransactionResult);
        Bukkit.getPluginManager().callEvent(postTransactionEvent);

        return shopTransactionResult;
    }

    /**
     * Buys a command item: nothing is added to the inventory, and the configured commands run
     * instead. Funds are checked first, then, when requireInventorySpace is set, one empty slot,
     * whatever the amount.
     */
    public ShopTransactionResult handleCommandBuy(Player player, ShopItem shopItem, int amount, boolean sendMessage) {
        ShopTransactionResultType result = ShopTransactionResultType.SUCCESS;

        Shop shop = shopItem.getShop();
        double price = shopItem.getBuyPriceForAmount(player, amount);

        ShopPreTransactionEvent preTransactionEvent = new ShopPreTransactionEvent(ShopAction.BUY, shopItem, player, amount, price);
        Bukkit.getPluginManager().callEvent(preTransactionEvent);

        if(preTransactionEvent.isCancelled()) {
            result = ShopTransactionResultType.FAILURE_CANCELLED;
        } else {
            price = preTransactionEvent.getPrice();
            amount = preTransactionEvent.getAmount();

            int finalAmount = amount;

            if (!shop.getEconomyProvider().has(player, price)) {
                result = ShopTransactionResultType.FAILURE_NO_MONEY;

                String msg;
                if(shopItem.getMessageCannotAfford() != null) {
                    msg = ChatUtils.fixColors(shopItem.getMessageCannotAfford());
                } else {
                    msg = Lang.MSG_COMMAND_CANNOTAFFORD.toMsg();
                }
                player.sendMessage(msg
                        .replace("%prefix%", Lang.PREFIX.toString())
                        .replace("%price%", ChatUtils.formatCurrencyString(shop, price))
                        .replace("%command%", ItemUtils.formatItemName(shopItem.getItem().clone(), player)));
            } else if (shopItem.isRequireInventorySpace() && player.getInventory().firstEmpty() == -1) {
                result = ShopTransactionResultType.FAILURE_FULL_INVENTORY;
                main.getSoundManager().playSound(player, SoundAction.FULL_INVENTORY);
                player.sendMessage(Lang.PREFIX + Lang.MSG_ITEM_FULLINVENTORY.toString()
                        .replace("%price%", ChatUtils.formatCurrencyString(shop, price))
                        .replace("%command%", ItemUtils.formatItemName(shopItem.getItem().clone(), player)));
            } else {
                // Unless returnToShop is set, the GUI closes before money is withdrawn and
                // commands are scheduled.
                if(!Settings.returnToShop) {
                    player.closeInventory();
                }

                shop.getEconomyProvider().withdraw(player, price);
                // With runSingleCommand, each command runs once with %AMOUNT% set to the bought
                // amount. Otherwise the whole list runs amount times with %AMOUNT% set to 1, so
                // amount 3 with two commands schedules six dispatches. isRunCommandsAsBuyer
                // chooses between dispatching as the player on the player's scheduler and as the
                // console on the next tick.
                if(shopItem.isRunSingleCommand()) {
                    for(String command : shopItem.getCommands()) {
                        String cmd = command
                                .replace("%PLAYER%", player.getName())
                                .replace("%AMOUNT%", String.valueOf(finalAmount));

                        if(shopItem.isRunCommandsAsBuyer()) {
                            scheduler.runAtEntity(player, (t) -> Bukkit.dispatchCommand(player, cmd));
                        } else {
                            scheduler.runNextTick((t) -> Bukkit.dispatchCommand(Bukkit.getConsoleSender(), cmd));
                        }
                    }
                } else {
                    for (int i = 0; i < amount; i++) {
                        for (String command : shopItem.getCommands()) {
                            String cmd = command
                                    .replace("%PLAYER%", player.getName())
                                    .replace("%AMOUNT%", "1");

                            if(shopItem.isRunCommandsAsBuyer()) {
                                scheduler.runAtEntity(player, (t) -> Bukkit.dispatchCommand(player, cmd));
                            } else {
                                scheduler.runNextTick((t) -> Bukkit.dispatchCommand(Bukkit.getConsoleSender(), cmd));
                            }
                        }
                    }
                }

                if(sendMessage) {
                    String msg;
                    if(shopItem.getMessageBuy() != null) {
                        msg = ChatUtils.fixColors(shopItem.getMessageBuy());
                    } else {
                        msg = Settings.useDifferentMessagesForFreeItems && price == 0 ? Lang.MSG_COMMAND_BOUGHTFREE.toMsg() : Lang.MSG_COMMAND_BOUGHT.toMsg();
                    }
                    player.sendMessage(msg
                            .replace("%prefix%", Lang.PREFIX.toString())
                            .replace("%amount%", String.valueOf(amount))
                            .replace("%price%", ChatUtils.formatCurrencyString(shop, price))
                            .replace("%command%", ItemUtils.formatItemName(shopItem.getItem(), player)));
                }

                for(String command : shopItem.getCommandsOnBuyConsole()) {
                    scheduler.runNextTick(task -> {
                        Bukkit.dispatchCommand(Bukkit.getConsoleSender(),
                                command.replace("%PLAYER%", player.getName()).replace("%AMOUNT%", String.valueOf(finalAmount))
                        );
                    });
                }

                for(String command : shopItem.getCommandsOnBuy()) {
                    scheduler.runAtEntity(player, (t) -> {
                        Bukkit.dispatchCommand(player,
                                command.replace("%PLAYER%", player.getName()).replace("%AMOUNT%", String.valueOf(finalAmount))
                        );
                    });
                }

                // For command buys the log line is written last, after the message and the command
                // scheduling, with %command% filled from the item's formatted name.
                main.logTransaction(Settings.logFormatBuyCommand
                        .replace("%amount%", String.valueOf(amount))
                        .replace("%player%", player.getName())
                        .replace("%price%", ChatUtils.formatCurrencyString(shop, price))
                        .replace("%shop%", shop.getId())
                        .replace("%command%", ItemUtils.formatItemName(shopItem.getItem(), player)));
            }
        }

        ShopTransactionResult shopTransactionResult = new ShopTransactionResult(ShopAction.BUY, result, shopItem, player, amount, price);
        ShopPostTransactionEvent postTransactionEvent = new ShopPostTransactionEvent(shopTransactionResult);
        Bukkit.getPluginManager().callEvent(postTransactionEvent);

        return shopTransactionResult;
    }

    public enum MainMenuItemType {
        SHOP,
        SPECIAL,
        DUMMY
    }

    /**
     * The action recorded on pre-events and results. Item buys and command buys both use BUY, and
     * inventory sells and hand sells both use SELL.
     */
    public enum ShopAction {
        BUY,
        SELL,
        SELL_ALL
    }

}
