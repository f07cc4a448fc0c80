/*
 * Holds price modifiers set by command at three levels: global, per shop id, and per shop id plus
 * item id. It answers which single value applies to an item. Setters create entries when needed,
 * and resets set the value back to 1 and drop an item or shop entry once isDefault() reports it
 * unchanged; the global entry is never removed. The given maps are kept as they are and changed in
 * place, so they must be mutable.
 */
package net.galrevan.shopgui.modifier.command;

import java.util.HashMap;
import java.util.Map;

import net.galrevan.shopgui.modifier.PriceModifierActionType;
import net.galrevan.shopgui.modifier.PriceModifierEntry;
import net.galrevan.shopgui.shop.Shop;
import net.galrevan.shopgui.shop.item.ShopItem;

public class CommandPriceModifiers {

    private PriceModifierEntry globalModifier;
    private Map<String, PriceModifierEntry> shopModifiers;
    private Map<String, Map<String, PriceModifierEntry>> itemModifiers;

    public CommandPriceModifiers(PriceModifierEntry globalModifier, Map<String, PriceModifierEntry> shopModifiers, Map<String, Map<String, PriceModifierEntry>> itemModifiers) {
        this.globalModifier = globalModifier;
        this.shopModifiers = shopModifiers;
        this.itemModifiers = itemModifiers;
    }

    public PriceModifierEntry getGlobalModifier() {
        return globalModifier;
    }

    public Map<String, PriceModifierEntry> getShopModifiers() {
        return shopModifiers;
    }

    public Map<String, Map<String, PriceModifierEntry>> getItemModifiers() {
        return itemModifiers;
    }

    public double getModifier(Shop shop, ShopItem shopItem, PriceModifierActionType type) {
        // The most specific level wins outright and nothing is multiplied. Once an item has an
        // entry, that entry answers for every action type: with only SELL set on an item, a BUY
        // lookup returns that entry's BUY value, not the shop's or the global one.
        if (itemModifiers.containsKey(shop.getId()) && itemModifiers.get(shop.getId()).containsKey(shopItem.getId()))
            return itemModifiers.get(shop.getId()).get(shopItem.getId()).get(type);
        if (shopModifiers.containsKey(shop.getId())) return shopModifiers.get(shop.getId()).get(type);
        return globalModifier.get(type);
    }

    public void setItemModifier(Shop shop, ShopItem shopItem, PriceModifierActionType type, double modifier) {
        if (!itemModifiers.containsKey(shop.getId())) itemModifiers.put(shop.getId(), new HashMap<>());
        // A new entry starts from an empty map, and only the given type is set on it.
        if (!itemModifiers.get(shop.getId()).containsKey(shopItem.getId())) itemModifiers.get(shop.getId()).put(shopItem.getId(), new PriceModifierEntry(new HashMap<>()));
        itemModifiers.get(shop.getId()).get(shopItem.getId()).set(type, modifier);
    }

    /**
     * Same as above, with the shop the item belongs to.
     */
    public void setItemModifier(ShopItem shopItem, PriceModifierActionType type, double modifier) {
        setItemModifier(shopItem.getShop(), shopItem, type, modifier);
    }

    public void resetItemModifier(Shop shop, ShopItem shopItem, PriceModifierActionType type) {
        if (itemModifiers.containsKey(shop.getId()) && itemModifiers.get(shop.getId()).containsKey(shopItem.getId())) {
            itemModifiers.get(shop.getId()).get(shopItem.getId()).set(type, 1F);
            // Removing the entry hands the item back to its shop or global modifier in
            // getModifier().
            if (itemModifiers.get(shop.getId()).get(shopItem.getId()).isDefault()) itemModifiers.get(shop.getId()).remove(shopItem.getId());
        }
    }

    public void setShopModifier(Shop shop, PriceModifierActionType type, double modifier) {
        if (!shopModifiers.containsKey(shop.getId())) shopModifiers.put(shop.getId(), new PriceModifierEntry(new HashMap<>()));
        shopModifiers.get(shop.getId()).set(type, modifier);
    }

    public void resetShopModifier(Shop shop, PriceModifierActionType type) {
        if (shopModifiers.containsKey(shop.getId())) {
            shopModifiers.get(shop.getId()).set(type, 1F);
            if (shopModifiers.get(shop.getId()).isDefault()) shopModifiers.remove(shop.getId());
        }
    }

    public void setGlobalModifier(PriceModifierActionType type, double modifier) {
        globalModifier.set(type, modifier);
    }

    public void resetGlobalModifier(PriceModifierActionType type) {
        // The global entry is reset in place and never removed, since getModifier() falls back to
        // it for everything without an item or shop entry.
        globalModifier.set(type, 1F);
    }
}
