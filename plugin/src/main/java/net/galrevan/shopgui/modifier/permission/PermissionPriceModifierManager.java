package net.galrevan.shopgui.modifier.permission;

import java.util.ArrayList;
import java.util.List;

import net.galrevan.shopgui.modifier.PriceModifierManager;
import net.galrevan.shopgui.modifier.PriceModifierScope;

import org.bukkit.entity.Player;

/**
 * Picks out the permission price modifiers loaded from the price modifiers config that a player
 * holds.
 */
public class PermissionPriceModifierManager {

    private PriceModifierManager priceModifierManager;

    public PermissionPriceModifierManager(PriceModifierManager priceModifierManager) {
        this.priceModifierManager = priceModifierManager;
    }

    /**
     * Every loaded modifier, of any scope, whose permission shopguiplus.pricemodifiers.<id> the
     * player holds, in load order.
     */
    public List<PermissionPriceModifier> getPlayerPermissionPriceModifiers(Player player) {
        List<PermissionPriceModifier> result = new ArrayList<>();

        for (PermissionPriceModifier modifier : priceModifierManager.getPriceModifiers(PriceModifierScope.values())) {
            if (player.hasPermission("shopguiplus.pricemodifiers." + modifier.getId())) result.add(modifier);
        }

        return result;
    }
}
