/*
 * A BInventoryHolder subclass that only forwards size and shop name to its parent.
 */
package net.galrevan.shopgui.inventory;

import net.galrevan.shopgui.core.BInventoryHolder;

public class ShopInventoryHolder extends BInventoryHolder {

    public ShopInventoryHolder(int size, String shopName) {
        super(size, shopName);
    }
}
