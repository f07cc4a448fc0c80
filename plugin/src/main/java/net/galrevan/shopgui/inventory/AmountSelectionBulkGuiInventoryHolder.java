/*
 * Adds nothing to BInventoryHolder but its own type; the constructor only forwards size and tab
 * name.
 */
package net.galrevan.shopgui.inventory;

import net.galrevan.shopgui.core.BInventoryHolder;

public class AmountSelectionBulkGuiInventoryHolder extends BInventoryHolder {

    public AmountSelectionBulkGuiInventoryHolder(int size, String tabName) {
        super(size, tabName);
    }
}
