/*
 * A BInventoryHolder subclass that only forwards size and name to its parent.
 */
package net.galrevan.shopgui.inventory;

import net.galrevan.shopgui.core.BInventoryHolder;

public class MainMenuInventoryHolder extends BInventoryHolder {

    public MainMenuInventoryHolder(int size, String name) {
        super(size, name);
    }
}
