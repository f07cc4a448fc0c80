/*
 * A button sits in one or more inventory slots and carries an id, an item and a map from
 * GuiButtonValueType to an integer. Every constructor seeds the VALUE entry, and
 * getItemQuantityValue later turns the map into an item count. The copy constructor gives the copy
 * its own values map and clones of the item and of each state item, so callers can edit a copy's
 * item or states without changing the source button.
 */
package net.galrevan.shopgui.gui.element.button;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.galrevan.shopgui.gui.element.GuiElementInInventory;

import org.bukkit.inventory.ItemStack;

public class GuiButton extends GuiElementInInventory {
    private String id;
    private Map<GuiButtonValueType, Integer> values;

    public GuiButton(List<Integer> slots, String id, ItemStack itemStack, int value) {
        super(slots);
        this.id = id;
        // Map.of is immutable, so it is wrapped in a HashMap to let addValue and setValue change
        // entries later.
        this.values = new HashMap<>(Map.of(GuiButtonValueType.VALUE, value));
        this.itemStack = itemStack;
    }

    public GuiButton(int slot, String id, ItemStack itemStack, int value) {
        super(List.of(slot));
        this.id = id;
        this.values = new HashMap<>(Map.of(GuiButtonValueType.VALUE, value));
        this.itemStack = itemStack;
    }

    //Clone constructor
    public GuiButton(GuiButton other) {
        super(other.getSlots());
        this.id = other.getId();
        this.itemStack = other.getItemStack() != null ? other.getItemStack().clone() : null;

        this.values = new HashMap<>();
        this.values.putAll(other.getValues());

        // States are keyed by name and each item is cloned, so edits to the copy's state items
        // leave the source untouched.
        this.states = new HashMap<>();
        for (Map.Entry<String, ItemStack> entry : other.getStates().entrySet()) {
            this.states.put(entry.getKey(), entry.getValue().clone());
        }
    }

    public GuiButton(String id, ItemStack itemStack, List<Integer> slots) {
        // With no value given, VALUE is set to -1.
        this(slots, id, itemStack, -1);
    }

    public GuiButton(String id, ItemStack itemStack, int slot) {
        this(List.of(slot), id, itemStack, -1);
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    @Override
    public List<Integer> getSlots() {
        return slots;
    }

    public int getSlot() {
        // Returns the first slot only; an empty slot list makes this throw.
        return slots.get(0);
    }

    @Override
    public void setSlot(int slot) {
        this.slots = List.of(slot);
    }

    @Override
    public void setSlots(List<Integer> slots) {
        this.slots = slots;
    }

    @Deprecated
    public int getValue() {
        return values.get(GuiButtonValueType.VALUE);
    }

    @Deprecated
    public void setValue(int value) {
        values.put(GuiButtonValueType.VALUE, value);
    }

    public Integer getValue(GuiButtonValueType type) {
        return values.get(type);
    }

    public Map<GuiButtonValueType, Integer> getValues() {
        return values;
    }

    public void addValue(GuiButtonValueType type, int value) {
        values.put(type, value);
    }

    public void setValues(Map<GuiButtonValueType, Integer> values) {
        this.values = values;
    }


    /**
     * Get the values used for calculating item amounts
     *
     * STACKS is multiplied by the given amount
     * QUANTITY is a fixed item amount
     * VALUE is the default and multiplied by the given amount
     *
     * @param amount multiplier, e.g. the max stack size of the item
     * @return amount of items
     */
    public int getItemQuantityValue(int amount) {
        // STACKS wins over QUANTITY, which wins over VALUE; e.g. with amount 64, STACKS 2 gives
        // 128, QUANTITY 10 alone gives 10 and VALUE 1 alone gives 64; with none set the result is
        // 0.
        Integer value = getValue(GuiButtonValueType.VALUE);
        Integer quantity = getValue(GuiButtonValueType.QUANTITY);
        Integer stacks = getValue(GuiButtonValueType.STACKS);

        if (stacks != null) {
            return stacks * amount;
        } else if (quantity != null) {
            return quantity;
        } else if (value != null) {
            return value * amount;
        } else return 0;    //default
    }
}
