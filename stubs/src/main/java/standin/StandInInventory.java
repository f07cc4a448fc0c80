// Stand-in for a server inventory: numbered slots with a holder, a type and a title.
package standin;

import java.util.HashMap;

import org.bukkit.Material;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;

public class StandInInventory implements Inventory {
    private final InventoryHolder holder;
    private final InventoryType type;
    private final String title;
    protected final ItemStack[] items;

    public StandInInventory(InventoryHolder holder, InventoryType type, int size, String title) {
        this.holder = holder;
        this.type = type;
        this.title = title;
        this.items = new ItemStack[size];
    }

    /**
     * The title is kept on the inventory itself, whereas in current Bukkit an Inventory has no
     * title and the title is read from its InventoryView.
     */
    public String getTitle() {
        return title;
    }

    @Override
    public int getSize() {
        return items.length;
    }

    /**
     * The slots addItem and firstEmpty use: all of them here.
     */
    protected int getStorageSize() {
        return items.length;
    }

    static boolean isEmpty(ItemStack item) {
        return item == null || item.getType() == Material.AIR || item.getAmount() <= 0;
    }

    @Override
    public ItemStack getItem(int index) {
        return isEmpty(items[index]) ? null : items[index];
    }

    @Override
    public void setItem(int index, ItemStack item) {
        items[index] = isEmpty(item) ? null : item.clone();
    }

    @Override
    public ItemStack[] getContents() {
        ItemStack[] contents = new ItemStack[items.length];
        for (int i = 0; i < items.length; i++) {
            contents[i] = getItem(i);
        }
        return contents;
    }

    @Override
    public HashMap<Integer, ItemStack> addItem(ItemStack... toAdd) {
        HashMap<Integer, ItemStack> leftover = new HashMap<>();
        for (int i = 0; i < toAdd.length; i++) {
            ItemStack item = toAdd[i];
            int remaining = item.getAmount();
            int max = item.getMaxStackSize();
            for (int slot = 0; slot < getStorageSize() && remaining > 0; slot++) {
                ItemStack present = getItem(slot);
                if (present != null && present.isSimilar(item) && present.getAmount() < max) {
                    int moved = Math.min(remaining, max - present.getAmount());
                    present.setAmount(present.getAmount() + moved);
                    remaining -= moved;
                }
            }
            for (int slot = 0; slot < getStorageSize() && remaining > 0; slot++) {
                if (getItem(slot) == null) {
                    ItemStack stack = item.clone();
                    stack.setAmount(Math.min(remaining, max));
                    items[slot] = stack;
                    remaining -= stack.getAmount();
                }
            }
            if (remaining > 0) {
                ItemStack rest = item.clone();
                rest.setAmount(remaining);
                leftover.put(i, rest);
            }
        }
        return leftover;
    }

    @Override
    public int firstEmpty() {
        for (int slot = 0; slot < getStorageSize(); slot++) {
            if (getItem(slot) == null) {
                return slot;
            }
        }
        return -1;
    }

    @Override
    public void clear(int index) {
        items[index] = null;
    }

    @Override
    public InventoryHolder getHolder() {
        return holder;
    }

    @Override
    public InventoryType getType() {
        return type;
    }
}
