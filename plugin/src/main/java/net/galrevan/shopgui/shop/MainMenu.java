/*
 * Builds the main shop menu from the plugin settings and the shopMenuItems config section, then
 * renders it for each player. load clears the items and validates the size. For each config key it
 * then resolves a type, loads an item stack unless the type is special, collects slots, and
 * attaches a shop id, a special element or commands, adding one copy of the entry per slot.
 * getInventory places the items, then fills every slot that is still empty with the fill item. The
 * slot lookups return the first entry whose slots contain the slot. load must run before
 * getInventory, because size and fillItem are only set there.
 */
package net.galrevan.shopgui.shop;

import java.util.ArrayList;
import java.util.List;

import net.galrevan.shopgui.ShopGuiPlugin;
import net.galrevan.shopgui.config.Settings;
import net.galrevan.shopgui.exception.item.ItemLoadException;
import net.galrevan.shopgui.gui.element.special.GuiSpecialElement;
import net.galrevan.shopgui.gui.element.special.GuiSpecialElementType;
import net.galrevan.shopgui.inventory.MainMenuInventoryHolder;
import net.galrevan.shopgui.provider.economy.EconomyProvider;
import net.galrevan.shopgui.shop.ShopManager.MainMenuItemType;
import net.galrevan.shopgui.util.ChatUtils;
import net.galrevan.shopgui.util.CollectionUtils;
import net.galrevan.shopgui.util.ItemUtils;
import net.galrevan.shopgui.util.ListUtils;

import org.bukkit.Material;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

public class MainMenu {

    /**
     * Holds one entry per slot, so an item configured for three slots appears here three times,
     * each copy with a single slot.
     */
    private List<MainMenuItem> items = new ArrayList<>();
    private int size;
    private String name;
    private ItemStack fillItem;

    public List<MainMenuItem> getItems() {
        return items;
    }

    public void setItems(List<MainMenuItem> items) {
        this.items = items;
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public ItemStack getFillItem() {
        return fillItem;
    }

    public void setFillItem(ItemStack fillItem) {
        this.fillItem = fillItem;
    }

    /**
     * Clears the previous items so that reloading does not duplicate entries. Any config key that
     * fails is skipped with a warning instead of aborting the whole load. Returns this so the call
     * can be chained.
     */
    public MainMenu load() {
        this.items.clear();
        int amountLoaded = 0;
        ShopGuiPlugin main = ShopGuiPlugin.getInstance();

        this.name = Settings.shopMenuName;

        int menuSize;
        // Only multiples of 9 from 9 to 54 are accepted. For example, 20 falls back to 9 slots.
        if (Settings.shopMenuSize % 9 != 0 || Settings.shopMenuSize < 9 || Settings.shopMenuSize > 54) {
            menuSize = 9;
            main.warning("Invalid main shop menu size specified. Valid values are 9, 18, 27, 36, 45 and 54. " +
                    "Using default size of " + menuSize + ".");
        } else {
            menuSize = Settings.shopMenuSize;
        }
        this.size = menuSize;
        this.fillItem = Settings.shopMenuFillItem;
        ConfigurationSection itemsSection = main.getConfigMain().getConfig().getConfigurationSection("shopMenuItems");
        for (String menuItemKey : itemsSection.getKeys(false)) {

            String shopId = itemsSection.getString(menuItemKey + ".shop");

            MainMenuItemType type;
            // When type is missing, getString returns null and toUpperCase throws the
            // NullPointerException caught below. That case defaults to SHOP when a shop key is set
            // and to DUMMY otherwise, while an unknown type name skips the key.
            try {
                type = MainMenuItemType.valueOf(itemsSection.getString(menuItemKey + ".type").toUpperCase());
            } catch (NullPointerException e) {
                type = (shopId != null) ? MainMenuItemType.SHOP : MainMenuItemType.DUMMY;
            } catch (IllegalArgumentException e) {
                main.warning("Invalid item type specified for shopMenuItems > " + menuItemKey + " (config.yml), item not loaded.");
                continue;
            }

            ItemStack item = null;
            // Special entries take their appearance from the special element, so they have no item
            // stack of their own.
            if (type != MainMenuItemType.SPECIAL) {
                try {
					item = ItemUtils.loadItemStackFromConfig(itemsSection, menuItemKey + ".item");
                } catch (ItemLoadException e) {
                    main.warning("Error occurred when loading shopMenuItems > " + menuItemKey + " (config.yml), item not loaded: " + e.getMessage());
                    continue;
                }
            }

            List<Integer> slots = new ArrayList<>();
            // A slots list is read as strings and only the validList from ListUtils is kept; a
            // single slot counts only when it is an integer.
            if(itemsSection.isList(menuItemKey + ".slots")) {
                slots.addAll(ListUtils.getIntegerListFromStringList(itemsSection.getStringList(menuItemKey + ".slots")).validList);
            } else if(itemsSection.isInt(menuItemKey + ".slot")) {
                slots.add(itemsSection.getInt(menuItemKey + ".slot"));
            }

            if(slots.isEmpty()) {
                main.warning("No slot specified for main menu item " + menuItemKey + ", item not loaded.");
                continue;
            }

            MainMenuItem menuItem;
            if (type == MainMenuItemType.SPECIAL) {
                menuItem = new MainMenuItem(type);
            } else {
                // The loaded stack is cloned into the entry, and each per-slot copy made below
                // clones it again.
                menuItem = new MainMenuItem(type, item.clone());
            }
            menuItem.setCloseGuiOnClick(itemsSection.getBoolean(menuItemKey + ".closeGuiOnClick"));

            switch (type) {
                case SHOP:
                    menuItem.setShopId(shopId);
                    break;
                case SPECIAL:
                    GuiSpecialElementType specialType;
                    try {
                        // A missing or unknown special name skips the key, and so does a known
                        // type for which Settings has no element.
                        specialType = GuiSpecialElementType.valueOf(itemsSection.getString(menuItemKey + ".special").toUpperCase());
                    } catch (NullPointerException | IllegalArgumentException e) {
                        main.warning("Invalid special item type specified for " + shopId + " > " + menuItemKey + ", item not loaded.");
                        continue;
                    }
                    GuiSpecialElement specialElement = Settings.getGuiSpecialElement(specialType);
                    if (specialElement == null) {
                        main.warning("Invalid special item type specified for " + shopId + " > " + menuItemKey + ", item not loaded.");
                        continue;
                    }
                    menuItem.setSpecialElement(specialElement);
                    break;
                default:
                    break;
            }

            // Commands are set only when the list is non-empty, so otherwise the empty lists
            // created by the constructor remain.
            if (CollectionUtils.isNotEmpty(itemsSection.getStringList(menuItemKey + ".commandsOnClick"))) {
                menuItem.setCommandsOnClick(itemsSection.getStringList(menuItemKey + ".commandsOnClick"));
            }

            if (CollectionUtils.isNotEmpty(itemsSection.getStringList(menuItemKey + ".commandsOnClickConsole"))) {
                menuItem.setCommandsOnClickConsole(itemsSection.getStringList(menuItemKey + ".commandsOnClickConsole"));
            }

            // Each copy gets its own item and slot list but shares the special element and command
            // lists with menuItem, through the copy constructor.
            for(int slot : slots) {
                MainMenuItem slotItem = new MainMenuItem(menuItem);
                slotItem.setSlot(slot);
                this.items.add(slotItem);
            }

            // Counts config keys rather than slots, so one item placed in three slots adds 1.
            amountLoaded++;
        }
        main.getLogger().info("Loaded " + amountLoaded + " main menu items.");

        return this;
    }

    /**
     * Returns the first entry whose slots contain the slot, or null when no entry covers it.
     */
    public MainMenuItem getMainMenuItemBySlot(int slot) {
        for (MainMenuItem menuItem : this.items) {
            if (menuItem.getSlots().contains(slot)) {
                return menuItem;
            }
        }

        return null;
    }

    /**
     * Returns an empty string when no entry covers the slot. A covered non-shop entry returns
     * whatever shopId holds, which may be null.
     */
    public String getShopIdBySlot(int slot) {
        for (MainMenuItem menuItem : this.items) {
            if (menuItem.getSlots().contains(slot)) {
                return menuItem.getShopId();
            }
        }

        return "";
    }

    public Inventory getInventory(Player player) {
        Inventory inventory = new MainMenuInventoryHolder(this.size, ChatUtils.fixColors(this.name)).getInventory();

        for (MainMenuItem shopItem : this.items) {
            // For a balance element, the shared element is given this entry's slots and the
            // player's formatted balance from the default economy provider before it places
            // itself. Other special elements place themselves with the slots they already hold.
            if (shopItem.getType() == MainMenuItemType.SPECIAL) {
                GuiSpecialElement specialElement = shopItem.getSpecialElement();
                if (specialElement.getType() == GuiSpecialElementType.BALANCE) {
                    EconomyProvider ecoProvider = ShopGuiPlugin.getInstance().getEconomyManager().getDefaultEconomyProvider();
                    specialElement.setSlots(shopItem.getSlots());
                    specialElement.replacePlaceholder("%balance%", ChatUtils.formatCurrencyString(
                            ecoProvider,
                            ecoProvider.getBalance(player)));
                }
                specialElement.setInInventory(inventory);
                continue;
            }

            for (int slot : shopItem.getSlots()) {
                inventory.setItem(slot, shopItem.getItem());
            }
        }

        // The fill pass runs last, so only slots still null or AIR receive a fresh clone of
        // fillItem and placed items are never overwritten.
        for(int slot = 0; slot < inventory.getSize(); slot++) {
            if(inventory.getItem(slot) == null || inventory.getItem(slot).getType() == Material.AIR) {
                inventory.setItem(slot, this.fillItem.clone());
            }
        }

        return inventory;
    }
}
