// Stand-in for an open inventory view: a top inventory over the player's own, with the raw slot numbering clicks use.
package standin;

import org.bukkit.entity.HumanEntity;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;

public class StandInInventoryView implements InventoryView {
    /** The raw slot of a click outside the window. */
    public static final int OUTSIDE = -999;

    private final Inventory top;
    private final Inventory bottom;
    private final HumanEntity player;
    private final String title;

    public StandInInventoryView(Inventory top, Inventory bottom, HumanEntity player, String title) {
        this.top = top;
        this.bottom = bottom;
        this.player = player;
        this.title = title;
    }

    @Override
    public Inventory getTopInventory() {
        return top;
    }

    public Inventory getBottomInventory() {
        return bottom;
    }

    @Override
    public HumanEntity getPlayer() {
        return player;
    }

    public InventoryType getType() {
        return top.getType();
    }

    @Override
    public String getTitle() {
        return title;
    }

    /**
     * The number of raw slots: the top inventory's, then 27 storage slots and the 9 hotbar
     * slots of the player (and the off hand under the player's own crafting view).
     */
    public int countSlots() {
        return top.getSize() + (getType() == InventoryType.CRAFTING ? 41 : 36);
    }

    /**
     * The inventory a raw slot belongs to, or null outside.
     */
    public Inventory getInventory(int rawSlot) {
        if (rawSlot == OUTSIDE) {
            return null;
        }
        checkSlot(rawSlot);
        if (getType() == InventoryType.CRAFTING) {
            return rawSlot < 5 ? top : bottom;
        }
        return rawSlot < top.getSize() ? top : bottom;
    }

    /**
     * The slot number within getInventory(rawSlot). Under the crafting view, raw 5-8 are the
     * armour (helmet first), 9-35 storage, 36-44 the hotbar and 45 the off hand.
     */
    public int convertSlot(int rawSlot) {
        checkSlot(rawSlot);
        if (getType() == InventoryType.CRAFTING) {
            if (rawSlot < 5) {
                return rawSlot;
            }
            if (rawSlot < 9) {
                return 39 - (rawSlot - 5);
            }
            if (rawSlot < 36) {
                return rawSlot;
            }
            return rawSlot < 45 ? rawSlot - 36 : 40;
        }
        if (rawSlot < top.getSize()) {
            return rawSlot;
        }
        int own = rawSlot - top.getSize();
        return own < 27 ? own + 9 : own - 27;
    }

    public InventoryType.SlotType getSlotType(int rawSlot) {
        if (rawSlot == OUTSIDE) {
            return InventoryType.SlotType.OUTSIDE;
        }
        checkSlot(rawSlot);
        if (getType() == InventoryType.CRAFTING) {
            if (rawSlot == 0) {
                return InventoryType.SlotType.RESULT;
            }
            if (rawSlot < 5) {
                return InventoryType.SlotType.CRAFTING;
            }
            if (rawSlot < 9) {
                return InventoryType.SlotType.ARMOR;
            }
            return rawSlot >= 36 ? InventoryType.SlotType.QUICKBAR : InventoryType.SlotType.CONTAINER;
        }
        return rawSlot - top.getSize() >= 27 ? InventoryType.SlotType.QUICKBAR : InventoryType.SlotType.CONTAINER;
    }

    private void checkSlot(int rawSlot) {
        if (rawSlot < 0 || rawSlot >= countSlots()) {
            throw new IllegalArgumentException("Raw slot " + rawSlot + " is not in this view (0-" + (countSlots() - 1) + " or " + OUTSIDE + ")");
        }
    }
}
