/*
 * Supplies WeaponMechanics weapons and ammo to the shop and matches them by title. A stack is
 * valid if it has a weapon title or current ammo. getItemStackTitle reads those same two values in
 * the same order, so compare, gated by isValidItem, compares the weapon title when one exists and
 * otherwise the ammo title.
 */
package net.galrevan.shopgui.provider.item;

import me.deecaad.weaponmechanics.WeaponMechanicsAPI;
import me.deecaad.weaponmechanics.weapon.reload.ammo.Ammo;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.event.Listener;
import org.bukkit.inventory.ItemStack;

public class WeaponMechanicsItemProvider extends ItemProvider implements Listener {

    public WeaponMechanicsItemProvider() {
        super("WeaponMechanics");
    }

    @Override
    public boolean isValidItem(ItemStack itemStack) {
        return WeaponMechanicsAPI.getWeaponTitle(itemStack) != null || WeaponMechanicsAPI.getCurrentAmmo(itemStack) != null;
    }

    @Override
    public ItemStack loadItem(ConfigurationSection section) {
        ConfigurationSection itemSection = section.getConfigurationSection("weaponMechanics");
        if (itemSection == null) return null;

        // If a subsection has both keys, it yields the weapon; if it has neither, it yields null.
        if (itemSection.isString("weapon")) {
            return WeaponMechanicsAPI.generateWeapon(itemSection.getString("weapon"));
        } else if (itemSection.isString("ammo")) {
            return WeaponMechanicsAPI.generateAmmo(itemSection.getString("ammo"), false);
        }

        return null;
    }

    @Override
    public boolean compare(ItemStack item1, ItemStack item2) {
        if (isValidItem(item1) && isValidItem(item2)) {
            return getItemStackTitle(item1).equals(getItemStackTitle(item2));
        }

        // If either stack is neither a weapon nor ammo, the pair counts as matching.
        return true;
    }

    /**
     * Falls back from the weapon title to the ammo title and then to an empty string. The empty
     * string can only come from a stack with neither value, which never passes isValidItem.
     */
    private String getItemStackTitle(ItemStack itemStack) {
        String weaponTitle = WeaponMechanicsAPI.getWeaponTitle(itemStack);
        if (weaponTitle != null) return weaponTitle;

        Ammo ammo = WeaponMechanicsAPI.getCurrentAmmo(itemStack);
        if (ammo != null) return ammo.getAmmoTitle(); else return "";
    }
}
