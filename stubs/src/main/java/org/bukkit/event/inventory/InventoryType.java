// Stand-in for the Bukkit InventoryType: the kinds of inventory the stand-in server makes, and the kinds of slot.
package org.bukkit.event.inventory;

public enum InventoryType {
    /** A chest-like inventory made by the server for a plug-in. */
    CHEST,
    /** A player's own inventory. */
    PLAYER,
    /** The small crafting grid that is the top of a player's view while nothing else is open. */
    CRAFTING;

    public enum SlotType {
        RESULT,
        CRAFTING,
        ARMOR,
        CONTAINER,
        QUICKBAR,
        OUTSIDE
    }
}
