/*
 * Marks an open shop-selection GUI, adding nothing to OpenGui beyond passing its constructor
 * arguments through.
 */
package net.galrevan.shopgui.gui.gui;

import net.galrevan.shopgui.player.PlayerData;
import net.galrevan.shopgui.shop.Shop;

import org.bukkit.entity.Player;

public class ShopSelectionGui extends OpenGui {

    public ShopSelectionGui(Player player, PlayerData playerData, MenuType menuType, Shop shop) {
        super(player, playerData, menuType, shop);
    }

}
