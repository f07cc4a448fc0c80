/*
 * Compares GUI inventories, opens a GUI with a delayed check, schedules client inventory
 * refreshes, and counts, checks, removes and adds items in a player's inventory. openInventory
 * sets the player's switching flag, opens the inventory one tick later, and one tick after that
 * uses compareInventories to confirm the player is looking at it before storing the GUI as open.
 * If that check fails it resets the GUI state, closes the view and calls updateInventory. The item
 * helpers match stacks through ItemUtils.compareItemStacks, so strictItemMeta means the same thing
 * in each of them.
 */
package net.galrevan.shopgui.util;

import net.galrevan.shopgui.ShopGuiPlugin;
import net.galrevan.shopgui.core.BInventoryHolder;
import net.galrevan.shopgui.gui.gui.OpenGui;
import net.galrevan.shopgui.player.PlayerData;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

public class InventoryUtils {

    /**
     * Two inventories count as the same GUI only when their types, holder classes and holder
     * titles match and every slot holds a similar stack. A holder that is not a BInventoryHolder
     * makes the result false. The title check uses commons-lang StringUtils.equals, so two null
     * titles are equal.
     */
    public static boolean compareInventories(Inventory inventory1, Inventory inventory2) {
        if ((inventory1.getType() != inventory2.getType())
                || !(inventory1.getHolder() instanceof BInventoryHolder)
                || !(inventory2.getHolder() instanceof BInventoryHolder)
                || !inventory1.getHolder().getClass().equals(inventory2.getHolder().getClass())
                || !org.apache.commons.lang.StringUtils.equals(((BInventoryHolder) inventory1.getHolder()).getTitle(),
                                        ((BInventoryHolder) inventory2.getHolder()).getTitle())) {
            return false;
        }

        ItemStack[] inv1Contents = inventory1.getContents();
        ItemStack[] inv2Contents = inventory2.getContents();
        // The lengths are checked first so that the slot loop can index both arrays with the same
        // i.
        if (inv1Contents.length != inv2Contents.length) {
            return false;
        }
        for (int i = 0; i < inv1Contents.length; i++) {
            // Two empty slots match and one empty slot against a filled one does not, so isSimilar
            // below is only reached with two non-null stacks.
            if (inv1Contents[i] == null && inv2Contents[i] == null) {
                continue;
            }
            if ((inv1Contents[i] == null && inv2Contents[i] != null)
                    || (inv1Contents[i] != null && inv2Contents[i] == null)) {
                return false;
            }
            // isSimilar ignores the stack size, so 5 and 10 of the same item still count as the
            // same slot.
            if (!inv1Contents[i].isSimilar(inv2Contents[i])) {
                return false;
            }
        }

        return true;
    }

    public static void openInventory(final Player player, final PlayerData playerData, final Inventory inventory, final OpenGui openGui) {
        // The flag is set before anything is scheduled and is cleared only on the success path in
        // the second task.
        playerData.setSwitchingGui(true);
        Bukkit.getScheduler().runTaskLater(ShopGuiPlugin.getInstance(), new Runnable() {
            @Override
            public void run() {
                player.openInventory(inventory);

                Bukkit.getScheduler().runTaskLater(ShopGuiPlugin.getInstance(), new Runnable() {
                    @Override
                    public void run() {
                        // Two ticks after the call the player's current top inventory is compared
                        // with the one that was opened. If it is missing or different, the GUI is
                        // dropped and the view is closed, and openGui is never recorded.
                        if (player.getOpenInventory().getTopInventory() == null
                                || !InventoryUtils.compareInventories(inventory, player.getOpenInventory().getTopInventory())) {
                            playerData.resetOpenGui();
                            player.closeInventory();
                            InventoryUtils.updateInventory(player);
                            return;
                        }

                        // On a match the GUI remembers its inventory and the player data moves
                        // from switching to having this GUI open.
                        openGui.setOpenInventory(inventory);
                        playerData.setSwitchingGui(false);
                        playerData.setOpenGui(openGui);
                    }
                }, 1L);
            }
        }, 1L);
    }

    /**
     * The refresh runs one tick later and is skipped if the player's data is not loaded or a GUI
     * is open at that moment.
     */
    public static void updateInventory(final Player player) {
        Bukkit.getScheduler().runTaskLater(ShopGuiPlugin.getInstance(), new Runnable() {
            @Override
            public void run() {
                if (!ShopGuiPlugin.getInstance().getPlayerManager().isPlayerLoaded(player)) {
                    return;
                }

                if (ShopGuiPlugin.getInstance().getPlayerManager().getPlayerData(player).hasOpenGui()) {
                    return;
                }

                player.updateInventory();
            }
        }, 1L);
    }

    /**
     * Counts down the requested amount against free room in slots 0 to 35, assuming 64 per stack.
     * For example, with 100 requested, an empty slot leaves 36 and a matching slot holding 40
     * takes 24 more, leaving 12. The check at the top of the loop stops early, and the final
     * return covers the last slot.
     */
    public static boolean canCarryItem(Player player, ItemStack itemStack, boolean strictItemMeta) {
        int space = itemStack.getAmount();
        for (int i = 0; i < 36; i++) {
            if (space <= 0) {
                return true;
            }
            ItemStack playerItem = player.getInventory().getItem(i);
            // An empty slot counts as a full 64, whatever the item's real maximum stack size is.
            if (playerItem == null || playerItem.getType() == Material.AIR) {
                space -= 64;
                continue;
            }
            if (!ItemUtils.compareItemStacks(playerItem, itemStack, strictItemMeta)) {
                continue;
            }
            // A matching slot adds only its remaining room up to 64. Non-matching slots add
            // nothing.
            space -= (64 - playerItem.getAmount());
        }

        return space <= 0;
    }

    /**
     * Sums the amounts of all matching stacks over the whole inventory. Null slots are skipped
     * because compareItemStacks returns false for null.
     */
    public static int getPlayersItemAmount(final Player player, final ItemStack item, final boolean strictItemMeta) {
        int found = 0;
        for (int i = 0; i < player.getInventory().getSize(); i++) {
            ItemStack slot = player.getInventory().getItem(i);
            if (ItemUtils.compareItemStacks(slot, item, strictItemMeta)) {
                found += slot.getAmount();
            }
        }

        return found;
    }

    /**
     * Takes the amount from matching slots in slot order. For example, removing 10 from stacks of
     * 4 and 20 clears the first stack (6 left to remove) and shrinks the second to 14. The next
     * matching slot then reaches the break, because the count is 0.
     */
    public static void removeItemFromPlayer(final Player player, final ItemStack item, final int amount, final boolean strictItemMeta) {
        int toRemove = amount;
        for (int i = 0; i < player.getInventory().getSize(); i++) {
            ItemStack slot = player.getInventory().getItem(i);
            if (ItemUtils.compareItemStacks(slot, item, strictItemMeta)) {
                if (toRemove >= slot.getAmount()) {
                    player.getInventory().clear(i);
                    toRemove -= slot.getAmount();
                    continue;
                }

                if(toRemove > 0){
                    slot.setAmount(slot.getAmount() - toRemove);
                    toRemove = 0;
                    continue;
                }

                break;
            }
        }

        player.updateInventory();
    }

    /**
     * Fills empty slots in order with stacks of at most maxStackSize. For example, 40 items with a
     * size of 16 become 16, 16 and then 8, and the method returns. Each slot gets its own clone.
     * If empty slots run out, the rest is not placed anywhere.
     */
    public static void addUnstackedItem(Player player, ItemStack itemStack, int maxStackSize) {
        int toGive = itemStack.getAmount();
        ItemStack singleItem = itemStack.clone();
        singleItem.setAmount(maxStackSize);
        for(int i = 0; i < player.getInventory().getSize(); i++) {
            if(toGive < 1){
                break;
            }
            ItemStack inventorySlot = player.getInventory().getItem(i);
            if(inventorySlot != null && inventorySlot.getType() != Material.AIR){
                continue;
            }
            if(toGive < maxStackSize){
                singleItem.setAmount(toGive);
                player.getInventory().setItem(i, singleItem.clone());
                return;
            }

            player.getInventory().setItem(i, singleItem.clone());
            toGive -= maxStackSize;
        }
    }

    /**
     * Slots 0 to 35 are the player's hotbar and main storage, so armour and other extra slots are
     * not counted.
     */
    public static int getEmptyInventorySlots(Player player) {
        int emptySlots = 0;

        for (int i = 0; i <= 35; i++) {
            if (player.getInventory().getItem(i) == null || player.getInventory().getItem(i).getType() == Material.AIR) {
                emptySlots++;
            }
        }

        return emptySlots;
    }
}
