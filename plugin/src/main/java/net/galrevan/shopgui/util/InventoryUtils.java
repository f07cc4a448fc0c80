/*
 * Provides static helpers for opening GUI inventories and for counting, adding and removing items
 * in a player's inventory. openInventory marks the player as switching GUI and opens the inventory
 * one tick later on the player's scheduler. Another tick after that, it checks whether the
 * player's top inventory still matches, via type, holder class, title and contents. On a mismatch
 * it resets and closes the GUI; otherwise it records the open GUI. Item helpers match stacks with
 * ItemUtils.compareItemStacks using the caller's flags and a caller-given maximum stack size.
 * Main-hand access branches on versions below 1.9.
 */
package net.galrevan.shopgui.util;

import net.galrevan.shopgui.ShopGuiPlugin;
import net.galrevan.shopgui.core.BInventoryHolder;
import net.galrevan.shopgui.gui.gui.OpenGui;
import net.galrevan.shopgui.player.PlayerData;
import net.galrevan.shopguiplus.libs.folialib.impl.PlatformScheduler;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

public class InventoryUtils {

    /**
     * Captured when the class is first loaded, so the plugin's scheduler must already exist by
     * then.
     */
    private static PlatformScheduler scheduler = ShopGuiPlugin.scheduler();

    public static boolean compareInventories(Inventory inventory1, Inventory inventory2) {
        return compareInventoriesInternal(inventory1, inventory2)
                && compareInventoryContents(inventory1, inventory2);
    }

    private static boolean compareInventoriesInternal(Inventory inventory1, Inventory inventory2) {
        // The instanceof checks guard the casts that follow; StringUtils.equals treats two null
        // titles as equal.
        return inventory1.getType() == inventory2.getType()
                && inventory1.getHolder() instanceof BInventoryHolder
                && inventory2.getHolder() instanceof BInventoryHolder
                && inventory1.getHolder().getClass().equals(inventory2.getHolder().getClass())
                && org.apache.commons.lang.StringUtils.equals(((BInventoryHolder) inventory1.getHolder()).getTitle(), ((BInventoryHolder) inventory2.getHolder()).getTitle());
    }

    private static boolean compareInventoryContents(Inventory inventory1, Inventory inventory2) {
        ItemStack[] inv1 = inventory1.getContents();
        ItemStack[] inv2 = inventory2.getContents();

        if (inv1.length != inv2.length) {
            return false;
        }

        for (int i = 0; i < inv1.length; i++) {
            // A slot must be empty in both inventories or filled in both; isSimilar compares the
            // items but not their amounts.
            if (inv1[i] == null && inv2[i] == null) {
                continue;
            } else if (inv1[i] == null && inv2[i] != null) {
                return false;
            } else if (inv1[i] != null && inv2[i] == null) {
                return false;
            }

            if (!inv1[i].isSimilar(inv2[i])) {
                return false;
            }
        }

        return true;
    }

    public static void openInventory(Player player, PlayerData playerData, Inventory inventory, OpenGui openGui) {
        // The flag stays true until the check below succeeds and is never cleared on the mismatch
        // path.
        playerData.setSwitchingGui(true);

        runTaskSynchronously(player, () -> {
            player.openInventory(inventory);

            // The second one-tick delay checks the view after the open has taken effect; if the
            // opened view no longer matches, for example because it was replaced, the GUI is
            // reset.
            runTaskSynchronously(player, () -> {
                Inventory openInventory = player.getOpenInventory().getTopInventory();

                // The comparison fails if anything else replaced or changed the top inventory in
                // the meantime.
                if (!InventoryUtils.compareInventories(inventory, openInventory)) {
                    playerData.resetOpenGui();
                    player.closeInventory();
                    updateInventory(player, playerData);
                } else {
                    openGui.setOpenInventory(inventory);
                    playerData.setSwitchingGui(false);
                    playerData.setOpenGui(openGui);
                }
            });
        });
    }

    public static void updateInventory(Player player, PlayerData playerData) {
        runTaskSynchronously(player, () -> {
            // Skipped if a GUI was opened during the one-tick delay.
            if (!playerData.hasOpenGui()) {
                player.updateInventory();
            }
        });
    }

    private static void runTaskSynchronously(Player player, Runnable runnable) {
        // Runs on the player's entity scheduler one tick later, not immediately.
        scheduler.runAtEntityLater(player, runnable, 1L);
    }

    public static boolean canPlayerCarryItem(
            Player player, ItemStack toBuy, boolean compareMeta,
            boolean compareCustomModel, boolean compareDamage, boolean compareNbt,
            boolean compareRepairCost, int maxStackSize) {

        // Checks slots 0-35 only. Each empty slot counts as maxStackSize of room, and each
        // matching stack counts as maxStackSize minus its amount, floored at 0. Buying 100 with
        // max 64, one stack of 40 and one empty slot gives 24 + 64 = 88, so the result is false.
        int remaining = toBuy.getAmount();
        for (int i = 0; i < 36; i++) {
            if (remaining <= 0) {
                return true;
            }

            ItemStack playerItem = player.getInventory().getItem(i);
            if (playerItem == null || playerItem.getType() == Material.AIR) {
                remaining -= maxStackSize;
                continue;
            }

            if (ItemUtils.compareItemStacks(playerItem, toBuy, compareMeta, compareCustomModel, compareDamage, compareNbt, compareRepairCost)) {
                remaining -= (maxStackSize - playerItem.getAmount() < 0 ? 0 : maxStackSize - playerItem.getAmount());
            }
        }

        return remaining <= 0;
    }

    public static int getPlayersItemAmount(
            Player player, ItemStack itemStack, boolean compareMeta,
            boolean compareCustomModel, boolean compareDamage, boolean compareNbt,
            boolean compareRepairCost, boolean checkArmor, boolean checkOffhand) {

        int amount = 0;
        for (int i = 0; i < player.getInventory().getSize(); i++) {
            // When checkArmor is true slots 36-39 are skipped, and when checkOffhand is true slot
            // 40 is skipped, so both flags exclude those slots rather than add them.
            if (checkArmor && i >= 36 && i <= 39) {
                continue;//Excluding players armor slots
            }
            if (checkOffhand && i == 40) {
                continue;//Excluding players Offhand slot
            }
            ItemStack playerItem = player.getInventory().getItem(i);
            if (ItemUtils.compareItemStacks(playerItem, itemStack, compareMeta, compareCustomModel, compareDamage, compareNbt, compareRepairCost)) {
                amount += playerItem.getAmount();
            }
        }
        return amount;
    }

    public static int getPlayersItemAmountInHand(
            Player player, ItemStack itemStack, boolean compareMeta,
            boolean compareCustomModel, boolean compareDamage, boolean compareNbt, boolean compareRepairCost) {

        ItemStack itemInHand = getItemInPlayersMainHand(player);
        if (ItemUtils.compareItemStacks(itemInHand, itemStack, compareMeta, compareCustomModel, compareDamage, compareNbt, compareRepairCost)) {
            return itemInHand.getAmount();
        }
        return 0;
    }

    public static void removeItemFromPlayer(
            Player player, ItemStack itemStack,
            int amount, boolean compareMeta, boolean compareCustomModel,
            boolean compareDamage, boolean compareNbt, boolean compareRepairCost) {

        int remaining = amount;
        for (int i = 0; i < player.getInventory().getSize(); i++) {
            ItemStack playerItem = player.getInventory().getItem(i);
            if (ItemUtils.compareItemStacks(playerItem, itemStack, compareMeta, compareCustomModel, compareDamage, compareNbt, compareRepairCost)) {
                // Whole stacks are cleared while remaining covers them, and the first larger stack
                // is shrunk. Removing 70 from stacks of 64 and 20 clears the first and leaves 14
                // in the second.
                if (remaining >= playerItem.getAmount()) {
                    player.getInventory().clear(i);
                    remaining -= playerItem.getAmount();
                } else {
                    // Once remaining is 0, the next matching stack ends the loop.
                    if (remaining <= 0) {
                        break;
                    }
                    playerItem.setAmount(playerItem.getAmount() - remaining);
                    remaining = 0;
                }
            }
        }
        player.updateInventory();
    }

    public static void removeItemFromPlayersHand(
            Player player, ItemStack itemStack,
            int amount, boolean compareMeta, boolean compareCustomModel,
            boolean compareDamage, boolean compareNbt, boolean compareRepairCost) {

        ItemStack itemInHand = getItemInPlayersMainHand(player);
        if (!ItemUtils.compareItemStacks(itemInHand, itemStack, compareMeta, compareCustomModel, compareDamage, compareNbt, compareRepairCost)) {
            return;
        }

        // Taking the whole amount or more empties the hand; otherwise the reduced stack is written
        // back.
        if (amount >= itemInHand.getAmount()) {
            setItemInPlayersMainHand(player, null);
        } else {
            itemInHand.setAmount(itemInHand.getAmount() - amount);
            setItemInPlayersMainHand(player, itemInHand);
        }
        player.updateInventory();
    }

    public static void addItemToInventory(Player player, ItemStack toBuy, int maxStackSize) {
        int remaining = toBuy.getAmount();
        // The template stack is a clone sized to maxStackSize, so it can be placed into empty
        // slots without changing toBuy.
        ItemStack itemStack = toBuy.clone();
        itemStack.setAmount(maxStackSize);
        for (int i = 0; i < player.getInventory().getSize(); i++) {
            if (remaining < 1) {
                return;
            }

            ItemStack playerItem = player.getInventory().getItem(i);
            // Empty slots are filled as they are met, so an empty slot before a partial stack is
            // used first; the final partial fill returns at once.
            if (playerItem == null || playerItem.getType() == Material.AIR) {

                if (remaining < maxStackSize) {
                    itemStack.setAmount(remaining);
                    player.getInventory().setItem(i, itemStack.clone());
                    return;
                }

                player.getInventory().setItem(i, itemStack.clone());
                remaining -= maxStackSize;
                continue;
            }

            // All comparison flags are true, so only fully identical stacks are topped up.
            if (ItemUtils.compareItemStacks(playerItem, toBuy, true, true, true, true, true)) {
                // The room left in the stack is clamped to the range 0 to remaining, and the stack
                // is cloned before its amount changes so the new amount is written back with
                // setItem.
                int canAdd = (maxStackSize - playerItem.getAmount() < 0 ? 0 : maxStackSize - playerItem.getAmount());
                canAdd = (canAdd > remaining ? remaining : canAdd);
                if (canAdd > 0) {
                    playerItem = playerItem.clone();
                    playerItem.setAmount(playerItem.getAmount() + canAdd);
                    player.getInventory().setItem(i, playerItem);
                    remaining -= canAdd;
                }
            }
        }
        // Reached only if the loop ends without an early return.
        player.updateInventory();
    }

    public static int countEmptyInventorySlots(Player player) {
        int emptySlots = 0;
        // Counts only the 36 main storage and hotbar slots, the same range canPlayerCarryItem
        // checks.
        for (int i = 0; i <= 35; i++) {
            if (player.getInventory().getItem(i) == null ||
                    player.getInventory().getItem(i).getType() == Material.AIR) {
                emptySlots++;
            }
        }
        return emptySlots;
    }

    public static ItemStack getItemInPlayersMainHand(Player player) {
        // Servers below 1.9 have no separate main hand and use the older single-hand call.
        return NmsUtils.isNmsVersionLowerThan(NmsVersion.v1_9) ?
                player.getItemInHand() : player.getInventory().getItemInMainHand();
    }

    public static void setItemInPlayersMainHand(Player player, ItemStack itemStack) {
        if (NmsUtils.isNmsVersionLowerThan(NmsVersion.v1_9)) {
            player.setItemInHand(itemStack);
        } else {
            player.getInventory().setItemInMainHand(itemStack);
        }
    }

}
