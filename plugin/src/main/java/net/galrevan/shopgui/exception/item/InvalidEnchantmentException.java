/*
 * An item load failure for an unknown enchantment or an unusable level.
 */
package net.galrevan.shopgui.exception.item;

public class InvalidEnchantmentException extends ItemLoadException {

    public InvalidEnchantmentException() {
        super("Invalid enchantment or enchantment level specified");
    }
}
