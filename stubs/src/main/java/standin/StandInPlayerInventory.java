// Stand-in for a player's inventory: 41 slots (0-8 hotbar, 9-35 storage, 36-39 armour, 40 off hand) and the held hotbar slot.
package standin;

import java.util.Arrays;

import org.bukkit.Material;
import org.bukkit.entity.HumanEntity;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

public class StandInPlayerInventory extends StandInInventory implements PlayerInventory {
    private int heldItemSlot;

    public StandInPlayerInventory(HumanEntity holder) {
        super(holder, InventoryType.PLAYER, 41, "Inventory");
    }

    /**
     * Items are added to and found in the 36 storage slots only, as on a real server.
     */
    @Override
    protected int getStorageSize() {
        return 36;
    }

    /**
     * Never null: an empty hand holds air.
     */
    @Override
    public ItemStack getItemInMainHand() {
        return orAir(getItem(heldItemSlot));
    }

    private static ItemStack orAir(ItemStack item) {
        return item == null ? new ItemStack(Material.AIR) : item;
    }

    @Override
    public void setItemInMainHand(ItemStack item) {
        setItem(heldItemSlot, item);
    }

    @Override
    public int getHeldItemSlot() {
        return heldItemSlot;
    }

    @Override
    public void setHeldItemSlot(int slot) {
        if (slot < 0 || slot > 8) {
            throw new IllegalArgumentException("Slot is not between 0 and 8 inclusive");
        }
        this.heldItemSlot = slot;
    }

    @Override
    public HumanEntity getHolder() {
        return (HumanEntity) super.getHolder();
    }
}
