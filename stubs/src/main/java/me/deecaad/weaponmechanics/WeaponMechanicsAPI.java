// Stand-in for WeaponMechanics' static API: builds weapons and ammo and knows them again by their marks.
package me.deecaad.weaponmechanics;

import me.deecaad.weaponmechanics.weapon.reload.ammo.Ammo;

import org.bukkit.NamespacedKey;
import org.bukkit.inventory.ItemStack;

import standin.OutsidePlugins;

public final class WeaponMechanicsAPI {
    private static final NamespacedKey WEAPON = new NamespacedKey("weaponmechanics", "weapon");
    private static final NamespacedKey AMMO = new NamespacedKey("weaponmechanics", "ammo");

    private WeaponMechanicsAPI() {
    }

    /**
     * The title of the weapon the item was generated as, or null when it is not a weapon.
     */
    public static String getWeaponTitle(ItemStack itemStack) {
        return OutsidePlugins.markOf(itemStack, WEAPON);
    }

    /**
     * The ammo the item was generated as, or null when it is not ammo.
     */
    public static Ammo getCurrentAmmo(ItemStack itemStack) {
        String ammoTitle = OutsidePlugins.markOf(itemStack, AMMO);
        return ammoTitle == null ? null : new Ammo(ammoTitle);
    }

    /**
     * One of the weapon, or null when there is no such weapon.
     */
    public static ItemStack generateWeapon(String weaponTitle) {
        return OutsidePlugins.buildItem(WeaponMechanics.getInstance().getWeapon(weaponTitle), 1, WEAPON, weaponTitle);
    }

    /**
     * One of the ammo, or null when there is no such ammo. The stand-in has no magazines, so both forms are the same item.
     */
    public static ItemStack generateAmmo(String ammoTitle, boolean magazine) {
        return OutsidePlugins.buildItem(WeaponMechanics.getInstance().getAmmo(ammoTitle), 1, AMMO, ammoTitle);
    }
}
