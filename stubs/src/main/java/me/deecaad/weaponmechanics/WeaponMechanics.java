// Stand-in for the WeaponMechanics plug-in: weapons and ammo read from items.yml on enable.
package me.deecaad.weaponmechanics;

import java.util.Map;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.plugin.java.JavaPlugin;

import standin.OutsidePlugins;

/**
 * items.yml:
 * weapons: { AK-47: { material: IRON_HOE, name: "&7AK-47" } }
 * ammo: { Rifle_Ammo: { material: GOLD_NUGGET, name: "&eRifle Ammo" } }
 */
public class WeaponMechanics extends JavaPlugin {
    private static WeaponMechanics instance;

    private Map<String, ConfigurationSection> weapons = Map.of();
    private Map<String, ConfigurationSection> ammo = Map.of();

    /**
     * The plug-in enabled last, which the static WeaponMechanicsAPI calls go to.
     */
    public static WeaponMechanics getInstance() {
        return instance;
    }

    @Override
    public void onEnable() {
        instance = this;
        weapons = OutsidePlugins.readDefinitions(this, "weapons");
        ammo = OutsidePlugins.readDefinitions(this, "ammo");
    }

    /**
     * The entry of the weapon title, or null when there is none.
     */
    public ConfigurationSection getWeapon(String weaponTitle) {
        return weapons.get(weaponTitle);
    }

    /**
     * The entry of the ammo title, or null when there is none.
     */
    public ConfigurationSection getAmmo(String ammoTitle) {
        return ammo.get(ammoTitle);
    }
}
