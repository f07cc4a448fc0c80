/*
 * Loads permission-gated price modifiers from the priceModifiers section of the price-modifier
 * config and picks the one that applies to a player. loadPriceModifiers must run before any
 * lookup, because the list starts empty; each call rebuilds the list. getPlayersPriceModifier
 * searches the ITEM, SHOP and GLOBAL scopes in that order through getPriceModifiers. Within a
 * scope it takes the first modifier in load order that matches the shop and item, has the
 * requested action or BOTH, and whose permission the player holds.
 */
package net.galrevan.shopgui.modifier;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import net.galrevan.shopgui.ShopGuiPlugin;
import net.galrevan.shopgui.modifier.permission.PermissionPriceModifier;
import net.galrevan.shopgui.modifier.permission.PermissionPriceModifierManager;
import net.galrevan.shopgui.shop.Shop;
import net.galrevan.shopgui.shop.item.ShopItem;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.Player;

public class PriceModifierManager {

    private ShopGuiPlugin main;
    /**
     * Filled only by loadPriceModifiers, in the order the config keys are read; lookups rely on
     * this order to break ties within a scope.
     */
    private List<PermissionPriceModifier> modifiers = new ArrayList<>();
    private PermissionPriceModifierManager permissionPriceModifierManager;

    public PriceModifierManager(ShopGuiPlugin main) {
        this.main = main;
        // Created once here with a reference to this manager.
        this.permissionPriceModifierManager = new PermissionPriceModifierManager(this);
    }

    public PermissionPriceModifierManager getPermissionPriceModifierManager() {
        return permissionPriceModifierManager;
    }

    /**
     * Replaces the modifiers loaded before, so a reload does not add them twice.
     */
    public void loadPriceModifiers() {
        modifiers.clear();
        //Load all modifiers from the price modifiers config
        ConfigurationSection configurationSectionPriceModifiers = main.getConfigPriceModifiers().getConfig().getConfigurationSection("priceModifiers");
        if (configurationSectionPriceModifiers != null) {

            // Only direct child keys are read, and each key names one modifier.
            for (String key : configurationSectionPriceModifiers.getKeys(false)) {
                PriceModifierScope scope;
                PriceModifierActionType type;
                double value;
                String shopId = "";
                String shopItemId = "";

                try {
                    // If scope or type is missing, getString returns null and toUpperCase throws;
                    // an unknown name makes valueOf throw, and a SHOP or ITEM entry needs its ids.
                    // The catch below then logs the key and skips only this entry.
                    scope = PriceModifierScope.valueOf(configurationSectionPriceModifiers.getString(key + ".scope").toUpperCase());
                    type = PriceModifierActionType.valueOf(configurationSectionPriceModifiers.getString(key + ".type").toUpperCase());
                    // getDouble is not covered by the catch: a missing value reads as 0 and the
                    // entry still loads.
                    value = configurationSectionPriceModifiers.getDouble(key + ".value");

                    // GLOBAL entries need no ids, so for them both local ids stay empty.
                    if (scope == PriceModifierScope.SHOP) {
                        shopId = Objects.requireNonNull(configurationSectionPriceModifiers.getString(key + ".shop"));
                    } else if (scope == PriceModifierScope.ITEM) {
                        shopId = Objects.requireNonNull(configurationSectionPriceModifiers.getString(key + ".shop"));
                        shopItemId = Objects.requireNonNull(configurationSectionPriceModifiers.getString(key + ".shopItem"));
                    }
                } catch (NullPointerException | IllegalArgumentException ex) {
                    main.warning("Error occurred when loading price modifier " + key + ", price modifier not loaded");
                    continue;
                }

                //Create PermissionPriceModifier instance and save it to list
                PermissionPriceModifier permissionPriceModifier = new PermissionPriceModifier(key, scope, type, value);
                // Ids are set only for the scopes that use them, matching the checks in the try
                // block.
                if (scope == PriceModifierScope.SHOP) {
                    permissionPriceModifier.setShopId(shopId);
                } else if (scope == PriceModifierScope.ITEM) {
                    permissionPriceModifier.setShopId(shopId);
                    permissionPriceModifier.setShopItemId(shopItemId);
                }

                modifiers.add(permissionPriceModifier);
            }
        }
    }

    /**
     * Returns a new list holding, in load order, the modifiers whose scope is among the arguments;
     * calling it with no arguments gives an empty list. The list is new, but the modifier objects
     * are shared with this manager.
     */
    public List<PermissionPriceModifier> getPriceModifiers(PriceModifierScope... scopes) {
        List<PermissionPriceModifier> result = new ArrayList<>();

        for (PermissionPriceModifier modifier : modifiers) {
            if (Arrays.asList(scopes).contains(modifier.getScope())) result.add(modifier);
        }

        return result;
    }

    /**
     * Returns null if nothing applies. Example: a player holds the permissions for modifier vip
     * (GLOBAL, BOTH) and modifier ores (SHOP ores, SELL) and asks for a BUY price in shop ores.
     * The ITEM loop finds nothing, the SHOP loop skips ores because SELL is neither BUY nor BOTH,
     * and vip is returned.
     */
    public PermissionPriceModifier getPlayersPriceModifier(Player player, Shop shop, ShopItem shopItem, PriceModifierActionType type) {
        PermissionPriceModifier modifier = null;

        for (PermissionPriceModifier shopItemModifier : getPriceModifiers(PriceModifierScope.ITEM)) {
            // Shop and item ids are compared ignoring case; the permission is checked last, after
            // the id and type tests.
            if (!shopItemModifier.getShopItemId().equalsIgnoreCase(shopItem.getId())) continue;
            if (!shopItemModifier.getShopId().equalsIgnoreCase(shop.getId())) continue;
            if (shopItemModifier.getType() != type && shopItemModifier.getType() != PriceModifierActionType.BOTH) continue;
            // The node is shopguiplus.pricemodifiers. followed by the modifier's id.
            if (!player.hasPermission("shopguiplus.pricemodifiers." + shopItemModifier.getId())) continue;

            modifier = shopItemModifier;
            break;
        }

        // A broader scope is searched only when no narrower one matched, so an item modifier the
        // player holds wins over any shop or global one they also hold.
        if (modifier == null) {
            for (PermissionPriceModifier shopModifier : getPriceModifiers(PriceModifierScope.SHOP)) {
                if (!shopModifier.getShopId().equalsIgnoreCase(shop.getId())) continue;
                if (shopModifier.getType() != type && shopModifier.getType() != PriceModifierActionType.BOTH) continue;
                if (!player.hasPermission("shopguiplus.pricemodifiers." + shopModifier.getId())) continue;

                modifier = shopModifier;
                break;
            }
        }

        if (modifier == null) {
            for (PermissionPriceModifier globalModifier : getPriceModifiers(PriceModifierScope.GLOBAL)) {
                if (globalModifier.getType() != type && globalModifier.getType() != PriceModifierActionType.BOTH) continue;
                if (!player.hasPermission("shopguiplus.pricemodifiers." + globalModifier.getId())) continue;

                modifier = globalModifier;
                break;
            }
        }
        return modifier;
    }
}
