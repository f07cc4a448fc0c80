/*
 * Answers version-dependent item questions by checking Material names. On every call it picks
 * either the v1_13-and-later names or the older ones through
 * NmsUtils.isNMSVersionAtLeast("v1_13"). Names are compared as strings, so no Material constant
 * that exists in only one version is referenced. getPlayerSkullItemStack builds exactly the stack
 * that isPlayerHead accepts on either version.
 */
package net.galrevan.shopgui.legacy;

import net.galrevan.shopgui.util.NmsUtils;

import org.apache.commons.lang.ArrayUtils;
import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;

public class LegacyItemStackHandler {

    public static boolean isSpawner(Material material) {
        if (NmsUtils.isNMSVersionAtLeast("v1_13")) {
            return material.name().equals("SPAWNER");
        } else {
            return material.name().equals("MOB_SPAWNER");
        }
    }

    public static boolean isFirework(Material material) {
        if (NmsUtils.isNMSVersionAtLeast("v1_13")) {
            return material.name().equals("FIREWORK_ROCKET");
        } else {
            return material.name().equals("FIREWORK");
        }
    }

    public static boolean isFireworkStar(Material material) {
        if (NmsUtils.isNMSVersionAtLeast("v1_13")) {
            return material.name().equals("FIREWORK_STAR");
        } else {
            return material.name().equals("FIREWORK_CHARGE");
        }
    }

    public static boolean isBanner(Material material) {
        if (NmsUtils.isNMSVersionAtLeast("v1_13")) {
            // From v1_13 each colour and wall form is its own material, e.g. WHITE_BANNER and
            // WHITE_WALL_BANNER, so a suffix match catches them all but not a banner pattern.
            return material.name().endsWith("_BANNER");
        } else {
            return material.name().equals("BANNER");
        }
    }

    public static boolean isSkullItem(Material material) {
        if (NmsUtils.isNMSVersionAtLeast("v1_13")) {
            // Wall-mounted head variants are not in this list, so they return false here.
            String[] types = {"SKELETON_SKULL", "WITHER_SKELETON_SKULL", "CREEPER_HEAD", "DRAGON_HEAD", "PLAYER_HEAD", "ZOMBIE_HEAD"};
            return ArrayUtils.contains(types, material.name());
        } else {
            return material.name().equals("SKULL_ITEM");
        }
    }

    public static boolean isSpawnEgg(Material material) {
        if (NmsUtils.isNMSVersionAtLeast("v1_13")) {
            // A substring match covers every per-mob egg, e.g. ZOMBIE_SPAWN_EGG.
            return material.name().contains("SPAWN_EGG");
        } else {
            return material.name().equals("MONSTER_EGG");
        }
    }

    public static boolean isPlayerHead(ItemStack itemStack) {
        if (NmsUtils.isNMSVersionAtLeast("v1_13")) {
            // Newer versions give player heads their own material, so no damage check is needed.
            return itemStack.getType().name().equals("PLAYER_HEAD");
        } else {
            // Before v1_13 a player head is SKULL_ITEM with damage value 3.
            return itemStack.getType().name().equals("SKULL_ITEM") && itemStack.getDurability() == 3;
        }
    }

    /**
     * getMaterial looks the name up at run time; damage 3 in the older branch is the same value
     * isPlayerHead tests for.
     */
    public static ItemStack getPlayerSkullItemStack() {
        if (NmsUtils.isNMSVersionAtLeast("v1_13")) {
            return new ItemStack(Material.getMaterial("PLAYER_HEAD"));
        } else {
            return new ItemStack(Material.getMaterial("SKULL_ITEM"), 1, (short) 3);
        }
    }
}
