// Stand-in for a WeaponMechanics ammo type: known by its title.
package me.deecaad.weaponmechanics.weapon.reload.ammo;

public class Ammo {
    private final String ammoTitle;

    public Ammo(String ammoTitle) {
        this.ammoTitle = ammoTitle;
    }

    public String getAmmoTitle() {
        return ammoTitle;
    }
}
